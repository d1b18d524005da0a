package nc.monitor.ui.db;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.LeafRun;

/**
 * Test helper run in its own JVM: logs in to the center on the port given, opens the DB monitor on
 * its data source, runs a typed query, then a statement the database refuses, then the fixed SQL
 * 表 of the 监控 menu, and exports that result as text to the file given. It prints what it sees.
 */
public class DBScreenRun {

	public static void main(final String[] args) throws Exception {
		LeafRun.open(args[0], "dbmonitor", new DBController());
		// Two rows, the first with a null name, ordered by id so the output is stable.
		Gui.editor("select 1 as id, null as name union all select 2, 'b' order by id");
		Gui.bar("执行", null);
		System.out.println("typed: " + Gui.footRows());
		Gui.editor("select * from nosuch");
		Gui.bar("执行", null);
		// Waits for the message that names the table. Its newlines are flattened so it prints on
		// one line.
		JOptionPane error = Gui.message("nosuch");
		System.out.println("error: " + String.valueOf(error.getMessage()).replace("\n", " "));
		// The dialog is dismissed before the menu is used.
		Gui.answer(error, JOptionPane.OK_OPTION);
		Gui.bar("监控", "表");
		System.out.println("menu: " + Gui.footRows());
		// Opens the foot table's popup menu, which holds 导出文本.
		Gui.footMenu();
		Gui.click(Gui.text(JMenuItem.class, "导出文本"));
		// The export is saved to args[1], and its 导出完毕 message is confirmed before the file is
		// read.
		Gui.choose(new File(args[1]));
		Gui.answer(Gui.message("导出完毕"), JOptionPane.OK_OPTION);
		System.out.println("export: " + new String(Files.readAllBytes(new File(args[1]).toPath()), StandardCharsets.UTF_8).replace("\n", " "));
		System.exit(0);
	}
}
