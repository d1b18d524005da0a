/*
 * Controller for the file search screen: it offers only the Config, Tool and Exit buttons, builds
 * its event handler on first request and reuses it, and shows a download icon.
 */
package nc.monitor.ui.search;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;

/**
 * 文件查找控制器。
 */
public class FileSearchController extends DefaultController {
	private FileSearchEventHandler eventHandler = null;

	/**
	 * 获取管理主界面快捷菜单。
	 */
	@Override
	public ButtonObject[] getButtons() {
		// The same three buttons that a Stat without a resource gives.
		return new ButtonObject[] { BOCONFIG, BOTOOL, BOEXIT };
	}

	/**
	 * 获取菜单事件处理类。
	 */
	@Override
	public DefaultEventHandler getEventHandler() {
		if (eventHandler == null) {
			eventHandler = new FileSearchEventHandler();
		}
		return eventHandler;
	}

	/**
	 * 叶子节点图标
	 */
	@Override
	public Icon getIcon() {
		return Toolkit.getIcon("image/download.png");
	}
}
