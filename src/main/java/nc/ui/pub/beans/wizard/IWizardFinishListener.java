/*
 * Notified with a WizardEvent once a wizard has finished.
 */
package nc.ui.pub.beans.wizard;

public interface IWizardFinishListener {
	public abstract void onWizardFinished(WizardEvent e);
}
