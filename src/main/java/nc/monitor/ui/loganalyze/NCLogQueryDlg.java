/*
 * Dialog that collects log extraction conditions: the selected log servers, a time range, an
 * operator, a file-name filter, a custom condition, the detail and summary table names, and
 * overwrite or append mode. Each component is created lazily by its getter on first call and
 * placed with absolute bounds on a null-layout panel. The OK button runs check, sets isOK and
 * hides the dialog only when every required value is present. Callers then read isCloseOK and the
 * public getters; getWherePart turns the time, operator and custom condition into a where-clause
 * fragment. The server list is looked up once for the current StatContext domain and cached.
 */
package nc.monitor.ui.loganalyze;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.mw.DebugUserDlg;
import nc.monitor.ui.pub.ItemChooserPanel;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.lang.LangResUtil;

/** 抽取条件对话框 */
public class NCLogQueryDlg extends javax.swing.JDialog {

	
	private static final long serialVersionUID = 1L;
	private javax.swing.JPanel jContentPane = null;
	private JPanel jPanel = null;
	private ItemChooserPanel itemChooserPanel = null;
	private JLabel jLabel1 = null;
	private JTextField jTextTsFrom = null;
	private JLabel jLabel2 = null;
	private JTextField jTextTsTo = null;
	private JLabel jLabel3 = null;
	private JButton jButtonOperator = null;
	private JTextField jTextOperator = null;
	private JLabel jLabel4 = null;
	private JTextField jTextTable = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	/**
	 * Set to true only by OK after check passes; Cancel and a failed OK leave it false.
	 */
	private boolean isOK = false;
	private ServiceResource[] logResources = null;
	/**
	 * Owner frame, used as parent for message boxes and the operator chooser.
	 */
	private JFrame mf = null;
	private JLabel jLabel = null;
	private JTextField jTextLogsummary = null;
	private JRadioButton jRadioAppend = null;
	private JRadioButton jRadioRecover = null;
	/**
	 * Despite its name, this label belongs to the file-name filter field.
	 */
	private JLabel CallID = null;
	private JLabel jLabel5 = null;
	private JTextField jTextDef = null;
	private JTextField jTextFileNamelike = null;

	public NCLogQueryDlg(JFrame owner) {
		super(owner);
		mf = owner;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Size is fixed and resizing is off, because every component is placed at absolute
		// coordinates.
		this.setSize(449, 481);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setResizable(false);
		this.setContentPane(getJContentPane());
		this.setLocation(250, 100); 
		this.setTitle(LangResUtil.getInstance().getRes("日志抽取条件对话框"));
		initTs();
		initTable(); 

		// The group makes the two mode buttons mutually exclusive; overwrite starts selected (see
		// getJRadioRecover).
		ButtonGroup bg = new ButtonGroup();
		bg.add(getJRadioAppend());
		bg.add(getJRadioRecover());
	}
	private void initTs()
	{
		 
	}
	
	private void initTable()
	{
	}
	private ServiceResource[] getLogResources()
	{
		// Looked up once and reused by later calls, including getItemChooserPanel.
		if (logResources == null)
		{
			String domain = StatContext.getInstance().getCurStat().getDomain();
			logResources = ResourceManager.getInstance().getResourceBysService(domain, "loganalyze");
		}
		return logResources;
	}
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJPanel(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		// With a null layout, each component's own setBounds decides its place. Calling the
		// getters here creates every component the first time the panel is built.
		if (jPanel == null) {
			jLabel5 = new JLabel();
			jLabel5.setBounds(new Rectangle(44, 321, 70, 17));
			jLabel5.setText(LangResUtil.getInstance().getRes("自定义条件:"));
			CallID = new JLabel();
			CallID.setBounds(new Rectangle(43, 288, 129, 17));
			CallID.setText(LangResUtil.getInstance().getRes("日志文件全名包含(like):"));
			jLabel = new JLabel();
			jLabel.setBounds(new Rectangle(234, 354, 71, 18));
			jLabel.setText(LangResUtil.getInstance().getRes("统计日志表"));
			jLabel4 = new JLabel();
			jLabel4.setBounds(new Rectangle(46, 353, 68, 17));
			jLabel4.setText(LangResUtil.getInstance().getRes("原始日志表"));
			jLabel3 = new JLabel();
			jLabel3.setBounds(new Rectangle(42, 256, 58, 17));
			jLabel3.setText(LangResUtil.getInstance().getRes("操作员") + ":");
			jLabel2 = new JLabel();
			jLabel2.setBounds(new Rectangle(252, 220, 14, 17));
			jLabel2.setText("~");
			jLabel1 = new JLabel();
			jLabel1.setBounds(new Rectangle(43, 219, 67, 17));
			jLabel1.setText(LangResUtil.getInstance().getRes("时间范围") + ":");
			jPanel = new JPanel();
			jPanel.setLayout(null);
			jPanel.add(getItemChooserPanel(), null);
			jPanel.add(jLabel1, null);
			jPanel.add(getJTextTsFrom(), null);
			jPanel.add(jLabel2, null);
			jPanel.add(getJTextTsTo(), null);
			jPanel.add(jLabel3, null);
			jPanel.add(getJButtonOperator(), null);
			jPanel.add(getJTextOperator(), null);
			jPanel.add(jLabel4, null);
			jPanel.add(getJTextTable(), null);
			jPanel.add(getJButtonOK(), null);
			jPanel.add(getJButtonCancel(), null);
			jPanel.add(jLabel, null);
			jPanel.add(getJTextLogsummary(), null);
			jPanel.add(getJRadioAppend(), null);
			jPanel.add(getJRadioRecover(), null);
			jPanel.add(CallID, null);
			jPanel.add(jLabel5, null);
			jPanel.add(getJTextDef(), null);
			jPanel.add(getJTextFileNamelike(), null);
		}
		return jPanel;
	}

