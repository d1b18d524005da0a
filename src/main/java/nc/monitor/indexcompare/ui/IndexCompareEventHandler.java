/*
 * Sets up the index-compare screen and shows its results. setServiceResource builds the
 * IndexComparePanel and adds it to the shared work pane along with an empty text tab in the foot
 * pane, then refreshes the status with a Stat. The panel later calls updateMsg with each report,
 * which writes into the foot pane's current tab. All screen state is reached through the
 * StatContext singleton.
 */
package nc.monitor.indexcompare.ui;

import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.clientonline.ClientOnLineController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.lang.LangResUtil;

public class IndexCompareEventHandler extends DefaultEventHandler {
	@Override
	public void setServiceResource(String domain, ServiceResource resource,
			IClientController controller) {
		String title = LangResUtil.getInstance().getRes("索引对比");
		title = StatContext.getInstance().getTitle(title);
		// Without a caller-supplied controller, a ClientOnLineController supplies the results tab
		// icon and the Stat controller.
		if (controller == null) {
			controller = new ClientOnLineController();
		}
		// The panel keeps this handler so its compare action can call updateMsg; graghPanel is a
		// field from the superclass.
		graghPanel = new IndexComparePanel(this);
		StatContext.getInstance().getWorkPane()
				.insertPanel(graghPanel, LangResUtil.getInstance().getRes("索引对比"),
						true);

		// Adds an empty results text tab with the controller's icon, giving the report a place to
		// appear.
		StatContext.getInstance()
				.getWorkPane()
				.getFootTabbedPane()
				.insertText("", LangResUtil.getInstance().getRes("对比结果"), false,
						controller.getIcon());
		// 设置暂存区的高度
		StatContext.getInstance().getWorkPane().getSplit()
				.setDividerLocation(100);

		// The same title serves as both status title and help text.
		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setHelpMsg(title);
		stat.setController(controller);
		StatContext.getInstance().refreshStat(stat);
	}
	
	/**
	 * Passes msg to updateTextCurIdex for the foot pane's current tab, then moves the caret back
	 * to position 0 so the report's start is shown.
	 */
	public void updateMsg(String msg) {
		StatContext.getInstance().getWorkPane()
		.getFootTabbedPane().updateTextCurIdex(msg);
		StatContext.getInstance().getWorkPane()
		.getFootTabbedPane().getEditor()
		.getJTextArea().setCaretPosition(0);
	}
}
