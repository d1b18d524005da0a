/*
 * Edits a schedule configuration held in a HashVO: whether scheduling is on, the first run time,
 * the interval in hours and subscriber mail addresses, all under BPR_SCHEDULE_ keys. The
 * constructor builds the widgets, registers listeners and then loads the given VO into them.
 * Ticking the enable box toggles the three inputs. OK validates the input and stores it in a new
 * VO; callers check isOK before using getRetVO.
 */
package nc.bpr.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.ui.pub.lang.LangResUtil;

public class BPRScheduleDialog extends JDialog implements ChangeListener,
		ActionListener
{
	private static final long serialVersionUID = 2004459078441008052L;
	private JTextField txtFirstTime;
	private JTextField txtInterval;
	private JCheckBox cbxEnableSchedule;
	private JTextPane txtEmail;
	private JButton btnOK;
	private JButton btnCancel;
	private boolean isOK = false;
	/**
	 * Holds the configuration passed in until OK replaces it, so after Cancel getRetVO returns the
	 * original object.
	 */
	private HashVO retVO = null;

	public BPRScheduleDialog(HashVO cfgVO)
	{
		this.retVO = cfgVO;
		initialize();
		// Listeners are registered before initData, so its setSelected(true) fires stateChanged
		// and enables the inputs. The inputs start disabled, so no event is needed for the
		// unticked case.
		initListeners();
		initData();
	}

	private void initListeners()
	{
		cbxEnableSchedule.addChangeListener(this);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
	}

	private void initData()
	{
		String enable = this.retVO.getStringValue("BPR_SCHEDULE_ENABLE");
		// Any value other than exactly "Y", including null, leaves scheduling unticked.
		if ("Y".equals(enable))
		{
			cbxEnableSchedule.setSelected(true);
		}
		else
			cbxEnableSchedule.setSelected(false);
		
		this.txtFirstTime.setText(retVO.getStringValue("BPR_SCHEDULE_FIRST_RUN_TIME"));
		this.txtInterval.setText(retVO.getStringValue("BPR_SCHEDULE_INTERVAL_HOURS"));
		this.txtEmail.setText(retVO.getStringValue("BPR_SCHEDULE_EMAIL_ADDR"));
	}

	private void initialize()
	{
		getContentPane().setLayout(null);
		setSize(467, 353);
		setLocation(350, 250);
		cbxEnableSchedule = new JCheckBox(LangResUtil.getInstance().getRes(
				"启用调度"));
		cbxEnableSchedule.setBounds(6, 6, 103, 23);
		getContentPane().add(cbxEnableSchedule);

		JPanel schedulePanel = new JPanel();
		schedulePanel.setBorder(new TitledBorder(null,
				LangResUtil.getInstance().getRes("生成报告任务设置"),
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		schedulePanel.setBounds(6, 35, 435, 62);

		getContentPane().add(schedulePanel);
		schedulePanel.setLayout(null);

		JLabel firstTimeLabel = new JLabel(LangResUtil.getInstance().getRes(
				"首次"));
		firstTimeLabel.setBounds(10, 32, 24, 15);
		schedulePanel.add(firstTimeLabel);

		txtFirstTime = new JTextField();
		txtFirstTime.setEnabled(false);
		txtFirstTime.setBounds(38, 29, 110, 21);

		schedulePanel.add(txtFirstTime);
		txtFirstTime.setColumns(10);

		JLabel intervalLabel = new JLabel(LangResUtil.getInstance().getRes(
				"运行，之后每隔"));
		intervalLabel.setBounds(158, 32, 84, 15);

		schedulePanel.add(intervalLabel);

		txtInterval = new JTextField();
		txtInterval.setEnabled(false);
		txtInterval.setBounds(252, 29, 41, 21);

		schedulePanel.add(txtInterval);
		txtInterval.setColumns(10);

		JLabel hoursLabel = new JLabel(LangResUtil.getInstance().getRes(
				"小时运行一次"));
		hoursLabel.setBounds(303, 32, 72, 15);

		schedulePanel.add(hoursLabel);

		JPanel emailPanel = new JPanel();
		emailPanel.setBorder(new TitledBorder(null,
				LangResUtil.getInstance().getRes("Email订阅设置"), TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		emailPanel.setBounds(6, 107, 435, 146);

		getContentPane().add(emailPanel);
		emailPanel.setLayout(null);

		JLabel lblNewLabel = new JLabel(LangResUtil.getInstance().getRes(
				"请录入订阅BPR的邮箱，如果有多个，请以分号(;)隔开"));
		lblNewLabel.setBounds(10, 23, 298, 15);

		emailPanel.add(lblNewLabel);

		txtEmail = new JTextPane();
		txtEmail.setEnabled(false);
		txtEmail.setBounds(10, 48, 415, 88);

		emailPanel.add(txtEmail);

		btnOK = new JButton(LangResUtil.getInstance().getRes("确定"));
		btnOK.setBounds(132, 282, 93, 23);

		getContentPane().add(btnOK);

		btnCancel = new JButton(LangResUtil.getInstance().getRes("取消"));
		btnCancel.setBounds(235, 282, 93, 23);

		getContentPane().add(btnCancel);
	}

	public void stateChanged(ChangeEvent e)
	{
		// Fires on any button-model change, not only ticking, and simply mirrors the current
		// selection onto the three inputs.
		if (cbxEnableSchedule.isSelected())
		{
			scheduleEnable(true);
		}
		else
			scheduleEnable(false);
	}

	private void scheduleEnable(boolean enable)
	{
		txtFirstTime.setEnabled(enable);
		txtInterval.setEnabled(enable);
		txtEmail.setEnabled(enable);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(this.btnOK))
		{
			boolean enable = cbxEnableSchedule.isSelected();
			String first = txtFirstTime.getText();
			String email = txtEmail.getText();
			if (enable)
			{
				// Applies only while scheduling is ticked, and it checks the first run time and
				// the email text; the interval field is not tested here.
				if (Toolkit.isEmpty(first) || Toolkit.isEmpty(email))
				{
					JOptionPane.showMessageDialog(this, LangResUtil
							.getInstance().getRes("请设置首次运行时间和运行间隔时间"));
					return;
				}

			}
			// A new VO is built instead of changing the one passed in. All four keys are written
			// with the text as typed, even when scheduling is off.
			this.retVO = new HashVO();
			retVO.setAttributeValue("BPR_SCHEDULE_ENABLE", cbxEnableSchedule
					.isSelected() ? "Y" : "N");
			this.retVO.setAttributeValue("BPR_SCHEDULE_FIRST_RUN_TIME",
					this.txtFirstTime.getText());
			this.retVO.setAttributeValue("BPR_SCHEDULE_INTERVAL_HOURS",
					this.txtInterval.getText());
			this.retVO.setAttributeValue("BPR_SCHEDULE_EMAIL_ADDR", this.txtEmail
					.getText());
			this.isOK = true;
			dispose();
		}
		else if (e.getSource().equals(btnCancel))
		{
			dispose();
		}
	}

	/**
	 * True only after OK passed validation; Cancel or closing the window leaves it false.
	 */
	public boolean isOK()
	{
		return isOK;
	}

	public HashVO getRetVO()
	{
		return retVO;
	}

}
