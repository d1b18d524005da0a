/*
 * Opens a configuration window that loads a DataObject from XML and spreads it across five tabs:
 * server address fields, a service table, property settings, mail settings and patch service
 * settings. The constructor must read the XML before the tabs are built, because the server panel
 * and the table model both read that object. Save and Exit sit on the menu bar and both go through
 * actionPerformed, which tells them apart by their localized text. Save finishes any cell edit,
 * checks the snapshot items and the local host and port, and copies the panel values back into the
 * shared object. It then writes it out and asks the other three tabs to save their own files.
 */
package nc.monitor.ui.serviceconfig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumn;

import nc.monitor.pub.IConfigConst;
import nc.monitor.ui.conf.MonitorPanel;
import nc.ui.pub.beans.MessageDialog;
import nc.ui.pub.lang.LangResUtil;

public class ServiceConfigFrame extends JFrame implements ActionListener {
    private static final long serialVersionUID = 7445874811410358958L;

    private JPanel jContentPane;

    private javax.swing.JTabbedPane jTabbedPane = null;

    private javax.swing.JPanel jPanel = null;

    private javax.swing.JPanel servicePanel = null;

    private SortableTable jTable = null;

    private javax.swing.JMenuBar jMenuBar = null;

    private javax.swing.JButton saveButton = null;

    private javax.swing.JButton exitButton = null;

    /**
     * Loaded once in readFromXML and shared with ServerPanel and the table model; saveToXML
     * overwrites its fields from the UI before writing it back.
     */
    private DataObject data;

    /**
     * Set only inside getServerPanel; actionPerformed and saveToXML read its fields, which works
     * because the constructor builds every tab first.
     */
    private ServerPanel serverPanel;

    private MonitorPanel monitorPanel = null;

    private Mailconfig mailConfig = null;

	private PatchConfig patchconfig = null;
    
    /**
	 * @return the mailConfig
	 */
	public Mailconfig getMailConfigPanel() {
		if(mailConfig == null){
			mailConfig = new Mailconfig();
		}
		return mailConfig;
	}

	public PatchConfig getPatchConfig() {
		if(patchconfig == null){
			patchconfig = new PatchConfig();
		}
		return patchconfig;
	}

	/**
	 * This is the default constructor
	 */
    public ServiceConfigFrame() {
        super();
        
        // Runs before any panel is built, including the MonitorPanel created from
        // IConfigConst.PROPCONFIGFILE.
        IConfigConst.init();
        this.setSize(new Dimension(900, 600));
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension dimension = toolkit.getScreenSize();
        // On a 1920x1080 screen this gives (240, 216), but the setLocation(50, 50) call further
        // down replaces it.
        this.setLocation((int) dimension.getWidth() / 8,
                (int) dimension.getHeight() / 5);
        // Must come before getJContentPane: getServerPanel and getJTable dereference data and
        // would fail on null.
        readFromXML();
        this.getContentPane().add(getJContentPane());
        setJMenuBar(getJJMenuBar());
        this.setLocation(50, 50);
        this.setTitle(LangResUtil.getInstance().getRes("监控服务配置"));
    }

    /**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.add(getJTabbedPane(), java.awt.BorderLayout.CENTER);

        }
        return jContentPane;
    }

    /**
	 * This method initializes jJMenuBar
	 * 
	 * @return javax.swing.JMenuBar
	 */
    private javax.swing.JMenuBar getJJMenuBar() {
        if (jMenuBar == null) {
            jMenuBar = new javax.swing.JMenuBar();

            // Buttons go straight into the menu bar; their text also serves as the action command
            // that actionPerformed compares.
            jMenuBar.add(getJButton());
            jMenuBar.add(getJButton1());
        }
        return jMenuBar;
    }

    /**
	 * This method initializes jTabbedPane
	 * 
	 * @return javax.swing.JTabbedPane
	 */
    private javax.swing.JTabbedPane getJTabbedPane() {
        if (jTabbedPane == null) {
            jTabbedPane = new javax.swing.JTabbedPane();
            jTabbedPane.addTab(LangResUtil.getInstance().getRes("服务器"), null,
                    getServerPanel(), null);
            jTabbedPane.addTab(LangResUtil.getInstance().getRes("服务"), null,
                    getServicePanel(), null);
            jTabbedPane.addTab(LangResUtil.getInstance().getRes("属性配置"), null,
                    getMonitorPanel(), null);
            jTabbedPane.addTab(LangResUtil.getInstance().getRes("邮件配置"), null,
                    getMailConfigPanel(), null);
            // This tab title is passed as is, without the LangResUtil lookup the other four tabs
            // use.
            jTabbedPane.addTab("补丁服务配置", null,
                    getPatchConfig(), null);
        }
        return jTabbedPane;
    }

