package nc.ui.pub.beans.wizard;

/**
 * Thrown by an action interceptor before or after the action.
 */
public class WizardActionIntercepterException extends WizardException {
	/**
	 * Fixed so that serialized instances stay readable after the class changes.
	 */
	private static final long serialVersionUID = -1604797640519767283L;
}
