package nc.ui.pub.beans.wizard;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons every step of a wizard shows: previous, next, skip (if set), finish, finish and
 * continue, cancel, and the wizard's own custom buttons. Each one is bound to the model.
 */
public class WizardPublicAction {

	private WizardModel model = null;

	private CancelAction cancelAction = null;

	private FinishAction finishAction = null;

	private FinishAndContinueAction finishAndContinueAction = null;

	private NextAction nextAction = null;

	private PreAction preAction = null;

	private SkipAction skipAction = null;

	private List<WizardAction> actions = new ArrayList<WizardAction>();

	/**
	 * Every action set or added later is bound to this model.
	 */
	public WizardPublicAction(WizardModel model) {
		this.model = model;
	}

	public CancelAction getCancelAction() {
		return cancelAction;
	}

	public void setCancelAction(CancelAction cancelAction) {
		// Null clears the button. bind passes null through untouched.
		this.cancelAction = bind(cancelAction);
	}

	public FinishAction getFinishAction() {
		return finishAction;
	}

	public void setFinishAction(FinishAction finishAction) {
		this.finishAction = bind(finishAction);
	}

	public FinishAndContinueAction getFinishAndContinueAction() {
		return finishAndContinueAction;
	}

	public void setFinishAndContinueAction(FinishAndContinueAction finishAndContinueAction) {
		this.finishAndContinueAction = bind(finishAndContinueAction);
	}

	public void setNextAction(NextAction nextAction) {
		this.nextAction = bind(nextAction);
	}

	public void setPreAction(PreAction preAction) {
		this.preAction = bind(preAction);
	}

	public SkipAction getSkipAction() {
		return skipAction;
	}

	public void setSkipAction(SkipAction skipAction) {
		this.skipAction = bind(skipAction);
	}

	/**
	 * Adds custom buttons; null adds none.
	 */
	public void addActions(List<WizardAction> actions) {
		if (actions == null) {
			return;
		}
		for (WizardAction action : actions) {
			this.actions.add(bind(action));
		}
	}

	/**
	 * Replaces the custom buttons.
	 */
	public void setActions(List<WizardAction> actions) {
		// Starts from a fresh list. Null leaves no custom buttons.
		this.actions = new ArrayList<WizardAction>();
		addActions(actions);
	}

	/**
	 * Every button that is set, the custom ones last.
	 */
	public List<WizardAction> getActions() {
		List<WizardAction> all = new ArrayList<WizardAction>();
		// The standard buttons in a fixed sequence. WizardStep sorts with a stable sort, so
		// buttons of equal order keep this sequence.
		for (WizardAction action : new WizardAction[] { preAction, nextAction, skipAction,
				finishAndContinueAction, finishAction, cancelAction }) {
			if (action != null) {
				all.add(action);
			}
		}
		// Custom buttons come after the standard ones, in the order they were added.
		all.addAll(actions);
		return all;
	}

	/**
	 * Points the action at this model and returns it, passing null through, so each setter can
	 * bind and assign in one line.
	 */
	private <T extends WizardAction> T bind(T action) {
		if (action != null) {
			action.setModel(model);
		}
		return action;
	}
}
