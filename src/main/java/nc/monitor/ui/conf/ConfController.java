/*
 * Supplies the configuration module's toolbar buttons, its icon and its event handler. The extra
 * save button is looked up by the same translated label that ConfEventHandler compares against
 * when a button is clicked.
 */
package nc.monitor.ui.conf;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

public class ConfController extends DefaultController {

	private ConfEventHandler eventHandler = null;
	public ConfController() {
	}

	@Override
	public ButtonObject[] getButtons() {
		return new ButtonObject[] { BOCONFIG, BOTOOL,
				getBtn(LangResUtil.getInstance().getRes("保存配置")), BOEXIT };
	}

	@Override
	public DefaultEventHandler getEventHandler() {
		// The handler is created on the first request and reused afterwards, so the domain and
		// panel it stores last across calls.
		if(eventHandler == null){
			eventHandler = new ConfEventHandler();
		}
		return eventHandler;
	}

	@Override
	public Icon getIcon() {
		return Toolkit.getIcon("image/conf.png");
	}

}
