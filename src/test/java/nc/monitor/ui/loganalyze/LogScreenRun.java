package nc.monitor.ui.loganalyze;

import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nc.monitor.pub.HashVO;
import nc.monitor.ui.logdb.LogDB;
import nc.monitor.ui.pub.ClientRun;
import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.ItemChooserPanel;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.StatContext;

/**
 * Test helper run in its own JVM: logs in to the center on the port given, opens the log
 * extraction screen as a double-click on its tree leaf does and extracts the JVM log of the server
 * named, then of a server that logged nothing, then the center's NC log. It prints the rows the log
 * database got and the screen's last line after each. With "timecheck" instead of a server, it
 * extracts the NC log of every node and prints what the screen says.
 */
public class LogScreenRun {

	public static void main(final String[] args) throws Exception {
		ClientRun.login(args[0], "loganalyze");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				LogController c = new LogController();
				c.getEventHandler().setServiceResource("center",
						ResourceManager.getInstance().getResourceBysService("center", "loganalyze")[0], c);
			}
		});
		if (args[1].equals("timecheck")) {
			timeCheck();
			System.exit(0);
		}
		extract(args[1], "jvmlog", "ts", "servername", "free");
		extract(args[1] + "x", "jvmlog", "ts", "servername", "free");
		extract(null, "logdetail", "callid", "costtime");
		System.exit(0);
	}

	/** 抽取 ▸ NCLOG over every node, then prints the screen's text once the time check has spoken */
	private static void timeCheck() throws Exception {
		Gui.bar("抽取", "NCLOG");
		final NCLogQueryDlg dlg = Gui.waitFor(NCLogQueryDlg.class, new Gui.Match<NCLogQueryDlg>() {
			public boolean is(NCLogQueryDlg d) {
				return true;
			}
		});
		Gui.edt(new Callable<Object>() {
			public Object call() throws Exception {
				Gui.<ItemChooserPanel> field(dlg, "itemChooserPanel").allLToR_ActionPerformed(null);
				return null;
			}
		});
		Gui.click(Gui.<JButton> field(dlg, "jButtonOK"));
		String text = "";
		for (int i = 0; !text.contains("时间相差") && !text.contains("抽取结束") && i < 300; i++, Thread.sleep(100))
			text = StatContext.getInstance().getWorkPane().getEditor().getJTextArea().getText();
		System.out.println("time check: " + text.replace('\n', ' '));
	}

	/**
	 * 抽取 ▸ JVM for 2001-01-01 and the server named, or 抽取 ▸ NCLOG for 2001-01-01 when it is null,
	 * then prints these columns of the table filled
	 */
	private static void extract(final String server, String table, String... columns) throws Exception {
		Gui.bar("抽取", server == null ? "NCLOG" : "JVM");
		final JDialog dlg = Gui.waitFor(JDialog.class, new Gui.Match<JDialog>() {
			public boolean is(JDialog d) {
				return d instanceof JVMQueryDlg || d instanceof NCLogQueryDlg;
			}
		});
		Gui.edt(new Callable<Object>() {
			public Object call() throws Exception {
				Gui.<JTextField> field(dlg, "jTextTsFrom").setText("2001-01-01 00:00:00");
				Gui.<JTextField> field(dlg, "jTextTsTo").setText("2001-01-01 23:59:59");
				if (server != null)
					Gui.<JTextField> field(dlg, "jTextServerName").setText(server);
				StatContext.getInstance().getWorkPane().updateTextCurIdex(null);
				return null;
			}
		});
		Gui.click(Gui.<JButton> field(dlg, "jButtonOK"));
		String text = "";
		for (int i = 0; !text.contains("抽取结束") && i < 300; i++, Thread.sleep(100))
			text = StatContext.getInstance().getWorkPane().getEditor().getJTextArea().getText();
		StringBuilder sb = new StringBuilder();
		for (HashVO vo : LogDB.getLogDB().queryVOBySql("select " + String.join(", ", columns) + " from " + table + " order by ts")) {
			for (String column : columns)
				sb.append(vo.getStringValue(column)).append(' ');
			sb.append("| ");
		}
		System.out.println(table + ": " + sb);
		System.out.println("screen: " + text.substring(text.lastIndexOf('\n') + 1));
	}
}
