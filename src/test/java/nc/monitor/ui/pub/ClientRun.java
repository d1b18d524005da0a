package nc.monitor.ui.pub;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.tree.TreeNode;

import nc.monitor.indexcompare.ui.IndexComparePanel;
import nc.ui.pub.MenuButton;
import nc.ui.pub.lang.LangResUtil;

/**
 * Test helper run in its own JVM, since the steps it takes end the program: starts the client
 * from its main, then cancels the login, logs in offline and exits, or logs in by e-mail (which
 * sends every later call by mail) and prints the tree, or logs in offline in English and opens
 * Tools ▸ Index Compare. It prints what the user
 * sees; it ends with status 3 if the program did not end.
 */
public class ClientRun {

	/** the first line of a run's output that starts so */
	public static String line(String[] out, String start) {
		// Gives the first match. Later lines with the same start are ignored.
		for (String line : out)
			if (line.startsWith(start))
				return line;
		// The failure carries the whole output, so a missing line shows what was printed instead.
		throw new AssertionError(start + " in " + String.join("\n", out));
	}

	/**
	 * runs a helper main such as this one in a JVM of its own, on a new client folder with the
	 * shipped plugin and log database files and without the overview (it needs processmonitor);
	 * returns what it printed once it ended with status 0
	 */
	public static String run(Class<?> main, String... args) throws Exception {
		File base = Files.createTempDirectory("client").toFile();
		// conf/sql is made first so the sql/ files below have a folder to land in.
		new File(base, "conf/sql").mkdirs();
		for (String name : new String[] { "clientplugin.xml", "logdb.xml", "logdb.db", "sql/LogDBSql.cfg", "sql/fixsql.cfg", "sql/fixsql_db2.cfg",
				"sql/fixsql_sqlserver.cfg" })
			Files.copy(new File("conf", name).toPath(), new File(base, "conf/" + name).toPath());
		// The child uses this JVM's java binary and class path. It gets its own basedir, so its
		// config never touches the caller's.
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dbasedir=" + base, "-DisPatchVersion=true", main.getName()));
		cmd.addAll(Arrays.asList(args));
		File log = new File(base, "client.log");
		// Output goes to a file rather than a pipe. Nothing reads the child's output until it
		// ends, so a pipe could fill and stall it.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		// Waits at most 90 s. The forced kill always runs, so a hung child is ended before its log
		// is read.
		boolean ended = p.waitFor(90, TimeUnit.SECONDS);
		p.destroyForcibly();
		String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// When the child did not end, the short-circuit skips exitValue, which would throw for a
		// process still running.
		if (!ended || p.exitValue() != 0)
			throw new AssertionError(out);
		return out;
	}

	/** starts the client from its main; its login dialog once shown */
	public static MonitorDomainCfgDlg start() throws Exception {
		Gui.background(new Runnable() {
			public void run() {
				MainFrame.main(new String[0]);
			}
		});
		return Gui.waitFor(MonitorDomainCfgDlg.class, new Gui.Match<MonitorDomainCfgDlg>() {
			public boolean is(MonitorDomainCfgDlg d) {
				return true;
			}
		});
	}

	/**
	 * starts the client and logs in over http as admin to the domain "center" at 127.0.0.1 on
	 * the port given; returns once the tree has the service's resources
	 */
	public static void login(final String port, String service) throws Exception {
		final MonitorDomainCfgDlg login = start();
		Gui.edt(new Callable<Object>() {
			public Object call() throws Exception {
				Gui.<JComboBox> field(login, "jCbxDomainName").setSelectedItem("center");
				Gui.<JTextField> field(login, "jTextHost").setText("127.0.0.1");
				Gui.<JTextField> field(login, "jTextPort").setText(port);
				Gui.<JTextField> field(login, "jTextUser").setText("admin");
				Gui.<JTextField> field(login, "jPas").setText("admin");
				return null;
			}
		});
		Gui.click(Gui.<JButton> field(login, "jButtonOK"));
		// Waits up to 10 s for the service's resources. On timeout it returns anyway, and the
		// caller's later steps see the empty tree.
		for (int i = 0; ResourceManager.getInstance().getResourceBysService("center", service) == null && i < 100; i++)
			Thread.sleep(100);
	}

