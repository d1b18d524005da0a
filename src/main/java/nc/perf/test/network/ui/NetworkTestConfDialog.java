/*
 * Modal dialog that collects the network test parameters through spinners, a log-to-file checkbox
 * and a directory chooser. The constructor lays out fixed-position components and then wires
 * listeners. The caller shows the dialog, which blocks until OK or Cancel disposes it. Then it
 * checks isOK and reads getParaVO. OK copies the spinner values into fields. The handler reuses
 * one instance, so those fields keep the last confirmed values across showings.
 */
package nc.perf.test.network.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nc.monitor.pub.HashVO;
import nc.perf.test.network.vo.INetworkConst;
import nc.ui.pub.lang.LangResUtil;

public class NetworkTestConfDialog extends JDialog implements ActionListener,ChangeListener{
	private static final long serialVersionUID = 7128943396868319798L;
	private JButton btnOK;
	private JButton btnCancel;
	private JCheckBox chkbxToFile;
	
	private boolean isOK = false;
	/**
	 * Sentinel values that getParaVO returns if it is called before OK was ever pressed;
	 * refreshInterval stays null until then.
	 */
	private Integer uploadSize = -1;
	private Integer downloadSize = -1;
	private Integer callTimes = -1;
	private Integer timeInterval = 0;
	private String logPath = null;
	private Integer infoShowCount = 100;
	private JTextField txtFilePath;
	private JButton btnDirChoose;
	private JSpinner spnrShowCount;
	private JSpinner spnrUpload;
	private JSpinner spnrDownload;
	private JSpinner spnrRemoteTimes;
	private JSpinner spnrIntervalTimes;
	private JSpinner spnrLogRefresh;
	private Integer refreshInterval;
	/**
	 * Start directory for the chooser: the process's working directory at first, then the last
	 * directory picked.
	 */
	private String filebase = ".";
	
	public NetworkTestConfDialog(){
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setModal(true);
		initialize();
		initConnect();
	}

	private void initConnect() {
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		chkbxToFile.addChangeListener(this);
		btnDirChoose.addActionListener(this);
	}

	private void initialize() {
		setSize(511, 283);
		setLocation(350,250);
		// Null layout means every component is placed by the explicit pixel bounds below.
		getContentPane().setLayout(null);
		
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, LangResUtil.getInstance().getRes("测试参数"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBounds(10, 10, 475, 192);
		getContentPane().add(panel);
		panel.setLayout(null);
		
		JLabel label = new JLabel(LangResUtil.getInstance().getRes("上行流量"));
		label.setBounds(10, 27, 66, 15);
		panel.add(label);
		
		JLabel lblKb = new JLabel("Bytes");
		lblKb.setBounds(212, 27, 37, 15);
		panel.add(lblKb);
		
		JLabel label_1 = new JLabel(LangResUtil.getInstance().getRes("调用次数"));
		label_1.setBounds(245, 27, 54, 15);
		panel.add(label_1);
		
		JLabel lblNewLabel = new JLabel(LangResUtil.getInstance().getRes("次"));
		lblNewLabel.setBounds(447, 27, 12, 15);
		panel.add(lblNewLabel);
		
		JLabel lblNewLabel_1 = new JLabel(LangResUtil.getInstance().getRes("下行流量"));
		lblNewLabel_1.setBounds(10, 57, 66, 15);
		panel.add(lblNewLabel_1);
		
		JLabel lblBytes = new JLabel("Bytes");
		lblBytes.setBounds(212, 57, 37, 15);
		panel.add(lblBytes);
		
		JLabel lblNewLabel_2 = new JLabel(LangResUtil.getInstance().getRes("调用间隔"));
		lblNewLabel_2.setBounds(245, 57, 54, 15);
		panel.add(lblNewLabel_2);
		
		JLabel lblMs = new JLabel("ms");
		lblMs.setBounds(447, 57, 23, 15);
		panel.add(lblMs);
		
		chkbxToFile = new JCheckBox(LangResUtil.getInstance().getRes("日志保存至本地"));
		chkbxToFile.setBounds(6, 106, 129, 23);
		panel.add(chkbxToFile);
		
		txtFilePath = new JTextField();
		txtFilePath.setEnabled(false);
		txtFilePath.setBounds(10, 135, 402, 21);
		panel.add(txtFilePath);
		txtFilePath.setColumns(10);
		
		btnDirChoose = new JButton("...");
		btnDirChoose.setBounds(422, 134, 37, 23);
		panel.add(btnDirChoose);
		
		JLabel label_3 = new JLabel(LangResUtil.getInstance().getRes("明细信息显示条数"));
		label_3.setBounds(10, 163, 105, 15);
		panel.add(label_3);
		
		spnrShowCount = new JSpinner();
		// The show count defaults to 100 rows and is limited to 1 through 9999.
		spnrShowCount.setModel(new SpinnerNumberModel(100, 1, 9999, 1));
		spnrShowCount.setBounds(113, 160, 52, 22);
		panel.add(spnrShowCount);
		
		spnrUpload = new JSpinner();
		// A null maximum leaves the byte counts unbounded above; the minimum is 0.
		spnrUpload.setModel(new SpinnerNumberModel(new Integer(0), new Integer(0), null, new Integer(1)));
		spnrUpload.setBounds(69, 24, 133, 22);
		panel.add(spnrUpload);
		
		spnrDownload = new JSpinner();
		spnrDownload.setModel(new SpinnerNumberModel(new Integer(0), new Integer(0), null, new Integer(1)));
		spnrDownload.setBounds(69, 54, 133, 22);
		panel.add(spnrDownload);
		
		spnrRemoteTimes = new JSpinner();
		// Unlike the other counters, the call count accepts -1 as its lower bound.
		spnrRemoteTimes.setModel(new SpinnerNumberModel(new Integer(0), new Integer(-1), null, new Integer(1)));
		spnrRemoteTimes.setBounds(300, 24, 137, 22);
		panel.add(spnrRemoteTimes);
		
		spnrIntervalTimes = new JSpinner();
		spnrIntervalTimes.setModel(new SpinnerNumberModel(new Integer(0), new Integer(0), null, new Integer(1)));
		spnrIntervalTimes.setBounds(300, 52, 137, 22);
		panel.add(spnrIntervalTimes);
		
		JLabel lblNewLabel_3 = new JLabel(LangResUtil.getInstance().getRes("日志刷新间隔"));
		lblNewLabel_3.setBounds(10, 85, 79, 15);
		panel.add(lblNewLabel_3);
		
		spnrLogRefresh = new JSpinner();
		// A refresh value of 200 ms or less acts as 200 ms once LogReadThread uses it.
		spnrLogRefresh.setModel(new SpinnerNumberModel(new Integer(0), new Integer(0), null, new Integer(1)));
		spnrLogRefresh.setBounds(98, 82, 104, 22);
		panel.add(spnrLogRefresh);
		
		JLabel lblMs_1 = new JLabel("ms");
		lblMs_1.setBounds(208, 85, 23, 15);
		panel.add(lblMs_1);
		
		btnOK = new JButton(LangResUtil.getInstance().getRes("确定"));
		btnOK.addActionListener(this);
		btnOK.setBounds(176, 212, 65, 23);
		getContentPane().add(btnOK);
		
		btnCancel = new JButton(LangResUtil.getInstance().getRes("取消"));
		btnCancel.setBounds(251, 212, 65, 23);
		getContentPane().add(btnCancel);

	}

	public boolean isOK() {
		return isOK;
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(btnOK)){
			onOK();
		}
		else if(e.getSource().equals(btnCancel)){
			// Cancel leaves the fields from the previous OK untouched; only the flag changes.
			isOK = false;
			dispose();
		}else if(e.getSource().equals(btnDirChoose)){
			onOpen();
		}
	}

