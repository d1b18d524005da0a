package nc.monitor.ui.search;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nc.monitor.ui.pub.ClientRun;
import nc.monitor.ui.pub.Gui;

/**
 * Test helper run in its own JVM: logs in offline, opens Tool ▸ 文件查找, searches the center on
 * 127.0.0.1 and the port given as admin from the folder given for the name given, and prints the
 * properties of the table, label and button that changed off the event thread, then the rows found
 * (name and path).
 */
public class FileSearchRun {

	public static void main(final String[] args) throws Exception {
		// ClientRun starts the client as the patch version, whose bar has no Tool menu
		System.setProperty("isPatchVersion", "false");
		ClientRun.offline(ClientRun.start());
		Gui.bar("工具", "文件查找");
		final FileSearchPanel panel = Gui.waitFor(FileSearchPanel.class, new Gui.Match<FileSearchPanel>() {
			public boolean is(FileSearchPanel p) {
				return true;
			}
		});
		Gui.edt(new Callable<Object>() {
			public Object call() throws Exception {
				String[] fields = { "jTextHost", "jTextPort", "jTextUsername", "jPassword", "jTextDir", "jTextName" };
				String[] values = { "127.0.0.1", args[0], "admin", "admin", args[1], args[2] };
				for (int i = 0; i < fields.length; i++)
					Gui.<JTextField> field(panel, fields[i]).setText(values[i]);
				return null;
			}
		});
		final Set<String> offEdt = Collections.synchronizedSet(new TreeSet<String>());
		for (String f : new String[] { "jTable", "labelProcess", "jButtonSearch" })
			Gui.<JComponent> field(panel, f).addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					if (!SwingUtilities.isEventDispatchThread())
						offEdt.add(e.getPropertyName());
				}
			});
		Gui.click(Gui.<JButton> field(panel, "jButtonSearch"));
		final JLabel label = Gui.field(panel, "labelProcess");
		for (int i = 0; !label.getText().startsWith("找到文件数") && i < 100; i++)
			Thread.sleep(100);
		System.out.println("changed off the event thread: " + offEdt);
		System.out.println("rows: " + Gui.edt(new Callable<String>() {
			public String call() throws Exception {
				JTable t = Gui.field(panel, "jTable");
				StringBuilder sb = new StringBuilder();
				for (int r = 0; r < t.getRowCount(); r++)
					sb.append(t.getValueAt(r, 0)).append(' ').append(t.getValueAt(r, 1)).append(" | ");
				return sb.toString();
			}
		}));
		System.exit(0);
	}
}
