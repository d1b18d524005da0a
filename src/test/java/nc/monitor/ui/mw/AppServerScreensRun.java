package nc.monitor.ui.mw;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import nc.benchtest.ui.BenchTestPnl;
import nc.monitor.pub.ExTreeNode;
import nc.monitor.pub.IConfigConst;
import nc.monitor.ui.db.DBConnDlg;
import nc.monitor.ui.pub.ClientRun;
import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.ShowDetailFrame;
import nc.monitor.ui.pub.StatContext;

/**
 * Test helper run in its own JVM: logs in to the center on the port given (args[0]), opens one
 * screen by a double-click on its tree leaf and uses it as a user does; it prints what it shows.
 * args[1]: "thread" (master's threads: debug on, summary, filter, kill the call of user u001),
 * "cache" (master's cache: start, reads made on the stand-in's port args[2], query, size, snapshot,
 * stop, then Tool ▸ analyse cache snapshot), "lock" (the refused locks; release the one of
 * requester u004, refresh) or "bench" (tick every test and master, run, wait for
 * the report under the NC_HOME args[2], report).
 */
public class AppServerScreensRun {

	public static void main(final String[] args) throws Exception {
		ClientRun.login(args[0], "benchtest");
		if (args[1].equals("thread"))
			thread();
		else if (args[1].equals("cache"))
			cache(args[2]);
		else if (args[1].equals("lock"))
			lock();
		else
			bench(args[2]);
		System.exit(0);
	}

	/** double-clicks the first leaf under the tree node of this service */
	private static void open(final String service) {
		open(service, 0);
	}

