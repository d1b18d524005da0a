/*
 * Callback receiving a WizardStepEvent when the wizard's step changes.
 */
package nc.ui.pub.beans.wizard;

public abstract interface IWizardStepChangeListener {
	public abstract void stepChanged(WizardStepEvent wizardstepevent);
}
