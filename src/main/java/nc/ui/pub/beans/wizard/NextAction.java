/*
 * The "next step" wizard action, with the Alt+N mnemonic and order value 0.2. It moves the model
 * forward and is enabled only while some later step in the model is both visible and enabled.
 */
package nc.ui.pub.beans.wizard;

import java.awt.event.ActionEvent;

public class NextAction extends WizardAction {

	private static final long serialVersionUID = 7731341041816316991L;
	public NextAction() {
		String text = "下一步";
		setBtnName(text);
		setBtnChinaName(text);
		setCode("nextstep");
		setOrder(0.2f);
		// 增加mnemonickey支持
		putValue(javax.swing.Action.MNEMONIC_KEY, new Integer('N'));
		putValue(javax.swing.Action.SHORT_DESCRIPTION,  text+"(Alt+N)");
	}

	protected void doAction(ActionEvent e) throws WizardStepValidateException {
		// Validation of the current step is left to the model, which may throw
		// WizardStepValidateException.
		model.nextStep();
	}

	public boolean isActionEnable(){
		int curStepIndex = getModel().getCurStepIndex();
		int totalStepCount = getModel().getStepsCount();
		boolean isLastStep = true;
		// With 5 steps, current index 2 and step 3 hidden, only step 4 decides: the action is
		// enabled if step 4 is enabled.
		for(int i=curStepIndex+1;i<totalStepCount;i++){
			WizardStep step = getModel().getSteps().get(i);
			if(step.isVisible()&&step.isEnable()){
				isLastStep = false; break;
			}
		}
		return !isLastStep;
	}
}
