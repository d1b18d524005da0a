package nc.bpr.ui;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.LeafRun;
import nc.monitor.ui.pub.StatContext;

/**
 * Test helper run in its own JVM: logs in to the center on the port given and opens BPR. With
 * "report" it makes a report of the module 总账 at once (生成报告), and downloads the newest listed
 * report to the folder given; with "schedule" it saves a schedule (调度配置), then makes a report of
 * 系统管理 timed for the current minute and refreshes until the list has it. It prints what it
 * sees.
 */
public class BPRScreenRun {

	public static void main(String[] args) throws Exception {
		LeafRun.open(args[0], "bprcentral", new BPRCentralController());
		// The row count before any report is made; newest waits for one more row than this.
		int before = rowCount();
		if (args[1].equals("report")) {
			create("总账", true);
			System.out.println("url: " + newest(before, false));
			Gui.bar("打开报告", null);
			// Opening the report is expected to end in the 打开报告失败 message here. It is answered so
			// the run goes on to 下载报告.
			Gui.answer(Gui.message("打开报告失败"), JOptionPane.OK_OPTION);
			System.out.println("open: not on Windows");
			Gui.bar("下载报告", null);
			// The test looks for the downloaded report at <folder>/<BPR dir>/bpr.html under this
			// folder.
			Gui.choose(new File(args[2]));
			Gui.answer(Gui.message("下载完成"), JOptionPane.OK_OPTION);
		} else {
			Gui.bar("调度配置", null);
			BPRScheduleDialog dialog = Gui.waitFor(BPRScheduleDialog.class, new Gui.Match<BPRScheduleDialog>() {
				public boolean is(BPRScheduleDialog d) {
					return true;
				}
			});
			// A click toggles the box, so this turns the schedule on only if the box starts
			// unchecked. The test expects BPR_SCHEDULE_ENABLE to be Y.
			Gui.click(Gui.<JCheckBox> field(dialog, "cbxEnableSchedule"));
			// These values, with the e-mail below, are what the test reads back from the center's
			// conf/bpr.properties.
			type(dialog, "txtFirstTime", "2026-12-13 02:00");
			type(dialog, "txtInterval", "24");
			final JTextPane email = Gui.field(dialog, "txtEmail");
			Gui.edt(new Callable<Object>() {
				public Object call() {
					email.setText("ops@example.com");
					return null;
				}
			});
			Gui.click(Gui.<JButton> field(dialog, "btnOK"));
			System.out.println("saved");
			// the time the dialog fills in must still be the current minute when the center starts the task
			while (Calendar.getInstance().get(Calendar.SECOND) > 50)
				Thread.sleep(1000);
			// Not immediate, so the report runs at the time the dialog fills in: the current
			// minute.
			create("系统管理", false);
			// A timed report is listed only once the center has run it, so 刷新 is pressed between
			// looks.
			System.out.println("url: " + newest(before, true));
		}
		// Exits outright because the open Swing windows would keep the JVM running.
		System.exit(0);
	}

	/** 生成报告 on the module given, at once or at the time the dialog fills in */
	private static void create(final String module, boolean immediate) throws Exception {
		Gui.bar("生成报告", null);
		BPRExecOptionDialog dialog = Gui.waitFor(BPRExecOptionDialog.class, new Gui.Match<BPRExecOptionDialog>() {
			public boolean is(BPRExecOptionDialog d) {
				return true;
			}
		});
		final JList left = Gui.field(dialog, "leftList");
		Gui.edt(new Callable<Object>() {
			public Object call() {
				left.setSelectedValue(module, false);
				return null;
			}
		});
		Gui.click(Gui.<JButton> field(dialog, "btnLeft2Right"));
		// Checking cbxImmediate makes the report run as soon as OK is pressed.
		if (immediate)
			Gui.click(Gui.<JCheckBox> field(dialog, "cbxImmediate"));
		Gui.click(Gui.<JButton> field(dialog, "btnOK"));
	}

	private static void type(Object dialog, String field, final String text) throws Exception {
		final JTextField f = Gui.field(dialog, field);
		Gui.edt(new Callable<Object>() {
			public Object call() {
				f.setText(text);
				return null;
			}
		});
	}

	private static JTable table() {
		return StatContext.getInstance().getWorkPane().getTable().getJTable();
	}

	private static int rowCount() throws Exception {
		return Gui.edt(new Callable<Integer>() {
			public Integer call() {
				return table().getRowCount();
			}
		});
	}

	/**
	 * waits up to 15 s for the log to list one more report than before, pressing 刷新 between
	 * looks when asked; selects the newest row and gives its report_url
	 */
	private static String newest(final int before, boolean refresh) throws Exception {
		// 30 looks 500 ms apart, about 15 s in all.
		for (int i = 0; rowCount() == before && i < 30; i++) {
			Thread.sleep(500);
			if (refresh)
				Gui.bar("刷新", null);
		}
		return Gui.edt(new Callable<String>() {
			public String call() {
				JTable t = table();
				// "none" when no new row came. The test's URL pattern then fails and shows this
				// value.
				if (t.getRowCount() == before)
					return "none";
				// The last row is taken as the newest, so the log must list new reports at the
				// end.
				t.setRowSelectionInterval(t.getRowCount() - 1, t.getRowCount() - 1);
				return String.valueOf(t.getValueAt(t.getRowCount() - 1, t.getColumnModel().getColumnIndex("report_url")));
			}
		});
	}
}
