/*
 * Opens the offline patch download screen when a service resource is set. It inserts a new
 * OffLineDownPanel into the shared work pane under the localized title that StatContext returns,
 * then registers a Stat that uses that same title as its help text.
 */
package nc.newpatchmanager.ui;

import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.filetransfer.FileTransController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.lang.LangResUtil;

/**
 * 离线补丁下载的EventHandler
 */
@SuppressWarnings("all")
public class PatchOffLineDownloadEventHandler extends DefaultEventHandler {

	@Override
	public void setServiceResource(String domain, ServiceResource res,
			IClientController controller) {
		String title = LangResUtil.getInstance().getRes("补丁下载");

		title = StatContext.getInstance().getTitle(title);

		StatContext.getInstance().getWorkPane().insertPanel(
				new OffLineDownPanel(), title, false,
				controller == null ? null : controller.getIcon());

		// 注册界面同步关联
		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setHelpMsg(title);

		// With no controller, the panel gets no icon and the Stat falls back to a new
		// FileTransController.
		stat.setController(controller == null ? new FileTransController()
				: controller);
		StatContext.getInstance().refreshStat(stat);

	}

}
