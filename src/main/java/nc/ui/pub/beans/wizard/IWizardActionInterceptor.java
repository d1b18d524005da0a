/*
 * Hooks around a wizard action: beforeAction returns a boolean decision, and either hook may throw
 * WizardActionIntercepterException.
 */
package nc.ui.pub.beans.wizard;

import java.awt.event.ActionEvent;

public abstract interface IWizardActionInterceptor {
	public abstract boolean beforeAction(WizardModel wizardmodel, ActionEvent e)
			throws WizardActionIntercepterException;

	public abstract void afterAction(WizardModel wizardmodel, ActionEvent e)
			throws WizardActionIntercepterException;
}
