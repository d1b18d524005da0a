/*
 * Paired callbacks for a step becoming active and inactive; either may throw WizardStepException.
 */
package nc.ui.pub.beans.wizard;

public abstract interface IWizardStepListener {
	public abstract void stepActived(WizardStepEvent wizardstepevent)
			throws WizardStepException;

	public abstract void stepDisactived(WizardStepEvent wizardstepevent)
			throws WizardStepException;
}
