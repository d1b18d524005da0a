/*
 * Finish button of a wizard. It validates and deactivates the current step, tells an optional
 * finish listener, then calls closeOK on the editor container if it is a UIDialog. The button is
 * enabled only when no later step is both visible and enabled.
 */
package nc.ui.pub.beans.wizard;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

import nc.ui.pub.beans.UIDialog;

public class FinishAction extends WizardAction {
  private static final long serialVersionUID = -8164889521228409271L;

  protected Container editor = null;
  protected IWizardDialogListener finishListener = null;

  public FinishAction(Container container) {
    editor = container;
    String text = "完成";
    setBtnName(text);
    setDisplayHotKey("Ctrl+S");
    
    setBtnChinaName(text);
    this.putValue(Action.SHORT_DESCRIPTION, text);
    this.setOrder(0.4F);
    this.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_F);
    putValue(Action.SHORT_DESCRIPTION, text + "(Alt+F)");
  }

  /**
   * If validate() throws, nothing after it runs, so the step stays active, no listener is told and
   * the dialog stays open.
   */
  protected void doAction(ActionEvent e) throws WizardActionException, WizardStepValidateException {
    WizardStep step = model.getCurStep();
    step.validate();
    step.disactive(null);

    // 发送消息（9: 完成事件）
    if (this.finishListener != null) this.finishListener.wizardFinish(new WizardEvent(
        9, this.getModel()));

    if(this.editor != null && editor instanceof UIDialog){
      ((UIDialog)editor).closeOK();
    }	 
  }

  public void wizardModelChanged(WizardEvent event) {
    super.wizardModelChanged(event);	
	}

  /**
   * Scans steps after the current one. With steps 0 to 3, current 1, step 2 hidden and step 3
   * disabled, it returns true; on the last step the loop runs zero times and also returns true.
   */
  public boolean isActionEnable() {
	  int curStepIndex = getModel().getCurStepIndex();
	  int totalStepCount = getModel().getStepsCount();
	  boolean isLastStep = true;
	  for (int i = curStepIndex + 1; i < totalStepCount; ++i) {
		  WizardStep step = getModel().getSteps().get(i);
		  if (step.isVisible() && step.isEnable()) {
			  isLastStep = false;
			  break;
		  }
	  }
	  return isLastStep;
  }
  

  public IWizardDialogListener getFinishListener() {
    return finishListener;
  }

  public void setFinishListener(IWizardDialogListener finishListener) {
    this.finishListener = finishListener;
  }

}
