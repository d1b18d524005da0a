/*
 * Builds a three-step wizard model whose middle step is hidden. Every step's validator passes or
 * fails on the shared valid flag, and the step listeners, the exception handler and the finish
 * listener all write to seen. The single test flips valid between clicks and checks both the step
 * indexes and the exact order of entries in seen.
 */
package nc.ui.pub.beans.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.junit.Test;

/**
 * The wizard's step rules as its buttons apply them: next validates the step and skips hidden
 * ones, previous does not validate, finish is enabled only on the last step and tells the listener
 * only after the step passes its validators; a failure goes to the exception handler.
 */
public class WizardStepRulesTest {

	/**
	 * Holds, in order, each step entered and left, each validator failure the handler received,
	 * and the finish.
	 */
	private final List<String> seen = new ArrayList<String>();

	/**
	 * Read by every step's validator each time it runs, so the test sets it before a click to make
	 * the current step pass or fail.
	 */
	private boolean valid = false;

	private WizardStep step(final String title, boolean visible) {
		WizardStep step = new WizardStep();
		step.setTitle(title);
		step.setComp(new JLabel(title));
		step.setVisible(visible);
		// A failure carries one message under the key "error" naming the step; the handler prints
		// the message values, for example "error [a is wrong]".
		step.addValidator(new IWizardStepValidator() {
			public void validate(JComponent editor, WizardModel model) throws WizardStepValidateException {
				if (!valid) {
					WizardStepValidateException e = new WizardStepValidateException();
					e.addMsg("error", title + " is wrong");
					throw e;
				}
			}
		});
		step.addListener(new IWizardStepListener() {
			public void stepActived(WizardStepEvent e) {
				seen.add("in " + title);
			}

			public void stepDisactived(WizardStepEvent e) {
				seen.add("out " + title);
			}
		});
		return step;
	}

	@Test
	public void nextPreviousAndFinishFollowTheStepsAndTheirValidators() throws Exception {
		// b is hidden, so step indexes run from 0 to 2 but visible indexes only from 0 to 1; c is
		// step 2 and visible step 1.
		WizardModel model = new WizardModel(Arrays.asList(step("a", true), step("b", false), step("c", true)));
		WizardPublicAction actions = new WizardPublicAction(model);
		NextAction next = new NextAction();
		PreAction pre = new PreAction();
		FinishAction finish = new FinishAction(null);
		actions.setNextAction(next);
		actions.setPreAction(pre);
		actions.setFinishAction(finish);
		model.setActions(actions);
		IWizardExceptionHandler handler = new IWizardExceptionHandler() {
			public void handleException(WizardException e) {
				seen.add("error " + e.getMsgs().values());
			}
		};
		finish.setExceptionHandler(handler);
		next.setExceptionHandler(handler);
		finish.setFinishListener(new IWizardDialogListener() {
			public void wizardFinish(WizardEvent event) {
				seen.add("finished at " + event.getModel().getCurStep().getTitle());
			}

			public void wizardFinishAndContinue(WizardEvent event) {
			}

			public void wizardCancel(WizardEvent event) {
			}
		});
		ActionEvent click = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");

		// Entering a logs "in a"; on the first step only next is enabled.
		model.firstStep();
		assertTrue(next.isEnabled());
		assertFalse(pre.isEnabled() || finish.isEnabled());
		// With valid false, the click stays at index 0 and the failure goes to the handler, not to
		// the step listeners.
		next.actionPerformed(click);
		assertEquals(0, model.getCurStepIndex());
		valid = true;
		// Now a passes, so next leaves a and skips hidden b to reach c, logging "out a" and then
		// "in c"; b's listener never fires.
		next.actionPerformed(click);
		assertEquals(2, model.getCurStepIndex());
		assertEquals(1, model.getCurVisibleStepIndex());
		assertTrue(pre.isEnabled() && finish.isEnabled());
		assertFalse(next.isEnabled());
		valid = false;
		// finish with valid false logs c's failure and stays on c; pre then returns to a without
		// validating, even though c would still fail.
		finish.actionPerformed(click);
		pre.actionPerformed(click);
		assertEquals(0, model.getCurStepIndex());
		assertEquals(Arrays.asList("in a", "error [a is wrong]", "out a", "in c", "error [c is wrong]", "out c", "in a"), seen);
		valid = true;
		// From a, next and finish now pass: the last two entries show that c was left before the
		// finish listener saw c as the current step.
		next.actionPerformed(click);
		finish.actionPerformed(click);
		assertEquals("finished at c", seen.get(seen.size() - 1));
		assertEquals("out c", seen.get(seen.size() - 2));
	}
}
