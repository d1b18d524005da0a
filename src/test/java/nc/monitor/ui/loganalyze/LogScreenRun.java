package nc.monitor.ui.loganalyze;

import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nc.monitor.pub.HashVO;
import nc.monitor.ui.logdb.LogDB;
import nc.monitor.ui.pub.ClientRun;
import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.StatContext;

/**
 * Test helper run in its own JVM: logs in to the center on the port given, opens the log
 * extraction screen as a double-click on its tree leaf does and extracts the JVM log of the server
 * named, then of a server that logged nothing. It prints the rows the log database got and the
 * screen's last line after each.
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
		extract(args[1]);
		extract(args[1] + "x");
		System.exit(0);
	}

	/** 抽取 ▸ JVM for 2001-01-01 and this server, then prints the jvmlog table */
	private static void extract(final String server) throws Exception {
		Gui.bar("抽取", "JVM");
		final JVMQueryDlg dlg = Gui.waitFor(JVMQueryDlg.class, new Gui.Match<JVMQueryDlg>() {
			public boolean is(JVMQueryDlg d) {
				return true;
			}
		});
		Gui.edt(new Callable<Object>() {
			public Object call() throws Exception {
				Gui.<JTextField> field(dlg, "jTextTsFrom").setText("2001-01-01 00:00:00");
				Gui.<JTextField> field(dlg, "jTextTsTo").setText("2001-01-01 23:59:59");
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
		for (HashVO vo : LogDB.getLogDB().queryVOBySql("select * from jvmlog order by ts"))
			sb.append(vo.getStringValue("ts")).append(' ').append(vo.getStringValue("servername")).append(' ')
					.append(vo.getStringValue("free")).append(" | ");
		System.out.println("jvmlog: " + sb);
		System.out.println("screen: " + text.substring(text.lastIndexOf('\n') + 1));
	}
}
