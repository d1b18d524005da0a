/*
 * Client-side controller for the network test panel: it supplies the toolbar buttons and a lazily
 * created PerfTestEventHandler. The test and stop buttons are labelled through the same localized
 * keys that the handler compares in btnClick, so the two must stay identical.
 */
package nc.perf.test.network.ui;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

public class PerfTestController extends DefaultController {

	private PerfTestEventHandler eventHandler = null;

	public PerfTestController() {
		super();
	}


	@Override
	public ButtonObject[] getButtons() {
		return new ButtonObject[] {BOCONFIG,BOTOOL,
				getBtn(LangResUtil.getInstance().getRes("网络测试")),
				getBtn(LangResUtil.getInstance().getRes("停止")),BOEXIT};
	}

	@Override
	public DefaultEventHandler getEventHandler() {
		if (eventHandler == null) {
			// Created with a null domain; the real domain arrives later through
			// setServiceResource.
			eventHandler = new PerfTestEventHandler(null);
		}
		return eventHandler;
	}

	@Override
	public Icon getIcon() {
		return Toolkit.getIcon("image/dashboard.png");
	}
}
