/*
 * Editable table of configuration items loaded from a properties file, with a description pane
 * below that shows the clicked row. The constructor parses the file with PropPersistence into the
 * data list, which backs the table model; a click pushes that row's item into the MemoPanel.
 * saveToFile writes the edited rows to the fixed configuration file, while getRes returns them as
 * text for sending elsewhere. Both commit any open cell edit and reload data from the model first.
 * The save and exit buttons are reachable only through getJJMenuBar, for a host frame to install.
 */
package nc.monitor.ui.conf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import nc.monitor.pub.IConfigConst;
import nc.monitor.ui.serviceconfig.BeanTableModel;
import nc.monitor.ui.serviceconfig.SortableTable;
import nc.monitor.ui.serviceconfig.UnEditable;
import nc.monitor.ui.serviceconfig.UnEditableColumnRenderer;
import nc.ui.pub.lang.LangResUtil;

public class MonitorPanel extends JPanel implements ActionListener,
		MouseListener {
	private static final long serialVersionUID = 7445874811410358958L;

	private SortableTable jTable = null;

	private JMenuBar jMenuBar = null;

	private JButton saveButton = null;

	private JButton exitButton = null;

	/**
	 * Shared by the table model and the click handler; reassigned from the model whenever the rows
	 * are saved or serialised.
	 */
	private List<ItemVO> data = null;

	private MemoPanel memoPanel;

	private JSplitPane jSplitPane;

	private int selectedRow = 0;

	public MonitorPanel(String filename) {
		super();
		// data must be set before getJSplitPane runs, because getJTable builds the model from it.
		this.data = readFromFile(filename);
		this.setLayout(new BorderLayout());
		this.add(getJSplitPane());
	}

	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			// Gives the table the top 450 pixels; the description pane takes the rest.
			jSplitPane.setDividerLocation(450);
			jSplitPane.setTopComponent(new JScrollPane(getJTable()));
			jSplitPane.setBottomComponent(new JScrollPane(getMemoPanel()));
		}
		return jSplitPane;
	}

	private MemoPanel getMemoPanel() {
		if (memoPanel == null) {
			memoPanel = new MemoPanel();
		}
		return memoPanel;
	}

	public JMenuBar getJJMenuBar() {
		if (jMenuBar == null) {
			jMenuBar = new JMenuBar();
			jMenuBar.add(getSaveButton());
			jMenuBar.add(getExitButton());
		}
		return jMenuBar;
	}

	private SortableTable getJTable() {
		if (jTable == null) {
			MonitorTableFormat format = new MonitorTableFormat();
			MonitorTableModel dtm = new MonitorTableModel(data, format);
			jTable = new SortableTable(dtm);
			jTable.setRowHeight(18);
			jTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			jTable.setModel(dtm);
			// The renderer looks up columns by the header texts the model lists as read-only, so
			// the model must be in place first.
			setColumnRenderer();
			jTable.addMouseListener(this);
		}
		return jTable;
	}

	private void setColumnRenderer() {
		// Columns are found by header text, so these names must equal MonitorTableFormat's
		// translated labels; JTable.getColumn throws IllegalArgumentException for a name it cannot
		// find.
		String[] unEditableCols = ((UnEditable) jTable.getModel())
				.getUnEditableCols();
		UnEditableColumnRenderer stRenderer = new UnEditableColumnRenderer();
		for (int i = 0; i < unEditableCols.length; i++) {
			TableColumn column = jTable.getColumn(unEditableCols[i]);
			column.setCellRenderer(stRenderer);
		}
	}

	private JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new JButton(LangResUtil.getInstance().getRes("保存"));
			Color color = new Color(238, 238, 238);
			saveButton.setBackground(color);
			saveButton
					.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
			saveButton.setBorderPainted(false);
			saveButton.setFocusable(false);
			saveButton.addActionListener(this);
		}
		return saveButton;
	}

	private JButton getExitButton() {
		if (exitButton == null) {
			exitButton = new JButton(LangResUtil.getInstance().getRes("退出"));
			Color color = new Color(238, 238, 238);
			exitButton.setBackground(color);
			exitButton
					.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
			exitButton.setBorderPainted(false);
			exitButton.setFocusable(false);
			exitButton.addActionListener(this);
		}
		return exitButton;
	}

	public void actionPerformed(ActionEvent e) {
		// A JButton's action command defaults to its text, so commands are compared against the
		// same translated labels the buttons were created with.
		if (e.getActionCommand().equals(LangResUtil.getInstance().getRes("保存"))) {
			saveToFile();
			JOptionPane.showMessageDialog(this, LangResUtil.getInstance().getRes(
					"保存成功"), "information dialog", JOptionPane.INFORMATION_MESSAGE);
		} else if (e.getActionCommand().equals(LangResUtil.getInstance().getRes("退出"))) {
			int returnval = JOptionPane.NO_OPTION;
			returnval = JOptionPane.showConfirmDialog(this,
					LangResUtil.getInstance().getRes("退出?"), "Exit System",
					JOptionPane.YES_NO_OPTION);

			// Yes ends the whole JVM, not just this window.
			if (returnval == JOptionPane.YES_OPTION)
				System.exit(0);
		}
	}

	private List<ItemVO> readFromFile(String filename) {
		PropPersistence pp = new PropPersistence();
		// A missing file yields null data instead of an empty list.
		if (!new File(filename).exists()) {
			return null;
		}
		List<ItemVO> data = pp.readFile(filename);
		return data;
	}

	public void saveToFile() {
		// Committing the open editor puts the value being typed into the model; without it the
		// last edit would be left out of the save.
		if (jTable.isEditing()) {
			jTable.getCellEditor().stopCellEditing();
		}
		data = ((BeanTableModel) jTable.getModel()).getObjects();
		PropPersistence pp = new PropPersistence();
		pp.writeFile(IConfigConst.PROPCONFIGFILE, data);
	}

	public void mouseClicked(MouseEvent e) {
		selectedRow = jTable.getSelectedRow();
		// The selected view row is used directly as the index into data.
		getMemoPanel().setItem(data.get(selectedRow));
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Returns the text built by PropPersistence.getPropString, which ConfEventHandler sends to the
	 * server.
	 */
	public Object getRes() {
		if (jTable.isEditing()) {
			jTable.getCellEditor().stopCellEditing();
		}
		data = ((BeanTableModel) jTable.getModel()).getObjects();
		PropPersistence pp = new PropPersistence();
		return pp.getPropString(data);
	}
}
