/*
 * Modal dialog that collects a time range and, optionally, a server name, and turns them into a
 * where-clause string for log extraction. Components are built lazily by the getX methods on first
 * call, starting from initialize through getJContentPane and getJPanel. The caller shows the
 * dialog, which blocks until OK or Cancel hides it, then checks isOK and reads getWherePart. The
 * noServer flag must be set before initialize runs, because it decides whether the server field is
 * added to the panel.
 */
package nc.monitor.ui.loganalyze;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nc.monitor.pub.Toolkit;
import nc.ui.pub.lang.LangResUtil;

public class JVMQueryDlg extends JDialog {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JPanel jPanel = null;

	private JLabel jLabel = null;

	private JTextField jTextTsFrom = null;

	private JLabel jLabel1 = null;

	private JTextField jTextTsTo = null;

	private JLabel ServerName = null;

	private JTextField jTextServerName = null;

	private JButton jButtonOK = null;

	private JButton jButtonCancel = null;

	/**
	 * Set only by the OK button; Cancel or closing the window leaves it false, so callers can tell
	 * a confirmed query from an abandoned one.
	 */
	private boolean isOK=false;
	
	/**
	 * Assigned before initialize in the two-argument constructor, since getJPanel reads it while
	 * building the panel.
	 */
	private boolean noServer=false;
	
	public JVMQueryDlg(Frame owner) {
		super(owner);
		initialize();
	}

	/**
	 * @param noServer true hides the server name field
	 */
	public JVMQueryDlg(Frame owner,boolean noServer) {
		super(owner);
		this.noServer=noServer;
		initialize();
	}
	private void initialize() {
		this.setSize(438, 183);
		// Being modal, setVisible(true) blocks the caller until one of the buttons hides the
		// dialog.
		this.setModal(true);
		this.setResizable(false);
		this.setContentPane(getJContentPane());
		this.setLocation(250,150);
		this.setTitle(LangResUtil.getInstance().getRes("日志抽取条件对话框"));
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
		// Null layout with fixed bounds; the dialog is not resizable, so positions like the From
		// field at x=98 and the To field at x=250 stay aligned with their labels.
		if (jPanel == null) {
			ServerName = new JLabel();
			ServerName.setBounds(new Rectangle(13, 60, 79, 17));
			ServerName.setText("ServerName:");
			jLabel1 = new JLabel();
			jLabel1.setBounds(new Rectangle(234, 29, 15, 17));
			jLabel1.setText("~");
			jLabel = new JLabel();
			jLabel.setBounds(new Rectangle(33, 29, 64, 17));
			jLabel.setText(LangResUtil.getInstance().getRes("时间范围:"));
			jPanel = new JPanel();
			jPanel.setLayout(null);
			jPanel.add(jLabel, null);
			jPanel.add(getJTextTsFrom(), null);
			jPanel.add(jLabel1, null);
			jPanel.add(getJTextTsTo(), null);
			// With noServer the server field is never added, so the user cannot type into it;
			// getWherePart still creates it lazily and reads its empty text.
			if(!noServer){
				jPanel.add(ServerName, null);
				jPanel.add(getJTextServerName(), null);	
			}
			jPanel.add(getJButtonOK(), null);
			jPanel.add(getJButtonCancel(), null);
		}
		return jPanel;
	}

	/**
	 * This method initializes jTextTsFrom
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextTsFrom() {
		if (jTextTsFrom == null) {
			jTextTsFrom = new JTextField();
			jTextTsFrom.setBounds(new Rectangle(98, 28, 133, 21));
			// Both ends of the range default to Toolkit.getCurTime(), so an untouched dialog
			// yields a range that starts and ends at the moment it opened.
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
			jTextTsTo.setBounds(new Rectangle(250, 29, 142, 21));
			jTextTsTo.setText(Toolkit.getCurTime());
		}
		return jTextTsTo;
	}

	/**
	 * This method initializes jTextServerName
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextServerName() {
		if (jTextServerName == null) {
			jTextServerName = new JTextField();
			jTextServerName.setBounds(new Rectangle(99, 59, 162, 21));
		}
		return jTextServerName;
	}

	/**
	 * This method initializes jButtonOK
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setBounds(new Rectangle(103, 97, 71, 24));
			jButtonOK.setText(LangResUtil.getInstance().getRes("确定"));
			// OK records confirmation and only hides the dialog, so the field values stay readable
			// after the modal call returns.
			jButtonOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					isOK=true;
					JVMQueryDlg.this.setVisible(false);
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
			jButtonCancel.setBounds(new Rectangle(201, 96, 78, 25));
			jButtonCancel.setText(LangResUtil.getInstance().getRes("取消"));
			// Cancel hides without touching isOK, which stays false.
			jButtonCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JVMQueryDlg.this.setVisible(false);
				}
			});
		}
		return jButtonCancel;
	}

	public boolean isOK() {
		return isOK;
	}

	/**
	 * Each non-empty field adds one double-quoted condition, joined with " and " once sb already
	 * holds text; for example from A, to B and an empty server gives ts>="A" and ts<="B", and all
	 * three empty gives an empty string. The text is inserted exactly as typed.
	 */
	public String getWherePart(){
		StringBuffer sb = new StringBuffer();
		if(!Toolkit.isEmpty(getJTextTsFrom().getText())){
			sb.append("ts>=\"").append(getJTextTsFrom().getText());;
			sb.append("\"");
		}
		if(!Toolkit.isEmpty(getJTextTsTo().getText())){
			if(sb.length()>0)
				sb.append(" and ");
			sb.append("ts<=\"").append(getJTextTsTo().getText());;
			sb.append("\"");
		}
		// Because getJTextServerName creates the field on demand, this works even when noServer
		// kept it off the panel.
		if(!Toolkit.isEmpty(getJTextServerName().getText())){
			if(sb.length()>0)
				sb.append(" and ");
			sb.append("servername=\"").append(getJTextServerName().getText());;
			sb.append("\"");
		}
		return sb.toString();
	}
	
}
