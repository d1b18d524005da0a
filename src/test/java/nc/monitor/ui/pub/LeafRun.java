package nc.monitor.ui.pub;

import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import nc.monitor.service.center.ServiceResource;

/**
 * Test helper run in its own JVM: logs in to the center on the port given and opens the first leaf
 * of a service, as a double-click on it does; main (args: port, service, controller class,
 * columns) prints the rows of its table with the columns given.
 */
public class LeafRun {

	public static void open(String port, String service, final IClientController c) throws Exception {
		ClientRun.login(port, service);
		// [0] throws if the center lists no resource for the service.
		final ServiceResource r = ResourceManager.getInstance().getResourceBysService("center", service)[0];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Runs on the event thread, as the tree's double-click does.
				c.getEventHandler().setServiceResource("center", r, c);
			}
		});
	}

	/** the current table's rows with these columns */
	public static String rows(final String... columns) throws Exception {
		return Gui.edt(new Callable<String>() {
			public String call() {
				TableModel m = StatContext.getInstance().getWorkPane().getTable().getJTable().getModel();
				StringBuilder sb = new StringBuilder();
				for (int r = 0; r < m.getRowCount(); r++) {
					// The output follows the order of the columns given. A name the model lacks
					// adds nothing, and a name given twice is printed twice.
					for (String column : columns)
						for (int c = 0; c < m.getColumnCount(); c++)
							if (column.equals(m.getColumnName(c)))
								sb.append(m.getValueAt(r, c)).append(' ');
					sb.append("| ");
				}
				return sb.toString();
			}
		});
	}

	public static void main(String[] args) throws Exception {
		open(args[0], args[1], (IClientController) Class.forName(args[2]).getDeclaredConstructor().newInstance());
		System.out.println("rows: " + rows(Arrays.copyOfRange(args, 3, args.length)));
		// exit is needed because the client's Swing threads would keep this JVM running.
		System.exit(0);
	}
}
