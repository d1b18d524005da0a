package nc.monitor.ui.client;

import java.util.Arrays;

import javax.swing.SwingUtilities;

import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.pub.ClientRun;
import nc.monitor.ui.pub.LeafRun;
import nc.monitor.ui.pub.ResourceManager;

/**
 * Test helper run in its own JVM: logs in to the center on the port given and opens the client
 * monitor's leaf whose name starts with the prefix given ("client-" or "user-"), as a double-click
 * on it does. It prints the rows of the screen's table with the columns given.
 */
public class ClientScreenRun {

	public static void main(final String[] args) throws Exception {
		ClientRun.login(args[0], "clientmonitor");
		for (final ServiceResource r : ResourceManager.getInstance().getResourceBysService("center", "clientmonitor")) {
			// Every leaf whose name starts with the prefix gets its own controller.
			if (r.getDisplayName().startsWith(args[1]))
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						ClientController c = new ClientController();
						c.getEventHandler().setServiceResource("center", r, c);
					}
				});
		}
		// Arguments from the third on are the column names.
		System.out.println("rows: " + LeafRun.rows(Arrays.copyOfRange(args, 2, args.length)));
		System.exit(0);
	}
}
