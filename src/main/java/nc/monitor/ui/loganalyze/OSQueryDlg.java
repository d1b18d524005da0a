/*
 * Collects the inputs for a log query: which log-analysis servers to search and a timestamp range.
 * Components are built lazily by getters and placed with absolute bounds. The server list is
 * looked up once and cached per dialog. OK and Cancel both set isOK and hide the dialog.
 * Afterwards the caller reads isOK, then getWherePart for the range condition and getSeleResource
 * for the chosen servers.
 */
package nc.monitor.ui.loganalyze;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.pub.ItemChooserPanel;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.lang.LangResUtil;

public class OSQueryDlg extends JDialog {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JPanel jPanel = null;

	private ItemChooserPanel itemChooserPanel = null;

	private JLabel jLabel = null;

	private JTextField jTextTsFrom = null;

	private JLabel jLabel1 = null;

	private JTextField jTextTsTo = null;

	private JButton jButtonOK = null;

	private JButton jButtonCancel = null;

	private boolean isOK = false;

	/**
	 * Cached result of getLogResources; stays null until the first lookup.
	 */
	private ServiceResource[] logResources = null;

	/**
	 * Finds the "loganalyze" service resources in the current stat's domain on the first call and
	 * reuses the cached array after that.
	 */
	private ServiceResource[] getLogResources() {

		if (logResources == null) {
			String domain = StatContext.getInstance().getCurStat().getDomain();
			logResources = ResourceManager
					.getInstance().getResourceBysService(domain,
					"loganalyze");
		}

		return logResources;
	}

	public OSQueryDlg(Frame owner) {
		super(owner);
		initialize();
	}

	private void initialize() {
		this.setSize(466, 334);
		this.setResizable(false);
		this.setContentPane(getJContentPane());
		this.setLocation(250, 100);
		this.setTitle(LangResUtil.getInstance().getRes("日志抽取条件对话框"));
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJPanel(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * Uses a null layout, so every child needs explicit bounds; both labels are created only
	 * inside this guard, so they are built once.
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jLabel1 = new JLabel();
			jLabel1.setBounds(new Rectangle(267, 224, 12, 17));
			jLabel1.setText("~");
			jLabel = new JLabel();
			jLabel.setBounds(new Rectangle(68, 224, 64, 17));
			jLabel.setText(LangResUtil.getInstance().getRes("时间范围:"));
			jPanel = new JPanel();
			jPanel.setLayout(null);
			jPanel.add(getItemChooserPanel(), null);
			jPanel.add(jLabel, null);
			jPanel.add(getJTextTsFrom(), null);
			jPanel.add(jLabel1, null);
			jPanel.add(getJTextTsTo(), null);
			jPanel.add(getJButtonOK(), null);
			jPanel.add(getJButtonCancel(), null);
		}
		return jPanel;
	}

	/**
	 * Left list holds available servers, right list the selected ones, read back by
	 * getSeleResource.
	 */
	private ItemChooserPanel getItemChooserPanel() {
		if (itemChooserPanel == null) {
			String left = LangResUtil.getInstance().getRes(
					"待查询的日志服务器");//待查询的日志服务器
			
			ServiceResource[] logResource = getLogResources();
			// With exactly one server it starts on the selected side, so OK works without moving
			// it; otherwise every server starts unselected on the left.
			if (logResource.length == 1) {
				itemChooserPanel = new ItemChooserPanel(
						left,
						new String[0],
						LangResUtil.getInstance().getRes("已选服务器"),
						logResource);
				itemChooserPanel.updateUI();
			} else {
				itemChooserPanel = new ItemChooserPanel(
						left,
						logResource,
						LangResUtil.getInstance().getRes("已选服务器"),
						new String[0]);
			}
			itemChooserPanel.setBounds(new Rectangle(62, 15, 361, 197));
		}
		
		return itemChooserPanel;

	}

	/**
	 * This method initializes jTextTsFrom
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextTsFrom() {
		if (jTextTsFrom == null) {
			jTextTsFrom = new JTextField();
			jTextTsFrom.setBounds(new Rectangle(135, 223, 131, 21));
			// Both time fields start with the same current-time text from Toolkit.getCurTime.
			jTextTsFrom.setText(Toolkit.getCurTime());
		}
		return jTextTsFrom;
	}

	/**
	 * This method initializes jTextTsTo
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextTsTo() {
		if (jTextTsTo == null) {
			jTextTsTo = new JTextField();
			jTextTsTo.setBounds(new Rectangle(283, 224, 145, 21));
			jTextTsTo.setText(Toolkit.getCurTime());
		}
		return jTextTsTo;
	}

	/**
	 * This method initializes jButtonOK
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setBounds(new Rectangle(139, 256, 70, 24));
			jButtonOK.setText(LangResUtil.getInstance().getRes("确 定"));
			// Sets isOK before hiding, so a caller reacting to the dialog closing sees the choice;
			// the dialog is hidden, not disposed, and its fields remain readable.
			jButtonOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					isOK = true;
					OSQueryDlg.this.setVisible(false);
				}
			});
		}
		return jButtonOK;
	}

	/**
	 * This method initializes jButtonCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setBounds(new Rectangle(229, 256, 71, 25));
			jButtonCancel.setText(LangResUtil.getInstance().getRes("取 消"));
			jButtonCancel
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							isOK = false;
							OSQueryDlg.this.setVisible(false);
						}
					});
		}
		return jButtonCancel;
	}

	/**
	 * False until OK is pressed; Cancel sets it back to false.
	 */
	public boolean isOK() {
		return isOK;
	}

	/**
	 * Builds a condition from the two time fields, adding each bound only when its text is
	 * non-empty; "A" to "B" gives ts>="A" and ts<="B", only "B" gives ts<="B", and both empty give
	 * an empty string.
	 */
	public String getWherePart() {
		StringBuffer sb = new StringBuffer();

		if (!Toolkit.isEmpty(getJTextTsFrom().getText())) {
			sb.append("ts>=").append("\"").append(getJTextTsFrom().getText());
			sb.append("\"");
		}
		if (!Toolkit.isEmpty(getJTextTsTo().getText())) {
			// The joining " and " is added only when a lower bound was already written.
			if (sb.length() > 0) {
				sb.append(" and ");
			}
			sb.append("ts<=").append("\"").append(getJTextTsTo().getText());
			sb.append("\"");
		}

		return sb.toString();
	}

	/**
	 * Returns null rather than an empty array when nothing is selected; otherwise casts each
	 * right-hand item to ServiceResource.
	 */
	public ServiceResource[] getSeleResource() {
		Object[] objs = getItemChooserPanel().getRightData();

		if (Toolkit.isEmpty(objs))
			return null;

		ServiceResource[] resources = new ServiceResource[objs.length];
		for (int i = 0; i < resources.length; i++) {
			resources[i] = (ServiceResource) objs[i];
		}
		return resources;
	}

}
