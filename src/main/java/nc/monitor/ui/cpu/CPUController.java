/*
 * Supplies the CPU monitor page's toolbar buttons, its icon and one lazily created CPUEventHandler
 * that reacts to those buttons.
 */
package nc.monitor.ui.cpu;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

public class CPUController extends DefaultController
{
    private CPUEventHandler eventHandler = null;

    /* (non-Javadoc)
     * @see nc.monitor.ui.pub.DefaultController#getButtons()
     */
    @Override
    public ButtonObject[] getButtons()
    {
        // Array order is the toolbar order; the three middle buttons are looked up by localized
        // name, and CPUEventHandler.buttonClicked recognises clicks by comparing against the same
        // localized strings, so both sides must use the same keys.
        return new ButtonObject[] { BOCONFIG, BOTOOL, this.getBtn(LangResUtil.getInstance().getRes("自动刷新设置")),
                this.getBtn(LangResUtil.getInstance().getRes("刷新")),
                this.getBtn(LangResUtil.getInstance().getRes("清空")), BOEXIT };
    }

    /* (non-Javadoc)
     * @see nc.monitor.ui.pub.DefaultController#getEventHandler()
     */
    @Override
    public DefaultEventHandler getEventHandler()
    {
        // Created once and then reused, so every call returns the same handler and its domain,
        // resource and table fields persist between calls.
        if (eventHandler == null)
        {
            eventHandler = new CPUEventHandler();
        }
        return eventHandler;
    }

    /* (non-Javadoc)
     * @see nc.monitor.ui.pub.DefaultController#getIcon()
     */
    @Override
    public Icon getIcon()
    {

        return Toolkit.getIcon("image/cpu.png");
    }

}
