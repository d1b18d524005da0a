package nc.ui.pub.beans.wizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * One step of the wizard: its title and description, the component it shows, its validators, the
 * listeners told when it is entered or left, and the buttons of its own. Changes are sent to the
 * changed listeners (see WizardStepEvent for the types).
 */
public class WizardStep {

	private String title = null;

	private String description = null;

	private JComponent comp = null;

	/**
	 * A move of the model stops on a step only when visible and enable are both true.
	 */
	private boolean visible = true;

	private boolean enable = true;

	private WizardModel model = null;

	private IWizardExceptionHandler exceptionHandler = null;

	private List<IWizardStepListener> listeners = new ArrayList<IWizardStepListener>();

	private List<IWizardStepChangedListener> changedListeners = new ArrayList<IWizardStepChangedListener>();

	private List<IWizardStepValidator> validators = new ArrayList<IWizardStepValidator>();

	private List<WizardAction> actions = new ArrayList<WizardAction>();

	private Map<String, Object> attrs = new HashMap<String, Object>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		// Title and description share change type 1.
		fireChanged(1);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		fireChanged(1);
	}

	public JComponent getComp() {
		return comp;
	}

	public void setComp(JComponent comp) {
		this.comp = comp;
		fireChanged(5);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		fireChanged(4);
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
		fireChanged(2);
	}

	public WizardModel getModel() {
		return model;
	}

	/**
	 * Package-private: the model binds a step when steps are set or one is inserted.
	 */
	void setModel(WizardModel model) {
		this.model = model;
	}

	public void putAttr(String key, Object value) {
		attrs.put(key, value);
	}

	public void addListener(IWizardStepListener listener) {
		listeners.add(listener);
	}

	public void addChangedListener(IWizardStepChangedListener listener) {
		changedListeners.add(listener);
	}

	public void addValidator(IWizardStepValidator validator) {
		validators.add(validator);
	}

	/**
	 * A button of this step only, shown after the wizard's own buttons of a lower order.
	 */
	public void addAction(WizardAction action) {
		// Takes the handler set now. A later setExceptionHandler reaches this action too.
		action.setExceptionHandler(exceptionHandler);
		actions.add(action);
		fireChanged(3);
	}

	/**
	 * The wizard's buttons and this step's, sorted by their order.
	 */
	public List<WizardAction> getActions() {
		List<WizardAction> all = new ArrayList<WizardAction>();
		// A step not yet in a model, or in a model without public actions, shows only its own
		// buttons.
		if (model != null && model.getPublicActions() != null) {
			all.addAll(model.getPublicActions().getActions());
		}
		all.addAll(actions);
		// Collections.sort is stable. At equal order the wizard's buttons stay before this step's,
		// each in its own sequence.
		Collections.sort(all, new Comparator<WizardAction>() {
			public int compare(WizardAction a1, WizardAction a2) {
				return Float.compare(a1.getOrder(), a2.getOrder());
			}
		});
		return all;
	}

	public void setExceptionHandler(IWizardExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
		for (WizardAction action : actions) {
			action.setExceptionHandler(exceptionHandler);
		}
	}

	/**
	 * Runs every validator on the step's component; the first failure is thrown.
	 */
	public void validate() throws WizardStepValidateException {
		for (IWizardStepValidator validator : validators) {
			// Validators run in the order added. Once one throws, the later ones do not run.
			validator.validate(comp, model);
		}
	}

	/**
	 * Tells the listeners that the step is entered, coming from preStep (null at the start).
	 */
	public void active(WizardStep preStep) throws WizardStepValidateException {
		for (IWizardStepListener listener : listeners) {
			// Sends type 6. A listener that throws stops the listeners after it, and the exception
			// reaches the caller.
			listener.stepActived(new WizardStepEvent(this, 6));
		}
	}

	/**
	 * Tells the listeners that the step is left, for nextStep (null when the wizard finishes).
	 */
	public void disactive(WizardStep nextStep) throws WizardStepValidateException {
		for (IWizardStepListener listener : listeners) {
			// Sends type 7. If a listener throws, the model keeps this step current.
			listener.stepDisactived(new WizardStepEvent(this, 7));
		}
	}

	private void fireChanged(int type) {
		WizardStepEvent event = new WizardStepEvent(this, type);
		// Iterates over a copy so that a listener may add changed listeners while being told.
		for (IWizardStepChangedListener listener : new ArrayList<IWizardStepChangedListener>(changedListeners)) {
			listener.stepChanged(event);
		}
	}
}
