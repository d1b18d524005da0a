/*
 * The "previous step" wizard action, with the Alt+P mnemonic and order value 0.1. It moves the
 * model back and is enabled only when some earlier step in the model is both enabled and visible.
 */
package nc.ui.pub.beans.wizard;

import java.awt.event.ActionEvent;

public class PreAction extends WizardAction {
	private static final long serialVersionUID = 5198196373960849097L;

	public PreAction() {
		String text = "上一步";
		setBtnName(text);
		setBtnChinaName(text);
		setOrder(0.1f);
		// 增加mnemonickey支持
		putValue(javax.swing.Action.MNEMONIC_KEY, new Integer('P'));
		putValue(javax.swing.Action.SHORT_DESCRIPTION,  text+"(Alt+P)");
	}

	protected void doAction(ActionEvent e) throws WizardStepValidateException {
		model.preStep();
	}
	
	public boolean isActionEnable(){
		int curStepIndex = getModel().getCurStepIndex();
		boolean isFirstStep = true;
		// Scans model indexes 0 to curStepIndex - 1, hidden steps included; at index 0 the loop
		// never runs and the action is disabled.
		for(int i=0;i<curStepIndex;i++){
			WizardStep step = getModel().getSteps().get(i);
			if(step.isEnable()&&step.isVisible()){
				isFirstStep = false; break;
			}
		}
		return !isFirstStep;
	}
}
