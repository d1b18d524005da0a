/*
 * Opens a file-download panel in the shared work pane and registers a matching Stat. It holds no
 * fields and defines no refresh or button handling of its own.
 */
package nc.monitor.ui.filetransfer;

import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.lang.LangResUtil;

/**
 * 文件下载事件处理。
 *
 */
public class FileTransEventHandler extends DefaultEventHandler {

	/**
	 * 设置 FileTransEventHandler 所在的模块的 ServiceResource
	 *
	 * @param resource
	 *            FileTransEventHandler 所在的模块的 ServiceResource
	 */
	@Override
	public void setServiceResource(String domain, ServiceResource resource, IClientController controller) {
		// The title comes from a localized label rather than from the resource's display name.
		String title = LangResUtil.getInstance().getRes("文件下载");

		title = StatContext.getInstance().getTitle(title);

		// A null controller is replaced by a new FileTransController, so an icon and a Stat
		// controller are always available.
		IClientController ctrl = controller == null ? new FileTransController() : controller;

		FileTransferPanel panel = new FileTransferPanel();
		// This inserts a ready-built panel rather than rows of HashVO data.
		StatContext.getInstance().getWorkPane().insertPanel(panel, title, false, ctrl.getIcon());

		// The Stat receives only a title, help text and controller, with no resource or domain.
		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setHelpMsg(title);
		stat.setController(ctrl);

		StatContext.getInstance().refreshStat(stat);
	}

}
