package nc.ui.pub.beans.wizard;

/**
 * A change of one step. Types: 1 title or description, 2 enabled, 3 actions, 4 visible, 5 its
 * component; 6 the step was entered, 7 the step was left.
 */
public class WizardStepEvent {

	private WizardStep step = null;

	private int type;

	/**
	 * The step is the one that changed, was entered or was left. The type is one of those listed
	 * above.
	 */
	public WizardStepEvent(WizardStep step, int type) {
		this.step = step;
		this.type = type;
	}

	public WizardStep getStep() {
		return step;
	}

	public int getType() {
		return type;
	}
}
