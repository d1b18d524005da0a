package nc.monitor.ui.process;

import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.pub.ClientRun;
import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.ShowDetailFrame;
import nc.monitor.ui.pub.StatContext;

/**
 * Test helper run in its own JVM: logs in to the center on the port given, double-clicks the
 * process monitor's app-server leaf (or, with a second argument DB, its data-source leaf) and, on
 * the app servers, selects server1 and uses the bar: start, thread dump, heap dump, connection
 * pool, stop. It prints the table's rows and what the messages show.
 */
public class ProcessScreenRun {

	public static void main(final String[] args) throws Exception {
		ClientRun.login(args[0], "processmonitor");
		// Only whether a second argument is present matters, not its value. Any second argument
		// picks the leaves whose names start with DB- (data sources); otherwise it picks the MW-
		// leaves (app servers).
		final String prefix = args.length > 1 ? "DB-" : "MW-";
		Gui.edt(new Callable<Object>() {
			public Object call() {
				// Every matching leaf under 进程监控 is double-clicked on the event thread, so more
				// than one leaf can load into the table.
				for (ServiceResource r : ResourceManager.getInstance().getResourceBysService("center", "processmonitor"))
					if (r.getDisplayName().startsWith(prefix))
						StatContext.getInstance().getMf().getButtonHandler()
								.doDoubleclickTree(StatContext.getInstance().getTreePanel().getNode("center", "进程监控", r.getDisplayName()));
				return null;
			}
		});
		// A data-source run prints its rows and ends here. The bar steps below apply to the app
		// servers only.
		if (args.length > 1) {
			rows("rows", "数据源", "数据库类型", "DBActiveSessions", "最新警告");
			System.exit(0);
		}
		rows("rows", "服务名", "状态", "WEB线程池", "远程调用", "JVMMAX(M)");
		Gui.edt(new Callable<Object>() {
			public Object call() {
				// Row 1 is the second row. The test expects master first and server1 second, so
				// this selects server1.
				table().setRowSelectionInterval(1, 1);
				return null;
			}
		});
		Gui.bar("管理", "启动");
		// If the status never comes, this returns quietly after about 20 s, and the next line
		// prints whatever status the row shows.
		waitStatus("运行");
		rows("started", "服务名", "状态");
		Gui.bar("管理", "DUMPTHREAD");
		Gui.answer(Gui.message("ThreaDump"), JOptionPane.OK_OPTION);
		Gui.bar("管理", "DUMPHEAP");
		JOptionPane heap = Gui.message("heapDump");
		System.out.println("heap: " + heap.getMessage());
		Gui.answer(heap, JOptionPane.OK_OPTION);
		Gui.bar("监控", "连接池详细");
		ShowDetailFrame detail = Gui.waitFor(ShowDetailFrame.class, new Gui.Match<ShowDetailFrame>() {
			public boolean is(ShowDetailFrame f) {
				return true;
			}
		});
		// The frame matches as soon as it shows, whatever its content. The text is read only after
		// this pause.
		Thread.sleep(500);
		// Newlines are flattened so the pool text stays on the single line the test finds by its
		// "pool: " start.
		System.out.println("pool: " + Gui.<JTextArea> field(detail, "jEditorPane").getText().replace('\n', ' '));
		Gui.bar("管理", "停止");
		waitStatus("停止");
		rows("stopped", "服务名", "状态");
		System.exit(0);
	}

	private static JTable table() {
		return StatContext.getInstance().getWorkPane().getTable().getJTable();
	}

	/** waits until the table has rows, the second (server1) with this status */
	private static void waitStatus(final String status) throws Exception {
		// Up to 200 checks, 100 ms apart. The sleep sits in the update clause, so it runs only
		// after a failed check.
		for (int i = 0; i < 200; i++, Thread.sleep(100)) {
			if (Gui.edt(new Callable<Boolean>() {
				public Boolean call() {
					// Checking the row count first keeps getValue(1, ...) from reading a row that
					// is not there yet.
					return table().getRowCount() > 1 && status.equals(((HashVOTableModel) table().getModel()).getValue(1, "状态"));
				}
			}))
				return;
		}
	}

	/** prints the rows, each as its columns' values joined by spaces, once the table has some */
	private static void rows(final String label, final String... columns) throws Exception {
		// Waits at most 100 × 100 ms for any row, then prints anyway, possibly an empty list.
		for (int i = 0; i < 100 && Gui.edt(new Callable<Integer>() {
			public Integer call() {
				return table().getRowCount();
			}
		}) == 0; i++)
			Thread.sleep(100);
		System.out.println(label + ": " + Gui.edt(new Callable<String>() {
			public String call() {
				StringBuilder sb = new StringBuilder();
				for (int r = 0; r < table().getRowCount(); r++) {
					for (String c : columns)
						sb.append(((HashVOTableModel) table().getModel()).getValue(r, c)).append(' ');
					// Each row ends in "| ", and trim removes only the last space. Two rows of two
					// columns print as "master 运行 | server1 停止 |".
					sb.append("| ");
				}
				return sb.toString().trim();
			}
		}));
	}
}
