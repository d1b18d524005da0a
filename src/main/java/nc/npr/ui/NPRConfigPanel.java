/*
 * Builds a dialog panel that edits a report schedule, its email recipients and a timed clearing
 * policy kept by the remote "nprcentral" service. The constructor lays out three bordered groups,
 * two enabling checkboxes and an apply button, then calls initDate, which fetches the current
 * settings with getCurrNprCfg and fills every field. Checkbox change listeners turn the fields of
 * their group on or off. The apply button validates the fields, packs them into a HashVO, sends it
 * with saveConfig and closes the parent dialog only when saving returns true. Both loading and
 * saving read and write the same component fields.
 */
package nc.npr.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.Domain;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.beans.UIManager;
import nc.vo.pub.lang.UFDateTime;

import org.eclipse.wb.swing.FocusTraversalOnArray;

public class NPRConfigPanel extends JPanel {

	private static final long serialVersionUID = -7607686448823638089L;
	private JTextField firstTextField;
	private JTextField intervalTextField;
	private JTextArea emailTextArea;
	private JCheckBox enableNPRScheduleChkbox;
	private JTextField txtClearTime;
	private JTextField txtClearInterval;
	private JCheckBox chckbxEnableClear;
	private JCheckBox chckbxClearOnStart;
	/**
	 * Create the panel.
	 */
	public NPRConfigPanel(final JDialog parent) {
		// With a null layout, every child must be placed by its own setBounds call; nothing
		// resizes with the dialog.
		setLayout(null);
		
		JPanel schedulPanel = new JPanel();
		schedulPanel.setBounds(0, 32, 542, 65);
		schedulPanel.setBorder(new TitledBorder(null, "\u751F\u6210\u62A5\u544A\u4EFB\u52A1\u8BBE\u7F6E", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(schedulPanel);
		schedulPanel.setLayout(null);
		
		JLabel firstRunTimeLable = new JLabel("首次");
		firstRunTimeLable.setBounds(10, 31, 24, 15);
		schedulPanel.add(firstRunTimeLable);
		
		firstTextField = new JTextField();
		firstTextField.setBounds(39, 28, 126, 21);
		schedulPanel.add(firstTextField);
		firstTextField.setColumns(20);
		
		JLabel label = new JLabel("运行，之后每隔");
		label.setBounds(170, 31, 84, 15);
		schedulPanel.add(label);
		
		intervalTextField = new JTextField();
		intervalTextField.setBounds(259, 28, 36, 21);
		schedulPanel.add(intervalTextField);
		intervalTextField.setColumns(5);
		
		JLabel label_1 = new JLabel("小时运行一次");
		label_1.setBounds(300, 31, 72, 15);
		schedulPanel.add(label_1);
		
		JPanel publishPanel = new JPanel();
		publishPanel.setBounds(0, 107, 542, 178);
		publishPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Emai\u8BA2\u9605\u8BBE\u7F6E", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		add(publishPanel);
		publishPanel.setLayout(null);
		
		JLabel lblnrp = new JLabel("请录入订阅NRP的邮箱，如果有多个，请以分号（;）隔开");
		lblnrp.setBounds(11, 24, 421, 15);
		publishPanel.add(lblnrp);
		
		emailTextArea = new JTextArea();
		emailTextArea.setWrapStyleWord(true);
		emailTextArea.setLineWrap(true);
		emailTextArea.setBounds(10, 49, 523, 119);
		publishPanel.add(emailTextArea);
		
		JPanel btnPanel = new JPanel();
		// Sits at y=379, just below the clearing group, which spans y=295 to 375.
		btnPanel.setBounds(3, 379, 539, 33);
		add(btnPanel);
		
		JButton btnApply = new JButton("确定");
		btnApply.setBounds(244, 10, 57, 23);
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A false result keeps the dialog open so the user can correct the field that was
				// reset.
				if(saveConfig(e)){
					parent.dispose();					
				}
			}
			// Fields are checked in a fixed order: first run time, clear time, then days. The
			// first failure in an enabled field shows a message, resets that field to a hint value
			// and returns false before anything is sent. Empty text fields are left out of the VO
			// entirely, while all three checkbox flags are always sent as "Y" or "N".
			private boolean saveConfig(ActionEvent e) {
				String firstRunTime = firstTextField.getText();
				String intervalHours = intervalTextField.getText();
				String emailText = emailTextArea.getText();
				String clearTime = txtClearTime.getText();
				String clearSaveDays = txtClearInterval.getText();
				HashVO vo = new HashVO();
				if(!Toolkit.isEmpty(firstRunTime)){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					try{
						firstRunTime = sdf.format(new Date(new UFDateTime(firstRunTime).getMillis()));						
					}catch(IllegalArgumentException e1){
						// A disabled field holds only the placeholder, which is not saved.
						if(firstTextField.isEnabled()){
							JOptionPane.showMessageDialog(parent, "首次运行时间格式不符合要求，格式应为：yyyy-MM-dd HH:mm"); 
							firstTextField.setText("yyyy-MM-dd HH:mm");
							return false;
						}
						// The key is still written below, with a null value, rather than being
						// omitted.
						firstRunTime = null;
					}
					vo.setAttributeValue("NPR_CONFIG_FIRST_RUN_TIME", firstRunTime);
				}
				if(!Toolkit.isEmpty(clearTime)){
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					try{
						// A fixed date is prefixed so UFDateTime receives a full date-time;
						// formatting with HH:mm then drops the date again, so "08:30" comes back
						// as "08:30".
						clearTime = sdf.format(new Date(new UFDateTime("2012-01-01 "+clearTime).getMillis()));						
					}catch(IllegalArgumentException e1){
						// A disabled field holds only the placeholder, which is not saved.
						if(txtClearTime.isEnabled()){
							JOptionPane.showMessageDialog(parent, "清理时间格式不符合要求，格式应为： HH:mm");
							txtClearTime.setText("HH:mm");
							return false;
						}
						clearTime = null;
					}
					vo.setAttributeValue("NPR_CONFIG_CLEAR_TIME", clearTime);
				}
				if(!Toolkit.isEmpty(clearSaveDays)){
					try{
						// Unlike the two time fields, this check runs even when the field is
						// disabled. Any string Integer.valueOf accepts passes, so "0" passes and
						// "3.5" fails.
						Integer.valueOf(clearSaveDays);
					}catch(NumberFormatException e1){
						JOptionPane.showMessageDialog(parent, "保留时间格式不符合要求，请重新输入一个正整数");
						txtClearInterval.setText("3");
						return false;
					}
					vo.setAttributeValue("NPR_CONFIG_CLEAR_SAVE_DAYS", clearSaveDays);
				}
				// Interval hours and email text are sent as typed, without any format check.
				if(!Toolkit.isEmpty(intervalHours)){
					vo.setAttributeValue("NPR_CONFIG_INTERVAL_HOURS", intervalHours);
				}
				if(!Toolkit.isEmpty(emailText)){
					vo.setAttributeValue("NPR_CONFIG_EMAIL_ADDR", emailText);
				}
				if(enableNPRScheduleChkbox.isSelected()){
					vo.setAttributeValue("NPR_CONFIG_SCHEDULE_ENABLE", "Y");
				}else {
					vo.setAttributeValue("NPR_CONFIG_SCHEDULE_ENABLE", "N");
				}
				if(chckbxEnableClear.isSelected()){
					vo.setAttributeValue("NPR_CONFIG_CLEAR_TIMEING_ENABLE", "Y");
				}else {
					vo.setAttributeValue("NPR_CONFIG_CLEAR_TIMEING_ENABLE", "N");
					
				}
				if(chckbxClearOnStart.isSelected()){
					vo.setAttributeValue("NPR_CONFIG_CLEAR_RESTART_ENABLE", "Y");
				}else {
					vo.setAttributeValue("NPR_CONFIG_CLEAR_RESTART_ENABLE", "N");
				}
				// Uses the same domain lookup as initDate, so the save goes to the domain of the
				// current stat context.
				Domain domain = ResourceManager.getInstance().getDomain(StatContext.getInstance().getCurStat().getDomain());
				RequestInfo request = new RequestInfo();
				request.setDomain(domain);
				request.setMethodName("saveConfig");
				request.setServiceName("nprcentral");
				request.setParameter(new Object[]{vo});
				request.setParametertypes(new Class[]{HashVO.class});
				// The reply is not inspected; the method returns true whenever this call completes
				// without throwing.
				URLCommuniatcor.remoteCall(request, domain.getRequestURL());
				return true;
			}
			
		});
		btnPanel.setLayout(null);
		btnPanel.add(btnApply);
		
