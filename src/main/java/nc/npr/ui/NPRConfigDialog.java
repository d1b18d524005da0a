/*
 * Shows an NPRConfigPanel that fills the window and is given this dialog, in a window that stays
 * on top and is disposed when closed.
 */
package nc.npr.ui;

import java.awt.BorderLayout;

import javax.swing.JDialog;

public class NPRConfigDialog extends JDialog {

	private static final long serialVersionUID = 949395184267980092L;
	private NPRConfigPanel configPanel = null;

	public NPRConfigDialog() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(560, 464);
		setLocation(350, 250);
		setAlwaysOnTop(true);
		configPanel = new NPRConfigPanel(this);
		getContentPane().add(configPanel, BorderLayout.CENTER);
	}

}
