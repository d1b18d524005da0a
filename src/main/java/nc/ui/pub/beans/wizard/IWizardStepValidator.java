/*
 * Checks a step's editor against the model and signals failure by throwing
 * WizardStepValidateException.
 */
package nc.ui.pub.beans.wizard;

import javax.swing.JComponent;

public interface IWizardStepValidator {

  public void validate(JComponent editor, WizardModel model)
      throws WizardStepValidateException;

}
