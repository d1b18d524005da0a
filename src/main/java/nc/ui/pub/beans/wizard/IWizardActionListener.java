/*
 * Callback receiving wizard action events; it may throw WizardActionException.
 */
package nc.ui.pub.beans.wizard;

public abstract interface IWizardActionListener {
	public abstract void wizardActionPerformed(WizardActionEvent e)
			throws WizardActionException;
}
