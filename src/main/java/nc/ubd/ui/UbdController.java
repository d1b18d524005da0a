/*
 * Supplies the UBD page's event handler and its toolbar buttons.
 */
package nc.ubd.ui;

import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

public class UbdController extends DefaultController {
	
	public DefaultEventHandler handler = null;
	@Override
	public DefaultEventHandler getEventHandler() {
		// Created on first request and then reused.
		if(handler == null){
			handler = new UbdEventHandler();
		}
		return handler;
	}
	@Override
	public ButtonObject[] getButtons() {
		// Fixed order: config, tool, add, query, delete, exit. Labels pass through LangResUtil.
		ButtonObject[] objs = new ButtonObject[] { BOCONFIG, BOTOOL,
				getBtn(LangResUtil.getInstance().getRes("新增")),
				getBtn(LangResUtil.getInstance().getRes("查询")),
				getBtn(LangResUtil.getInstance().getRes("删除")), BOEXIT };
		return objs;
	}

}
