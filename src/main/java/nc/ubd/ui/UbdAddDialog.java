/*
 * Builds a fixed-layout Swing dialog with text areas for environment and test scenario, fields for
 * version and log directory, and browse, OK and cancel buttons. No listeners are attached in this
 * code.
 */
package nc.ubd.ui;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class UbdAddDialog extends JDialog {
	
	private JTextField productversion;
	private JTextField pathTxt;
	/**
	 * 浏览日志目录按钮
	 */
	private JButton fileSelectBtn = null;
	
	/**
	 * 确认按钮
	 */
	private JButton okButton;
	/**
	 * 取消按钮
	 */
	private JButton cancelButton;
	
	/**
	 * Create the dialog
	 */
	public UbdAddDialog() {
		
		
		
		// With a null layout, every component keeps the pixel bounds set below, so moving one
		// control means editing its setBounds numbers.
		getContentPane().setLayout(null);

		final JLabel label = new JLabel();
		label.setText("版本说明：");
		label.setBounds(28, 141, 71, 24);
		getContentPane().add(label);

		productversion = new JTextField();
		productversion.setColumns(10);
		productversion.setBounds(109, 142, 161, 24);
		getContentPane().add(productversion);

		final JLabel logDirLabel = new JLabel();
		logDirLabel.setText("日志目录：");
		logDirLabel.setBounds(28, 175, 71, 24);
		getContentPane().add(logDirLabel);

		pathTxt = new JTextField();
		pathTxt.setColumns(10);
		pathTxt.setBounds(109, 176, 161, 24);
		getContentPane().add(pathTxt);
		
		// The browse button sits just right of pathTxt, at x 280, where the field ends at 270.
		fileSelectBtn = new JButton();
		fileSelectBtn.setText("浏览");
		fileSelectBtn.setBounds(280, 175, 59, 25);
		getContentPane().add(fileSelectBtn);
		
		okButton = new JButton();
		okButton.setText("确定");
		okButton.setBounds(140, 210, 59, 25);
		getContentPane().add(okButton);

		cancelButton = new JButton();
		cancelButton.setText("取消");
		cancelButton.setBounds(235, 210, 59, 25);
		getContentPane().add(cancelButton);

		// Both text areas are held only in locals, so their text can be reached only through the
		// content pane.
		final JTextArea envTextArea = new JTextArea();
		envTextArea.setBounds(28, 10, 366, 49);
		envTextArea.setBorder(BorderFactory.createTitledBorder("环境配置"));
		
		getContentPane().add(envTextArea);

		final JTextArea scenarioTextArea = new JTextArea();
		scenarioTextArea.setBorder(BorderFactory.createTitledBorder("测试场景"));
		scenarioTextArea.setBounds(28, 82, 366, 49);
		getContentPane().add(scenarioTextArea);
	}

}
