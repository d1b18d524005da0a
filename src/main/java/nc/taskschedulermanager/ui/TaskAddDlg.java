/*
 * Swing dialog that collects the fields for a new scheduled task: a task name and a repeat type
 * picked from fixed combo lists, plus date, time and description typed as free text. Components
 * are built lazily by getter methods, and initialize calls getJPanelCfg once to lay them out in a
 * grid above a button row. OK sets isOk and hides the dialog, while Cancel only hides it. A caller
 * therefore shows the dialog, waits for it to close, checks isOk, then reads the public getters
 * before disposing it.
 */
package nc.taskschedulermanager.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class TaskAddDlg extends JDialog {

	private static final long serialVersionUID = 7836269543818918064L;

	private JPanel jPanelCfg = null;

	private JLabel descLb = null;

	private JTextField dateTxt = null;

	private JLabel taskTypeLb = null;

	private JTextField timeTxt = null;

	private JLabel taskNameLb = null;

	private JComboBox taskNameCbx = null;

	private JLabel timeLb = null;

	private JComboBox taskTypeCbx = null;

	private JButton jButtonOK = null;

	private JButton jButtonCancel = null;

	private JLabel dateLb = null;

	private JTextField descTxt = null;

	/**
	 * Set only by the OK button and never reset, so it stays false when the dialog is cancelled or
	 * closed from its title bar.
	 */
	private boolean isOk = false;

	/**
	 * This is the default constructor
	 */
	public TaskAddDlg(Frame owner) {
		// owner may be null, as in main; Swing then supplies a shared hidden owner frame.
		super(owner);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(353, 262);
		this.setResizable(false);
		// Closing from the title bar disposes the dialog without touching isOk, so callers treat
		// it the same as Cancel.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setTitle("增加定时任务");
		// Building the content pane creates every field component here, so the getters below
		// return these same instances afterwards.
		this.setContentPane(getJPanelCfg());
		this.setLocation(250, 200);
	}

	/**
	 * This method initializes jPanelCfg
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelCfg() {
		// The null check makes the layout build run once; later calls return the same panel.
		if (jPanelCfg == null) {
			dateLb = new JLabel("执行日期：");
			dateLb.setHorizontalAlignment(SwingConstants.RIGHT);
			timeLb = new JLabel("执行时间：");
			timeLb.setHorizontalAlignment(SwingConstants.RIGHT);
			taskNameLb = new JLabel("任务名称：");
			taskNameLb.setHorizontalAlignment(SwingConstants.RIGHT);
			taskTypeLb = new JLabel("任务类型：");
			taskTypeLb.setHorizontalAlignment(SwingConstants.RIGHT);
			descLb = new JLabel("任务描述：");
			descLb.setHorizontalAlignment(SwingConstants.RIGHT);

			JPanel centerPnl = new JPanel();
			// Five rows of label/field pairs; the add order below decides which label sits beside
			// which field.
			centerPnl.setLayout(new GridLayout(5, 2, 10, 10));
			// The 80-pixel right inset narrows the field column inside the fixed, non-resizable
			// dialog width.
			centerPnl.setBorder(new EmptyBorder(10, 0, 0, 80));
			centerPnl.add(taskNameLb);
			centerPnl.add(getTaskNameTxt());
			centerPnl.add(taskTypeLb);
			centerPnl.add(getTaskTypeTxt());
			centerPnl.add(dateLb);
			centerPnl.add(getDateTxt());
			centerPnl.add(timeLb);
			centerPnl.add(getTimeTxt());
			centerPnl.add(descLb);
			centerPnl.add(getDescTxt());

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
	 * This method initializes dateTxt
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getDateTxt() {
		if (dateTxt == null) {
			dateTxt = new JTextField();
			// Prefilled with the current date as a four-digit year, two-digit month and two-digit
			// day joined by hyphens; the text is not validated, and getDate returns whatever the
			// user typed.
			dateTxt.setText(new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date()));
			dateTxt.setHorizontalAlignment(SwingConstants.LEFT);
		}
		return dateTxt;
	}

	/**
	 * This method initializes timeTxt
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTimeTxt() {
		if (timeTxt == null) {
			timeTxt = new JTextField();
			// Prefilled with the 24-hour time captured when the field is first built, not when OK
			// is pressed.
			timeTxt
					.setText(new SimpleDateFormat("HH:mm:ss").format(new Date()));
			timeTxt.setHorizontalAlignment(SwingConstants.LEFT);
		}
		return timeTxt;
	}

	/**
	 * This method initializes taskNameCbx
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getTaskNameTxt() {
		if (taskNameCbx == null) {
			taskNameCbx = new JComboBox();
			// This is the only choice, and the combo is not editable, so getTaskName always yields
			// "patch".
			taskNameCbx.addItem("patch");
		}
		return taskNameCbx;
	}

	/**
	 * This method initializes taskTypeCbx
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getTaskTypeTxt() {
		if (taskTypeCbx == null) {
			taskTypeCbx = new JComboBox();
			// The first item added becomes the default selection, so an untouched dialog reports
			// "once".
			taskTypeCbx.addItem("once");
			taskTypeCbx.addItem("everyday");
		}
		return taskTypeCbx;
	}

	/**
	 * This method initializes descTxt
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getDescTxt() {
		if (descTxt == null) {
			descTxt = new JTextField();
			descTxt.setHorizontalAlignment(SwingConstants.LEFT);
		}
		return descTxt;
	}

	/**
	 * This method initializes jButtonOK
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setText("确定");
			jButtonOK.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					isOk = true;
					// Hiding rather than disposing keeps the entered values readable by the caller
					// after a modal show returns.
					TaskAddDlg.this.setVisible(false);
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
			jButtonCancel.setText("取消");
			jButtonCancel.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					TaskAddDlg.this.setVisible(false);
				}

			});
		}
		return jButtonCancel;
	}

	/**
	 * Returns the raw field text; the event handler joins it with getTime to form one time string.
	 */
	public String getDate() {
		return getDateTxt().getText();
	}

	public String getTime() {
		return getTimeTxt().getText();
	}

	public String getTaskName() {
		// The combo is not editable and has items, so the selection is always one of the added
		// strings and toString is never reached on null.
		return getTaskNameTxt().getSelectedItem().toString();
	}

	public String getTaskType() {
		return getTaskTypeTxt().getSelectedItem().toString();
	}

	public String getTaskDesc() {
		return getDescTxt().getText();
	}

	public boolean isOk() {
		return isOk;
	}

	/**
	 * Shows the dialog with no owner for standalone viewing; it is not modal here, and its result
	 * is never read.
	 */
	public static void main(String[] args) {
		TaskAddDlg dialog = new TaskAddDlg(null);
		dialog.setVisible(true);
	}

}
