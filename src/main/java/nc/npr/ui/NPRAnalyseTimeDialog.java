/*
 * Collects an analysis time range and two options, and hands them to the caller through getters
 * once the dialog has closed. Both time fields start with the current moment, and ticking the
 * analyse-all box disables them. Pressing OK copies the field text into the stored values, nulls
 * both times when analyse-all is ticked, sets the OK flag and disposes the window. If the window
 * is closed any other way, the stored values keep their defaults (null times, false flags), so
 * callers should check isOK first.
 */
package nc.npr.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nc.vo.pub.lang.UFDateTime;

public class NPRAnalyseTimeDialog extends JDialog {

	private static final long serialVersionUID = -2355897991002433044L;
	private final JPanel contentPanel = new JPanel();
	private JTextField textBeginTime;
	private JTextField textEndTime;
	private JCheckBox chckbxAnalyseAll;
	private JCheckBox chckbxNewThread;

	/**
	 * These values stay at their defaults until OK is pressed, except isAnalyseAll, which the
	 * checkbox listener updates as soon as the box changes.
	 */
	private String beginTime = null;
	private String endTime = null;
	private boolean isOK = false;
	private boolean isNewThread = false;
	private boolean isAnalyseAll = false;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			NPRAnalyseTimeDialog dialog = new NPRAnalyseTimeDialog();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public NPRAnalyseTimeDialog() {
		setTitle("\u5206\u6790\u65F6\u95F4\u6BB5\u8BBE\u7F6E");
		// Only the 345x203 size matters here, because setLocation at the end of the constructor
		// replaces this position.
		setBounds(0, -35, 345, 203);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With no layout manager, every child is placed by its own setBounds call.
		contentPanel.setLayout(null);

		JLabel lblBeginTime = new JLabel("\u8D77\u59CB\u65F6\u95F4");
		lblBeginTime.setBounds(60, 49, 54, 15);
		contentPanel.add(lblBeginTime);

		JLabel lblEndTime = new JLabel("\u7ED3\u675F\u65F6\u95F4");
		lblEndTime.setBounds(60, 88, 54, 15);
		contentPanel.add(lblEndTime);

		// Both fields start as the same current time, formatted by UFDateTime, so the range is
		// empty until the user edits it.
		textBeginTime = new JTextField(new UFDateTime(new Date()).toString());
		textBeginTime.setBounds(124, 46, 135, 21);
		contentPanel.add(textBeginTime);
		textBeginTime.setColumns(10);

		textEndTime = new JTextField(new UFDateTime(new Date()).toString());
		textEndTime.setBounds(124, 85, 135, 21);
		contentPanel.add(textEndTime);
		textEndTime.setColumns(10);

		chckbxAnalyseAll = new JCheckBox("\u5168\u90E8\u5206\u6790");
		// Keeps the flag and the enabled state of both time fields in step with the checkbox.
		chckbxAnalyseAll.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (chckbxAnalyseAll.isSelected()) {
					textBeginTime.setEnabled(false);
					textEndTime.setEnabled(false);
					isAnalyseAll = true;
				} else {
					textBeginTime.setEnabled(true);
					textEndTime.setEnabled(true);
					isAnalyseAll = false;
				}
			}
		});
		chckbxAnalyseAll.setSelected(false);
		chckbxAnalyseAll.setBounds(60, 17, 86, 23);
		contentPanel.add(chckbxAnalyseAll);

		chckbxNewThread = new JCheckBox("\u5F02\u6B65\u751F\u6210");
		chckbxNewThread.setBounds(173, 17, 86, 23);
		contentPanel.add(chckbxNewThread);

		JPanel buttonPane = new JPanel();
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		JButton okButton = new JButton("\u786E\u5B9A");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				beginTime = textBeginTime.getText();
				endTime = textEndTime.getText();
				if (chckbxAnalyseAll.isSelected()) {
					// Null times tell callers to analyse everything rather than a range.
					beginTime = endTime = null;
				}
				if (chckbxNewThread.isSelected()) {
					// The flag is set only when the box is ticked at the moment OK is pressed.
					isNewThread = true;
				}
				isOK = true;
				NPRAnalyseTimeDialog.this.dispose();
			}
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		// Pressing Enter anywhere in the dialog triggers OK.
		getRootPane().setDefaultButton(okButton);
		setLocation(350, 350);
	}

	public boolean isOK() {
		return isOK;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public boolean isNewThread() {
		return isNewThread;
	}

	public boolean isAnalyseAll() {
		return isAnalyseAll;
	}
}
