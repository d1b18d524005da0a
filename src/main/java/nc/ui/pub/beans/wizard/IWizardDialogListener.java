/*
 * Receives the three closing outcomes of a wizard, finish, finish-and-continue and cancel, each as
 * a WizardEvent on the model.
 */
package nc.ui.pub.beans.wizard;

public abstract interface IWizardDialogListener {
	public abstract void wizardFinish(WizardEvent event)
			throws WizardActionException;
	public abstract void wizardFinishAndContinue(WizardEvent event)
			throws WizardActionException;

	public abstract void wizardCancel(WizardEvent event)
			throws WizardActionException;
}
