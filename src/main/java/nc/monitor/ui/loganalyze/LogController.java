/*
 * Supplies the log extraction tool's toolbar, its event handler and its icon to the
 * DefaultController framework.
 */
package nc.monitor.ui.loganalyze;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

public class LogController extends DefaultController {

	private LogEventhandler eventHandler = null;

	public LogController() {
	}

	public ButtonObject[] getButtons() {
		ButtonObject boquery = getBtn(LangResUtil.getInstance().getRes("抽取"));
		// The extract button gets five child buttons, one per log type, looked up by key through
		// getBtns.
		addChildButton(boquery, super.getBtns(new String[] {"NCLOG",
				"SYSTEM", "JVM","ONLINEUSER","CLIENT"}));
		return new ButtonObject[] { BOCONFIG, BOTOOL,boquery,getBtn(LangResUtil.getInstance().getRes("清空")), BOEXIT};
	}

	public DefaultEventHandler getEventHandler() {
		// One LogEventhandler per controller, created on first request and reused afterwards.
		if (eventHandler == null) {
			eventHandler = new LogEventhandler();
		}
		return eventHandler;
	}

	public Icon getIcon() {
		return Toolkit.getIcon("image/log.png");
	}

}
