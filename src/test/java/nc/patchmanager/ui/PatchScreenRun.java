package nc.patchmanager.ui;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.LeafRun;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.WorkTabbedPane;

/**
 * Test helper run in its own JVM (args: center port, patch jar, a file that is not a patch, the
 * file under NC_HOME that the patch replaces): logs in, opens the patch manager's leaf and uses the
 * bar: upload the patch, apply it, roll it back, upload the other file, then the operation log, and
 * clicks back on the patch tab. It prints the rows, the replaced file's text, the messages shown
 * and the tab selected at the end.
 */
public class PatchScreenRun {

	/**
	 * Each result line carries a prefix that PatchScreenTest picks out with ClientRun.line.
	 */
	public static void main(String[] args) throws Exception {
		LeafRun.open(args[0], "patchmanager", new PatchManagerController());
		upload(args[1]);
		// The message is found by "上传" in its text and trimmed before printing.
		JOptionPane result = Gui.message("上传");
		System.out.println("uploaded: " + String.valueOf(result.getMessage()).trim());
		// The dialog is dismissed so the next bar action is not blocked.
		Gui.answer(result, JOptionPane.OK_OPTION);
		System.out.println("rows: " + waitRows("false"));
		// Swing components are changed on the event thread.
		Gui.edt(new Callable<Object>() {
			public Object call() {
				table().setRowSelectionInterval(0, 0);
				return null;
			}
		});
		// Apply and rollback act on the selected first row.
		Gui.bar("补丁应用", null);
		System.out.println("applied: " + waitRows("true") + " file: " + text(args[3]));
		Gui.bar("补丁回滚", null);
		System.out.println("rolled back: " + waitRows("false") + " file: " + text(args[3]));
		upload(args[2]);
		// A file that is not a zip is refused with a message containing "补丁".
		JOptionPane refused = Gui.message("补丁");
		System.out.println("refused: " + refused.getMessage());
		Gui.answer(refused, JOptionPane.OK_OPTION);
		Gui.bar("操作日志", null);
		JDialog dlg = dialog("操作日志查询");
		Gui.click(Gui.<JButton> field(dlg, "jButtonOK"));
		// Gives the log table time to fill before it is read.
		Thread.sleep(500);
		System.out.println("log: " + LeafRun.rows("操作"));
		// back to the patch tab with a mouse click on it
		final WorkTabbedPane work = StatContext.getInstance().getWorkPane();
		Point at = Gui.edt(new Callable<Point>() {
			public Point call() {
				// The patch tab is second to last; the operation log's tab was opened last.
				Rectangle r = work.getBoundsAt(work.getTabCount() - 2);
				Point s = work.getLocationOnScreen();
				// This is the tab's centre in screen coordinates: a pane at screen x 20 with a tab
				// at x 100, width 80, gives 160.
				return new Point(s.x + r.x + r.width / 2, s.y + r.y + r.height / 2);
			}
		});
		// A real mouse click, so the tab's own mouse handling selects it.
		Robot robot = new Robot();
		robot.mouseMove(at.x, at.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(500);
		System.out.println("tab: " + Gui.edt(new Callable<String>() {
			public String call() {
				return work.getTitleAt(work.getSelectedIndex());
			}
		}));
		// System.exit, because the Swing threads would keep the JVM alive.
		System.exit(0);
	}

	private static void upload(final String path) throws Exception {
		Gui.bar("档案管理", "补丁上传");
		final JDialog dlg = dialog("补丁上传");
		Gui.edt(new Callable<Object>() {
			public Object call() throws Exception {
				Gui.<JTextField> field(dlg, "pathTxt").setText(path);
				return null;
			}
		});
		Gui.click(Gui.<JButton> field(dlg, "okBtn"));
	}

	private static JDialog dialog(final String title) throws Exception {
		return Gui.waitFor(JDialog.class, new Gui.Match<JDialog>() {
			public boolean is(JDialog d) {
				return title.equals(d.getTitle());
			}
		});
	}

	private static JTable table() {
		return StatContext.getInstance().getWorkPane().getTable().getJTable();
	}

	/** the patch rows once the first shows this applied state */
	private static String waitRows(String applied) throws Exception {
		String rows = null;
		// Up to 100 tries 100 ms apart, about 10 s. " true |" is the applied column ending a row.
		// After timing out, the last rows are still returned, so the assertion shows them.
		for (int i = 0; i < 100 && (rows == null || !rows.contains(" " + applied + " |")); i++, Thread.sleep(100))
			rows = LeafRun.rows("id", "补丁名", "已应用");
		return rows;
	}

	private static String text(String file) throws Exception {
		// Read in the default charset and trimmed.
		return new String(Files.readAllBytes(new File(file).toPath())).trim();
	}
}