	/**
	 * This method initializes itemChooserPanel	
	 * 	
	 * @return nc.monitor.ui.pub.ItemChooserPanel	
	 */
	private ItemChooserPanel getItemChooserPanel() {
		if (itemChooserPanel == null) {
			String left = LangResUtil.getInstance().getRes("待查询的日志服务器"); 
			ServiceResource[] resources = getLogResources();
			// A single server is passed as the right-hand data, the side getSeleResource reads, so
			// check passes without user action. With several servers, all start on the left and
			// the user must move some across.
			if (resources.length == 1)
			{
				itemChooserPanel = new ItemChooserPanel(left,
						new String[0],
						LangResUtil.getInstance().getRes("已选服务器"),
						resources);
				itemChooserPanel.updateUI();
			}else
			{
				itemChooserPanel = new ItemChooserPanel(left,
						resources,
						LangResUtil.getInstance().getRes("已选服务器"), new String[0]);
			}
			itemChooserPanel.setBounds(new Rectangle(42, 10, 348, 190));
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
			jTextTsFrom.setBounds(new Rectangle(112, 218, 135, 21));
			// Both time fields start with Toolkit.getCurTime(), so the default range is a single
			// instant until edited.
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
			// setLocation plus setSize has the same effect as the setBounds used on the other
			// fields.
			jTextTsTo.setLocation(new Point(270, 219));
			jTextTsTo.setSize(new Dimension(135, 21));
			jTextTsTo.setText(Toolkit.getCurTime());
		}
		return jTextTsTo;
	}

	/**
	 * This method initializes jButtonOperator	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonOperator() {
		if (jButtonOperator == null) {
			jButtonOperator = new JButton();
			jButtonOperator.setBounds(new Rectangle(111, 254, 118, 22));
			jButtonOperator.setText(LangResUtil.getInstance().getRes("选择操作员") + ">>");
			jButtonOperator.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					chooseOperator();
				}
			});
		}
		return jButtonOperator;
	}

	/**
	 * This method initializes jTextOperator	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextOperator() {
		if (jTextOperator == null) {
			jTextOperator = new JTextField();
			jTextOperator.setBounds(new Rectangle(242, 254, 161, 21));
		}
		return jTextOperator;
	}

	/**
	 * This method initializes jTextTable	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextTable() {
		if (jTextTable == null) {
			jTextTable = new JTextField();
			jTextTable.setBounds(new Rectangle(114, 352, 97, 21));
			// The component name is "log", but the default text and table name is "logdetail".
			jTextTable.setName("log");
			jTextTable.setText("logdetail");
		}
		return jTextTable;
	}

	/**
	 * This method initializes jButtonOK	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setBounds(new Rectangle(170, 408, 67, 23));
			jButtonOK.setText(LangResUtil.getInstance().getRes("确定"));
			jButtonOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// isOK is set only after validation passes, so a failed check leaves it false
					// while the dialog stays open.
					isOK = false;
					String msg = check();
					if (!Toolkit.isEmpty(msg))
					{
						JOptionPane.showMessageDialog(mf, msg);
						return;
					}
					isOK = true;
					setVisible(false);
				}

	   
			});
		}
		return jButtonOK;
	}
	
	/**
	 * Collects every missing value instead of stopping at the first; an empty string means valid.
	 * The end time, operator, file filter and custom condition are optional. Both table checks
	 * share one message text.
	 */
	private String check()
	{
		StringBuffer sb = new StringBuffer();
		if (Toolkit.isEmpty(getSeleResource()))
		{
			sb.append(LangResUtil.getInstance().getRes("日志服务器必选")).append("!\n");
		}
		if (Toolkit.isEmpty(getFromTs()))
		{
			sb.append(LangResUtil.getInstance().getRes("开始时间必输")).append("!\n");
		}
		if (Toolkit.isEmpty(getDetailTableName()))
		{
			sb.append(LangResUtil.getInstance().getRes("结果写入的表名必输")).append("!\n");
		}
		if (Toolkit.isEmpty(getSumTableName()))
		{
			sb.append(LangResUtil.getInstance().getRes("结果写入的表名必输")).append("!\n");
		}
		return sb.toString();
	}

