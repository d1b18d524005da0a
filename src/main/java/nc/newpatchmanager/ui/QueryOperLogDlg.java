/*
 * A small dialog that asks for a start and end time for an operation-log query and reports whether
 * the user confirmed. Both text fields are prefilled when first built: the start with the current
 * time minus one day, the end from Toolkit.getCurTime(). OK sets the isOk flag and hides the
 * dialog, while Cancel only hides it. The caller then reads isOk, getBeginTime and getEndTime,
 * which return the field text as typed, unparsed.
 */
package nc.newpatchmanager.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import nc.monitor.pub.Toolkit;
import nc.ui.pub.lang.LangResUtil;

public class QueryOperLogDlg extends JDialog {

	private static final long serialVersionUID = 1L;

	private JPanel jPanelCfg = null;
	private JTextField beginTimeTxt = null;
	private JTextField endTimeTxt = null;
	private JLabel endTimeLb = null;

	private JButton jButtonOK = null;

	private JButton jButtonCancel = null;

	private JLabel beginTimeLb = null;

	private boolean isOk = false;

	/**
	 * This method initializes
	 * 
	 */
	public QueryOperLogDlg(Frame owner) {
		// JDialog(Frame) creates a modeless dialog, so setVisible(true) returns without waiting
		// for OK or Cancel; a null owner, as in main, is accepted.
		super(owner);
		this.initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(353, 190);
		this.setResizable(false);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setTitle(LangResUtil.getInstance().getRes("操作日志查询"));
		this.setContentPane(getJPanelCfg());
		// Fixed screen coordinates, not relative to the owner.
		this.setLocation(250, 200);
	}

	/**
	 * This method initializes jPanelCfg
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelCfg() {
		if (jPanelCfg == null) {
			beginTimeLb = new JLabel(LangResUtil.getInstance().getRes("起始时间："));
			beginTimeLb.setHorizontalAlignment(SwingConstants.RIGHT);
			endTimeLb = new JLabel(LangResUtil.getInstance().getRes("终止时间："));
			endTimeLb.setHorizontalAlignment(SwingConstants.RIGHT);
			JPanel centerPnl = new JPanel();
			// Three rows of two columns hold the four components in the first two rows, leaving
			// the third row empty as spacing below the fields; the 80-pixel right border narrows
			// the field column.
			centerPnl.setLayout(new GridLayout(3, 2, 10, 10));
			centerPnl.setBorder(new EmptyBorder(20, 0, 0, 80));
			centerPnl.add(beginTimeLb);
			centerPnl.add(getBeginTimeTxt());
			centerPnl.add(endTimeLb);
			centerPnl.add(getEndTimeTxt());

			JPanel southPnl = new JPanel();
			southPnl.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 15));
			southPnl.add(getJButtonOK());
			southPnl.add(getJButtonCancel());
			jPanelCfg = new JPanel();
			jPanelCfg.setLayout(new BorderLayout());
			jPanelCfg.add(centerPnl, BorderLayout.CENTER);
			jPanelCfg.add(southPnl, BorderLayout.SOUTH);
		}
		return jPanelCfg;
	}

	/**
	 * This method initializes beginTimeTxt
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getBeginTimeTxt() {
		if (beginTimeTxt == null) {
			beginTimeTxt = new JTextField();
			// Defaults to exactly one day earlier: 1000 * 60 * 60 * 24 = 86,400,000 ms, which
			// still fits in int before being subtracted from the long millisecond clock.
			beginTimeTxt.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date(System.currentTimeMillis()
							- 1000 * 60 * 60 * 24)));
			beginTimeTxt.setHorizontalAlignment(SwingConstants.LEFT);

		}
		return beginTimeTxt;
	}

	/**
	 * This method initializes endTimeTxt
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getEndTimeTxt() {
		if (endTimeTxt == null) {
			endTimeTxt = new JTextField();
			endTimeTxt.setText(Toolkit.getCurTime());
			endTimeTxt.setHorizontalAlignment(SwingConstants.LEFT);
		}
		return endTimeTxt;
	}

	/**
	 * This method initializes jButtonOK
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setText(LangResUtil.getInstance().getRes("确定"));
			jButtonOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// isOk is only ever set to true; nothing resets it, so once OK has been
					// pressed a reused dialog keeps reporting true even after Cancel.
					isOk = true;
					QueryOperLogDlg.this.setVisible(false);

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
			jButtonCancel.setText(LangResUtil.getInstance().getRes("取消"));
			jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Cancel leaves isOk unchanged, so a caller that has not yet seen OK reads
					// false.
					QueryOperLogDlg.this.setVisible(false);

				}
			});
		}
		return jButtonCancel;
	}

	/**
	 * @return the beginTime
	 */
	public String getBeginTime() {
		// Returns whatever text is in the field; no format check is made here, so the caller must
		// parse it.
		return getBeginTimeTxt().getText();
	}

	/**
	 * @return the endTime
	 */
	public String getEndTime() {
		return getEndTimeTxt().getText();

	}

	/**
	 * @return the isOk
	 */
	public boolean isOk() {
		return isOk;
	}

	public static void main(String[] args) {
		QueryOperLogDlg qold = new QueryOperLogDlg(null);
		qold.setVisible(true);
	}

}
