/*
 * Wizard page holding one localized prompt label at fixed coordinates under a null layout. It has
 * no input fields, and SchemeWizardProcessor does not add it as a step.
 */
package nc.ha.master.ui.wizard;

import javax.swing.JLabel;
import javax.swing.JPanel;

import nc.ui.pub.lang.LangResUtil;

public class NodeInfoPanel extends JPanel {
	private static final long serialVersionUID = 2923079715887713109L;

	/**
	 * Create the panel.
	 */
	public NodeInfoPanel() {
	    initialize();
	}

	private void initialize() {
	    setSize(600, 300);
	    setLayout(null);
	    
	    JLabel lblNewLabel = new JLabel(LangResUtil.getInstance().getRes("请选择作为备用Master的Node"));
	    lblNewLabel.setBounds(10, 10, 54, 15);
	    add(lblNewLabel);
	}
}
