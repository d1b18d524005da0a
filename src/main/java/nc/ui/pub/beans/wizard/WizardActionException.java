package nc.ui.pub.beans.wizard;

/**
 * Thrown by a wizard action or an action listener.
 */
public class WizardActionException extends WizardException {
	/**
	 * Fixed so that serialized instances stay readable after the class changes.
	 */
	private static final long serialVersionUID = 2420955207212401470L;
}
