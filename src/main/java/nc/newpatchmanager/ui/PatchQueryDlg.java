/*
 * Collects patch archive query criteria in a fixed-size dialog: begin and end time, patch ID,
 * patch name, applied flag and module name, each as free text. Fields are built lazily by getters
 * that getJPanelCfg calls once from initialize. The public accessors return the raw field text
 * without trimming or validation. OK sets isOk and hides the dialog while Cancel only hides it, so
 * a caller checks isOk after the dialog closes and only then reads the fields.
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

/**
 * 补丁查询的Dialog
 */
@SuppressWarnings("all")
public class PatchQueryDlg extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel			jPanelCfg			= null;
	private JLabel			patchApplyLb		= null;
	private JTextField		beginTimeTxt		= null;
	private JLabel			patchNameLb			= null;
	private JTextField		endTimeTxt			= null;
	private JLabel			idLb				= null;
	private JLabel			moduleLb			= null;
	private JTextField		idTxt				= null;
	private JLabel			endTimeLb			= null;
	private JTextField		patchNameTxt		= null;
	private JButton			jButtonOK			= null;
	private JButton			jButtonCancel		= null;
	private JLabel			beginTimeLb			= null;
	private JTextField		applyTxt			= null;
	private JTextField		moduleTxt			= null;

	/**
	 * Set to true only by the OK button and never cleared, so once OK has been pressed on an
	 * instance it stays true for every later show.
	 */
	private boolean			isOk				= false;

	public PatchQueryDlg(Frame f) {
		super(f);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(353, 262);
		this.setResizable(false);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setTitle(LangResUtil.getInstance().getRes("补丁档案查询"));
		this.setContentPane(getJPanelCfg());
		this.setLocation(250, 200);

	}

	/**
	 * This method initializes jPanelCfg
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelCfg() {
		if (jPanelCfg == null) {
			beginTimeLb = new JLabel(LangResUtil.getInstance().getRes("起始时间") + ":");
			beginTimeLb.setHorizontalAlignment(SwingConstants.RIGHT);
			endTimeLb = new JLabel(LangResUtil.getInstance().getRes("终止时间") + ":");
			endTimeLb.setHorizontalAlignment(SwingConstants.RIGHT);
			idLb = new JLabel(LangResUtil.getInstance().getRes("补丁ID") + ":");
			idLb.setHorizontalAlignment(SwingConstants.RIGHT);
			patchNameLb = new JLabel(LangResUtil.getInstance().getRes("补丁名称") + ":");
			patchNameLb.setHorizontalAlignment(SwingConstants.RIGHT);
			patchApplyLb = new JLabel(LangResUtil.getInstance().getRes("是否已应用") + ":");
			patchApplyLb.setHorizontalAlignment(SwingConstants.RIGHT);
			moduleLb = new JLabel(LangResUtil.getInstance().getRes("模块名称") + ":");
			moduleLb.setHorizontalAlignment(SwingConstants.RIGHT);
			JPanel centerPnl = new JPanel();
			// Six rows of two columns with 10-pixel gaps; GridLayout fills row by row, so each
			// label must be added directly before its field or the pairs shift.
			centerPnl.setLayout(new GridLayout(6, 2, 10, 10));
			// The 80-pixel right inset narrows the field column and leaves a gap at the dialog's
			// right edge.
			centerPnl.setBorder(new EmptyBorder(10, 0, 0, 80));
			centerPnl.add(this.beginTimeLb);

			centerPnl.add(getBeginTimeTxt());
			centerPnl.add(this.endTimeLb);
			centerPnl.add(getEndTimeTxt());
			centerPnl.add(this.idLb);
			centerPnl.add(getIdTxt());
			centerPnl.add(this.patchNameLb);
			centerPnl.add(getPatchNameTxt());
			centerPnl.add(this.patchApplyLb);
			centerPnl.add(getApplyTxt());
			centerPnl.add(this.moduleLb);
			centerPnl.add(getModuleTxt());
			JPanel southPnl = new JPanel();
			// Buttons are centered with 20-pixel horizontal and 15-pixel vertical gaps.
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
	 * This method initializes beginTimeTxt, defaulting to one week ago
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getBeginTimeTxt() {
		if (beginTimeTxt == null) {
			beginTimeTxt = new JTextField();
			// Defaults to seven days before now: 7*24*60*60*1000 is 604,800,000 milliseconds,
			// which fits in an int, and subtracting it from the long current time gives the
			// instant, formatted as yyyy-MM-dd HH:mm:ss in the default time zone.
			beginTimeTxt.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000)));
			beginTimeTxt.setHorizontalAlignment(JTextField.LEFT);
		}
		return beginTimeTxt;
	}

	/**
	 * @return该endTimeTxt
	 */
	private JTextField getEndTimeTxt() {
		if (endTimeTxt == null) {
			endTimeTxt = new JTextField();
			// Defaults to the current time as returned by Toolkit.getCurTime.
			endTimeTxt.setText(Toolkit.getCurTime());
			endTimeTxt.setHorizontalAlignment(JTextField.LEFT);
		}
		return endTimeTxt;
	}

	/**
	 * @return该idTxt
	 */
	private JTextField getIdTxt() {
		if (idTxt == null) {
			idTxt = new JTextField();
			idTxt.setHorizontalAlignment(JTextField.LEFT);
		}
		return idTxt;
	}

	/**
	 * @return该patchNameTxt
	 */
	private JTextField getPatchNameTxt() {
		if (patchNameTxt == null) {
			patchNameTxt = new JTextField();
			patchNameTxt.setHorizontalAlignment(JTextField.LEFT);
		}
		return patchNameTxt;
	}

	/**
	 * @return该applyTxt
	 */
	private JTextField getApplyTxt() {
		if (applyTxt == null) {
			applyTxt = new JTextField();
			applyTxt.setHorizontalAlignment(JTextField.LEFT);
		}
		return applyTxt;
	}

	/**
	 * @return该moduleTxt
	 */
	private JTextField getModuleTxt() {
		if (moduleTxt == null) {
			moduleTxt = new JTextField();
			moduleTxt.setHorizontalAlignment(JTextField.LEFT);
		}
		return moduleTxt;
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
			jButtonOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// isOk is set before the dialog is hidden, so it is already true once the
					// dialog closes.
					isOk = true;
					PatchQueryDlg.this.setVisible(false);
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
			jButtonCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Cancel hides the dialog without touching isOk, and the field contents stay
					// for a later show.
					PatchQueryDlg.this.setVisible(false);
				}
			});
		}
		return jButtonCancel;
	}

	/**
	 * @return the beginTime
	 */
	public String getBeginTime() {
		// Returns whatever the user typed, unparsed; the caller must handle text that is not a
		// valid time.
		return getBeginTimeTxt().getText();
	}

	/**
	 * @return the endTime
	 */
	public String getEndTime() {
		return getEndTimeTxt().getText();
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return getIdTxt().getText();
	}

	/**
	 * @return the patchName
	 */
	public String getPatchName() {
		return getPatchNameTxt().getText();
	}

	/**
	 * @return the apply
	 */
	public String getApplay() {
		// Returns the applied-flag field as typed; the dialog does not restrict it to any set of
		// values.
		return getApplyTxt().getText();
	}

	/**
	 * @return the module
	 */
	public String getModule() {
		return getModuleTxt().getText();
	}

	/**
	 * @return the isOk
	 */
	public boolean isOk() {
		return this.isOk;
	}

	public static void main(String args[]) {
		// Opens the dialog with no owner frame, so the layout can be viewed on its own.
		PatchQueryDlg pqd = new PatchQueryDlg(null);
		pqd.setVisible(true);
	}

}
