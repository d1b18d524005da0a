/*
 * Builds a dialog with a label in the center and a ten-column text field on the west side of a
 * BorderLayout.
 */
package nc.ubd.ui;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class Ubdquery extends JDialog {
	private JTextField textField;

	/**
	 * Create the dialog
	 */
	public Ubdquery() {
		getContentPane().setLayout(new BorderLayout(0, 0));
		final JLabel label = new JLabel();
		label.setText("New label");
		getContentPane().add(label, BorderLayout.CENTER);
		textField = new JTextField();
		getContentPane().add(textField, BorderLayout.WEST);
		textField.setColumns(10);
	}
}
