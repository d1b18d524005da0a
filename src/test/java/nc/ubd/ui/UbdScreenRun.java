/*
 * Runs from its own JVM and drives the UBD screen through the shared Gui helpers, printing each
 * stage on its own line with a fixed prefix ("added: ", "summary: ", "remote: ", "sql: ",
 * "deleted: ", "again: ") for the parent test to pick out. main walks one add, query, select and
 * delete cycle in order. type sets a dialog field on the event thread, any lets waitFor match a
 * dialog by its class alone, and query fills and submits the query dialog.
 */
package nc.ubd.ui;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.LeafRun;
import nc.monitor.ui.pub.TablePanel;

/**
 * Test helper run in its own JVM: logs in to the center on the port given, opens UBD, adds the log
 * folder given (新增), queries the business action given (查询), selects the first summary row,
 * deletes it (删除) and queries again. It prints what it sees.
 */
public class UbdScreenRun {

	public static void main(String[] args) throws Exception {
		UbdController controller = new UbdController();
		LeafRun.open(args[0], "ubdserver", controller);
		// The panel whose tables are printed below is read from this handler, which comes from the
		// same controller passed to LeafRun.open.
		UbdEventHandler handler = (UbdEventHandler) controller.getEventHandler();
		Gui.bar("新增", null);
		UbdEventHandler.UbdAddDialog add = Gui.waitFor(UbdEventHandler.UbdAddDialog.class, any());
		// The add dialog's four fields are found by their field names; args[1] is the log folder
		// to add.
		type(add, "machineparam", "4G");
		type(add, "appparam", "voucher save");
		type(add, "productversion", "v63");
		type(add, "pathTxt", args[1]);
		Gui.click(Gui.<JButton> field(add, "okBtn"));
		// Its text is printed and it is then dismissed with OK, so the screen can take the next
		// bar click.
		JOptionPane added = Gui.message("新增");
		System.out.println("added: " + added.getMessage());
		Gui.answer(added, JOptionPane.OK_OPTION);
		query(args[2]);
		final UbdEventHandler.UbdPanel panel = Gui.field(handler, "ubdpanel");
		System.out.println("summary: " + Gui.rows(panel.getSummaryTable()));
		// A press at (5, 5) lands in the first row of the summary table; it is dispatched on the
		// event thread with invokeAndWait, so the selection has been handled before the remote tab
		// is read.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTable t = panel.getSummaryTable();
				t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			}
		});
		// The remote calls are read from whichever tab of the work pane is selected after the row
		// press, and the SQL from the foot table.
		System.out.println("remote: " + Gui.rows(((TablePanel) panel.getWorkTabbedPane().getSelectedComponent()).getJTable()));
		System.out.println("sql: " + Gui.footRows());
		Gui.bar("删除", null);
		// Deleting asks for confirmation first and then reports its outcome in a second message.
		Gui.answer(Gui.message("确定删除?"), JOptionPane.YES_OPTION);
		JOptionPane deleted = Gui.message("删除");
		System.out.println("deleted: " + deleted.getMessage());
		Gui.answer(deleted, JOptionPane.OK_OPTION);
		// The same business action is queried again; with its rows deleted, the screen reports
		// this in a message rather than in the table.
		query(args[2]);
		System.out.println("again: " + Gui.message("没有查到数据").getMessage());
		// Ends the JVM even though the Swing windows are still open.
		System.exit(0);
	}

	/**
	 * Looks the text component up by its field name and sets the text with invokeAndWait, so the
	 * change is done before the next step runs.
	 */
	private static void type(Object dialog, String field, final String text) throws Exception {
		final JTextComponent c = Gui.field(dialog, field);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				c.setText(text);
			}
		});
	}

	/**
	 * Accepts every component, so waitFor picks the first window of the requested class.
	 */
	private static <T extends Component> Gui.Match<T> any() {
		return new Gui.Match<T>() {
			public boolean is(T c) {
				return true;
			}
		};
	}

	private static void query(String busiaction) throws Exception {
		Gui.bar("查询", null);
		UbdEventHandler.ubdQueryDialog dialog = Gui.waitFor(UbdEventHandler.ubdQueryDialog.class, any());
		type(dialog, "busiaction", busiaction);
		Gui.click(Gui.<JButton> field(dialog, "okBtn"));
	}
}
