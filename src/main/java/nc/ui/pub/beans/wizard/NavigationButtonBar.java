/*
 * Shows the current wizard step's actions as a right-aligned row of buttons along the top.
 * setCurStep registers the bar as a listener on the step and builds the buttons. Later events
 * rebuild the buttons only when they come from the model's current step.
 */
package nc.ui.pub.beans.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import nc.ui.pub.beans.UIButton;
import nc.ui.pub.beans.UIPanel;

/**
 * 导航按钮条<br>
 * 用来显示该步骤需要的按钮<br>
 */
public class NavigationButtonBar extends UIPanel implements
		IWizardStepChangedListener {
	private static final long serialVersionUID = 3940911377907361216L;

	private JPanel btnPane = null;

	public NavigationButtonBar() {
		initUI();
	}

	protected void initUI() {
		this.setLayout(new BorderLayout());
		// 构造一个做按钮容器
		btnPane = new UIPanel();
		btnPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		this.add(btnPane, BorderLayout.NORTH);
	}

	/**
	 * The bar subscribes to each step passed in here, so events from earlier steps still arrive;
	 * stepChanged filters them out.
	 */
	public void setCurStep(WizardStep step) {
		step.addChangedListener(this);
		updateButtonBar(step);
		requestFocus();
	}

	protected void updateButtonBar(WizardStep step) {
		// All old buttons are removed first, so the row holds exactly the step's actions, in the
		// order getActions returns them.
		btnPane.removeAll();
		for (WizardAction action : step.getActions()) {
			JButton btn = new UIButton();
			btn.setAction(action);
			btnPane.add(btn);
		}
		btnPane.validate();
	}

	public void stepChanged(WizardStepEvent event) {
		if (event.getStep() == event.getStep().getModel().getCurStep()) {
			updateButtonBar(event.getStep());
		}
	}
}
