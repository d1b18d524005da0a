package nc.newpatchmanager.ui;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import nc.monitor.ui.pub.ClientRun;
import nc.monitor.ui.pub.Gui;

/**
 * Test helper run in its own JVM: sets the patch site to 127.0.0.1 on the port given (the
 * client's conf/patchclient.xml), logs in offline, opens Tool ▸ 补丁下载 and takes the steps
 * given: {@code query:<project>} prints the message shown or the rows found, {@code address:<url>}
 * types another site address, {@code download[:<folder>]} downloads the checked rows (choosing the
 * folder when asked) and prints the download's log once the patch is done.
 */
public class OfflineDownloadRun {

	public static void main(final String[] args) throws Exception {
		File conf = new File(System.getProperty("basedir"), "conf");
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
		for (int i = 1; i < args.length; i++) {
			final String[] step = args[i].split(":", 2);
			if (step.length > 1 && !step[0].equals("download"))
				Gui.edt(new Callable<Object>() {
					public Object call() throws Exception {
						Gui.<JComboBox> field(panel, step[0].equals("query") ? "projectbx" : "addrCbx").setSelectedItem(step[1]);
						return null;
					}
				});
			if (step[0].equals("query")) {
				Gui.click(Gui.<JButton> field(panel, "queryBtn"));
				System.out.println(shown(panel));
			} else if (step[0].equals("download")) {
				Gui.click(Gui.<JButton> field(panel, "okBtn"));
				if (step.length > 1)
					Gui.choose(new File(step[1]));
				System.out.println("log:\n" + log());
			}
		}
		System.exit(0);
	}

	/** the message shown, answered, or else the table's rows (checked, downloaded, id, name) */
	private static String shown(final OffLineDownPanel panel) throws Exception {
		return Gui.edt(new Callable<String>() {
			public String call() throws Exception {
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
							&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
						return "message: " + pane.getMessage();
					}
				JTable t = Gui.field(panel, "patchtable");
				StringBuilder sb = new StringBuilder("rows:");
				for (int r = 0; r < t.getRowCount(); r++)
					sb.append(' ').append(t.getValueAt(r, 0)).append('|').append(t.getValueAt(r, 4)).append('|').append(t.getValueAt(r, 5)).append('|')
							.append(t.getValueAt(r, 6));
				return sb.toString();
			}
		});
	}

	/** the download dialog's log once it tells how the (one) patch ended; closes the dialog */
	private static String log() throws Exception {
		final ProgressBarDialog dialog = Gui.waitFor(ProgressBarDialog.class, new Gui.Match<ProgressBarDialog>() {
			public boolean is(ProgressBarDialog d) {
				return true;
			}
		});
		final JTextArea area = Gui.field(dialog, "area");
		for (int i = 0; i < 200 && !area.getText().matches("(?s).*\n(回写补丁|下载 补丁|保存补丁)[^\n]*\n"); i++)
			Thread.sleep(100);
		return Gui.edt(new Callable<String>() {
			public String call() {
				dialog.dispose();
				return area.getText();
			}
		});
	}
}
