/*
 * Supplies the distributed-cache monitor node's toolbar, event handler and tree-leaf icon.
 * getButtons places one extra button between the inherited tool and exit buttons. getEventHandler
 * creates a single DistCacheEventHandler on its first call and returns that same instance on every
 * later call.
 */
package nc.monitor.ui.distcache;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;

public class DistCacheController extends DefaultController {

	/**
	 * Null until the first getEventHandler call, then kept so all callers share one handler and
	 * its stored domain and resource.
	 */
	private DefaultEventHandler eventHandler = null;

	/**
	 * 获取管理主界面快捷菜单。
	 *
	 * @return ButtonObject[]
	 * @see nc.monitor.ui.pub.IClientController#getButtons()
	 */
	@Override
	public ButtonObject[] getButtons() {
		// The key matches the one DistCacheEventHandler.buttonClicked resolves through LangResUtil
		// to decide whether to refresh.
		ButtonObject refresh = this.getBtn("刷新");

		return new ButtonObject[] { BOCONFIG, BOTOOL, refresh, BOEXIT };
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
			eventHandler = new DistCacheEventHandler();
		}
		return eventHandler;
	}

	/**
	 * 树叶图标
	 */
	@Override
	public Icon getIcon() {
		return Toolkit.getIcon("image/patch.png");
	}

}
