/*
 * Dialog that asks for a begin and an end time, prefilled with the last 24 hours in "yyyy-MM-dd
 * HH:mm:ss" form. OK or Cancel records the choice in isOK and hides the dialog, and the caller
 * then reads the two texts. Components are created lazily on the first call to their getter and
 * placed with fixed pixel bounds.
 */
package nc.monitor.ui.message;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nc.ui.pub.lang.LangResUtil;

public class SnapshotQueryDlg extends JDialog{

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JTextField beginTimeTx = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	/**
	 * Becomes true only when OK is pressed; closing the window any other way leaves it false.
	 */
	private boolean isOK=false;
	private JTextField endTimeTx = null;
	/**
	 * Returns the field text as typed, with no format check.
	 */
	public String getBeginTime(){
		return this.getBeginTimeTx().getText();
	}
	public String getEndTime(){
		return this.getEndTimeTx().getText();
	}
	public SnapshotQueryDlg(Frame owner) {
		super(owner);
		initialize();
	}
	/**
	 * This method initializes this
	 */
	private  void initialize() {
		// Fixed size and position, matching the absolute component bounds below.
		this.setSize(368, 175);
		this.setLocation(new Point(250, 200));
		this.setResizable(false);
		this.setTitle(LangResUtil.getInstance().getRes("快照抽取条件设置"));
		this.setContentPane(getJContentPane());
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
			JLabel beginTimeLb=new JLabel(LangResUtil.getInstance().getRes("开始时间"));
			beginTimeLb.setBounds(new Rectangle(54, 25, 63, 17));
			JLabel endTimeLb=new JLabel(LangResUtil.getInstance().getRes("结束时间"));
			endTimeLb.setBounds(new Rectangle(54, 55, 63, 17));
			jPanel = new JPanel();
			// With no layout manager, each component relies on its own setBounds call.
			jPanel.setLayout(null);
			jPanel.add(beginTimeLb, null);
			jPanel.add(endTimeLb, null);
			jPanel.add(getBeginTimeTx(), null);
			jPanel.add(getEndTimeTx(), null);
			jPanel.add(getJButtonOK(), null);
			jPanel.add(getJButtonCancel(), null);
		}
		return jPanel;
	}

	/**
	 * This method initializes beginTimeTx	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getBeginTimeTx() {
		if (beginTimeTx == null) {
			beginTimeTx = new JTextField();
			beginTimeTx.setBounds(new Rectangle(127, 24, 159, 21));
			// 1000*3600*24 is 86,400,000 ms, one day, which still fits in an int before it is
			// subtracted from the long time.
			long time=new Date().getTime() - 1000*3600*24;
			String ftime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
			beginTimeTx.setText(ftime);
		}
		return beginTimeTx;
	}

	/**
	 * This method initializes endTimeTx	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getEndTimeTx() {
		if (endTimeTx == null) {
			endTimeTx = new JTextField();
			endTimeTx.setBounds(new Rectangle(127, 54, 159, 21));
			// The end time defaults to the moment the field is created.
			String ftime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			endTimeTx.setText(ftime);
		}
		return endTimeTx;
	}

	/**
	 * This method initializes jButtonOK	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setBounds(new Rectangle(93, 100, 78, 25));
			jButtonOK.setText(LangResUtil.getInstance().getRes("确 定"));
			jButtonOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Set before hiding, because hiding a modal dialog returns control to the
					// caller, which then reads isOK.
					isOK=true;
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
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setBounds(new Rectangle(200, 100, 76, 25));
			jButtonCancel.setText(LangResUtil.getInstance().getRes("取 消"));
			jButtonCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Reset to false so the caller treats the dialog as cancelled.
					isOK=false;
					setVisible(false);
				}
			});
		}
		return jButtonCancel;
	}
	public boolean isOK(){
		return this.isOK;
	}

}
