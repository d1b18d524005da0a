/*
 * Drives the monitor client end to end against two loopback service centers: a FakeCenter for the
 * demo domain and a real CenterProcess on a free port for the center domain. Setup starts
 * MainFrame on a background thread and keeps its login dialog, and the tests type into its private
 * fields, click through Gui and answer the message boxes that appear. Tests run in name order, and
 * that order carries state: e_ deletes the demo domain, h_ stores the center's tree node that i_,
 * j_ and n_ look resources up in, and m_ swaps basedir and restores it. Scenarios that end the
 * program go through run, which starts ClientRun in a child JVM sharing the temp basedir.
 */
package nc.monitor.ui.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import java.lang.reflect.Method;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.JTree;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.filetransfer.FileInfo;
import nc.monitor.servlet.CenterProcess;
import nc.monitor.ui.conf.ConfController;
import nc.monitor.ui.cpu.CPUController;
import nc.monitor.ui.cpu.CPUEventHandler;
import nc.monitor.ui.conf.ConfEventHandler;
import nc.monitor.ui.filetransfer.FileTransController;
import nc.monitor.ui.filetransfer.FileTransEventHandler;
import nc.monitor.ui.filetransfer.FileTransferPanel;
import nc.monitor.ui.privilege.PrivilegeController;
import nc.monitor.ui.privilege.PrivilegeEventHandler;
import nc.monitor.ui.serviceconfig.ServiceConfigFrame;
import nc.monitor.ui.serviceconfig.SortableTable;
import nc.monitor.ui.serviceconfig.XMLPersistence;
import nc.perf.test.network.NetworkTest;
import nc.ui.pub.lang.LangResUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import nc.monitor.indexcompare.ui.IndexComparePanel;
import nc.monitor.ncperf.ui.NcPerfPanel;
import nc.monitor.pub.ExTreeNode;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2Text;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.ui.pub.beans.event.CloseTabEvent;
import nc.vo.framework.rsa.Encode;

