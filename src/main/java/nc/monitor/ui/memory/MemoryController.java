/*
 * Supplies the memory view's fixed toolbar (config, tool, auto-refresh setting, refresh, clear and
 * exit), its icon, and a MemoryEventHandler that is created on first request and then reused.
 */
package nc.monitor.ui.memory;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

public class MemoryController extends DefaultController {
	/**
	 * Filled lazily by getEventHandler, so one instance serves every button.
	 */
	private DefaultEventHandler eventHandler = null;
	

	public ButtonObject[] getButtons(){
		return new ButtonObject[] {
				BOCONFIG,
				BOTOOL,
				getBtn(LangResUtil.getInstance().getRes("自动刷新设置")),
				getBtn(LangResUtil.getInstance().getRes("刷新")),
				getBtn(LangResUtil.getInstance().getRes("清空")),
				BOEXIT
			};
	}

	public DefaultEventHandler getEventHandler() {
		if (eventHandler == null) {
			eventHandler = new MemoryEventHandler();
		}
		return eventHandler;
	}
	
	public Icon getIcon() {
		return Toolkit.getIcon("image/mem.png");
	}
}
