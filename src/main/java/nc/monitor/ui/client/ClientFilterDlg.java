/*
 * Builds a modal filter dialog with three text fields and two any/yes/no choices, and exposes the
 * entries as plain strings for ClientEventHandler.filter. Showing the dialog resets the
 * confirmation flag, and OK or cancel records the choice and hides it. The caller reads isOk once
 * setVisible(true) returns. The same instance is reused, so field contents persist between
 * showings and criteria stay in force until edited.
 */
package nc.monitor.ui.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nc.monitor.ui.pub.ImageLoader;
import nc.monitor.ui.pub.MonitorBgPnl;
import nc.ui.pub.lang.LangResUtil;

public class ClientFilterDlg extends JDialog implements ActionListener{
	private static final long serialVersionUID = -2540775690391185166L;

	private JTextField ipTxt=null;
	private JTextField userIdTxt=null;
	private JTextField userCodeTxt=null;
	private JComboBox compressCbx=null;
	private JComboBox cacheCbx=null;
	
	private JButton okBtn=null;
	private JButton cancelBtn=null;
	
	
	/**
	 * setModal(true) makes setVisible(true) block the caller until the dialog hides, which
	 * showFilter relies on.
	 */
	public ClientFilterDlg(Frame owner){
		super(owner);
		initialize();
		setLocation(250, 100);
		setModal(true);
	}

	private void initialize(){
		setContentPane(getJContentPane());
		setTitle(LangResUtil.getInstance().getRes("过滤条件设置"));
	}

	private Container getJContentPane(){
		JPanel panel = new MonitorBgPnl(ImageLoader.loadImage("login/bg.gif").getImage());
		panel.setLayout(new BorderLayout());
		panel.add(getCenterPanel(),BorderLayout.NORTH);
		panel.add(getBtnPanel(),BorderLayout.SOUTH);
		return panel;
	}
	
	/**
	 * Creates the five inputs and stores them in the fields the getters read, so this must run
	 * before any getter. Labels sit in a right-aligned column and inputs in a left-aligned one.
	 */
	private Component getCenterPanel(){
		ipTxt=getTxt();
		userIdTxt=getTxt();
		userCodeTxt=getTxt();
		compressCbx=getCbx();
		cacheCbx=getCbx();

		// lh separates the labels and th separates the 20-pixel-high inputs. The two columns line
		// up row by row only while these gaps and the input height stay in step.
		int lh = 20;
		int th = 14;
		Box lbox =  Box.createVerticalBox();
		lbox.setAlignmentX(1.f);
		lbox.add(getLb(LangResUtil.getInstance().getRes("IP地址")));
		lbox.add(Box.createVerticalStrut(lh));
		lbox.add(getLb(LangResUtil.getInstance().getRes("用户ID")));
		lbox.add(Box.createVerticalStrut(lh));
		lbox.add(getLb(LangResUtil.getInstance().getRes("启用编码")));
		lbox.add(Box.createVerticalStrut(lh));
		lbox.add(getLb(LangResUtil.getInstance().getRes("启用压缩")));
		lbox.add(Box.createVerticalStrut(lh));
		lbox.add(getLb(LangResUtil.getInstance().getRes("启用缓存")));
		Box tbox =  Box.createVerticalBox();
		tbox.setAlignmentX(0.f);
		tbox.add(ipTxt);
		tbox.add(Box.createVerticalStrut(th));
		tbox.add(userIdTxt);
		tbox.add(Box.createVerticalStrut(th));
		tbox.add(userCodeTxt);
		tbox.add(Box.createVerticalStrut(th));
		tbox.add(compressCbx);
		tbox.add(Box.createVerticalStrut(th));
		tbox.add(cacheCbx);
		Box box = Box.createHorizontalBox();
		box.setBorder(BorderFactory.createEmptyBorder(10, 40, 10, 40));
		box.add(lbox);
		box.add(Box.createHorizontalStrut(15));
		box.add(tbox);
		return box;
	}
	
