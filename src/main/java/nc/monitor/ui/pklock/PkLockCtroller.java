/*
 * Controller for the lock diagnosis page: offers config, tool, refresh, unlock and exit buttons
 * and the lock.png icon, and hands out its event handler.
 */
package nc.monitor.ui.pklock;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

/**
 * 锁诊断控制器
 */
public class PkLockCtroller extends DefaultController {
	/**
	 * Static, so every controller instance shares this one handler and the domain and resource it
	 * stores.
	 */
	private static PkLockEventHandler eventHandler=new PkLockEventHandler();
    @Override
    public ButtonObject[] getButtons() {
        // Refresh and unlock names pass through LangResUtil. PkLockEventHandler.buttonClicked
        // compares against the same localized strings, so both must change together.
        return new ButtonObject[]{BOCONFIG,BOTOOL,getBtn(LangResUtil.getInstance().getRes("刷新")),getBtn(LangResUtil.getInstance().getRes("解锁")),BOEXIT};
    }

    @Override
    public DefaultEventHandler getEventHandler() {
        return eventHandler;
    }

    @Override
    public Icon getIcon() {
        return Toolkit.getIcon("image/lock.png");
    }
}
