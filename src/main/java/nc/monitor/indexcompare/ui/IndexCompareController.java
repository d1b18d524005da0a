/*
 * Supplies the index-compare screen's toolbar buttons, icon and event handler to the monitor UI
 * framework through DefaultController overrides.
 */
package nc.monitor.indexcompare.ui;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.ui.pub.ButtonObject;

public class IndexCompareController extends DefaultController {

	private IndexCompareEventHandler eventHandler = null;

	@Override
	public ButtonObject[] getButtons() {
		return new ButtonObject[] { BOCONFIG, BOTOOL, BOEXIT };
	}

	@Override
	public IndexCompareEventHandler getEventHandler() {
		// Created on the first request and reused afterwards, so repeated calls return the same
		// handler instance.
		if (eventHandler == null) {
			eventHandler = new IndexCompareEventHandler();
		}
		return eventHandler;
	}

	@Override
	public Icon getIcon() {
		return Toolkit.getIcon("image/client.png");
	}

}
