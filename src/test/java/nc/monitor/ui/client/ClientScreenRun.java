package nc.monitor.ui.client;

import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.pub.ClientRun;
import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.StatContext;

/**
 * Test helper run in its own JVM: logs in to the center on the port given and opens the client
 * monitor's leaf whose name starts with the prefix given ("client-" or "user-"), as a double-click
 * on it does. It prints the rows of the screen's table with the columns given.
 */
public class ClientScreenRun {

	public static void main(final String[] args) throws Exception {
		ClientRun.login(args[0], "clientmonitor");
		for (final ServiceResource r : ResourceManager.getInstance().getResourceBysService("center", "clientmonitor")) {
			if (r.getDisplayName().startsWith(args[1]))
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						ClientController c = new ClientController();
						c.getEventHandler().setServiceResource("center", r, c);
					}
				});
		}
		final String[] columns = Arrays.copyOfRange(args, 2, args.length);
		System.out.println("rows: " + Gui.edt(new Callable<String>() {
			public String call() {
				TableModel m = StatContext.getInstance().getWorkPane().getTable().getJTable().getModel();
				StringBuilder sb = new StringBuilder();
				for (int r = 0; r < m.getRowCount(); r++) {
					for (String column : columns)
						for (int c = 0; c < m.getColumnCount(); c++)
							if (column.equals(m.getColumnName(c)))
								sb.append(m.getValueAt(r, c)).append(' ');
					sb.append("| ");
				}
				return sb.toString();
			}
		}));
		System.exit(0);
	}
}
