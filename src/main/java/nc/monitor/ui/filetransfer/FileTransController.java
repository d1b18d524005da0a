/*
 * Supplies the file-download node's toolbar, event handler and tree-leaf icon. The toolbar holds
 * only the three inherited buttons. getEventHandler creates one FileTransEventHandler on its first
 * call and returns that instance afterwards.
 */
package nc.monitor.ui.filetransfer;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;

public class FileTransController extends DefaultController {
	/**
	 * Typed as FileTransEventHandler but returned as DefaultEventHandler; null until first
	 * requested.
	 */
	private FileTransEventHandler eventHandler = null;

	/**
	 * 获取管理主界面快捷菜单。
	 *
	 * @return ButtonObject[]
	 * @see nc.monitor.ui.pub.IClientController#getButtons()
	 */
	@Override
	public ButtonObject[] getButtons() {
		return new ButtonObject[] { BOCONFIG, BOTOOL, BOEXIT };
	}

	/**
	 * 获取菜单事件处理类。
	 *
	 * @return DefaultEventHandler
	 * @see nc.monitor.ui.pub.IClientController#getEventHandler()
	 */
	@Override
	public DefaultEventHandler getEventHandler() {
		if (eventHandler == null) {
			eventHandler = new FileTransEventHandler();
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