    /**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
    private javax.swing.JPanel getServerPanel() {
        if (jPanel == null) {
            jPanel = new javax.swing.JPanel();
            jPanel.setLayout(new BorderLayout());
            // The ServerPanel is kept in its own field, apart from the wrapper jPanel, so that the
            // save path can reach its text fields.
            serverPanel = new ServerPanel(data);
            jPanel.add(new JScrollPane(serverPanel), BorderLayout.CENTER);
        }

        return jPanel;
    }

    /**
	 * This method initializes servicePanel
	 * 
	 * @return javax.swing.JPanel
	 */
    private JPanel getServicePanel() {
        if (servicePanel == null) {
            servicePanel = new JPanel();
            servicePanel.setLayout(new BorderLayout());

            servicePanel.add(new JScrollPane(getJTable()), BorderLayout.CENTER);
        }

        return servicePanel;
    }

    /**
	 * This method initializes jTable
	 * 
	 * @return javax.swing.JTable
	 */
    private SortableTable getJTable() {
        if (jTable == null) {
            ServiceTableFormat stf = new ServiceTableFormat();
            ServiceTableModel dtm = new ServiceTableModel(data
                    .getServiceDescs(), stf);
            jTable = new SortableTable(dtm);
            jTable.setRowHeight(18);
            jTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            // getColumn looks a column up by its header, which comes from ServiceTableFormat's
            // localized labels; if a label here does not match, JTable throws
            // IllegalArgumentException.
            jTable.getColumn(LangResUtil.getInstance().getRes("快照项目")).setMinWidth(250);
            jTable.getColumn(LangResUtil.getInstance().getRes("实现类")).setMinWidth(200);
            jTable.getColumn(LangResUtil.getInstance().getRes("服务")).setMinWidth(120);
            jTable.getTableHeader().setReorderingAllowed(false);
            // The editor and renderer are attached only after the columns exist, since both look
            // columns up on jTable.
            setColumnEditor();
            setColumnRenderer();
            jTable.addSortListener();
        }
        return jTable;
    }

    /**
	 * Sets the default renderer for the Object and Boolean columns of jTable.
	 */
    private void setColumnRenderer() {
        ServiceTableCellRenderer stRenderer = new ServiceTableCellRenderer();
        // One renderer serves both classes, so Boolean cells show "true"/"false" as text with the
        // editable/read-only background, not check boxes.
        jTable.setDefaultRenderer(Object.class, stRenderer);
        jTable.setDefaultRenderer(Boolean.class, stRenderer);
    }

    private void setColumnEditor() {
        // The empty first entry lets the user clear the message handling value; the other two are
        // the only named choices.
        JComboBox handler = new JComboBox();
        handler.addItem("");
        handler.addItem("SNAPSHOT");
        handler.addItem("WARNING");

        DefaultCellEditor editor = new DefaultCellEditor(handler);
        TableColumn column = jTable.getColumn(LangResUtil.getInstance().getRes("消息处理方式"));
        column.setCellEditor(editor);
    }

    /**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
    private JButton getJButton() {
        if (saveButton == null) {
            saveButton = new JButton(LangResUtil.getInstance().getRes("保存"));
            // The same grey (238, 238, 238) that the cell renderer uses for read-only cells.
            Color color = new Color(238, 238, 238);
            saveButton.setBackground(color);
            saveButton.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
            saveButton.setBorderPainted(false);
            saveButton.setFocusable(false);
            saveButton.addActionListener(this);
        }
        return saveButton;
    }

    /**
	 * This method initializes jButton1
	 * 
	 * @return javax.swing.JButton
	 */
    private JButton getJButton1() {
        if (exitButton == null) {
            exitButton = new JButton(LangResUtil.getInstance().getRes("退出"));
            Color color = new Color(238, 238, 238);
            exitButton.setBackground(color);
            exitButton.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
            exitButton.setBorderPainted(false);
            exitButton.setFocusable(false);
            exitButton.addActionListener(this);
        }
        return exitButton;
    }

