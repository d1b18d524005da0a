/*
 * Opening a file search screen inserts a new FileSearchPanel tab into the work pane, then makes a
 * Stat for that tab current, so the button bar and help strip follow the new tab.
 */
package nc.monitor.ui.search;

import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.lang.LangResUtil;

/**
 * 文件查找事件处理：打开一个查找页签。
 */
public class FileSearchEventHandler extends DefaultEventHandler {

	/**
	 * 插入查找面板并刷新当前 Stat
	 */
	@Override
	public void setServiceResource(String domain, ServiceResource resource, IClientController controller) {
		String title = StatContext.getInstance().getTitle(LangResUtil.getInstance().getRes("文件查找"));
		// A null controller falls back to a fresh FileSearchController, whose icon then labels the
		// tab.
		IClientController ctrl = controller == null ? new FileSearchController() : controller;

		StatContext.getInstance().getWorkPane().insertPanel(new FileSearchPanel(), title, false, ctrl.getIcon());

		// The Stat is built only after the tab exists and carries the same title as the tab.
		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setHelpMsg(title);
		stat.setController(ctrl);
		StatContext.getInstance().refreshStat(stat);
	}

}
