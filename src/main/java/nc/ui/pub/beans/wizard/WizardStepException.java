package nc.ui.pub.beans.wizard;

/**
 * Thrown by a step listener when the step is entered or left; it stops the move like a failed
 * validation.
 */
public class WizardStepException extends WizardStepValidateException {
	/**
	 * Fixed so that serialized instances stay readable after the class changes.
	 */
	private static final long serialVersionUID = -8734094393457405155L;
}
