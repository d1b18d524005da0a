/*
 * Supplies the BOCONFIG, BOTOOL and BOEXIT buttons and an icon from image/client.png. It also
 * supplies one NcPerfEventHandler, created on first request and reused afterwards.
 */
package nc.monitor.ncperf.ui;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.ui.pub.ButtonObject;

public class NcPerfController extends DefaultController{
	NcPerfEventHandler eventhandler = null;
	@Override
	public ButtonObject[] getButtons() {
		return new ButtonObject[] { BOCONFIG, BOTOOL, BOEXIT };
	}
	@Override
	public NcPerfEventHandler getEventHandler() {
		if(eventhandler == null)
			eventhandler = new NcPerfEventHandler();
		return eventhandler;
	}
	@Override
	public Icon getIcon() {
		return Toolkit.getIcon("image/client.png");
	}

}
