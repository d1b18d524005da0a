/*
 * Dialog that collects a restart time and a repeat interval for one server and builds a "clock"
 * command line from them. Callers set the server name, show the dialog, and after it hides read
 * isCloseOK and getcmd. The string getcmd builds has the form that ClientStub.command(String)
 * splits into command, server and parameter. OK sets the result flag true, Cancel sets it false,
 * and closing the window disposes the dialog without touching the flag. The "only once" checkbox
 * controls whether the days field can be edited and resets it to "0".
 */
package nc.monitor.ui.process;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nc.monitor.pub.Toolkit;
import nc.ui.pub.lang.LangResUtil;

public class ScheduleDialog extends JDialog {
	/**
	 * Starts false and holds the last button pressed; closing by the window frame leaves it
	 * unchanged.
	 */
	private boolean isOk=false;
	private static final long serialVersionUID = 1L;
	private JPanel jPanel = null;
	private JLabel jLabel = null;
	private JTextField jTextServerName = null;
	private JLabel jLabel1 = null;
	private JTextField jTextTime = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	private JCheckBox jCheckBox = null;
	private JLabel jLabel2 = null;
	private JLabel jLabel21 = null;
	private JTextField jTextFieldDays = null;
	public boolean isCloseOK(){
		return isOk;
	}
	public ScheduleDialog() {
		super();
		initialize();
	}

	public ScheduleDialog(JFrame owner, boolean modal)
			throws HeadlessException {
		super(owner, modal);
		initialize();
	}

	public void setServer(String server){
		this.getJTextServerName().setText(server);
	}
	public String getcmd(){
		// A blank days field is sent as "0"; for server "srv1", time "02:00" and days "3" the
		// result is "clock srv1 02:00$3".
		String strDays=this.getJTextFieldDays().getText();
		if(Toolkit.isEmpty(strDays))
			strDays="0";
		// The time text is not trimmed, and ClientStub splits on whitespace, so a time containing
		// spaces would be cut to its first word; an empty server name would let the time take the
		// server-name slot.
		return "clock "+this.getJTextServerName().getText()+" "+this.getJTextTime().getText()+"$"+strDays.trim();
	}
	private void initialize() {
		// The size and position are fixed and the dialog cannot be resized, since every component
		// is placed with absolute bounds inside this 362 by 236 area.
		this.setSize(new Dimension(362, 236));
		this.setTitle(LangResUtil.getInstance().getRes("定时重启设置"));
		this.setResizable(false);
		this.setContentPane(getJPanel());
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setLocation(250, 200);
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jLabel21 = new JLabel();
			jLabel21.setBounds(new Rectangle(139, 120, 84, 16));
			jLabel21.setText(LangResUtil.getInstance().getRes("天执行一次"));
			jLabel2 = new JLabel();
			jLabel2.setBounds(new Rectangle(58, 120, 38, 16));
			jLabel2.setText(LangResUtil.getInstance().getRes("每隔"));
			jLabel1 = new JLabel();
			jLabel1.setBounds(new Rectangle(58, 53, 61, 18));
			jLabel1.setText(LangResUtil.getInstance().getRes("重启定时"));
			jLabel = new JLabel();
			jLabel.setBounds(new Rectangle(54, 19, 76, 18));
			jLabel.setText("serverName");
			jPanel = new JPanel();
			// With no layout manager, each component shows only where its setBounds places it, so
			// a component added without bounds would not appear.
			jPanel.setLayout(null);
			jPanel.add(jLabel, null);
			jPanel.add(getJTextServerName(), null);
			jPanel.add(jLabel1, null);
			jPanel.add(getJTextTime(), null);
			jPanel.add(getJButtonOK(), null);
			jPanel.add(getJButtonCancel(), null);
			jPanel.add(getJCheckBox(), null);
			jPanel.add(jLabel2, null);
			jPanel.add(jLabel21, null);
			jPanel.add(getJTextFieldDays(), null);
		}
		return jPanel;
	}

	/**
	 * This method initializes jTextServerName
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextServerName() {
		if (jTextServerName == null) {
			jTextServerName = new JTextField();
			jTextServerName.setBounds(new Rectangle(133, 17, 101, 22));
			// The server name can only be set through setServer, never typed by the user.
			jTextServerName.setEnabled(false);
			jTextServerName.setEditable(false);
		}
		return jTextServerName;
	}

	/**
	 * This method initializes jTextTime
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextTime() {
		if (jTextTime == null) {
			jTextTime = new JTextField();
			jTextTime.setBounds(new Rectangle(133, 53, 101, 22));
			// This placeholder is not cleared on focus, so it is sent as the time if the user
			// leaves it unchanged.
			jTextTime.setText("hh:mm");
		}
		return jTextTime;
	}

	/**
	 * This method initializes jButtonOK
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setBounds(new Rectangle(68, 153, 67, 25));
			jButtonOK.setText(LangResUtil.getInstance().getRes("确定"));
			jButtonOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The dialog is hidden rather than disposed, so the field values stay readable
					// for getcmd afterwards.
					setVisible(false);
					isOk=true;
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
			jButtonCancel.setBounds(new Rectangle(160, 154, 68, 24));
			jButtonCancel.setText(LangResUtil.getInstance().getRes("取消"));
			jButtonCancel
					.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							isOk=false;
							setVisible(false);
						}
					});
		}
		return jButtonCancel;
	}

	/**
	 * This method initializes jCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBox() {
		if (jCheckBox == null) {
			jCheckBox = new JCheckBox();
			jCheckBox.setBounds(new Rectangle(55, 86, 121, 21));
			jCheckBox.setSelected(true);
			jCheckBox.setText(LangResUtil.getInstance().getRes("仅执行一次"));
			jCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Checking the box locks the days field and unchecking it unlocks it, and both
					// directions reset the value to "0".
					getJTextFieldDays().setEditable(!jCheckBox.isSelected());
					getJTextFieldDays().setText("0");
				}
			});
		}
		return jCheckBox;
	}

	/**
	 * This method initializes jTextFieldDays
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldDays() {
		if (jTextFieldDays == null) {
			jTextFieldDays = new JTextField();
			// The field starts at "0" and locked, matching the checkbox's initial checked state;
			// "0" is also what getcmd sends when the field is blank.
			jTextFieldDays.setText("0");
			jTextFieldDays.setBounds(new Rectangle(99, 119, 34, 20));
			jTextFieldDays.setEditable(false);
		}
		return jTextFieldDays;
	}

}
