package nc.awr.ui;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.LeafRun;

/**
 * Test helper run in its own JVM: logs in to the center on the port given, opens AWR on its first
 * data source, and in 调度配置 turns the schedule on and saves it.
 */
public class AwrScreenRun {

	public static void main(String[] args) throws Exception {
		// args[0] is the port of the center to log in to.
		LeafRun.open(args[0], "awrcentral", new AwrController());
		Gui.bar("调度配置", null);
		// Any dialog of this class matches, so this waits for the one the bar button opened.
		AwrScheduleDialog dialog = Gui.waitFor(AwrScheduleDialog.class, new Gui.Match<AwrScheduleDialog>() {
			public boolean is(AwrScheduleDialog d) {
				return true;
			}
		});
		Gui.click(Gui.<JCheckBox> field(dialog, "enableCheckBox"));
		Gui.click(Gui.<JButton> field(dialog, "okBtn"));
		// Exits explicitly because the Swing windows would otherwise keep this JVM running.
		System.exit(0);
	}
}
