/*
 * Supplies the toolbar buttons, icon, right-click menu labels and event handler for the BPR report
 * screen. Four buttons are built with getBtn from localized labels, and BPRCentralEventHandler
 * matches those same labels when a button is clicked, so a label changed here must also change
 * there.
 */
package nc.bpr.ui;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

public class BPRCentralController extends DefaultController {
    private BPRCentralEventHandler eventHandler = null;  

    public ButtonObject[] getButtons() {
        // Inherited buttons come first and last; getBtn wraps each localized label that btnClick
        // routes to a report or schedule action.
        return new ButtonObject[]{
                BOCONFIG, 
                BOTOOL,
                getBtn(LangResUtil.getInstance().getRes("生成报告")),
                getBtn(LangResUtil.getInstance().getRes("打开报告")),
                getBtn(LangResUtil.getInstance().getRes("下载报告")),
                getBtn(LangResUtil.getInstance().getRes("调度配置")),
                BOREFRESH, BOEXIT };
    }

    public DefaultEventHandler getEventHandler() {
        // Created on first call and reused after that, so every caller shares one handler and its
        // state.
        if (eventHandler == null) {
            eventHandler = new BPRCentralEventHandler();
        }
        return eventHandler;
    }

    public Icon getIcon() {
        return Toolkit.getIcon("image/BPR.png");
    }

    public String[] getPopFunctions() {
        return new String[] {
                LangResUtil.getInstance().getRes("打开报告"),
                LangResUtil.getInstance().getRes("下载报告")
        };
    }
}
