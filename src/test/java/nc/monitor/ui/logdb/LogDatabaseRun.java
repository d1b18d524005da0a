package nc.monitor.ui.logdb;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import nc.monitor.ui.pub.ClientRun;
import nc.monitor.ui.pub.Gui;

/**
 * Test helper run in its own JVM: logs in offline, opens Tool ▸ 日志数据库, imports the CPU log
 * folder given (args[0]), runs the CPU script, exports its result as CSV to the file given (args[1])
 * from the table's right-click menu, runs a typed query, then imports the NC log folder given
 * (args[2]) and queries what it stored. It prints what it sees.
 */
public class LogDatabaseRun {

	public static void main(final String[] args) throws Exception {
		// the Tool menu, as an offline login has it (ClientRun starts clients without it)
		System.setProperty("isPatchVersion", "false");
		ClientRun.offline(ClientRun.start());
		Gui.bar("工具", "日志数据库");
		Gui.bar("导入", "导入CPU");
		Gui.choose(new File(args[0]));
		JOptionPane done = Gui.message("导入完毕");
		// The message text is printed as shown; the test checks only its prefix, since the
		// costtime after it varies.
		System.out.println("import: " + done.getMessage());
		Gui.answer(done, JOptionPane.OK_OPTION);
		Gui.bar("常用脚本", "CPU");
		// Gui.footRows gives the rows of the result table as one line.
		System.out.println("script: " + Gui.footRows());
		Gui.footMenu();
		Gui.click(Gui.text(JMenuItem.class, "导出CSV"));
		Gui.choose(new File(args[1]));
		Gui.answer(Gui.message("导出完毕"), JOptionPane.OK_OPTION);
		// The export adds ".csv" to the name chosen; its CRLF line ends become " | " so the file
		// prints on one line.
		System.out.println("csv: " + new String(Files.readAllBytes(new File(args[1] + ".csv").toPath()), StandardCharsets.UTF_8)
				.replace("\r\n", " | "));
		Gui.editor("select host, count(*) as n from cpulog group by host order by host");
		Gui.bar("执行", null);
		System.out.println("typed: " + Gui.footRows());
		Gui.bar("导入", "导入NCLOGS");
		// This folder holds server1/nclog.log, one level above the log.
		Gui.choose(new File(args[2]));
		Gui.answer(Gui.message("导入完毕"), JOptionPane.OK_OPTION);
		Gui.editor("select id, callid, costtime from logdetail order by id");
		Gui.bar("执行", null);
		// Costtime is taken from the msg field; the test expects n/a, since no msg holds one.
		System.out.println("nclogs: " + Gui.footRows());
		System.exit(0);
	}
}
