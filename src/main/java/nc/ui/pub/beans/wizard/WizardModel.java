package nc.ui.pub.beans.wizard;

import java.util.ArrayList;
import java.util.List;

/**
 * The wizard's steps and which one is current. Moving on validates the current step first, then
 * leaves it and enters the next visible and enabled one; moving back does not validate. Listeners
 * are told of every change (see WizardEvent for the types).
 */
public class WizardModel {

	private List<WizardStep> steps = new ArrayList<WizardStep>();

	/**
	 * -1 while no step is current: before the first move and right after setSteps.
	 */
	private int curStepIndex = -1;

	// 1: 顺序, 2: 循环（最后一步的下一步是第一步）
	private int cycleModel = 1;

	private WizardPublicAction publicActions = null;

	private List<IWizardModelListener> listeners = new ArrayList<IWizardModelListener>();

	public WizardModel() {
	}

	public WizardModel(List<WizardStep> steps) {
		if (steps != null) {
			setSteps(steps);
		}
	}

	public void setSteps(List<WizardStep> steps) {
		// The list is copied, so later changes to the caller's list do not reach the model. Every
		// step is then bound to this model.
		this.steps = new ArrayList<WizardStep>(steps);
		for (WizardStep step : this.steps) {
			step.setModel(this);
		}
		curStepIndex = -1;
		fireEvent(7);
	}

	public List<WizardStep> getSteps() {
		return steps;
	}

	public int getStepsCount() {
		return steps.size();
	}

	public int getCurStepIndex() {
		return curStepIndex;
	}

	public WizardStep getCurStep() {
		// Also guards an index past the end, for example after deleting the last step while it was
		// current.
		if (curStepIndex < 0 || curStepIndex >= steps.size()) {
			return null;
		}
		return steps.get(curStepIndex);
	}

	public List<WizardStep> getVisibleSteps() {
		List<WizardStep> visibleSteps = new ArrayList<WizardStep>();
		for (WizardStep step : steps) {
			if (step.isVisible()) {
				visibleSteps.add(step);
			}
		}
		return visibleSteps;
	}

	/**
	 * The current step's place among the visible steps, -1 when there is none.
	 */
	public int getCurVisibleStepIndex() {
		// With no current step, indexOf(null) finds nothing and gives -1.
		return getVisibleSteps().indexOf(getCurStep());
	}

	/**
	 * Starts again at the first visible and enabled step, without validating or leaving the
	 * current one.
	 */
	public void firstStep() throws WizardStepValidateException {
		int index = findStep(-1, 1);
		// With no visible and enabled step, nothing changes and no event is fired.
		if (index < 0) {
			return;
		}
		// Cleared so that moveTo sees no previous step and neither validates nor leaves one.
		curStepIndex = -1;
		moveTo(index, false);
	}

	public void nextStep() throws WizardStepValidateException {
		int index = findStep(curStepIndex, 1);
		if (index >= 0) {
			moveTo(index, true);
		}
	}

	public void nextStepWithoutValidate() throws WizardStepValidateException {
		int index = findStep(curStepIndex, 1);
		if (index >= 0) {
			moveTo(index, false);
		}
	}

	public void preStep() throws WizardStepValidateException {
		int index = findStep(curStepIndex, -1);
		if (index >= 0) {
			moveTo(index, false);
		}
	}

	/**
	 * Goes to the step at index; the current step is validated only when index is after it.
	 */
	public void gotoStep(int index) throws WizardStepValidateException {
		moveTo(index, index > curStepIndex);
	}

	public void gotoStepForward(int index) throws WizardStepValidateException {
		moveTo(index, true);
	}

	public void insertStep(WizardStep step, int index) {
		step.setModel(this);
		steps.add(index, step);
		// Keeps the same step current. Inserting at 2 while step 2 is current makes the current
		// index 3.
		if (index <= curStepIndex) {
			curStepIndex++;
		}
		fireEvent(5);
	}

	public void deleteStep(int index) {
		steps.remove(index);
		// Deleting the current step itself leaves the index on the step that moved into its place.
		// No leave or enter events are sent for it.
		if (index < curStepIndex) {
			curStepIndex--;
		}
		fireEvent(6);
	}

	public void setCycleModel(int cycleModel) {
		this.cycleModel = cycleModel;
	}

	public WizardPublicAction getPublicActions() {
		return publicActions;
	}

	public void setActions(WizardPublicAction publicActions) {
		this.publicActions = publicActions;
	}

	public void addEventListener(IWizardModelListener listener) {
		listeners.add(listener);
	}

	/**
	 * The next visible and enabled step from index in direction dir (1 or -1), -1 when there is
	 * none; in the cycle model the search goes round once.
	 */
	private int findStep(int index, int dir) {
		int size = steps.size();
		// In sequential mode, count is how many steps lie beyond index in that direction. For size
		// 5 and index 1 that is 3 going forward and 1 going back. With no steps, count is 0, so
		// the modulo below never runs.
		int count = cycleModel == 2 ? size : (dir > 0 ? size - 1 - index : index);
		for (int i = 1; i <= count; i++) {
			// Adding size before the second modulo keeps n in 0..size-1 when going back: size 5,
			// index 0, dir -1 gives 4. In the cycle model the last candidate is index itself.
			int n = ((index + dir * i) % size + size) % size;
			if (steps.get(n).isVisible() && steps.get(n).isEnable()) {
				return n;
			}
		}
		return -1;
	}

	/**
	 * Validates the current step if asked, leaves it and enters the step at index. A listener of
	 * the step left may move elsewhere itself; the move it made is then kept. If it throws, the
	 * step stays current.
	 */
	private void moveTo(int index, boolean validate) throws WizardStepValidateException {
		WizardStep preStep = getCurStep();
		WizardStep nextStep = steps.get(index);
		// Validation comes first, so a failure throws before anything has changed.
		if (preStep != null && validate) {
			preStep.validate();
		}
		// Set before leaving, so the step being left already sees the new index. Its listener may
		// start a move of its own.
		curStepIndex = index;
		try {
			if (preStep != null) {
				preStep.disactive(nextStep);
			}
		} catch (WizardStepValidateException e) {
			// Restored by finding the step left in the list, since a listener may have inserted or
			// deleted steps meanwhile.
			curStepIndex = steps.indexOf(preStep);
			throw e;
		}
		// A listener moved elsewhere while the old step was being left. That move already entered
		// its step and fired, so stop here.
		if (curStepIndex != index) {
			return;
		}
		// If entering throws, the new index stays set and no event is fired.
		nextStep.active(preStep);
		fireEvent(1);
	}

	private void fireEvent(int type) {
		WizardEvent event = new WizardEvent(type, this);
		// Iterates over a copy so that a listener may add listeners while being told.
		for (IWizardModelListener listener : new ArrayList<IWizardModelListener>(listeners)) {
			listener.wizardModelChanged(event);
		}
	}
}
