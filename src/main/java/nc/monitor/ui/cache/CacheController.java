/*
 * Gives the cache monitoring page its toolbar, event handler and icon. The toolbar holds
 * configuration, tools, five cache actions with localized names, refresh and exit.
 * CacheEventHandler's buttonClicked compares the same localized names to pick an action.
 */
package nc.monitor.ui.cache;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

public class CacheController extends DefaultController{
    
    private CacheEventHandler eventHandler = null;
    
    @Override
    public ButtonObject[] getButtons() {
        return new ButtonObject[] { BOCONFIG,BOTOOL,
                getBtn(LangResUtil.getInstance().getRes("开始监控")),
                getBtn(LangResUtil.getInstance().getRes("停止监控")),
                getBtn(LangResUtil.getInstance().getRes("生成快照")),
                getBtn(LangResUtil.getInstance().getRes("分析快照")),
                getBtn(LangResUtil.getInstance().getRes("计算缓存大小")),
                BOREFRESH,BOEXIT };
    }
    
    @Override
    public DefaultEventHandler getEventHandler() {
        // The handler is built on first request and then kept, so each call returns the one
        // instance that holds the page's domain and resource.
        if (eventHandler == null) {
            eventHandler = new CacheEventHandler();
        }
        return eventHandler;
    }


    @Override
    public Icon getIcon() {
        return Toolkit.getIcon("image/mem.png");
    }

}
