package nc.newpatchmanager.ui;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;

import nc.monitor.ui.pub.ClientRun;
import nc.monitor.ui.pub.Gui;

/**
 * Test helper run in its own JVM: sets the patch site to 127.0.0.1 on the port given (the
 * client's conf/patchclient.xml), logs in offline, opens Tool ▸ 补丁下载, queries the project given
 * and prints the message shown.
 */
public class OfflineDownloadRun {

	public static void main(final String[] args) throws Exception {
		File conf = new File(System.getProperty("basedir"), "conf");
		// Overwrites the client's patchclient.xml so the query goes to the local site on args[0].
		// args[1] is the project to select.
		Files.write(new File(conf, "patchclient.xml").toPath(),
				("<root><patch><patchip>http://127.0.0.1:" + args[0] + "</patchip></patch></root>").getBytes(StandardCharsets.UTF_8));
		// ClientRun starts the client as the patch version, whose bar has no Tool menu
		System.setProperty("isPatchVersion", "false");
		ClientRun.offline(ClientRun.start());
		Gui.bar("工具", "补丁下载");
		final OffLineDownPanel panel = Gui.waitFor(OffLineDownPanel.class, new Gui.Match<OffLineDownPanel>() {
			public boolean is(OffLineDownPanel p) {
				return true;
			}
		});
		Gui.edt(new Callable<Object>() {
			public Object call() throws Exception {
				Gui.<JComboBox> field(panel, "projectbx").setSelectedItem(args[1]);
				return null;
			}
		});
		Gui.click(Gui.<JButton> field(panel, "queryBtn"));
		// Waits for the dialog whose text holds "原因". The "message: " prefix is what the test
		// looks for in this JVM's output.
		System.out.println("message: " + Gui.message("原因").getMessage());
		// Exits explicitly because the Swing windows left open would keep the JVM running.
		System.exit(0);
	}
}
