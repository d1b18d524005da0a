package nc.newpatchmanager.ui;

import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.LeafRun;
import nc.monitor.ui.pub.ShowDetailFrame;

/**
 * Test helper run in its own JVM: logs in to the center on the port given, opens 补丁维护 (which
 * lists one patch), marks the patch 验证通过, synchronizes it to the production system, compares
 * the servers' code versions, rescans the code, then deploys and restarts the servers (生成ncloginjar
 * takes deploy's path with another script). It prints what it sees.
 */
public class PatchButtonsRun {

	public static void main(String[] args) throws Exception {
		PatchManagerController controller = new PatchManagerController();
		LeafRun.open(args[0], "newpatchmanager", controller);
		// The bar buttons act on the selected patch, so row 0 is selected before each of them.
		PatchScreenRun.select();
		Gui.bar("验证结果", "验证通过");
		answer("补丁验证状态更新成功");
		PatchScreenRun.select();
		Gui.bar("同步到生产系统", null);
		answer("同步成功");
		System.out.println("rows: " + LeafRun.rows("是否验证", "是否同步生产系统"));
		Gui.bar("服务器代码版本比较", null);
		detail("比较结果");
		Gui.bar("代码扫描", null);
		Gui.bar("部署", null);
		// Deploy asks for confirmation before it runs.
		Gui.answer(Gui.message("耗时操作，是否继续？"), JOptionPane.YES_OPTION);
		detail("日志");
		Gui.bar("重启NC服务器", null);
		Gui.answer(Gui.message("重启服务器，是否继续？"), JOptionPane.YES_OPTION);
		answer("已经执行重启命令");
		System.exit(0);
	}

	/**
	 * Prints the message, then dismisses it with OK so the next step can open its own dialog.
	 */
	static void answer(String message) throws Exception {
		JOptionPane shown = Gui.message(message);
		System.out.println("message: " + shown.getMessage());
		Gui.answer(shown, JOptionPane.OK_OPTION);
	}

	/** prints the detail window's text once it holds this field, and empties it */
	static void detail(final String field) throws Exception {
		ShowDetailFrame frame = Gui.waitFor(ShowDetailFrame.class, PatchScreenRun.<ShowDetailFrame> any());
		final JTextArea text = Gui.field(frame, "jEditorPane");
		// The text fills in after the window appears. This waits up to 200 × 100 ms = 20 s for the
		// tag "<field>".
		for (int i = 0; i < 200 && !Gui.edt(new Callable<Boolean>() {
			public Boolean call() {
				return text.getText().contains("<" + field + ">");
			}
		}); i++)
			Thread.sleep(100);
		System.out.println("detail: " + Gui.edt(new Callable<String>() {
			public String call() {
				// Newlines become "|" so the whole detail stays on one output line. Emptying the
				// text means a later call on the same window waits for new text, not the old text.
				String s = text.getText().replace("\n", "|");
				text.setText("");
				return s;
			}
		}));
	}
}
