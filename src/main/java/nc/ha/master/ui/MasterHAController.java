/*
 * Supplies the MasterHA monitor page with its toolbar buttons, a lazily built event handler and a
 * clock icon. The three localized captions built here are the same strings MasterHAEventHandler
 * compares against to dispatch clicks.
 */
package nc.ha.master.ui;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

public class MasterHAController extends DefaultController {

	private MasterHAEventHandler eventHandler = null;

	@Override
	public ButtonObject[] getButtons() {

		return new ButtonObject[] { BOCONFIG, BOTOOL,
				getBtn(LangResUtil.getInstance().getRes("新增方案")),
				getBtn(LangResUtil.getInstance().getRes("删除")),
				getBtn(LangResUtil.getInstance().getRes("清空")), BOREFRESH,
				BOEXIT };
	}

	@Override
	public DefaultEventHandler getEventHandler() {
		// The handler is created once and then reused, so every caller shares its domain, resource
		// and work pane.
		if (eventHandler == null) {
			eventHandler = new MasterHAEventHandler();
		}
		return eventHandler;
	}

	@Override
	public Icon getIcon() {
		return Toolkit.getIcon("image/clock.png");
	}

}