    /**
     * Action commands default to the button text, so comparing with the same localized strings
     * used to build the buttons picks the branch.
     */
    public void actionPerformed(ActionEvent e) {

        if (e.getActionCommand().equals(LangResUtil.getInstance().getRes("保存"))) {
            // Commits an unfinished cell edit into the model; without it the last typed value
            // would be missed by both the check and the save.
            if (jTable.isEditing()) {
                jTable.getCellEditor().stopCellEditing();
            }
            // checkDumpItems returns true when any snapshot item lacks a service or a scope, and
            // the save stops here with nothing written.
            if (((ServiceTableModel) jTable.getModel()).checkDumpItems()) {
                JOptionPane
                        .showMessageDialog(
                                this,
                                LangResUtil.getInstance().getRes("快照项目必须符合（服务|范围）格式"),
                                "information dialog",
                                JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            String localhost = serverPanel.getHost().getText();
            String localport = serverPanel.getPort().getText();
            // Only the local server host and port are required; blank or whitespace-only input
            // stops the save, and every other field is saved as typed, even when empty.
            if (localhost == null || "".equals(localhost.trim())) {
                MessageDialog.showErrorDlg(this, LangResUtil.getInstance().getRes("错误"),
                        LangResUtil.getInstance().getRes("请录入Local Server Host"));
                return;
            }
            if (localport == null || "".equals(localport.trim())) {
                MessageDialog.showErrorDlg(this, LangResUtil.getInstance().getRes("错误"),
                        LangResUtil.getInstance().getRes("请录入Local Server Port"));
                return;
            }
            // The XML config is written first, then the property, mail and patch tabs save; the
            // success message follows once all four calls return.
            saveToXML();
            getMonitorPanel().saveToFile();
            getMailConfigPanel().save();
            getPatchConfig().saveToXml();
            String message = LangResUtil.getInstance().getRes("保存成功");
            JOptionPane.showMessageDialog(this, message,
                    "information dialog", JOptionPane.INFORMATION_MESSAGE);

        } else if (e.getActionCommand().equals(LangResUtil.getInstance().getRes("退出"))) {
            // The NO_OPTION start value is overwritten at once by the dialog result.
            int returnval = JOptionPane.NO_OPTION;
            returnval = JOptionPane.showConfirmDialog(this, LangResUtil.getInstance().getRes("退出?"), "Exit System",
                    JOptionPane.YES_NO_OPTION);
            // Only Yes ends the process; No, or closing the dialog (CLOSED_OPTION), leaves the
            // window open.
            if (returnval == JOptionPane.YES_OPTION) {
                System.exit(0);
            }
        }
    }

    public static void main(String[] args) {
        JFrame frame = new ServiceConfigFrame();
        // Closing the window disposes the frame without calling System.exit, unlike the Exit
        // button.
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        frame.setVisible(true);
        frame.setResizable(false);
    }

    private MonitorPanel getMonitorPanel() {
        if (monitorPanel == null) {
            monitorPanel = new MonitorPanel(IConfigConst.PROPCONFIGFILE);
        }
        return monitorPanel;
    }

    private void readFromXML() {
        XMLPersistence sloder = new XMLPersistence();
        data = sloder.readConfig();
    }

    private void saveToXML() {
        // The table's current rows replace the service descriptions, then each text field's text
        // is copied into the shared object before it is written.
        data.setServiceDescs(((ServiceTableModel) jTable.getModel()).getData());
        data.getServiceCenter().setHost(serverPanel.getChost().getText());
        data.getServiceCenter().setPort(serverPanel.getCport().getText());
        data.getSocket().setHost(serverPanel.getHost().getText());
        data.getSocket().setPort(serverPanel.getPort().getText());
        
        data.setMport(serverPanel.getMport().getText());
        
        data.setPqmhost(serverPanel.getPjserver().getText());
        data.setPqmport(serverPanel.getPjport().getText());

        XMLPersistence sloder = new XMLPersistence();
        sloder.writeConfig(data);
    }
}