	/**
	 * This method initializes jButtonCancel	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setBounds(new Rectangle(247, 408, 64, 23));
			jButtonCancel.setText(LangResUtil.getInstance().getRes("取消"));
			jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
					isOK = false;
				}
			});
		}
		return jButtonCancel;
	}
	
	public ServiceResource[] getSeleResource()
	{
		// Every right-hand item is cast to ServiceResource, so that side must hold only those.
		// Returns null, not an empty array, when nothing is selected.
		Object[] objs = this.getItemChooserPanel().getRightData();
		if (Toolkit.isEmpty(objs))
			return null;
		ServiceResource[] resources = new ServiceResource[objs.length];
		for (int i = 0; i < resources.length; i++) {
			resources[i] = (ServiceResource)objs[i];
		}
		return resources;
	}
	
	private void chooseOperator()
	{
		// The choice is read after setVisible returns; if the chooser was not confirmed, the
		// operator field keeps its old text.
		DebugUserDlg dlg = new DebugUserDlg(mf, true);
		dlg.setVisible(true);
		if (dlg.isOK() == false)
			return;
		
		this.getJTextOperator().setText(dlg.getSelectOperator());
	}
	public String getOperator()
	{
		return this.getJTextOperator().getText();
	}
	/**
	 * Like the other getters, this returns the raw field text without trimming; check tests these
	 * same values for emptiness.
	 */
	public String getFromTs()
	{
		return getJTextTsFrom().getText();
	}
	public String getToTs()
	{
		return getJTextTsTo().getText();
	}
	
	public String getDetailTableName()
	{
		return this.getJTextTable().getText();
	}
	
	public String getSumTableName()
	{
		return this.getJTextLogsummary().getText();
	}

	public String getFileNameLike()
	{
		return this.getJTextFileNamelike().getText();
	}
	public String getDef()
	{
		return this.getJTextDef().getText();
	}

	/**
	 * @return Returns the isOK.
	 */
	public boolean isCloseOK() {
		return isOK;
	}

	/**
	 * @return Returns whether recover mode is selected.
	 */
	public boolean isRecoverMode() {
		return getJRadioRecover().isSelected();
	}

	/**
	 * This method initializes jTextLogsummary	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextLogsummary() {
		if (jTextLogsummary == null) {
			jTextLogsummary = new JTextField();
			jTextLogsummary.setBounds(new Rectangle(308, 352, 98, 21));
			jTextLogsummary.setText("summary");
			jTextLogsummary.setName("summary");
		}
		return jTextLogsummary;
	}

	/**
	 * This method initializes jRadioAppend	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRadioAppend() {
		if (jRadioAppend == null) {
			jRadioAppend = new JRadioButton();
			jRadioAppend.setBounds(new Rectangle(197, 379, 86, 21));
			jRadioAppend.setText(LangResUtil.getInstance().getRes("追加模式"));
		}
		return jRadioAppend;
	}

	/**
	 * This method initializes jRadioRecover	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRadioRecover() {
		if (jRadioRecover == null) {
			jRadioRecover = new JRadioButton();
			jRadioRecover.setBounds(new Rectangle(106, 379, 83, 21));
			jRadioRecover.setSelected(true);
			jRadioRecover.setText(LangResUtil.getInstance().getRes("覆盖模式"));
		}
		return jRadioRecover;
	}

	/**
	 * This method initializes jTextDef	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextDef() {
		if (jTextDef == null) {
			jTextDef = new JTextField();
			jTextDef.setBounds(new Rectangle(118, 321, 285, 21));
		}
		return jTextDef;
	}
	
	/**
	 * With from A, to B, operator u1 and custom "x>1", the result is ts>="A"  and ts<="B" and
	 * userid="u1"  and x>1. The from time is always included; the other parts are added only when
	 * non-empty. The custom condition is appended exactly as typed, and the file-name filter is
	 * read separately through getFileNameLike.
	 */
	public String getWherePart()
	{
		StringBuffer sb = new StringBuffer("ts>=\"");
		sb.append(this.getFromTs()).append("\" ");
		if (!Toolkit.isEmpty(getToTs()))
		{			
			sb.append(" and ts<=\"").append(this.getToTs()).append("\" ");
		}
		if (!Toolkit.isEmpty(getOperator()))
		{
			sb.append("and userid=\"").append(this.getOperator()).append("\" ");
		}
		
		if (!Toolkit.isEmpty(getDef()))
		{
			sb.append(" and ").append(getDef());
		}
		
		return sb.toString();
	}
	/**
	 * This method initializes jTextFileNamelike	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFileNamelike() {
		if (jTextFileNamelike == null) {
			jTextFileNamelike = new JTextField();
			jTextFileNamelike.setBounds(new Rectangle(179, 287, 158, 21));
		}
		return jTextFileNamelike;
	}

}
