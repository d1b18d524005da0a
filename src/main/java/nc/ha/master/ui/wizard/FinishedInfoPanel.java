/*
 * Read-only confirmation page for the wizard's last step. It holds a label and a scrolled,
 * word-wrapping text area at fixed positions under a null layout. setSchemeContent fills the area
 * with the summary that SchemeWizardProcessor builds when the step becomes active.
 */
package nc.ha.master.ui.wizard;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import nc.ui.pub.lang.LangResUtil;

public class FinishedInfoPanel extends JPanel {
	private static final long serialVersionUID = -3502670034306516323L;
	
	private JTextArea textArea = null;

	/**
	 * Create the panel.
	 */
	public FinishedInfoPanel() {
	    initialize();
	}

	private void initialize() {
	    setSize(600, 300);
	    setLayout(null);
	    
	    JLabel lblNewLabel = new JLabel(LangResUtil.getInstance().getRes("方案内容"));
	    lblNewLabel.setBounds(10, 10, 54, 15);
	    add(lblNewLabel);
	    
	    JScrollPane scrollPane = new JScrollPane();
	    scrollPane.setBounds(62, 10, 528, 280);
	    add(scrollPane);
	    
	    textArea = new JTextArea();
	    textArea.setLineWrap(true);
	    textArea.setWrapStyleWord(true);
	    // The area is not editable because it only reports values entered on earlier steps.
	    textArea.setEditable(false);
	    scrollPane.setViewportView(textArea);
	}
	
	public void setSchemeContent(String txt) {
		textArea.setText(txt);
	}
}
