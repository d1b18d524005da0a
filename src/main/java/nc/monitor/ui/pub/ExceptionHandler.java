/*
 * Prints an exception's stack trace, then shows its message over the main frame.
 */
package nc.monitor.ui.pub;

import javax.swing.JOptionPane;

public class ExceptionHandler {

	public static void handleException(Exception e) {
		e.printStackTrace();
		JOptionPane.showMessageDialog(StatContext.getInstance().getMf(), e
				.getMessage());
	}
}
