/*
 * Supplies the monitor UI with the bench-test buttons, icon and event handler, which opens the
 * bench test panel.
 */
package nc.benchtest.ui;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;

public class BenchTestController extends DefaultController{
	private DefaultEventHandler eventHandler=null;
	
	@Override
	public ButtonObject[] getButtons() {
		return new ButtonObject[]{BOCONFIG, BOTOOL, BOEXIT};
	}

	@Override
	public DefaultEventHandler getEventHandler() {
		// The handler is created on first request and reused afterwards.
		if(eventHandler==null){
			eventHandler=new BenchTestEventHandler();
		}
		return eventHandler;
	}

	@Override
	public Icon getIcon() {
		return Toolkit.getIcon("image/benchtest.png");
	}
	
}
