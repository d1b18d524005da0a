/*
 * Wizard page where the user enters a scheme name in a text field and a free-form description in a
 * wrapping text area, both placed at fixed positions. SchemeWizardProcessor reads both getters
 * when this step is left and stores the values in its scheme value object.
 */
package nc.ha.master.ui.wizard;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import nc.monitor.pub.Toolkit;
import nc.ui.pub.lang.LangResUtil;

public class SchemeInfoPanel extends JPanel {
	private static final long serialVersionUID = 6803764302101986444L;
	private JTextField txtSchemeName;
	private JTextArea txtAreaDesc;


	/**
	 * Create the panel.
	 */
	public SchemeInfoPanel() {
	    initialize();
	}


	private void initialize() {
	    setSize(600, 300);
	    setLayout(null);
	    
	    JLabel label = new JLabel(LangResUtil.getInstance().getRes("方案名称"));
	    label.setBounds(10, 43, 54, 15);
	    add(label);
	    
	    txtSchemeName = new JTextField();
	    txtSchemeName.setBounds(74, 40, 516, 21);
	    add(txtSchemeName);
	    txtSchemeName.setColumns(10);
	    
	    JLabel label_1 = new JLabel(LangResUtil.getInstance().getRes("方案描述"));
	    label_1.setBounds(10, 82, 54, 15);
	    add(label_1);
	    
	    JScrollPane scrollPane = new JScrollPane();
	    scrollPane.setBounds(74, 82, 516, 208);
	    add(scrollPane);
	    
	    txtAreaDesc = new JTextArea();
	    txtAreaDesc.setLineWrap(true);
	    scrollPane.setViewportView(txtAreaDesc);
	}


	/**
	 * The name is returned as typed, with any surrounding spaces kept.
	 */
	public String getSchemeName(){
		return txtSchemeName.getText();
	}
	
	public String getSchemeDesc(){
		// Only the description is trimmed, and only when Toolkit.isEmpty reports text present. For
		// example, "  fail over  " becomes "fail over".
		String txt = txtAreaDesc.getText();
		if(!Toolkit.isEmpty(txt)){
			txt = txt.trim();
		}
		return txt;
	}
}