/**
 * The client as a user starts it: the main window with the login dialog, login checks, a domain
 * added, refreshed and deleted, its overview closed and reopened, offline mode, exit, the two local tools and the service
 * screens. The steps that end
 * the program run in a JVM of their own.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientStartTest {

	/**
	 * Temp folder used as basedir by this JVM and by every child JVM; holds a copy of
	 * conf/clientplugin.xml plus the files the tests write.
	 */
	private static File base;

	/**
	 * Answers the demo domain's calls and accepts only admin/secret.
	 */
	private static FakeCenter center;

	/** the service center itself, started from its main with the shipped configuration */
	private static CenterProcess real;

	/**
	 * The login dialog shown at startup; it stays open through c_, d_ and d2_ and closes only once
	 * e_ logs in.
	 */
	private static MonitorDomainCfgDlg login;

	@BeforeClass
	public static void start() throws Exception {
		base = Files.createTempDirectory("client").toFile();
		new File(base, "conf").mkdirs();
		Files.copy(new File("conf/clientplugin.xml").toPath(), new File(base, "conf/clientplugin.xml").toPath());
		// basedir must be set before IConfigConst.init; m_ repeats both steps to come back here
		// after pointing elsewhere.
		System.setProperty("basedir", base.getPath());
		IConfigConst.init();
		center = new FakeCenter();
		String port = CenterProcess.freePort();
		// The 120 in the extra settings is the value i_ later finds in the config table and saves
		// as 60.
		real = new CenterProcess(port, port, "center\nUSER_COUNT_INTERVAL=120");
		// MainFrame.main blocks in the modal login dialog, so it runs on a daemon thread and the
		// test thread goes on to find the dialog.
		Gui.background(new Runnable() {
			public void run() {
				MainFrame.main(new String[0]);
			}
		});
		// Any showing MonitorDomainCfgDlg matches; waitFor fails the setup after about 20 s if
		// none appears.
		login = Gui.waitFor(MonitorDomainCfgDlg.class, new Gui.Match<MonitorDomainCfgDlg>() {
			public boolean is(MonitorDomainCfgDlg d) {
				return true;
			}
		});
	}

	@AfterClass
	public static void stop() {
		// Both centers hold loopback ports, released after the last test.
		center.stop();
		real.stop();
	}

	/**
	 * Sets all five login inputs on the event thread through the dialog's private fields; a null
	 * name leaves no item selected in the combo box.
	 */
	private static void fill(final String name, final String host, final String port, final String user,
			final String pwd) throws Exception {
		Gui.edt(new Callable<Object>() {
			public Object call() throws Exception {
				Gui.<JComboBox> field(login, "jCbxDomainName").setSelectedItem(name);
				Gui.<JTextField> field(login, "jTextHost").setText(host);
				Gui.<JTextField> field(login, "jTextPort").setText(port);
				Gui.<JTextField> field(login, "jTextUser").setText(user);
				Gui.<JPasswordField> field(login, "jPas").setText(pwd);
				return null;
			}
		});
	}

	/**
	 * Returns once the click's event has run, or once a modal box it opens is pumping events, so
	 * Gui.message can then find that box.
	 */
	private static void ok() throws Exception {
		Gui.click(Gui.<JButton> field(login, "jButtonOK"));
	}

	/**
	 * Runs one ClientRun scenario in a fresh JVM with this classpath and basedir and returns its
	 * merged stdout and stderr.
	 */
	private static String run(String scenario) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dbasedir=" + base, ClientRun.class.getName(), scenario);
		pb.redirectErrorStream(true);
		Process p = pb.start();
		StringBuilder out = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
		// Reads to end of stream before waiting, so a full pipe cannot stall the child; the loop
		// ends when the child closes its output.
		for (String line; (line = r.readLine()) != null;)
			out.append(line).append('\n');
		// Fails if the child is still alive after 60 s; a nonzero exit puts the whole output into
		// the failure message.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(out.toString(), 0, p.exitValue());
		return out.toString();
	}

	@Test
	public void a_cancelBeforeAnyLoginEndsTheProgram() throws Exception {
		// Passes only when the child exits with 0 and its output shows both windows were up.
		assertTrue(run("cancel").contains("login shown, main window shown: true"));
	}

	@Test
	public void b_offlineLeavesToolAndExitAndExitAsksThenEnds() throws Exception {
		// In offline mode the bar must keep just these two buttons, and exit must ask for
		// confirmation before the child ends.
		String out = run("offline");
		assertTrue(out, out.contains("buttons: 工具 退出"));
		assertTrue(out, out.contains("asked: 是否确定退出?"));
	}

	@Test
	public void c_emptyNameOrHostShowsTheCodesMessage() throws Exception {
		// First a missing name, then a missing host; each refusal is a message box answered OK,
		// and the dialog must stay up for the next tests.
		fill(null, "127.0.0.1", center.port(), "admin", "secret");
		ok();
		Gui.answer(Gui.message("监控域名为空!"), JOptionPane.OK_OPTION);
		fill("demo", "", center.port(), "admin", "secret");
		ok();
		Gui.answer(Gui.message("服务中心为空!"), JOptionPane.OK_OPTION);
		assertTrue(login.isShowing());
	}

	@Test
	public void d_aCenterThatDoesNotAnswerLeavesTheLoginOpen() throws Exception {
		// Binds port 0 to get a free port and closes it again, so the login connects to a port
		// nothing listens on.
		ServerSocket s = new ServerSocket(0);
		String closed = String.valueOf(s.getLocalPort());
		s.close();
		fill("demo", "127.0.0.1", closed, "admin", "secret");
		ok();
		// No message box is awaited here; the pause gives the failed connection time to finish
		// before the dialog state is checked.
		Thread.sleep(1000);
		assertTrue(login.isShowing());
		assertFalse(login.isOk());
	}

	@Test
	public void d2_aWrongPasswordAtTheServiceCenterShowsTheCodesMessage() throws Exception {
		// Uses the real center on real.port, so the refusal comes from its own password check.
		fill("center", "127.0.0.1", real.port, "admin", "wrong");
		ok();
		Gui.answer(Gui.message("用户或密码错误！"), JOptionPane.OK_OPTION);
		assertTrue(login.isShowing());
	}

	@Test
	public void e_loginShowsTheDomainWhichRefreshesAndDeletes() throws Exception {
		fill("demo", "127.0.0.1", center.port(), "admin", "secret");
		ok();
		// Waits up to 20 s (200 × 100 ms) for the dialog to close after a successful login.
		for (int i = 0; login.isShowing() && i < 200; i++)
			Thread.sleep(100);
		final TreePanel tree = StatContext.getInstance().getTreePanel();
		ExTreeNode domain = domainNode(tree);
		assertNotNull(domain);
		assertTrue(login.isOk());
		// FakeCenter answers checkLicense with false, which gives the title the unregistered
		// suffix.
		assertTrue(StatContext.getInstance().getMf().getTitle().endsWith("（未注册版本）"));
		// The only resource FakeCenter registers is cpumonitor, so the domain's first child is the
		// CPU node.
		assertEquals("CPU监控", domain.getChildAt(0).toString());
		// the domain file keeps the password encoded
		HashVO saved = Xml2HashVO.convertToVO(IConfigConst.CLIENTDOMAINFILE, "domain")[0];
		assertEquals("secret", new Encode().decode(saved.getStringValue("password")));
		assertFalse("secret".equals(saved.getStringValue("password")));

		// After refresh the node is looked up again rather than reused, since the tree may then
		// hold a new node.
		Gui.bar("配置", "刷新配置");
		Thread.sleep(3000);
		domain = domainNode(tree);
		assertNotNull(domain);

		// Selecting the domain yields the demo-overview tab that the next step closes and the
		// OVERVIEW tool later reopens.
		final TreePath path = new TreePath(new Object[] { domain.getParent(), domain });
		Gui.edt(new Callable<Object>() {
			public Object call() {
				tree.getTreeUI().setSelectionPath(path);
				return null;
			}
		});
		// the overview keeps its layout when its tab closes, and opens from it again
		final WorkTabbedPane work = StatContext.getInstance().getWorkPane();
		Gui.edt(new Callable<Object>() {
			public Object call() {
				work.closeTab(new CloseTabEvent(work, work.indexOfTab("demo-overview")));
				return null;
			}
		});
		// Closing the tab must have written the frame layout to INTERFRAME_FILE.
		assertTrue(Toolkit.getFileContent(IConfigConst.INTERFRAME_FILE).contains("<frame title=\"MiddleWare status\"/>"));
		Gui.bar("工具", "OVERVIEW");
		// Waits up to 10 s for the reopened tab; a nonempty container shows the saved layout came
		// back.
		for (int i = 0; work.indexOfTab("demo-overview") < 0 && i < 100; i++)
			Thread.sleep(100);
		assertTrue(((Container) work.getComponentAt(work.indexOfTab("demo-overview"))).getComponentCount() > 0);
		Gui.edt(new Callable<Object>() {
			public Object call() {
				work.closeTab(new CloseTabEvent(work, work.indexOfTab("demo-overview")));
				return null;
			}
		});

		// Deleting asks first; after OK the tree must hold no domain and the client domain file
		// must be gone.
		Gui.bar("配置", "删除配置");
		Gui.answer(Gui.message("是否确定删除监控域?"), JOptionPane.OK_OPTION);
		Thread.sleep(500);
		assertEquals(null, domainNode(tree));
		assertFalse(new File(IConfigConst.CLIENTDOMAINFILE).exists());
	}

	/**
	 * Root's first child, or null once the last domain is deleted; with one domain loaded it is
	 * that domain.
	 */
	private static ExTreeNode domainNode(TreePanel tree) {
		TreeNode root = (TreeNode) tree.getTreeUI().getModel().getRoot();
		return root.getChildCount() == 0 ? null : (ExTreeNode) root.getChildAt(0);
	}

	@Test
	public void f_indexCompareReportsMissingAndDifferingIndexes() throws Exception {
		File first = new File(base, "first.txt");
		File second = new File(base, "second.txt");
		// Written with the $$ separator: i_a matches in both files, i_b has columns b against c,
		// and i_x exists only in the second.
		HashVO2Text.writeToFile(first, new HashVO[] { index("T", "i_a", "a"), index("T", "i_b", "b") }, "$$");
		HashVO2Text.writeToFile(second, new HashVO[] { index("T", "i_a", "a"), index("T", "i_b", "c"),
				index("T", "i_x", "x") }, "$$");
		Gui.bar("工具", "索引对比");
		final IndexComparePanel panel = Gui.waitFor(IndexComparePanel.class, new Gui.Match<IndexComparePanel>() {
			public boolean is(IndexComparePanel p) {
				return true;
			}
		});
		Gui.<JTextField> field(panel, "textField").setText(first.getPath());
		Gui.<JTextField> field(panel, "textField_1").setText(second.getPath());
		// button_2 runs the comparison; the report lands in the foot pane's editor.
		Gui.click(Gui.<JButton> field(panel, "button_2"));
		String report = StatContext.getInstance().getWorkPane().getFootTabbedPane().getEditor().getJTextArea()
				.getText();
		assertTrue(report, report.contains("[T]"));
		// i_x, present only in the second file, is listed as missing; i_b is listed with both
		// column sets, first file first.
		assertTrue(report, report.contains("缺少：\n") && report.contains("i_x(x)"));
		assertTrue(report, report.contains("不一致：\n") && report.contains("i_b(b),i_b(c)"));
	}

	@Test
	public void f2_indexCompareOpensInEnglishToo() throws Exception {
		// ClientRun's english scenario must reach the index compare screen and exit with 0.
		assertTrue(run("english").contains("index compare shown"));
	}

	/**
	 * Set by h_ and read by resource(); i_, j_ and n_ need h_ to have run first, which the name
	 * order gives.
	 */
	private static ExTreeNode centerNode;

	/**
	 * Finds a service under the center node by its service name; an unknown name fails the test
	 * instead of returning null.
	 */
	private static ServiceResource resource(String service) {
		for (int i = 0; i < centerNode.getChildCount(); i++) {
			ExTreeNode node = (ExTreeNode) centerNode.getChildAt(i);
			if (node.getResource().getServiceName().equals(service))
				return node.getResource();
		}
		throw new AssertionError("no " + service);
	}

	@Test
	public void h_theShippedAdminSeesTheServiceCentersServices() throws Exception {
		// Loads the center domain straight through ResourceManager, skipping the login dialog,
		// with the real center's shipped admin account.
		Domain d = new Domain();
		d.setName("center");
		d.setHost("127.0.0.1");
		d.setPort(real.port);
		d.setUsername("admin");
		d.setPassword("admin");
		ResourceManager.getInstance().loadResource(d);
		TreeNode root = (TreeNode) StatContext.getInstance().getTreePanel().getTreeUI().getModel().getRoot();
		// The newly loaded domain is the root's last child; the demo domain was already deleted by
		// e_.
		centerNode = (ExTreeNode) root.getChildAt(root.getChildCount() - 1);
		// The label counts one node, and the children must appear in exactly this order.
		assertEquals("center(1nodes)", centerNode.toString());
		assertEquals("[进程监控, 线程监控, 数据库监控, CPU监控, 内存监控, 系统监控, 客户端监控, 消息, 日志抽取, 缓存监控, 分布式缓存监控, 锁诊断, VTune, 监控配置, 权限管理, 补丁管理, 补丁维护, 任务管理, BPR, GPR, MasterHA, UBD, "
				+ "基准测试, 网络测试]", java.util.Collections.list(centerNode.children()).toString());
	}

	@Test
	public void i_theConfigEditorSavesTheCentersProperties() throws Exception {
		// Opens the config screen for the center's config resource on the event thread, as opening
		// that leaf does.
		final ConfEventHandler handler = new ConfEventHandler();
		Gui.edt(new Callable<Object>() {
			public Object call() {
				handler.setServiceResource("center", resource("config"), new ConfController());
				return null;
			}
		});
		// Waits for a sortable table that has rows, since rows may arrive after the screen shows.
		final JTable table = Gui.waitFor(SortableTable.class, new Gui.Match<SortableTable>() {
			public boolean is(SortableTable t) {
				return t.getRowCount() > 0;
			}
		});
		// Every cell equal to 120 becomes 60; with the extra setting passed in start,
		// USER_COUNT_INTERVAL is such a cell.
		Gui.edt(new Callable<Object>() {
			public Object call() {
				for (int r = 0; r < table.getRowCount(); r++)
					for (int c = 0; c < table.getColumnCount(); c++)
						if ("120".equals(table.getValueAt(r, c)))
							table.setValueAt("60", r, c);
				return null;
			}
		});
		// saveFile ends in a modal message box, so it runs off the test thread and the box is
		// answered below.
		Gui.background(new Runnable() {
			public void run() {
				handler.saveFile();
			}
		});
		Gui.answer(Gui.message("配置保存完毕!"), JOptionPane.OK_OPTION);
		// The save is checked in the real center's own conf folder, and the file must still begin
		// with #@.
		String saved = Toolkit.getFileContent(new File(real.base, "conf/monitor.properties").getPath());
		assertTrue(saved, saved.contains("USER_COUNT_INTERVAL=60") && saved.startsWith("#@"));
	}

	@Test
	public void j_thePrivilegesScreenListsTheUsers() throws Exception {
		final PrivilegeEventHandler handler = new PrivilegeEventHandler();
		Gui.edt(new Callable<Object>() {
			public Object call() {
				handler.setServiceResource("center", resource("privilegemanager"), new PrivilegeController());
				return null;
			}
		});
		// Waits for a tree whose first child under the root is admin; the assert below then
		// requires admin to be the only one.
		JTree users = Gui.waitFor(JTree.class, new Gui.Match<JTree>() {
			public boolean is(JTree t) {
				return t.getModel().getChildCount(t.getModel().getRoot()) > 0
						&& "admin".equals(t.getModel().getChild(t.getModel().getRoot(), 0).toString());
			}
		});
		assertEquals(1, users.getModel().getChildCount(users.getModel().getRoot()));
	}

	@Test
	public void k_theFileDownloadFetchesAFileFromTheCenter() throws Exception {
		// Creates a file and an empty folder under the real center's base, and a local temp folder
		// to download into.
		final File remote = new File(real.base, "fetch/data.txt");
		remote.getParentFile().mkdirs();
		Files.write(remote.toPath(), "file content".getBytes("UTF-8"));
		final File emptyDir = new File(real.base, "empty");
		emptyDir.mkdirs();
		final File local = Files.createTempDirectory("download").toFile();
		Gui.edt(new Callable<Object>() {
			public Object call() {
				// No domain or resource is passed: host, port and account are typed into the panel
				// instead.
				new FileTransEventHandler().setServiceResource(null, null, new FileTransController());
				return null;
			}
		});
		final FileTransferPanel panel = Gui.waitFor(FileTransferPanel.class, new Gui.Match<FileTransferPanel>() {
			public boolean is(FileTransferPanel p) {
				return true;
			}
		});
		Gui.edt(new Callable<Object>() {
			public Object call() throws Exception {
				Gui.<JTextField> field(panel, "jTextHost").setText("127.0.0.1");
				Gui.<JTextField> field(panel, "jTextPort").setText(real.port);
				Gui.<JTextField> field(panel, "jTextUsername").setText("admin");
				Gui.<JPasswordField> field(panel, "jPassword").setText("admin");
				Gui.<JTextField> field(panel, "jTextLocalDir").setText(local.getPath());
				// an empty folder lists only the parent folder
				FileInfo empty = new FileInfo();
				empty.setFilename("empty");
				empty.setDIR(true);
				empty.setAbsFilePath(emptyDir.getPath());
				// doSelectFile lists the folder at once, as the checks that follow within this
				// same event-thread call show.
				panel.doSelectFile(empty);
				JList files = Gui.field(panel, "jListFiles");
				assertEquals(1, files.getModel().getSize());
				assertEquals("..", files.getModel().getElementAt(0).toString());
				FileInfo dir = new FileInfo();
				dir.setFilename("fetch");
				dir.setDIR(true);
				dir.setAbsFilePath(remote.getParent());
				// Listing fetch gives .. in row 0 and data.txt in row 1, which is then selected
				// for download.
				panel.doSelectFile(dir);
				// the first row is the parent folder
				assertEquals("data.txt", files.getModel().getElementAt(1).toString());
				files.setSelectedIndex(1);
				return null;
			}
		});
		// download is private, so it is made accessible and invoked via reflection.
		final Method download = FileTransferPanel.class.getDeclaredMethod("download");
		download.setAccessible(true);
		// invokeLater rather than Gui.edt, because download ends in a modal message box that
		// Gui.message must find while the call is still open.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					download.invoke(panel);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		Gui.answer(Gui.message("下载文件完成"), JOptionPane.OK_OPTION);
		// The downloaded copy must hold exactly the text written to the remote file.
		assertEquals("file content", Toolkit.getFileContent(new File(local, "data.txt").getPath()));
	}

	@Test
	public void l_theConsoleNetworkTestShowsItsFigures() throws Exception {
		// Runs NetworkTest's console main in a child JVM; its prompts are answered by the six
		// lines written to stdin, and closing stdin ends the input.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), NetworkTest.class.getName());
		pb.redirectErrorStream(true);
		Process p = pb.start();
		p.getOutputStream().write(("127.0.0.1\n" + real.port + "\n100\n2000\n2\n0\n").getBytes("UTF-8"));
		p.getOutputStream().close();
		// All output is read before waitFor, so the child cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		// Counts occurrences by splitting: output holding the figure twice, with text after it,
		// splits into three parts, so 3 - 1 = 2.
		assertEquals(out, 2, out.split("下行流量=2000").length - 1);
		// No reported receive time may be all zeros.
		assertFalse(out, out.contains("接收时间=00:00:00.000"));
	}

	@Test
	public void m_theServerConfigEditorSavesAnEditedServiceRow() throws Exception {
		// Copies the three shipped server config files into a fresh conf folder and points basedir
		// there, so saving leaves the shipped files alone.
		File conf = new File(Files.createTempDirectory("serverconf").toFile(), "conf");
		conf.mkdirs();
		for (String name : new String[] { "serverconfig.xml", "monitor.properties", "mail.properties" })
			Files.copy(new File("conf", name).toPath(), new File(conf, name).toPath());
		System.setProperty("basedir", conf.getParent());
		try {
			final ServiceConfigFrame frame = Gui.edt(new Callable<ServiceConfigFrame>() {
				public ServiceConfigFrame call() {
					ServiceConfigFrame f = new ServiceConfigFrame();
					f.setVisible(true);
					return f;
				}
			});
			final SortableTable services = Gui.field(frame, "jTable");
			Gui.edt(new Callable<Object>() {
				public Object call() {
					// The column is found by its localized header text; row 1 of the model gets
					// WARNING.
					int handler = services.getColumn(LangResUtil.getInstance().getRes("消息处理方式")).getModelIndex();
					services.getModel().setValueAt("WARNING", 1, handler);
					return null;
				}
			});
			// Save shows a modal box; Gui.click returns while it is up, so it can be answered
			// next.
			Gui.click(Gui.text(JButton.class, LangResUtil.getInstance().getRes("保存")));
			Gui.answer(Gui.message(LangResUtil.getInstance().getRes("保存成功")), JOptionPane.OK_OPTION);
			frame.dispose();
			// Reads the config back from the new basedir; the second service's handler must be
			// WARNING.
			assertEquals("WARNING", new XMLPersistence().readConfig().getServiceDescs()[1].getMsgHandler());
		} finally {
			// Restores basedir and reloads IConfigConst even on failure, so n_ runs against base
			// again.
			System.setProperty("basedir", base.getPath());
			IConfigConst.init();
		}
	}

	private static HashVO index(String table, String name, String columns) {
		// Builds one index record from table, index name and column list, stored under the
		// IConfigConst keys.
		HashVO vo = new HashVO();
		vo.setAttributeValue(IConfigConst.INDEXTABLE, table);
		vo.setAttributeValue(IConfigConst.INDEXNAME, name);
		vo.setAttributeValue(IConfigConst.INDEXCOLUMNS, columns);
		return vo;
	}

	@Test
	public void g_dbPerfGivesAdviceForTheTypedMemory() throws Exception {
		// Runs after f2_ and before h_ by name order, though declared later.
		Gui.bar("工具", "DBPerf");
		final NcPerfPanel panel = Gui.waitFor(NcPerfPanel.class, new Gui.Match<NcPerfPanel>() {
			public boolean is(NcPerfPanel p) {
				return true;
			}
		});
		// 1 must bring up the below-2GB message; 16 must then fill the foot table with rows.
		Gui.<JTextField> field(panel, "Mem").setText("1");
		Gui.click(Gui.<JButton> field(panel, "okbtn"));
		Gui.answer(Gui.message("物理内存小于2GB"), JOptionPane.OK_OPTION);
		Gui.<JTextField> field(panel, "Mem").setText("16");
		Gui.click(Gui.<JButton> field(panel, "okbtn"));
		JTable table = StatContext.getInstance().getWorkPane().getFootTabbedPane().getTable().getJTable();
		assertTrue(table.getRowCount() > 0);
	}

	/** a table showing a cell with this text */
	private static JTable tableWith(final String text) throws Exception {
		// String.valueOf makes null cells compare as "null" and numbers by their text; waitFor
		// gives up after about 20 s.
		return Gui.waitFor(JTable.class, new Gui.Match<JTable>() {
			public boolean is(JTable t) {
				for (int r = 0; r < t.getRowCount(); r++)
					for (int c = 0; c < t.getColumnCount(); c++)
						if (text.equals(String.valueOf(t.getValueAt(r, c))))
							return true;
				return false;
			}
		});
	}

	@Test
	public void n_theCpuAndSystemScreensShowThisMachinesFigures() throws Exception {
		Gui.edt(new Callable<Object>() {
			public Object call() {
				// The CPU screen must show a row with the cell all.
				new CPUEventHandler().setServiceResource("center", resource("cpumonitor"), new CPUController());
				return null;
			}
		});
		assertNotNull(tableWith("all"));
		Gui.edt(new Callable<Object>() {
			public Object call() {
				new nc.monitor.ui.newsystemonitor.SystemEventHandler().setServiceResource("center", resource("systemmonitor"),
						new nc.monitor.ui.newsystemonitor.SystemController());
				return null;
			}
		});
		// Takes the first /proc/meminfo line and keeps its digits, so this needs Linux; e.g.
		// MemTotal: 16303412 kB gives 16303412, and 16303412 / 1024 = 15921, so a cell must read
		// 15921M.
		String memTotal = Files.readAllLines(new File("/proc/meminfo").toPath()).get(0).replaceAll("\\D", "");
		assertNotNull(tableWith(Long.parseLong(memTotal) / 1024 + "M"));
	}
}
