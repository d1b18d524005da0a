/*
 * Configures the message screen for the DefaultController framework by supplying its toolbar
 * buttons, event handler and icon.
 */
package nc.monitor.ui.message;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

public class MessageController extends DefaultController {

    private DefaultEventHandler eventHandler = null;

    @Override
    public ButtonObject[] getButtons() {
        // Builds a new array on each call: the shared config and tool buttons first, then five
        // localized message actions from getBtn, and exit last.
        return new ButtonObject[] { BOCONFIG, BOTOOL,
                getBtn(LangResUtil.getInstance().getRes("同步消息")), getBtn(LangResUtil.getInstance().getRes("过滤消息")),
                getBtn(LangResUtil.getInstance().getRes("删除服务器端消息")), getBtn(LangResUtil.getInstance().getRes("删除本地消息")),
                getBtn(LangResUtil.getInstance().getRes("执行快照")), BOEXIT };
    }

    @Override
    public DefaultEventHandler getEventHandler() {
        // Creates the MessageEventHandler lazily and returns that same instance on later calls.
        if (eventHandler == null) {
            eventHandler = new MessageEventHandler();
        }
        return eventHandler;
    }

    @Override
    public Icon getIcon() {
        return Toolkit.getIcon("image/alert.png");
    }

}
