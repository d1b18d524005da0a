package nc.ui.pub.beans.wizard;

import java.awt.event.ActionEvent;

/**
 * Sent to the action listeners once a wizard action has run: the button's event and the model it
 * acted on.
 */
public class WizardActionEvent {

	private ActionEvent actionEvent = null;

	private WizardModel model = null;

	/**
	 * Both values are kept exactly as given.
	 */
	public WizardActionEvent(ActionEvent actionEvent, WizardModel model) {
		this.actionEvent = actionEvent;
		this.model = model;
	}

	public ActionEvent getActionEvent() {
		return actionEvent;
	}

	public WizardModel getModel() {
		return model;
	}
}
