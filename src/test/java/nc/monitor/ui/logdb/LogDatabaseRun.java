package nc.monitor.ui.logdb;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import nc.monitor.ui.pub.ClientRun;
import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.StatContext;

/**
 * Test helper run in its own JVM: logs in offline, opens Tool ▸ 日志数据库, imports the CPU log
 * folder given (args[0]), runs the CPU script, exports its result as CSV to the file given (args[1])
 * from the table's right-click menu, and runs a typed query. It prints what it sees.
 */
public class LogDatabaseRun {

	public static void main(final String[] args) throws Exception {
		// the Tool menu, as an offline login has it (ClientRun starts clients without it)
		System.setProperty("isPatchVersion", "false");
		ClientRun.offline(ClientRun.start());
		Gui.bar("工具", "日志数据库");
		Gui.bar("导入", "导入CPU");
		choose(new File(args[0]));
		JOptionPane done = Gui.message("导入完毕");
		System.out.println("import: " + done.getMessage());
		Gui.answer(done, JOptionPane.OK_OPTION);
		Gui.bar("常用脚本", "CPU");
		System.out.println("script: " + rows());
		final JTable table = Gui.edt(new Callable<JTable>() {
			public JTable call() {
				return StatContext.getInstance().getWorkPane().getFootTabbedPane().getTable().getJTable();
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						InputEvent.BUTTON3_DOWN_MASK, 10, 5, 1, true, MouseEvent.BUTTON3));
			}
		});
		Gui.click(Gui.text(JMenuItem.class, "导出CSV"));
		choose(new File(args[1]));
		Gui.answer(Gui.message("导出完毕"), JOptionPane.OK_OPTION);
		System.out.println("csv: " + new String(Files.readAllBytes(new File(args[1] + ".csv").toPath()), StandardCharsets.UTF_8)
				.replace("\r\n", " | "));
		Gui.edt(new Callable<Object>() {
			public Object call() {
				StatContext.getInstance().getWorkPane().getEditor().getJTextArea()
						.setText("select host, count(*) as n from cpulog group by host order by host");
				return null;
			}
		});
		Gui.bar("执行", null);
		System.out.println("typed: " + rows());
		System.exit(0);
	}

	/** picks the file in the file chooser that shows */
	private static void choose(final File file) throws Exception {
		final JFileChooser chooser = Gui.waitFor(JFileChooser.class, new Gui.Match<JFileChooser>() {
			public boolean is(JFileChooser c) {
				return true;
			}
		});
		Gui.edt(new Callable<Object>() {
			public Object call() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
				return null;
			}
		});
	}

	/** the rows of the newest result, once it shows */
	private static String rows() throws Exception {
		Thread.sleep(500);
		return Gui.edt(new Callable<String>() {
			public String call() {
				JTable t = StatContext.getInstance().getWorkPane().getFootTabbedPane().getTable().getJTable();
				StringBuilder sb = new StringBuilder();
				for (int r = 0; r < t.getRowCount(); r++) {
					for (int c = 0; c < t.getColumnCount(); c++)
						sb.append(t.getValueAt(r, c)).append(' ');
					sb.append("| ");
				}
				return sb.toString();
			}
		});
	}
}
