/*
 * Supplies the system-monitor screen's toolbar buttons, its icon, and one lazily created
 * SystemEventHandler that handles its events.
 */
package nc.monitor.ui.system;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;

public class SystemController extends DefaultController {

	private SystemEventHandler handler = null;

	@Override
	public ButtonObject[] getButtons() {
		// The middle button is looked up by name, and SystemEventHandler.buttonClicked matches the
		// same name to open the refresh-interval dialog.
		return new ButtonObject[] { BOCONFIG, BOTOOL, getBtn("自动刷新设置"),
				BOEXIT };
	}

	@Override
	public DefaultEventHandler getEventHandler() {
		if (handler == null) {
			handler = new SystemEventHandler();
		}
		return handler;
	}

	@Override
	public Icon getIcon() {
		return Toolkit.getIcon("image/cpu.png");
	}
}
