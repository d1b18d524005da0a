package nc.ha.master.ui;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import nc.ha.master.ui.wizard.ProfileInfoPanel;
import nc.ha.master.ui.wizard.SchemeInfoPanel;
import nc.ha.master.ui.wizard.ServerInfoPanel;
import nc.monitor.pub.ExTreeNode;
import nc.monitor.ui.pub.ClientRun;
import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.StatContext;

/**
 * Test helper run in its own JVM: logs in to the center on the port given (args[0]), opens the
 * MasterHA screen and adds the scheme args[1] in the wizard (first pressing next with no name),
 * with every offered server and the profile bin folder args[2] (in the watched NC_HOME); runs the
 * scheme's switch script, then its Master recovery from the row's menu, then deletes it. It prints
 * the message, the offered servers, the schemes listed, and what the switch and the recovery did.
 */
public class MasterHAScreenRun {

	public static void main(final String[] args) throws Exception {
		ClientRun.login(args[0], "MasterHA");
		Gui.edt(new Callable<Object>() {
			public Object call() {
				// the service node and its one leaf are both named MasterHA
				ExTreeNode service = StatContext.getInstance().getTreePanel().getNode("center", "MasterHA", "MasterHA");
				StatContext.getInstance().getMf().getButtonHandler().doDoubleclickTree((ExTreeNode) service.getChildAt(0));
				return null;
			}
		});
		Gui.bar("新增方案", null);
		// Next with no scheme name must bring up a message. The test expects 请指定一个方案名称.
		Gui.click(Gui.text(JButton.class, "下一步"));
		JOptionPane empty = Gui.message("方案");
		System.out.println("empty name: " + empty.getMessage());
		Gui.answer(empty, JOptionPane.OK_OPTION);
		// The name args[1] is the one names and select look for later.
		Gui.<JTextField> field(panel(SchemeInfoPanel.class), "txtSchemeName").setText(args[1]);
		Gui.click(Gui.text(JButton.class, "下一步"));
		ServerInfoPanel servers = panel(ServerInfoPanel.class);
		// Moves every offered server across. The test expects only server1 on this host.
		Gui.click(Gui.<JButton> field(servers, "btnLeft2RightAll"));
		System.out.println("servers: " + servers.getSelectedServers());
		Gui.click(Gui.text(JButton.class, "下一步"));
		Gui.<JTextField> field(panel(ProfileInfoPanel.class), "txtProfilePath").setText(args[2]);
		Gui.click(Gui.text(JButton.class, "下一步"));
		Gui.click(Gui.text(JButton.class, "完成"));
		System.out.println("listed: " + names(args[1], true));
		// the switch script, run by hand as an administrator would, makes server1 the master
		File home = new File(args[2]).getParentFile();
		// The script path is relative to the working directory. Output is read to the end before
		// waitFor so the script cannot block on a full pipe.
		Process p = new ProcessBuilder("sh", "masterha/" + args[1] + "/server1_Switch2Mater.sh").redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		p.waitFor();
		// home is the parent of the bin folder args[2]. This pid, taken before the recovery, tells
		// a restart apart by a new pid.
		String pid = text(new File(home, "logs/server1.pid"));
		// Switched means prop.xml no longer has a <peer> element.
		System.out.println("switched: " + !text(new File(home, "ierp/bin/prop.xml")).contains("<peer>"));
		final int row = select(args[1]);
		Gui.edt(new Callable<Object>() {
			public Object call() {
				// A right-button press, flagged as popup trigger, 5 px into the scheme's row opens
				// that row's menu.
				table().dispatchEvent(new MouseEvent(table(), MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 5,
						table().getCellRect(row, 0, true).y + 5, 1, true, MouseEvent.BUTTON3));
				return null;
			}
		});
		Gui.click(Gui.text(JMenuItem.class, "Master恢复"));
		// Up to 200 looks 100 ms apart (20 s), until server1.pid is non-empty and changed and
		// prop.xml has <peer> again.
		for (int i = 0; i < 200 && (pid.equals(text(new File(home, "logs/server1.pid"))) || text(new File(home, "logs/server1.pid")).isEmpty()
				|| !text(new File(home, "ierp/bin/prop.xml")).contains("<peer>")); i++)
			Thread.sleep(100);
		String now = text(new File(home, "logs/server1.pid"));
		System.out.println("recovered: " + text(new File(home, "ierp/bin/prop.xml")).contains("<peer>") + ", server1 restarted: "
				+ !(now.isEmpty() || pid.equals(now)));
		// 删除 acts on the selected schemes, so the row is selected again first.
		select(args[1]);
		Gui.bar("删除", null);
		Gui.answer(Gui.message("是否要删除所有选中方案"), JOptionPane.OK_OPTION);
		System.out.println("after delete: " + names(args[1], false));
		System.exit(0);
	}

	private static <T extends java.awt.Component> T panel(Class<T> type) throws Exception {
		return Gui.waitFor(type, new Gui.Match<T>() {
			public boolean is(T c) {
				return true;
			}
		});
	}

	private static String text(File f) throws Exception {
		// A missing file reads as "". The recovery wait treats that like a pid not yet written.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	private static JTable table() {
		return StatContext.getInstance().getWorkPane().getTable().getJTable();
	}

	/** the schemes' names, once the table has the scheme name (or, if not shown, no longer has it) */
	private static String names(final String name, boolean shown) throws Exception {
		String names = "";
		// Up to 100 looks 100 ms apart. If the names never match, the last ones are returned so
		// the test's assert shows them.
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			names = Gui.edt(new Callable<String>() {
				public String call() {
					StringBuilder sb = new StringBuilder();
					for (int r = 0; r < table().getRowCount(); r++)
						sb.append(((HashVOTableModel) table().getModel()).getValue(r, "名称")).append(' ');
					return sb.toString().trim();
				}
			});
			// Padding with spaces matches whole names only: "ha1" is not found inside "otherha1".
			if ((" " + names + " ").contains(" " + name + " ") == shown)
				break;
		}
		return names;
	}

	/** selects the scheme's row and returns it */
	private static int select(final String name) throws Exception {
		return Gui.edt(new Callable<Integer>() {
			public Integer call() {
				for (int r = 0; r < table().getRowCount(); r++)
					if (name.equals(((HashVOTableModel) table().getModel()).getValue(r, "名称"))) {
						table().setRowSelectionInterval(r, r);
						return r;
					}
				// If no row has that name, the run fails.
				throw new AssertionError("no row " + name);
			}
		});
	}
}
