package nc.monitor.ui.clientonline;

import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import nc.monitor.ui.pub.ClientRun;
import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.MonitorDomainCfgDlg;
import nc.monitor.ui.pub.StatContext;

/**
 * Test helper run in its own JVM: logs in offline, opens Tool ▸ 客户端实时监控, connects to the
 * agent on 127.0.0.1 and the port given, then asks for one thread's stack, the memory and the
 * cache. It prints each result as the screen shows it, between a line "== <step>" and a line "==".
 */
public class ClientMonitorRun {

	public static void main(final String[] args) throws Exception {
		// ClientRun starts the client as the patch version, whose bar has no Tool menu
		System.setProperty("isPatchVersion", "false");
		MonitorDomainCfgDlg login = ClientRun.start();
		// Offline means no center: the panel reaches the agent directly.
		ClientRun.offline(login);
		Gui.bar("工具", "客户端实时监控");
		final ClientMonitorPanel panel = Gui.waitFor(ClientMonitorPanel.class, new Gui.Match<ClientMonitorPanel>() {
			public boolean is(ClientMonitorPanel p) {
				return true;
			}
		});
		Gui.edt(new Callable<Object>() {
			public Object call() throws Exception {
				// Only the port is typed, and the host is left as the panel has it.
				Gui.<JTextField> field(panel, "jTextFieldPort").setText(args[0]);
				return null;
			}
		});
		Gui.click(Gui.<JButton> field(panel, "jButtonConnector"));
		// After connecting, the foot shows the running threads.
		print("connect");
		// Asks for the stack of the agent's own thread, named agent-master.
		command(panel, "线程堆栈", "agent-master");
		command(panel, "内存", null);
		command(panel, "缓存", null);
		System.exit(0);
	}

	/** picks the command, types the detail if given, presses 确定 */
	private static void command(final ClientMonitorPanel panel, final String item, final String detail) throws Exception {
		Gui.edt(new Callable<Object>() {
			public Object call() throws Exception {
				Gui.<JComboBox> field(panel, "jComboBoxCMD").setSelectedItem(item);
				if (detail != null)
					Gui.<JTextField> field(panel, "jTextFieldDetail").setText(detail);
				return null;
			}
		});
		Gui.click(Gui.<JButton> field(panel, "jButtonOK"));
		print(item);
	}

	/**
	 * Each result is read on the EDT and framed by a "== step" line and a "==" line.
	 * ClientMonitorScreenTest.step cuts it out again by that framing.
	 */
	private static void print(String step) throws Exception {
		System.out.println("== " + step + "\n" + Gui.edt(new Callable<String>() {
			public String call() {
				return StatContext.getInstance().getWorkPane().getFootTabbedPane().getEditor().getJTextArea().getText();
			}
		}) + "\n==");
	}
}
