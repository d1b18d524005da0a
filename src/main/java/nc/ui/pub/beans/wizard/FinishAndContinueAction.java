/*
 * Finish-and-continue button. It validates and deactivates the current step, tells an optional
 * listener, then rewinds the model to its first step instead of closing anything, so the wizard
 * can be filled in again.
 */
package nc.ui.pub.beans.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

public class FinishAndContinueAction extends WizardAction {
	  private static final long serialVersionUID = -8164889521228409271L;

	  protected IWizardDialogListener finishcontinueListener = null;

	  public FinishAndContinueAction() {
	    String text = "完成并继续";
	    setBtnName(text);
	    
	    // Shows the same Ctrl+S hot key text as FinishAction; its mnemonic is Alt+N.
	    setDisplayHotKey("Ctrl+S");
	    
	    setBtnChinaName(text);
	    this.putValue(Action.SHORT_DESCRIPTION, text);
	    this.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_N);
	    putValue(Action.SHORT_DESCRIPTION, text + "(Alt+N)");
	    this.setOrder(0.3F);
	  }

	  /**
	   * The listener runs before firstStep(), so it still sees the model on the finished step.
	   */
	  protected void doAction(ActionEvent e) throws WizardActionException, WizardStepValidateException {
	    WizardStep step = model.getCurStep();
	    step.validate();
	    step.disactive(null);

	    // 发送消息（10: 完成并继续事件）
	    if (this.finishcontinueListener != null) this.finishcontinueListener.wizardFinishAndContinue(new WizardEvent(
	        10, this.getModel()));

	    // 完成后返回第一步
	    model.firstStep();
	   
	  }

	  /**
	   * Same rule as FinishAction: true when no later step is both visible and enabled, so both
	   * buttons enable together.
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
	  

	  public IWizardDialogListener getFinishContinueListener() {
	    return finishcontinueListener;
	  }

	  public void setFinishContinueListener(IWizardDialogListener finishListener) {
	    this.finishcontinueListener = finishListener;
	  }

	}
