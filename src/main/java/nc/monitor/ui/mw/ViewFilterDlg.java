/*
 * Dialog that collects filter criteria for a thread list: minimum thread cost in ms, operator
 * code, operator name, client address, remote method, thread state, and whether to show services.
 * The widgets sit at fixed pixel positions on a panel with no layout manager. OK, and Default
 * after clearing every field, hide the dialog with isOK true; Close hides it with isOK false. The
 * caller reads isOK and the getters once the dialog is hidden. Values persist between showings
 * because the dialog is hidden, never disposed.
 */
package nc.monitor.ui.mw;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nc.monitor.pub.Toolkit;
import nc.ui.pub.lang.LangResUtil;

public class ViewFilterDlg extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JTextField jTextCostTime = null;
	private JLabel jLabelcotime = null;
	private JLabel jLabel = null;
	private JCheckBox jCheckBoxShowService = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	
	/**
	 * Starts false and is set only by the three buttons, each just before it hides the dialog, so
	 * the caller sees the result once the dialog closes.
	 */
	private boolean isOK = false;
	private JLabel 操作员编码 = null;
	private JTextField jTextUsercode = null;
	private JLabel jLabel1 = null;
	private JTextField jTextUsername = null;
	private JLabel lable3 = null;
	private JTextField jTextAddress = null;
	private JButton jButtonDefault = null;
	
	private JLabel jLblThreadStatus = null;
	private JComboBox jCbxThreadStatus = null;
	
	private JLabel jLblRemoteMethod = null;
	private JTextField jTxtRemoteMethod = null;
	
	public ViewFilterDlg(Frame owner) {
		super(owner);
		initialize();
		// The location is set after initialize, so it overrides any placement done while building
		// the dialog.
		this.setLocation(250,100);
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(364, 310);
		this.setContentPane(getJContentPane());
		this.setTitle(LangResUtil.getInstance().getRes("过虑条件设置"));
		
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
		if (jPanel == null) {
			lable3 = new JLabel();
			// Labels sit at x 59–63 and their inputs at x 132, with rows about 30 pixels apart.
			lable3.setBounds(new Rectangle(63, 114, 71, 17));
			lable3.setText(LangResUtil.getInstance().getRes("客户端地址:"));
			jLabel1 = new JLabel();
			jLabel1.setBounds(new Rectangle(62, 83, 70, 17));
			jLabel1.setText(LangResUtil.getInstance().getRes("操作员姓名:"));
			操作员编码 = new JLabel();
			操作员编码.setBounds(new Rectangle(59, 53, 72, 17));
			操作员编码.setText(LangResUtil.getInstance().getRes("操作员编码:"));
			jLabel = new JLabel();
			jLabel.setBounds(new Rectangle(263, 24, 38, 17));
			jLabel.setText(" ms");
			jLabelcotime = new JLabel();
			jLabelcotime.setBounds(new Rectangle(62, 23, 66, 17));
			jLabelcotime.setText(LangResUtil.getInstance().getRes("线程耗时>="));
			
			jLblThreadStatus=new JLabel(LangResUtil.getInstance().getRes("线程状态:"));
			jLblThreadStatus.setBounds(new Rectangle(62, 179, 66, 17));
			
			jLblRemoteMethod=new JLabel(LangResUtil.getInstance().getRes("远程方法:"));
			jLblRemoteMethod.setBounds(new Rectangle(62, 147, 66, 17));
			
			jPanel = new JPanel();
			// With no layout manager, every child must get an explicit size and location; a child
			// left at zero size would not be visible.
			jPanel.setLayout(null);
			jPanel.add(getJTextCostTime(), null);
			jPanel.add(jLabelcotime, null);
			jPanel.add(jLabel, null);
			jPanel.add(getJCheckBoxShowService(), null);
			jPanel.add(getJButtonOK(), null);
			jPanel.add(getJButtonCancel(), null);
			jPanel.add(操作员编码, null);
			jPanel.add(getJTextUsercode(), null);
			jPanel.add(jLabel1, null);
			jPanel.add(getJTextUsername(), null);
			jPanel.add(lable3, null);
			jPanel.add(getJTextAddress(), null);
			jPanel.add(getJButtonDefault(), null);
			
			jPanel.add(jLblThreadStatus,null);
			jPanel.add(getJTextThreadStatus(),null);
			
			jPanel.add(jLblRemoteMethod,null);
			jPanel.add(getJTextRemoteMethod(),null);
		}
		return jPanel;
	}
	
	/**
	 * The first item, a single space, stands for no state filter. The other items are names of
	 * Java thread states.
	 */
	private JComboBox getJTextThreadStatus(){
		if(jCbxThreadStatus==null){
			jCbxThreadStatus=new JComboBox();
			jCbxThreadStatus.addItem(" ");
			jCbxThreadStatus.addItem("RUNNABLE");
			jCbxThreadStatus.addItem("BLOCKED");
			jCbxThreadStatus.addItem("TIMED_WAITING");
			jCbxThreadStatus.addItem("WAITING");
			jCbxThreadStatus.setSelectedIndex(0);
			jCbxThreadStatus.setSize(new Dimension(125, 21));
			jCbxThreadStatus.setLocation(new Point(132, 179));
		}
		return jCbxThreadStatus;
	}
	
	private JTextField getJTextRemoteMethod(){
		if(jTxtRemoteMethod==null){
			jTxtRemoteMethod = new JTextField();
			jTxtRemoteMethod.setSize(new Dimension(125, 21));
			jTxtRemoteMethod.setLocation(new Point(132, 146));
		}
		return this.jTxtRemoteMethod;
	}
	
	private JTextField getJTextCostTime() {
		if(jTextCostTime == null){
			jTextCostTime = new JTextField();
			jTextCostTime.setBounds(new Rectangle(132, 21, 126, 21));
			// Starts at "0" to match the value Default restores; getCostTime turns it into 0.
			jTextCostTime.setText("0");
		}
		return jTextCostTime;
	}

	/**
	 * This method initializes jCheckBoxShowService	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCheckBoxShowService() {
		if(jCheckBoxShowService == null){
			jCheckBoxShowService = new JCheckBox();
			jCheckBoxShowService.setBounds(new Rectangle(65, 208, 111, 21));
			jCheckBoxShowService.setSelected(false);
			jCheckBoxShowService.setText(LangResUtil.getInstance().getRes("显示服务"));
		}
		return jCheckBoxShowService;
	}

	/**
	 * This method initializes jButtonOK	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonOK() {
		if(jButtonOK == null){
			jButtonOK = new JButton();
			jButtonOK.setBounds(new Rectangle(67, 238, 69, 26));
			jButtonOK.setText(LangResUtil.getInstance().getRes("确 定"));
			jButtonOK.addActionListener(new java.awt.event.ActionListener ( ){
				public void actionPerformed (ActionEvent e ){
					isOK = true;
					setVisible(false);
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
		if(jButtonCancel == null){
			jButtonCancel = new JButton();
			jButtonCancel.setBounds(new Rectangle(151, 238, 66, 27));
			jButtonCancel.setText(LangResUtil.getInstance().getRes("关闭"));
			jButtonCancel.addActionListener(new java.awt.event.ActionListener ( ){
				public void actionPerformed (ActionEvent e ){
					isOK = false;
					setVisible(false);
				}
			});
		}
		return jButtonCancel;
	}
	
	public boolean isOK(){
		return isOK;
	}
	
	/**
	 * Empty text gives 0. Any text that Long.parseLong rejects, such as "12a" or " 5" with a
	 * leading space, throws NumberFormatException to the caller.
	 */
	public long getCostTime(){
		String txt = getJTextCostTime().getText();
		return Toolkit.isEmpty(txt) ? 0 : Long.parseLong(txt);
	}
	
	public boolean isShowService(){
		return getJCheckBoxShowService().isSelected();
	}
	
	/**
	 * This getter and the two below return the raw field text untrimmed, so a blank field gives an
	 * empty string.
	 */
	public String getUserCode(){
		return getJTextUsercode().getText();
	}
	
	public String getUserName(){
		return getJTextUsername().getText();
	}
	
	public String getAddress(){
		return getJTextAddress().getText();
	}

	/**
	 * 获取线程状态 
	 */
	public String getThreadStatus(){
		Object obj=getJTextThreadStatus().getSelectedItem();
		// Null only when no item is selected; by default this returns the single-space entry, not
		// null.
		return null==obj?null:(String)obj;
	}
	
	public String getRemoteMethod(){
		return getJTextRemoteMethod().getText();
	}
	
	/**
	 * This method initializes jTextUsercode	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextUsercode() {
		if(jTextUsercode == null){
			jTextUsercode = new JTextField();
			jTextUsercode.setName("jTextUsercode");
			jTextUsercode.setLocation(new Point(132, 51));
			jTextUsercode.setSize(new Dimension(126, 21));
		}
		return jTextUsercode;
	}

	/**
	 * This method initializes jTextUsername	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextUsername() {
		if(jTextUsername == null){
			jTextUsername = new JTextField();
			jTextUsername.setSize(new Dimension(125, 21));
			jTextUsername.setLocation(new Point(132, 80));
		}
		return jTextUsername;
	}

	/**
	 * This method initializes jTextAddress	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextAddress() {
		if(jTextAddress == null){
			jTextAddress = new JTextField();
			jTextAddress.setSize(new Dimension(125, 21));
			jTextAddress.setLocation(new Point(132, 113));
		}
		return jTextAddress;
	}

	/**
	 * This method initializes jButtonDefault	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonDefault() {
		if(jButtonDefault == null){
			jButtonDefault = new JButton();
			jButtonDefault.setBounds(new Rectangle(232, 238, 63, 26));
			jButtonDefault.setText(LangResUtil.getInstance().getRes("默 认"));
			jButtonDefault.addActionListener(new java.awt.event.ActionListener ( ){
				public void actionPerformed (ActionEvent e ){
					// Restores every field to the value it gets at creation, then closes as
					// accepted so the caller applies the cleared filter.
					getJTextAddress().setText("");
					getJTextCostTime().setText("0");
					getJTextUsercode().setText("");
					getJTextUsername().setText("");
					getJCheckBoxShowService().setSelected(false);
					getJTextThreadStatus().setSelectedIndex(0);
					getJTextRemoteMethod().setText("");
					isOK = true;
					setVisible(false);
				}
			});
		}
		return jButtonDefault;
	}

}
