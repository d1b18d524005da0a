package nc.newpatchmanager.ui;

import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.LeafRun;

/**
 * Test helper run in its own JVM: logs in to the center on the port given, opens 补丁维护, and in
 * 补丁上传 queries the patch site (用友补丁服务器 ▸ 查询), opens the first patch's detail
 * (double-click), then uploads the patches it offers (确定) and closes the progress window once
 * the last step shows. It prints what it sees.
 */
public class PatchSiteRun {

	public static void main(String[] args) throws Exception {
		LeafRun.open(args[0], "newpatchmanager", new PatchManagerController());
		Gui.bar("档案管理", "补丁上传");
		PatchManagerEventHandler.UploadDlg dlg = Gui.waitFor(PatchManagerEventHandler.UploadDlg.class,
				PatchScreenRun.<PatchManagerEventHandler.UploadDlg> any());
		Gui.click(Gui.<JRadioButton> field(dlg, "fromServerBtn"));
		Gui.click(Gui.<JButton> field(dlg, "queryBtn"));
		final JTable table = Gui.field(dlg, "patchtable");
		System.out.println("site: " + Gui.edt(new Callable<String>() {
			public String call() {
				return table.getRowCount() + " " + table.getValueAt(0, 0) + " " + table.getValueAt(0, 5) + " " + table.getValueAt(0, 6);
			}
		}));
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				table.setRowSelectionInterval(0, 0);
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1));
			}
		});
		final DetailDialog detail = Gui.waitFor(DetailDialog.class, PatchScreenRun.<DetailDialog> any());
		System.out.println("detail: " + text(detail, "jEditorPane", "</record>").replace("\n", "|"));
		Gui.edt(new Callable<Object>() {
			public Object call() {
				detail.dispose();
				return null;
			}
		});
		Gui.click(Gui.<JButton> field(dlg, "okBtn"));
		final ProgressBarDialog progress = Gui.waitFor(ProgressBarDialog.class, PatchScreenRun.<ProgressBarDialog> any());
		System.out.println("progress: " + text(progress, "area", "状态\n").replace("\n", "|"));
		Gui.edt(new Callable<Object>() {
			public Object call() {
				progress.dispose();
				return null;
			}
		});
		Thread.sleep(1000);
		System.out.println("rows: " + LeafRun.rows("id", "补丁名", "补丁来源"));
		System.exit(0);
	}

	/** the text of that text area once it holds end, and 2 s more */
	static String text(Object window, String field, final String end) throws Exception {
		final JTextArea area = Gui.field(window, field);
		for (int i = 0; i < 200 && !Gui.edt(new Callable<Boolean>() {
			public Boolean call() {
				return area.getText().contains(end);
			}
		}); i++)
			Thread.sleep(100);
		Thread.sleep(500);
		return Gui.edt(new Callable<String>() {
			public String call() {
				return area.getText();
			}
		});
	}
}
