package nc.ui.pub.beans.wizard;

/**
 * Thrown when a step's input does not pass its validators; the step stays the current one.
 */
public class WizardStepValidateException extends WizardException {
	/**
	 * Fixed so that serialized instances stay readable after the class changes.
	 */
	private static final long serialVersionUID = 6178458224826283372L;
}