		enableNPRScheduleChkbox = new JCheckBox("启用调度");
		// Also fires when initScehdualPanel calls setSelected, so loaded settings drive the
		// enabled state through this listener.
		enableNPRScheduleChkbox.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				if(enableNPRScheduleChkbox.isSelected()){
					firstTextField.setEnabled(true);
					intervalTextField.setEnabled(true);
					emailTextArea.setEnabled(true);
				}else{
					firstTextField.setEnabled(false);
					intervalTextField.setEnabled(false);
					emailTextArea.setEnabled(false);
				}				
			}			
		});
		enableNPRScheduleChkbox.setBounds(6, 3, 103, 23);
		add(enableNPRScheduleChkbox);
		
		JPanel clearNPRPanel = new JPanel();
		clearNPRPanel.setBorder(new TitledBorder(null, "\u5B9A\u65F6\u6E05\u7406", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		clearNPRPanel.setBounds(0, 295, 542, 80);
		add(clearNPRPanel);
		clearNPRPanel.setLayout(null);
		
		chckbxEnableClear = new JCheckBox("启用定时清理");
		// This listener is registered before txtClearTime and txtClearInterval are created; it
		// only fires later, from initNPRClearPanel or user clicks, once both exist.
		chckbxEnableClear.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				if(chckbxEnableClear.isSelected()){
					txtClearTime.setEnabled(true);
					txtClearInterval.setEnabled(true);
				}else{
					txtClearTime.setEnabled(false);
					txtClearInterval.setEnabled(false);
				}
				
			}});
		chckbxEnableClear.setBounds(6, 22, 103, 23);
		clearNPRPanel.add(chckbxEnableClear);
		
		JLabel lblNewLabel = new JLabel("每天");
		lblNewLabel.setBounds(6, 51, 24, 15);
		clearNPRPanel.add(lblNewLabel);
		
		txtClearTime = new JTextField();
		// Starts disabled with placeholder text; initNPRClearPanel later sets the real state and
		// value.
		txtClearTime.setEnabled(false);
		txtClearTime.setText("HH:mm");
		txtClearTime.setBounds(35, 48, 55, 21);
		clearNPRPanel.add(txtClearTime);
		txtClearTime.setColumns(10);
		
		JLabel label_2 = new JLabel("执行清理，只保留最近");
		label_2.setBounds(100, 51, 126, 15);
		clearNPRPanel.add(label_2);
		
		txtClearInterval = new JTextField();
		txtClearInterval.setEnabled(false);
		txtClearInterval.setText("3");
		txtClearInterval.setBounds(230, 48, 34, 21);
		clearNPRPanel.add(txtClearInterval);
		txtClearInterval.setColumns(10);
		
		JLabel lblnpr = new JLabel("天的NPR相关信息");
		lblnpr.setBounds(270, 51, 109, 15);
		clearNPRPanel.add(lblnpr);
		
		chckbxClearOnStart = new JCheckBox("NMC重启时清理所有NPR信息");
		chckbxClearOnStart.setBounds(131, 22, 213, 23);
		clearNPRPanel.add(chckbxClearOnStart);
		// Orders keyboard focus inside the clearing group independently of the panel-wide order
		// below.
		clearNPRPanel.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[]{chckbxEnableClear, lblNewLabel, txtClearTime, label_2, txtClearInterval, lblnpr, chckbxClearOnStart}));
		setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[]{enableNPRScheduleChkbox, firstTextField, intervalTextField, emailTextArea, chckbxEnableClear, chckbxClearOnStart, txtClearTime, txtClearInterval, btnApply, schedulPanel, firstRunTimeLable, label, label_1, publishPanel, lblnrp, btnPanel, clearNPRPanel, lblNewLabel, label_2, lblnpr}));
		// Must stay last, because the init methods write to every field and checkbox created
		// above.
		initDate();
	}
	/**
	 * Makes one remote getCurrNprCfg call and hands the returned HashVO to both init methods, so
	 * the schedule and clearing groups load from the same snapshot.
	 */
	private void initDate() {
		Domain domain = ResourceManager.getInstance().getDomain(StatContext.getInstance().getCurStat().getDomain());
		RequestInfo request = new RequestInfo();
		request.setDomain(domain);
		request.setMethodName("getCurrNprCfg");
		request.setServiceName("nprcentral");
		HashVO vo = (HashVO) URLCommuniatcor.remoteCall(request, domain.getRequestURL());
		initScehdualPanel(vo);
		initNPRClearPanel(vo);
		
	}
	
	private void initScehdualPanel(HashVO vo) {
		String enable = vo.getStringValue("NPR_CONFIG_SCHEDULE_ENABLE");
		// Only an empty value or "N" means off; any other value, such as "Y", selects the
		// checkbox.
		if(Toolkit.isEmpty(enable) || "N".equals(enable)){
			firstTextField.setEnabled(false);
			intervalTextField.setEnabled(false);
			emailTextArea.setEnabled(false);
		}else{
			// Selecting fires the change listener, which enables the three schedule fields.
			enableNPRScheduleChkbox.setSelected(true);
		}
		String first = vo.getStringValue("NPR_CONFIG_FIRST_RUN_TIME");
		if(Toolkit.isEmpty(first)){
			// This placeholder is uppercase, so it differs from the "yyyy-MM-dd HH:mm" hint set
			// after a failed save. If it is saved unchanged while the schedule is on, it fails
			// validation.
			first = "YYYY-MM-DD HH:MM";
		}
		firstTextField.setText(first);
		// No placeholder is substituted here, so missing values leave these fields as returned by
		// getStringValue.
		intervalTextField.setText(vo.getStringValue("NPR_CONFIG_INTERVAL_HOURS"));
		emailTextArea.setText(vo.getStringValue("NPR_CONFIG_EMAIL_ADDR"));
	}
	private void initNPRClearPanel(HashVO vo){
		String enable = vo.getStringValue("NPR_CONFIG_CLEAR_TIMEING_ENABLE");
		// Unlike the schedule group, both branches set the fields and checkbox explicitly, so the
		// result does not depend on the listener firing.
		if(Toolkit.isEmpty(enable) || "N".equals(enable)){
			txtClearTime.setEnabled(false);
			txtClearInterval.setEnabled(false);
			chckbxEnableClear.setSelected(false);
		}else{
			txtClearTime.setEnabled(true);
			txtClearInterval.setEnabled(true);
			chckbxEnableClear.setSelected(true);
		}
		enable = vo.getStringValue("NPR_CONFIG_CLEAR_RESTART_ENABLE");
		if(Toolkit.isEmpty(enable) || "N".equals(enable)){
			chckbxClearOnStart.setSelected(false);
		}else{
			chckbxClearOnStart.setSelected(true);
		}
		String time = vo.getStringValue("NPR_CONFIG_CLEAR_TIME");
		if(Toolkit.isEmpty(time)){
			// Same text as the hint written after a failed save of the clear time.
			time = "HH:mm";
		}
		String clearDays = vo.getStringValue("NPR_CONFIG_CLEAR_SAVE_DAYS");
		if(Toolkit.isEmpty(clearDays)){
			// Defaults to three days, the same value the save path restores after an invalid
			// entry.
			clearDays = "3";
		}
		txtClearTime.setText(time);
		txtClearInterval.setText(clearDays);
	}
}
