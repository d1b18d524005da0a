package nc.taskschedulermanager.ui;

import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.LeafRun;
import nc.monitor.ui.pub.StatContext;

/**
 * Test helper run in its own JVM (args: center port, date, time): logs in, opens the task
 * manager's leaf, adds a patch task at that date and time, adds a second task and deletes it. It
 * prints the rows after each step.
 */
public class TaskScreenRun {

	/**
	 * Each result line carries a prefix that TaskScreenTest picks out.
	 */
	public static void main(String[] args) throws Exception {
		LeafRun.open(args[0], "taskmanager", new TaskManagerController());
		add(args[1], args[2], "due");
		System.out.println("added: " + LeafRun.rows("任务名称", "执行类型", "执行时间", "任务描述"));
		// a task's id is the second it was added in
		Thread.sleep(1100);
		// Same date, different time and description, so the deleted row can be told apart.
		add(args[1], "23:59:00", "other");
		Gui.edt(new Callable<Object>() {
			public Object call() {
				// Row 1 is the second task added; the first must survive the delete.
				StatContext.getInstance().getWorkPane().getTable().getJTable().setRowSelectionInterval(1, 1);
				return null;
			}
		});
		Gui.bar("删除任务", null);
		// Confirms the delete question with Yes.
		Gui.answer(Gui.message("是否删除此任务？"), JOptionPane.YES_OPTION);
		Thread.sleep(500);
		System.out.println("deleted: " + LeafRun.rows("任务名称", "执行时间", "任务描述"));
		// System.exit, because the Swing threads would keep the JVM alive.
		System.exit(0);
	}

	private static void add(final String date, final String time, final String desc) throws Exception {
		Gui.bar("增加任务", null);
		final JDialog dlg = Gui.waitFor(JDialog.class, new Gui.Match<JDialog>() {
			public boolean is(JDialog d) {
				return "增加定时任务".equals(d.getTitle());
			}
		});
		Gui.edt(new Callable<Object>() {
			public Object call() throws Exception {
				Gui.<JTextField> field(dlg, "dateTxt").setText(date);
				Gui.<JTextField> field(dlg, "timeTxt").setText(time);
				Gui.<JTextField> field(dlg, "descTxt").setText(desc);
				return null;
			}
		});
		Gui.click(Gui.<JButton> field(dlg, "jButtonOK"));
		// Gives the table time to refresh after the dialog closes.
		Thread.sleep(500);
	}
}
