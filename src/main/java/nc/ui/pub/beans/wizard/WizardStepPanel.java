package nc.ui.pub.beans.wizard;

import java.awt.FlowLayout;

import javax.swing.JTextField;

import nc.ui.pub.beans.UIPanel;

/**
 * A plain step page with one text field holding the value it was made with.
 */
public class WizardStepPanel extends UIPanel {
	private static final long serialVersionUID = -2716934003538212391L;

	private JTextField txtValue = null;

	public WizardStepPanel(String value) {
		setLayout(new FlowLayout(FlowLayout.LEFT));
		// The field is 20 columns wide and starts with the value given.
		txtValue = new JTextField(value, 20);
		add(txtValue);
	}

	public String getValue() {
		// Returns the field's current text, including the user's edits.
		return txtValue.getText();
	}
}
