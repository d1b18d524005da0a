/*
 * A wizard action that moves forward without validation: its Chinese name means "skip", it shows
 * Ctrl+K as its hot key, and its order value is 0.25. It is enabled under the same rule as
 * NextAction.
 */
package nc.ui.pub.beans.wizard;

import java.awt.event.ActionEvent;

public class SkipAction extends WizardAction {
    private static final long serialVersionUID = -611433853419556100L;

    public SkipAction(){
      String text = "下一步";
      this.setBtnName(text);
      this.setDisplayHotKey("Ctrl+K");
      this.setBtnChinaName("跳过");
      // The tooltip reuses the "next step" text, not the skip name.
      this.putValue(javax.swing.Action.SHORT_DESCRIPTION, text);
      this.setOrder(0.25f);
    }
	protected void doAction(ActionEvent e) throws WizardActionException,
			WizardStepValidateException {
    // Unlike NextAction, this calls the model's step forward that skips validation.
    model.nextStepWithoutValidate();
	}
	
  protected boolean isActionEnable(){
    int curStepIndex = getModel().getCurStepIndex();
    int totalStepCount = getModel().getStepsCount();
    boolean isLastStep = true;
    // Enabled only if some later model step is both visible and enabled, checked exactly as
    // NextAction does.
    for(int i=curStepIndex+1;i<totalStepCount;i++){
      WizardStep step = getModel().getSteps().get(i);
      if(step.isVisible()&&step.isEnable()){
        isLastStep = false; break;
      }
    }
    return !isLastStep;
  }

}
