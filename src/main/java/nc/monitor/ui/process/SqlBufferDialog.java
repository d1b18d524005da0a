/*
 * A fixed-size dialog that asks for a SQL stack size for one server and records whether the user
 * confirmed it. The constructor builds all widgets through the lazy getters, so setCurrentSize and
 * setServername can be called right after construction; they overwrite the default value 50 and
 * the label text. Callers show the dialog, then read isCloseOK and getSizeValue once it is hidden.
 */
package nc.monitor.ui.process;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nc.ui.pub.lang.LangResUtil;

public class SqlBufferDialog extends JDialog {
	/**
	 * Set true only by the OK button and false only by Cancel; closing the window another way
	 * leaves the previous value in place.
	 */
	private boolean isOk=false;
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JLabel jLabel = null;
	private JTextField jTextFieldsqlsize = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	private String servername=null;
	private int currentSize=50;
	public void setCurrentSize(int size){
		currentSize=size;
		jTextFieldsqlsize.setText(""+currentSize);
	}
	
	public void setServername(String servername) {
		this.servername = servername;
		// Replaces the label text built during construction, which was made while servername was
		// still null.
		jLabel.setText(LangResUtil.getInstance().getRes("设置[")+servername+"]"+"Sql Stack Size(default 50)");
	}

	public SqlBufferDialog(Frame owner, boolean modal) throws HeadlessException {
		super(owner,modal);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(377, 153);
		this.setLocation(250, 200);
		this.setResizable(false);
		this.setTitle(LangResUtil.getInstance().getRes("设置Sql堆栈的大小"));
		// Building the content pane here creates every child component, which is why the public
		// setters can use jLabel and jTextFieldsqlsize without null checks.
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jLabel = new JLabel();
			jLabel.setBounds(new Rectangle(9, 10, 225, 27));
			jLabel.setText(LangResUtil.getInstance().getRes("设置")+servername+"Sql Stack Size(default 50)");
			jContentPane = new JPanel();
			// With no layout manager, each child is placed only by the bounds set in its getter,
			// so those coordinates decide the whole layout.
			jContentPane.setLayout(null);
			jContentPane.setToolTipText("");
			jContentPane.add(jLabel, null);
			jContentPane.add(getJTextFieldsqlsize(), null);
			jContentPane.add(getJButtonOK(), null);
			jContentPane.add(getJButtonCancel(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jTextFieldsqlsize	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldsqlsize() {
		if (jTextFieldsqlsize == null) {
			jTextFieldsqlsize = new JTextField();
			jTextFieldsqlsize.setBounds(new Rectangle(239, 14, 74, 22));
			jTextFieldsqlsize.setText(""+this.currentSize);
		}
		return jTextFieldsqlsize;
	}

	/**
	 * This method initializes jButtonOK	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setBounds(new Rectangle(71, 60, 83, 28));
			jButtonOK.setText(LangResUtil.getInstance().getRes(" 确 定 "));
			jButtonOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Hiding the dialog ends a modal show call, letting the caller go on to read
					// isCloseOK and getSizeValue.
					setVisible(false);
					isOk=true;
				}
			});
		}
		return jButtonOK;
	}
	public String getSizeValue(){
		// Returns the raw trimmed text, for example "  80 " becomes "80"; turning it into a number
		// is left to the caller.
		return getJTextFieldsqlsize().getText().trim();
	}
	/**
	 * This method initializes jButtonCancel	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText(LangResUtil.getInstance().getRes(" 取 消 "));
			jButtonCancel.setSize(new Dimension(83, 28));
			jButtonCancel.setLocation(new Point(173, 60));
			jButtonCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					isOk=false;
					setVisible(false);
				}
			});
		}
		return jButtonCancel;
	}
	public boolean isCloseOK(){
		return this.isOk;
	}
}
