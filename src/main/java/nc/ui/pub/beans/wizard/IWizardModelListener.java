/*
 * Callback receiving a WizardEvent when a wizard model changes.
 */
package nc.ui.pub.beans.wizard;

public abstract interface IWizardModelListener {
	public abstract void wizardModelChanged(WizardEvent wizardevent);
}
