package nc.newpatchmanager.ui;

import javax.swing.JButton;
import javax.swing.JRadioButton;

import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.LeafRun;

/**
 * Test helper run in its own JVM: logs in to the center on the port given, opens 补丁维护, and in
 * 补丁上传 queries the patch site (用友补丁服务器 ▸ 查询). It prints the message shown.
 */
public class PatchSiteRun {

	public static void main(String[] args) throws Exception {
		LeafRun.open(args[0], "newpatchmanager", new PatchManagerController());
		Gui.bar("档案管理", "补丁上传");
		PatchManagerEventHandler.UploadDlg dlg = Gui.waitFor(PatchManagerEventHandler.UploadDlg.class,
				PatchScreenRun.<PatchManagerEventHandler.UploadDlg> any());
		// The site is queried only when the source is switched to the server.
		Gui.click(Gui.<JRadioButton> field(dlg, "fromServerBtn"));
		Gui.click(Gui.<JButton> field(dlg, "queryBtn"));
		// Waits for the message holding "原因", which carries the site's reason.
		System.out.println("message: " + Gui.message("原因").getMessage());
		System.exit(0);
	}
}
