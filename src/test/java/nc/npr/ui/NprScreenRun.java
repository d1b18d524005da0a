package nc.npr.ui;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.LeafRun;
import nc.monitor.ui.pub.StatContext;

/**
 * Test helper run in its own JVM: logs in to the center on the port given and opens the GPR leaf.
 * "report" (args: port, report, download folder): takes a snapshot, reports on 10:00-11:00 of
 * 2026-01-05, downloads that report, then asks for a range without records. "test" (args: port,
 * test): saves 调度配置 as it opens, then with a schedule, runs two tests (测试) and refreshes,
 * deletes the first snapshot (删除), then clears (清空).
 * Prints what the screen shows after each step.
 */
public class NprScreenRun {

	private static NprCentralEventHandler handler;

	public static void main(final String[] args) throws Exception {
		NprCentralController controller = new NprCentralController();
		handler = (NprCentralEventHandler) controller.getEventHandler();
		LeafRun.open(args[0], "nprcentral", controller);
		if (args[1].equals("report")) {
			Gui.bar("生成日志快照", null);
			Gui.answer(Gui.message("快照已生成"), JOptionPane.OK_OPTION);
			System.out.println("snapshots: " + LeafRun.rows("报告数"));
			select(0);
			report("2026-01-05 10:00:00", "2026-01-05 11:00:00");
			Gui.answer(Gui.message("报告已生成"), JOptionPane.OK_OPTION);
			System.out.println("reports: " + Gui.footRows().replaceAll("http://[^/]*/", "/"));
			Gui.edt(new Callable<Object>() {
				public Object call() {
					StatContext.getInstance().getWorkPane().getFootTabbedPane().getTable().getJTable().setRowSelectionInterval(0, 0);
					return null;
				}
			});
			Gui.bar("下载报告", null);
			Gui.choose(new File(args[2]));
			Gui.answer(Gui.message("下载完成"), JOptionPane.OK_OPTION);
			for (File dir : new File(args[2]).listFiles()) {
				String[] names = dir.list();
				Arrays.sort(names);
				System.out.println("downloaded: " + Arrays.toString(names));
			}
			report("2000-01-01 00:00:00", "2000-01-02 00:00:00");
			Gui.answer(Gui.message("所选时间段内没有日志记录"), JOptionPane.OK_OPTION);
			System.out.println("no data: " + LeafRun.rows("报告数"));
		} else {
			// nothing stored yet: the disabled fields hold their hints, and 确定 saves as it is
			Gui.bar("调度配置", null);
			final NPRConfigDialog first = Gui.waitFor(NPRConfigDialog.class, new Gui.Match<NPRConfigDialog>() {
				public boolean is(NPRConfigDialog d) {
					return true;
				}
			});
			Gui.click(Gui.text(JButton.class, "确定"));
			System.out.println("unchanged closed: " + Gui.edt(new Callable<Boolean>() {
				public Boolean call() {
					return !first.isShowing();
				}
			}));
			Gui.bar("调度配置", null);
			final NPRConfigDialog cfg = Gui.waitFor(NPRConfigDialog.class, new Gui.Match<NPRConfigDialog>() {
				public boolean is(NPRConfigDialog d) {
					return d != first;
				}
			});
			Gui.edt(new Callable<Object>() {
				public Object call() throws Exception {
					NPRConfigPanel panel = Gui.field(cfg, "configPanel");
					Gui.<JCheckBox> field(panel, "enableNPRScheduleChkbox").setSelected(true);
					Gui.<JTextField> field(panel, "firstTextField").setText("2026-01-05 10:00:30");
					Gui.<JTextField> field(panel, "intervalTextField").setText("2");
					// timed clearing is set as well, so its time is saved too
					Gui.<JCheckBox> field(panel, "chckbxEnableClear").setSelected(true);
					Gui.<JTextField> field(panel, "txtClearTime").setText("3:05");
					return null;
				}
			});
			Gui.click(Gui.text(JButton.class, "确定"));
			Gui.bar("测试", null);
			Gui.bar("测试", null);
			Gui.bar("刷新", null);
			System.out.println("after test: " + LeafRun.rows("报告数"));
			select(0);
			Gui.bar("删除", null);
			System.out.println("after delete: " + LeafRun.rows("报告数") + new File("webapps/gpr").list().length + " report");
			Gui.background(new Runnable() {
				public void run() {
					handler.actionPerformed(new ActionEvent(this, 0, "清空"));
				}
			});
			Gui.answer(Gui.message("确认删除所有快照及日志吗"), JOptionPane.YES_OPTION);
			Thread.sleep(1000);
			System.out.println("after clear: " + LeafRun.rows("报告数"));
		}
		System.exit(0);
	}

	private static void select(final int row) throws Exception {
		Gui.edt(new Callable<Object>() {
			public Object call() {
				StatContext.getInstance().getWorkPane().getTable().getJTable().setRowSelectionInterval(row, row);
				return null;
			}
		});
	}

	/** 生成报告 with the range typed into its dialog */
	private static void report(final String begin, final String end) throws Exception {
		Gui.bar("生成报告", null);
		final NPRAnalyseTimeDialog dialog = Gui.waitFor(NPRAnalyseTimeDialog.class, new Gui.Match<NPRAnalyseTimeDialog>() {
			public boolean is(NPRAnalyseTimeDialog d) {
				return true;
			}
		});
		Gui.edt(new Callable<Object>() {
			public Object call() throws Exception {
				Gui.<JTextField> field(dialog, "textBeginTime").setText(begin);
				Gui.<JTextField> field(dialog, "textEndTime").setText(end);
				return null;
			}
		});
		Gui.click(Gui.text(JButton.class, "确定"));
	}
}
