package nc.newpatchmanager.ui;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.LeafRun;
import nc.monitor.ui.pub.StatContext;

/**
 * Test helper run in its own JVM: logs in to the center on the port given, opens 补丁维护, uploads
 * the file that is not a patch and then the patch (档案管理 ▸ 补丁上传), selects the patch and
 * prints its detail and readme, downloads it (档案管理 ▸ 补丁下载) next to the zip, applies it (补丁应用) and rolls it back (补丁回滚), printing the
 * NC_HOME file given after each, then lists the operation log (操作日志). It prints what it sees.
 * Args: port, patch zip, a zip that is not a patch, the NC_HOME file the patch replaces.
 */
public class PatchScreenRun {

	public static void main(String[] args) throws Exception {
		PatchManagerController controller = new PatchManagerController();
		LeafRun.open(args[0], "newpatchmanager", controller);
		// The zip without packmetadata.xml goes first. Its refusal is matched by the message
		// "补丁格式不对".
		upload(args[2], "补丁格式不对");
		upload(args[1], "上传成功");
		System.out.println("rows: " + LeafRun.rows("id", "补丁名", "已应用", "补丁来源"));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTable t = StatContext.getInstance().getWorkPane().getTable().getJTable();
				// A real mouse press reaches the table's mouse listeners as well as the selection
				// listeners.
				t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				t.setRowSelectionInterval(0, 0);
			}
		});
		// Newlines become "|" so the detail stays on one line. The test looks for "|id=<id>|" in
		// it.
		System.out.println("detail: " + foot(" detail ").replace("\n", "|"));
		System.out.println("readme: " + foot(" readme ").trim());
		// The foot tab titles carry a space on each side, and foot must be given them exactly.
		System.out.println("oracle: " + foot(" sql-oracle ").trim());
		Gui.bar("档案管理", "补丁下载");
		// The download is written next to the uploaded zip under a ".copy.zip" name and compared
		// with it byte for byte.
		File copy = new File(args[1] + ".copy.zip");
		Gui.choose(copy);
		Gui.answer(Gui.message("补丁已下载"), JOptionPane.OK_OPTION);
		System.out.println("downloaded: " + Arrays.equals(Files.readAllBytes(new File(args[1]).toPath()), Files.readAllBytes(copy.toPath())));
		press("补丁应用", "以下服务器应用此补丁成功");
		System.out.println("file: " + new String(Files.readAllBytes(new File(args[3]).toPath()), StandardCharsets.UTF_8).trim());
		System.out.println("applied: " + LeafRun.rows("id", "已应用", "已备份"));
		// The row is selected again before the rollback, which acts on the selected patch.
		select();
		press("补丁回滚", "以下服务器回滚此补丁成功");
		System.out.println("file: " + new String(Files.readAllBytes(new File(args[3]).toPath()), StandardCharsets.UTF_8).trim());
		Gui.bar("操作日志", null);
		QueryOperLogDlg log = Gui.waitFor(QueryOperLogDlg.class, new Gui.Match<QueryOperLogDlg>() {
			public boolean is(QueryOperLogDlg d) {
				return true;
			}
		});
		// OK with the dialog's default conditions, which list every logged operation.
		Gui.click(Gui.<JButton> field(log, "jButtonOK"));
		System.out.println("log: " + Gui.edt(new Callable<String>() {
			public String call() {
				// the columns are those of the newest record, which need not have a patch id
				HashVOTableModel m = (HashVOTableModel) StatContext.getInstance().getWorkPane().getTable().getJTable().getModel();
				StringBuilder sb = new StringBuilder();
				for (int r = 0; r < m.getRowCount(); r++)
					sb.append(m.getVoByrow(r).getStringValue("操作").trim()).append(' ').append(String.valueOf(m.getVoByrow(r).getStringValue("补丁ID")).trim()).append(" | ");
				return sb.toString();
			}
		}));
		System.exit(0);
	}

	/** 补丁上传 from the local file given; prints the message that comes back */
	static void upload(final String path, String message) throws Exception {
		Gui.bar("档案管理", "补丁上传");
		PatchManagerEventHandler.UploadDlg dlg = Gui.waitFor(PatchManagerEventHandler.UploadDlg.class,
				new Gui.Match<PatchManagerEventHandler.UploadDlg>() {
					public boolean is(PatchManagerEventHandler.UploadDlg d) {
						return true;
					}
				});
		// The path is typed on the event thread, like every other Swing change here.
		final JTextField path_ = Gui.field(dlg, "pathTxt");
		Gui.edt(new Callable<Object>() {
			public Object call() {
				path_.setText(path);
				return null;
			}
		});
		Gui.click(Gui.<JButton> field(dlg, "okBtn"));
		JOptionPane shown = Gui.message(message);
		System.out.println("upload: " + shown.getMessage());
		Gui.answer(shown, JOptionPane.OK_OPTION);
	}

	/**
	 * Always row 0, because these tests list a single patch.
	 */
	static void select() throws Exception {
		Gui.edt(new Callable<Object>() {
			public Object call() {
				StatContext.getInstance().getWorkPane().getTable().getJTable().setRowSelectionInterval(0, 0);
				return null;
			}
		});
	}

	/** presses a bar button and prints the message it ends with */
	static void press(String button, String message) throws Exception {
		Gui.bar(button, null);
		JOptionPane shown = Gui.message(message);
		System.out.println(button + ": " + String.valueOf(shown.getMessage()).replace("\n", "|"));
		Gui.answer(shown, JOptionPane.OK_OPTION);
	}

	/**
	 * Reads the text of the foot tab with this exact title on the event thread.
	 */
	static String foot(final String title) throws Exception {
		return Gui.edt(new Callable<String>() {
			public String call() {
				return StatContext.getInstance().getWorkPane().getFootTabbedPane().getEditor(title).getJTextArea().getText();
			}
		});
	}

	/**
	 * Matches the first component of the requested type, whatever it is.
	 */
	static <T extends Component> Gui.Match<T> any() {
		return new Gui.Match<T>() {
			public boolean is(T c) {
				return true;
			}
		};
	}
}
