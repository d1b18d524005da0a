/*
 * Strategy for a WizardException; DefaultWizardExceptionHandler shows it in an error dialog.
 */
package nc.ui.pub.beans.wizard;

public interface IWizardExceptionHandler {

  public void handleException(WizardException e);

}
