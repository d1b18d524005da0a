package nc.monitor.ui.message;

import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import nc.monitor.pub.HashVO;
import nc.monitor.ui.chartdirector.portal.MsgPortal;
import nc.monitor.ui.logdb.LogDB;
import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.ClientRun;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.StatContext;

/**
 * Test helper run in its own JVM: logs in to the center on the port given, opens the message
 * screen as a double-click on its tree leaf does, and uses its buttons: sync, manual snapshot,
 * delete on the server. It prints what the screen, the snapshot table and the overview's message
 * portal show.
 */
public class MessageScreenRun {

	public static void main(final String[] args) throws Exception {
		ClientRun.login(args[0], "messageprocessor");
		// Posted to the EDT and not waited for; the message answered next is what shows the screen
		// is open.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MessageController c = new MessageController();
				c.getEventHandler().setServiceResource("center",
						ResourceManager.getInstance().getResourceBysService("center", "messageprocessor")[0], c);
			}
		});
		// a new log database has no message table yet
		Gui.answer(Gui.message("没有消息,可以先同步消息!"), JOptionPane.OK_OPTION);
		// The first sync lists the warnings the center has sent.
		sync();
		Gui.bar("执行快照", null);
		Gui.answer(Gui.message("主动快照消息已发出"), JOptionPane.OK_OPTION);
		// The second sync must also list the manual snapshot, marked as having one.
		sync();
		// Only the first row is printed; an empty snapshot table makes snapshot[0] throw.
		HashVO[] snapshot = LogDB.getLogDB().queryVOBySql("select content from snapshot");
		System.out.println("snapshot: " + snapshot[0].getStringValue("content"));
		JTable portal = Gui.edt(new Callable<JTable>() {
			public JTable call() {
				// The portal is a JScrollPane whose view is the table read here.
				return (JTable) ((JScrollPane) new MsgPortal().getPortal("center")).getViewport().getView();
			}
		});
		System.out.println("portal: " + rows(portal.getModel(), "service", "message"));
		Gui.bar("删除服务器端消息", null);
		Gui.answer(Gui.message("确定删除消息吗?"), JOptionPane.YES_OPTION);
		// A fixed pause before the last sync, which is expected to list no snapshot.
		Thread.sleep(500);
		sync();
		System.exit(0);
	}

	/** 同步消息 with the dialog's default times, then prints the table */
	private static void sync() throws Exception {
		Gui.bar("同步消息", null);
		// Accepts any SnapshotQueryDlg; its default times are left unchanged.
		SnapshotQueryDlg dlg = Gui.waitFor(SnapshotQueryDlg.class, new Gui.Match<SnapshotQueryDlg>() {
			public boolean is(SnapshotQueryDlg d) {
				return true;
			}
		});
		Gui.click(Gui.<JButton> field(dlg, "jButtonOK"));
		Gui.answer(Gui.message("同步完毕"), JOptionPane.OK_OPTION);
		System.out.println("screen: " + rows(StatContext.getInstance().getWorkPane().getTable().getJTable().getModel(), "服务",
				"消息", "是否有快照"));
	}

	/** the rows, newest first, with these columns */
	private static String rows(final TableModel m, final String... columns) throws Exception {
		return Gui.edt(new Callable<String>() {
			public String call() {
				StringBuilder sb = new StringBuilder();
				for (int r = 0; r < m.getRowCount(); r++) {
					for (int c = 0; c < m.getColumnCount(); c++)
						if (java.util.Arrays.asList(columns).contains(m.getColumnName(c)))
							sb.append(m.getValueAt(r, c)).append(' ');
					sb.append("| ");
				}
				return sb.toString();
			}
		});
	}
}
