/*
 * Supplies the privilege module's toolbar, event handler and icon; the toolbar has an
 * administrator menu with add, delete and modify children, and patch versions leave out the BOTOOL
 * button.
 */
package nc.monitor.ui.privilege;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.ClientEnv;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

public class PrivilegeController extends DefaultController {

	/**
	 * Created once when the class loads and returned by every controller instance, so they all
	 * share one handler and its state.
	 */
	private static PrivilegeEventHandler eventHandler;
	static {
		eventHandler = new PrivilegeEventHandler();
	}

	@Override
	public ButtonObject[] getButtons() {
		ButtonObject btn = getBtn(LangResUtil.getInstance().getRes("管理员设置"));
		addChildButton(btn, getBtns(new String[] {LangResUtil.getInstance().getRes("增加"), LangResUtil.getInstance().getRes("删除"), LangResUtil.getInstance().getRes("修改") }));
		// The patch-version check only decides whether BOTOOL goes between the config and
		// administrator buttons.
		if (ClientEnv.getInstance().isPatchVersion()) {
			return new ButtonObject[] { BOCONFIG, btn, BOEXIT };
		}
		else {
			return new ButtonObject[] { BOCONFIG, BOTOOL, btn, BOEXIT };
		}
	}

	@Override
	public DefaultEventHandler getEventHandler() {
		return eventHandler;
	}

	@Override
	public Icon getIcon() {
		return Toolkit.getIcon("image/protect.png");
	}

}