	/**
	 * leaf is the child index under the service's node; the double-click is posted and not waited
	 * for, so callers then wait for a dialog or a row.
	 */
	private static void open(final String service, final int leaf) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ExTreeNode node = StatContext.getInstance().getTreePanel().getNode("center", null, service);
				StatContext.getInstance().getMf().getButtonHandler().doDoubleclickTree((ExTreeNode) node.getChildAt(leaf));
			}
		});
	}

	private static void thread() throws Exception {
		open("线程监控");
		// the data source's users are no table of the stand-in's database
		Gui.answer(Gui.message("同步操作员信息"), JOptionPane.NO_OPTION);
		// Polls up to 100 times, 100 ms apart, for the save call the test keeps running.
		for (int i = 0; rowOf("业务动作", "save") < 0 && i < 100; i++)
			Thread.sleep(100);
		rows("rows", "业务动作", "操作员", "调试模式");
		Gui.bar("监控设置", "全局调试开");
		// The debug setting shows in the table only after a refresh.
		Gui.bar("刷新", null);
		rows("debug", "业务动作", "操作员", "调试模式");
		Gui.bar("汇总显示", null);
		ShowDetailFrame detail = Gui.waitFor(ShowDetailFrame.class, new Gui.Match<ShowDetailFrame>() {
			public boolean is(ShowDetailFrame f) {
				return true;
			}
		});
		// Only the summary lines starting with "busiaction=" are printed.
		for (String line : Gui.<JTextArea> field(detail, "jEditorPane").getText().split("\n"))
			if (line.startsWith("busiaction="))
				System.out.println("summary: " + line);
		detail.setVisible(false);
		Gui.bar("显示过虑", null);
		ViewFilterDlg filter = Gui.waitFor(ViewFilterDlg.class, new Gui.Match<ViewFilterDlg>() {
			public boolean is(ViewFilterDlg d) {
				return true;
			}
		});
		// Toggles this check box; after it the test expects n/a in the 客户端地址 column.
		Gui.click(Gui.<JCheckBox> field(filter, "jCheckBoxShowService"));
		Gui.click(Gui.<JButton> field(filter, "jButtonOK"));
		Thread.sleep(1000);
		rows("filter", "客户端地址");
		// The row is found before posting, so the runnable selects a known index.
		final int save = rowOf("业务动作", "save");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				table().setRowSelectionInterval(save, save);
				MwThreadEventHandler handler = (MwThreadEventHandler) StatContext.getInstance().getCurStat().getEventHandler();
				// Fires the handler's "forcekill" command with the table as source, on the
				// selected save row.
				handler.actionPerformed(new ActionEvent(table(), 0, "forcekill"));
			}
		});
		Gui.answer(Gui.message("是否要连接中间件强制杀掉线程"), JOptionPane.YES_OPTION);
		// The message is matched by this text and printed in full; the test expects "kill the
		// thread success".
		JOptionPane done = Gui.message("kill the thread");
		System.out.println("killed: " + done.getMessage());
		Gui.answer(done, JOptionPane.OK_OPTION);
		Thread.sleep(1000);
		rows("after", "业务动作", "操作员");
		// The link to the database is made for the first row.
		select();
		Gui.bar("联查数据库", null);
		// The dialog is accepted with its defaults.
		Gui.click(Gui.<JButton> field(Gui.waitFor(DBConnDlg.class, d -> true), "jButtonOK"));
		// the link's SQL is the Oracle one (the URL names no SQL Server or DB2), which PostgreSQL refuses
		Gui.answer(Gui.message("syntax error"), JOptionPane.OK_OPTION);
		// Title and editor text are read on the EDT; the test expects a DB-design title and a
		// v$session query.
		System.out.println("link: " + Gui.edt(() -> StatContext.getInstance().getCurStat().getTitle() + " "
				+ StatContext.getInstance().getWorkPane().getEditor().getJTextArea().getText()));
		// Index 1 is the second leaf under 进程监控.
		open("进程监控", 1);
		for (int i = 0; rowOf("数据源", "design") < 0 && i < 100; i++)
			Thread.sleep(100);
		select();
		Gui.bar("查询", null);
		// A fixed pause before the title is read; the test expects "DB-design#1".
		Thread.sleep(500);
		System.out.println("query: " + Gui.edt(() -> StatContext.getInstance().getCurStat().getTitle()));
	}

	private static void select() throws Exception {
		Gui.edt(() -> {
			table().setRowSelectionInterval(0, 0);
			return null;
		});
	}

	/**
	 * appPort is the app server's HTTP port, where the cache reads are made.
	 */
	private static void cache(String appPort) throws Exception {
		open("缓存监控");
		Gui.answer(Gui.message("没有启动缓存监控"), JOptionPane.OK_OPTION);
		Gui.bar("开始监控", null);
		Thread.sleep(500);
		// Three reads as user u001 in region billtemplate; the test expects 2 hits and 1 miss from
		// them.
		for (String key : new String[] { "SO01", "PO01", "XX99" })
			try (InputStream in = new URL("http://127.0.0.1:" + appPort + "/service/call?user=u001&region=billtemplate&key=" + key).openStream()) {
				// Reading the whole body makes each call finish before 刷新.
				in.readAllBytes();
			}
		Gui.bar("刷新", null);
		rows("query", "区域名称", "对象数", "命中次数", "未命中次数");
		Gui.bar("计算缓存大小", null);
		rows("size", "区域名称", "大小(字节)");
		Gui.edt(new Callable<Object>() {
			public Object call() {
				// The snapshot is made with the first row selected.
				table().setRowSelectionInterval(0, 0);
				return null;
			}
		});
		Gui.bar("生成快照", null);
		// The message ends with the snapshot file's path, which the test reads after "为:".
		JOptionPane snapshot = Gui.message("在服务器上缓存对象快照文件为:");
		System.out.println("snapshot: " + snapshot.getMessage());
		Gui.answer(snapshot, JOptionPane.OK_OPTION);
		Gui.bar("停止监控", null);
		Gui.bar("刷新", null);
		// After 停止监控, a refresh shows the not-started message again.
		JOptionPane stopped = Gui.message("没有启动缓存监控");
		System.out.println("stopped: " + stopped.getMessage());
		Gui.answer(stopped, JOptionPane.OK_OPTION);
		// the viewer runs on the project jar the build writes to lib/monitor.jar
		File jar = new File(IConfigConst.BASEDIR, "lib/monitor.jar");
		jar.getParentFile().mkdirs();
		// Files.copy without REPLACE_EXISTING throws if the jar is already there.
		Files.copy(new File("lib/monitor.jar").toPath(), jar.toPath());
		Gui.bar("工具", "分析缓存快照");
		// Three seconds for the viewer to start; every child process of this JVM is then printed
		// and destroyed.
		Thread.sleep(3000);
		for (ProcessHandle p : ProcessHandle.current().children().toArray(ProcessHandle[]::new)) {
			System.out.println("viewer: alive=" + p.isAlive() + " " + p.info().commandLine().orElse(""));
			p.destroy();
		}
	}

	private static void lock() throws Exception {
		open("锁诊断");
		// Waits for any table that has rows.
		Gui.waitFor(JTable.class, new Gui.Match<JTable>() {
			public boolean is(JTable t) {
				return t.getRowCount() > 0;
			}
		});
		rows("locks", "pklock", "申请人主键", "持有人主键", "数据源");
		// The row requested by u004 is the one released.
		final int row = rowOf("申请人主键", "u004");
		Gui.edt(new Callable<Object>() {
			public Object call() {
				table().setRowSelectionInterval(row, row);
				return null;
			}
		});
		Gui.bar("解锁", null);
		Gui.answer(Gui.message("release lock over!"), JOptionPane.OK_OPTION);
		Gui.bar("刷新", null);
		// A pause before the table is read after the refresh.
		Thread.sleep(500);
		rows("released", "pklock", "申请人主键", "持有人主键", "数据源");
	}

	private static void bench(String nchome) throws Exception {
		open("基准测试");
		final BenchTestPnl pnl = Gui.waitFor(BenchTestPnl.class, new Gui.Match<BenchTestPnl>() {
			public boolean is(BenchTestPnl p) {
				return true;
			}
		});
		final JTree tree = Gui.field(pnl, "tree");
		System.out.println("tests: " + Gui.edt(new Callable<String>() {
			public String call() {
				// a click on the root's row ticks every test
				Rectangle r = tree.getRowBounds(0);
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + r.width - 2,
						r.y + r.height / 2, 1, false));
				StringBuilder sb = new StringBuilder();
				// The rows after the click: the root, then each test class under it.
				for (int i = 0; i < tree.getRowCount(); i++)
					sb.append(tree.getPathForRow(i).getLastPathComponent()).append(' ');
				return sb.toString().trim();
			}
		}));
		Gui.click(Gui.<JButton> field(pnl, "selBtn"));
		Gui.click(Gui.text(JCheckBox.class, "master"));
		final JList list = Gui.field(pnl, "list");
		System.out.println("selected: " + Gui.edt(new Callable<String>() {
			public String call() {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < list.getModel().getSize(); i++)
					sb.append(((JLabel) list.getModel().getElementAt(i)).getText()).append(' ');
				return sb.toString().trim();
			}
		}));
		Gui.click(Gui.<JButton> field(pnl, "runBtn"));
		Gui.answer(Gui.message("测试命令开始执行"), JOptionPane.OK_OPTION);
		// Polls up to 200 times, 100 ms apart, for the report under the given NC_HOME.
		File report = new File(nchome, "benchreport/master/html/index.html");
		for (int i = 0; !report.exists() && i < 200; i++)
			Thread.sleep(100);
		// the report opens in Internet Explorer through cmd, on Windows only: here the exec fails
		Gui.click(Gui.<JButton> field(pnl, "reportBtn"));
		// Printed once the click returns; the test only checks that this line exists.
		System.out.println("reported");
	}

	private static JTable table() {
		return StatContext.getInstance().getWorkPane().getTable().getJTable();
	}

	/**
	 * Index of the first row whose cell in that column equals value as String.valueOf text, or -1.
	 */
	private static int rowOf(final String column, final String value) throws Exception {
		return Gui.edt(new Callable<Integer>() {
			public Integer call() {
				TableModel m = table().getModel();
				for (int r = 0; r < m.getRowCount(); r++)
					for (int c = 0; c < m.getColumnCount(); c++)
						if (m.getColumnName(c).equals(column) && value.equals(String.valueOf(m.getValueAt(r, c))))
							return r;
				return -1;
			}
		});
	}

	/** prints the rows of the current table with these columns */
	private static void rows(String name, final String... columns) throws Exception {
		// Cells in the order given, each followed by a space; rows are joined by "| ", as in
		// "pk_test_1 u004 u003 design | pk_order_0001 u002 u001 design ".
		List<String> rows = Gui.edt(new Callable<List<String>>() {
			public List<String> call() {
				List<String> rows = new ArrayList<String>();
				TableModel m = table().getModel();
				for (int r = 0; r < m.getRowCount(); r++) {
					StringBuilder sb = new StringBuilder();
					for (String column : columns)
						for (int c = 0; c < m.getColumnCount(); c++)
							if (m.getColumnName(c).equals(column))
								sb.append(m.getValueAt(r, c)).append(' ');
					rows.add(sb.toString());
				}
				return rows;
			}
		});
		System.out.println(name + ": " + String.join("| ", rows));
	}
}
