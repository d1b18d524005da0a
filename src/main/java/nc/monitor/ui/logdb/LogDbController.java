/*
 * Builds the toolbar and right-click menu for the log database view and supplies its event
 * handler, which is created once on first request. Scripts from LogDBSql are split by the "<link>"
 * name prefix. Unprefixed scripts become children of the common-scripts button in getButtons, and
 * prefixed ones head the popup list from getPopFunctions. Which buttons appear, and in what order,
 * depends on ClientEnv's dev flag.
 */
package nc.monitor.ui.logdb;

import java.util.ArrayList;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.ClientEnv;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

public class LogDbController extends DefaultController {
	/**
	 * Filled by the first getEventHandler call and reused afterwards, so every button of this
	 * controller shares one handler.
	 */
	private LogDBEventHandler eventHandler = null;
	
	public LogDbController() {
	}

	public ButtonObject[] getButtons(){
		ButtonObject boview = getBtn(LangResUtil.getInstance().getRes("常用脚本"));
		ButtonObject[] btns = LogDBSql.getInstance().getButtons();
		// "<link>" scripts belong to the popup menu, not the toolbar
		ArrayList<ButtonObject> list = new ArrayList<ButtonObject>();
		for (int i = 0; i < btns.length; i++) {
			if (!btns[i].getName().startsWith("<link>")) {
				list.add(btns[i]);
			}
		}
		// Only unprefixed scripts remain, so if every script is a link the common-scripts button
		// gets an empty child array.
		btns = list.toArray(new ButtonObject[list.size()]);
		addChildButton(boview, btns);
		ButtonObject boExec = getBtn(LangResUtil.getInstance().getRes("执行"));
		
		ButtonObject boImport = getBtn(LangResUtil.getInstance().getRes("导入"));
		addChildButton(boImport, getBtns(new String[] {
				LangResUtil.getInstance().getRes("导入NCLOGS"),
				"导入系统监控", 
				LangResUtil.getInstance().getRes("导入CPU"),
				LangResUtil.getInstance().getRes("导入MEMORY"),
				LangResUtil.getInstance().getRes("导入JVM"),
				LangResUtil.getInstance().getRes("导入快照"),
				LangResUtil.getInstance().getRes("导入CLIENT"),
				LangResUtil.getInstance().getRes("导入ONLINEUSER") }));
		// Dev mode drops the config button and moves import ahead of the scripts and execute
		// buttons; both layouts end with exit.
		if (ClientEnv.getInstance().isDev()) {
			return new ButtonObject[] {
					BOTOOL,
					boImport,
					getBtn(LangResUtil.getInstance().getRes("重新导入")),
					boview,
					boExec,
					getBtn(LangResUtil.getInstance().getRes("清空")),
					BOEXIT
			};
		} else {
			return new ButtonObject[] {
					BOCONFIG,
					BOTOOL,
					boview,
					boExec,
					boImport,
					getBtn(LangResUtil.getInstance().getRes("重新导入")),
					getBtn(LangResUtil.getInstance().getRes("清空")),
					BOEXIT
			};
		}
	}

	public DefaultEventHandler getEventHandler() {
		if (eventHandler == null) {
			eventHandler = new LogDBEventHandler();
		}
		return eventHandler;
	}
	
	public String[] getPopFunctions() {
		String[] funcs = LogDBSql.getInstance().getItems();
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < funcs.length; i++) {
			if (funcs[i].startsWith("<link>")) {
				list.add(funcs[i]);
			}
		}
		funcs = list.toArray(new String[list.size()]);
		// Five fixed export and detail entries follow the link scripts. With two "<link>" items
		// the array has 7 slots: links at 0 and 1, CSV export at 2 and the detail entry at 6.
		String[] functions = new String[funcs.length + 5];
		System.arraycopy(funcs, 0, functions, 0, funcs.length);
		functions[functions.length - 5] = "导出CSV";
		functions[functions.length - 4] = LangResUtil.getInstance().getRes("导出sql");
		functions[functions.length - 3] = LangResUtil.getInstance().getRes("导出xml");
		functions[functions.length - 2] = LangResUtil.getInstance().getRes("导出文本");
		functions[functions.length - 1] = LangResUtil.getInstance().getRes("详细");
		return functions;
	}

	public Icon getIcon() {
		return Toolkit.getIcon("image/database.png");
	}
}