	private JPanel getBtnPanel(){
		JPanel panel = new JPanel(new FlowLayout (FlowLayout.CENTER,10,10));

		okBtn=getBtn(LangResUtil.getInstance().getRes("确定"));
		cancelBtn=getBtn(LangResUtil.getInstance().getRes("取消"));

		panel.add(okBtn);
		panel.add(cancelBtn);
		return panel;
	}
	
	private JLabel getLb(String name){
		JLabel lb=new JLabel(name);
		lb.setAlignmentX(1.f);
		return lb;
	}
	
	/**
	 * The maximum size pins the field at 130 by 20, so the vertical Box does not stretch it to the
	 * column width.
	 */
	private JTextField getTxt(){
		JTextField txt=new JTextField();
		Dimension dimension = new Dimension(130,20);
		txt.setSize(dimension);
		txt.setMaximumSize(dimension);
		txt.setPreferredSize(dimension);
		txt.setAlignmentX(0.f);
		return txt;
	}
	
	/**
	 * Items are any, yes and no in that order, with any selected. getCompress and getCache turn
	 * any into an empty string, so that criterion is skipped.
	 */
	private JComboBox getCbx(){
		JComboBox cbx=new JComboBox();
		Dimension dimension = new Dimension(130,20);
		cbx.setSize(dimension);
		cbx.setMaximumSize(dimension);
		cbx.setPreferredSize(dimension);
		cbx.setAlignmentX(0.f);
		cbx.addItem(LangResUtil.getInstance().getRes("不限"));
		cbx.addItem(LangResUtil.getInstance().getRes("是"));
		cbx.addItem(LangResUtil.getInstance().getRes("否"));
		cbx.setSelectedIndex(0);
		return cbx;
	}
	
	/**
	 * Registers the dialog itself as the listener, so both buttons are handled in actionPerformed.
	 */
	private JButton getBtn(String name){
		JButton btn=new JButton(name);
		Dimension dimension = new Dimension(80,20);
    	btn.setSize(dimension);
		btn.setPreferredSize(dimension);
		btn.addActionListener(this);
		return btn;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj=e.getSource();
		// Buttons are matched by identity. Closing the window any other way leaves isOk false.
		if (okBtn==obj){
			isOk=true;
			setVisible(false);
		}else if(cancelBtn==obj){
			isOk=false;
			setVisible(false);
		}
	}
	

	/**
	 * Returns the raw text, possibly empty; the handler ignores an empty value and otherwise
	 * matches it as a substring.
	 */
	public String getIp(){
		return ipTxt.getText();
	}
	
	public String getUserId(){
		return userIdTxt.getText();
	}

	public String getUserCode(){
		return userCodeTxt.getText();
	}
	
	/**
	 * Maps the selected localized item to true, false, or an empty string for any. Example:
	 * choosing yes gives true, and a row is then kept only when its compress column equals true.
	 */
	public String getCompress(){
		Object obj=compressCbx.getSelectedItem();
		String result="";
		if (LangResUtil.getInstance().getRes("是").equals(obj)){
			result="true";
		}else if (LangResUtil.getInstance().getRes("否").equals(obj)) {
			result="false";
		}
		return result;
	}
	
	/**
	 * Same mapping as getCompress, applied to the cache column.
	 */
	public String getCache(){
		Object obj=cacheCbx.getSelectedItem();
		String result="";
		if (LangResUtil.getInstance().getRes("是").equals(obj)){
			result="true";
		}else if (LangResUtil.getInstance().getRes("否").equals(obj)) {
			result="false";
		}
		return result;
	}
	
	/**
	 * Reset each time the dialog is shown, so only OK in this showing counts.
	 */
	private boolean isOk=false;
	
	@Override
	public void setVisible(boolean b){
		// Each showing starts unconfirmed, so closing by the window button cancels.
		if(b){
			isOk=false;
		}
		super.setVisible(b);
	}

	public boolean isOk(){
		return isOk;
	}
	
}
