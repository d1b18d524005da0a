/*
 * Same single stepChanged(WizardStepEvent) contract as IWizardStepChangeListener, under a separate
 * type.
 */
package nc.ui.pub.beans.wizard;

public abstract interface IWizardStepChangedListener {
	public abstract void stepChanged(WizardStepEvent wizardstepevent);
}
