package nc.ui.pub.beans.wizard;

/**
 * A change of the wizard model. Types: 1 the current step changed, 5 a step was inserted, 6 a step
 * was deleted, 7 the steps were replaced; 9 finish, 10 finish and continue, 11 cancel.
 */
public class WizardEvent {

	private int eventType;

	private WizardModel model = null;

	public WizardEvent(int eventType, WizardModel model) {
		// The type is stored unchecked. Listeners compare it against the values listed above.
		this.eventType = eventType;
		this.model = model;
	}

	public int getEventType() {
		return eventType;
	}

	public WizardModel getModel() {
		return model;
	}
}