	/**
	 * logs in offline and waits until the bar shows what that gives (Tool and Exit) in a client
	 * whose property isPatchVersion was set to false before start
	 */
	public static void offline(MonitorDomainCfgDlg login) throws Exception {
		Gui.click(Gui.text(JRadioButton.class, "offline"));
		Gui.click(Gui.<JButton> field(login, "jButtonOK"));
		// Logged in offline means two bar buttons with the first one showing the localized 工具. The
		// wait gives up after 10 s without failing.
		for (int i = 0; i < 100 && !Gui.edt(new Callable<Boolean>() {
			public Boolean call() {
				Component[] bar = StatContext.getInstance().getButtonPanel().getButtonBar().getComponents();
				return bar.length == 2 && LangResUtil.getInstance().getRes("工具").equals(((MenuButton) bar[0]).getText());
			}
		}); i++)
			Thread.sleep(100);
	}

	public static void main(final String[] args) throws Exception {
		// The language must be set before start(), since the client reads it as it comes up.
		if (args[0].equals("english"))
			System.setProperty("clang", "en");
		final MonitorDomainCfgDlg login = start();
		// This prints whether the main window shows as soon as the login dialog appears. The
		// cancel test expects true.
		System.out.println("login shown, main window shown: " + StatContext.getInstance().getMf().isShowing());
		if (args[0].equals("cancel")) {
			Gui.click(Gui.<JButton> field(login, "jButtonCancel"));
		} else if (args[0].equals("email")) {
			// args: email, center mailbox, POP3 host, SMTP host:port, own mailbox and password
			Gui.click(Gui.text(JRadioButton.class, "email"));
			Gui.edt(new Callable<Object>() {
				public Object call() throws Exception {
					Gui.<JComboBox> field(login, "centerMail").setSelectedItem(args[1]);
					Gui.<JTextField> field(login, "popHost").setText(args[2]);
					Gui.<JTextField> field(login, "smtpHost").setText(args[3]);
					Gui.<JTextField> field(login, "userMail").setText(args[4]);
					Gui.<JTextField> field(login, "pwdMail").setText(args[5]);
					Gui.<JTextField> field(login, "admin").setText("admin");
					Gui.<JTextField> field(login, "adminPwd").setText("admin");
					return null;
				}
			});
			Gui.click(Gui.<JButton> field(login, "jButtonOK"));
			TreeNode root = (TreeNode) StatContext.getInstance().getTreePanel().getTreeUI().getModel().getRoot();
			// Waits up to 20 s for the first domain to show in the tree.
			for (int i = 0; root.getChildCount() == 0 && i < 200; i++)
				Thread.sleep(100);
			System.out.println("tree: " + root.getChildAt(0) + " " + Collections.list(root.getChildAt(0).children()));
			System.out.println("title: " + StatContext.getInstance().getMf().getTitle());
			System.exit(0);
		} else if (args[0].equals("english")) {
			offline(login);
			Gui.bar("Tools", "Index Compare");
			try {
				Gui.waitFor(IndexComparePanel.class, new Gui.Match<IndexComparePanel>() {
					public boolean is(IndexComparePanel p) {
						return true;
					}
				});
				System.out.println("index compare shown");
			} finally {
				// Exits with 0 even if no panel appears. The missing "index compare shown" line
				// then fails the caller's check, and the run does not hang.
				System.exit(0);
			}
		} else {
			Gui.click(Gui.text(JRadioButton.class, "offline"));
			Gui.click(Gui.<JButton> field(login, "jButtonOK"));
			// There is no condition to wait on here, only a fixed pause before the bar is read.
			Thread.sleep(500);
			System.out.println("buttons: " + Gui.edt(new Callable<String>() {
				public String call() {
					StringBuilder sb = new StringBuilder();
					Component bar = StatContext.getInstance().getButtonPanel().getButtonBar();
					for (Component c : ((java.awt.Container) bar).getComponents())
						sb.append(((MenuButton) c).getText()).append(' ');
					return sb.toString().trim();
				}
			}));
			Gui.bar("退出", null);
			// Answering OK to the exit question is expected to end the program itself.
			JOptionPane ask = Gui.message("是否确定退出?");
			System.out.println("asked: 是否确定退出?");
			Gui.answer(ask, JOptionPane.OK_OPTION);
		}
		// The cancel and offline paths rely on the program ending on its own. If it is still alive
		// after 10 s, status 3 makes run() fail.
		Thread.sleep(10000);
		System.exit(3);
	}
}