	private void onOpen() {
		// Opens in filebase, so the chooser reopens where the user last confirmed a directory.
		JFileChooser chooser = new JFileChooser(filebase);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setDialogTitle(LangResUtil.getInstance().getRes("指定Profile的bin所在路径"));
		int returnVal = chooser.showOpenDialog(this);
		File file = chooser.getSelectedFile();
		// Returns before checking the result code, so a cancelled chooser with no selection also
		// exits here. Only an approved selection updates filebase and the text field.
		if (file == null) {
			return;
		}
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}
		filebase = file.getAbsolutePath();
		txtFilePath.setText(filebase);
	}

	private void onOK() {
		// The casts hold because every spinner uses a SpinnerNumberModel built from Integer
		// values.
		uploadSize = (Integer) spnrUpload.getValue();
		downloadSize = (Integer) spnrDownload.getValue();
		callTimes = (Integer) spnrRemoteTimes.getValue();
		timeInterval = (Integer) spnrIntervalTimes.getValue();
		infoShowCount = (Integer) spnrShowCount.getValue();
		refreshInterval = (Integer) spnrLogRefresh.getValue();
		if(chkbxToFile.isSelected()){
			// The path is re-read here because the user may edit the text after ticking the box.
			// An empty field yields an empty string, not null.
			logPath = txtFilePath.getText();
		}else{
			logPath = null;
		}
		isOK = true;
		this.dispose();
	}

	/**
	 * Keeps the path field's enabled state and logPath in step with the checkbox; onOK re-derives
	 * logPath anyway.
	 */
	public void stateChanged(ChangeEvent e) {
		if(chkbxToFile.isSelected()){
			txtFilePath.setEnabled(true);
			logPath = txtFilePath.getText();
		}else{
			txtFilePath.setEnabled(false);
			logPath = null;
		}
	}
	
	/**
	 * 主要是将界面上的选项转换为参数对象;
	 * 为了方便将其他形式的参数转换为网络测试对象,该类中参数的名称在INetworkConst中预先定义
	 * 
	 * @return 参数对象
	 */
	public HashVO getParaVO(){
		// A new VO is built on each call from the fields last set by onOK. The key names come from
		// INetworkConst, so the command-line path in NetworkTest can fill the same keys.
		HashVO vo = new HashVO();
		vo.setAttributeValue(INetworkConst.UPLOAD_NAME, uploadSize);
		vo.setAttributeValue(INetworkConst.DOWNLOAD_NAME, downloadSize);
		vo.setAttributeValue(INetworkConst.REMOTECALL_TIMES_NAME, callTimes);
		vo.setAttributeValue(INetworkConst.TIME_INTERVAL_NAME, timeInterval);
		vo.setAttributeValue(INetworkConst.LOG_DIR_NAME, logPath);
		vo.setAttributeValue(INetworkConst.INFO_SHOW_COUNTS_NAME, infoShowCount);
		vo.setAttributeValue(INetworkConst.LOG_REFRESH_INTERVAL, refreshInterval);
		return vo;
	}
	
	/**
	 * The handler resets this to false after reading the result. Otherwise, closing the window
	 * with the frame button, which disposes without touching the flag, would still report the
	 * previous OK.
	 */
	public void setOK(boolean isOK){
		this.isOK = isOK;
	}
}
