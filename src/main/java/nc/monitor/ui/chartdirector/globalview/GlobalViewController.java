/*
 * Supplies the overview view's buttons, icon, popup entries and event handler. The handler is
 * created lazily as a GlobalViewEventhandlerNew unless setEventhandler has injected one first,
 * which GlobalViewEventhandler does with itself.
 */
package nc.monitor.ui.chartdirector.globalview;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.chartdirector.portal.GlobalViewEventhandlerNew;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

public class GlobalViewController extends DefaultController {

	private DefaultEventHandler eventHandler=null;
	@Override
	public ButtonObject[] getButtons() {
		// The third button is built from a localized label, and
		// GlobalViewEventhandler.buttonClicked matches that same label to open the auto-refresh
		// settings.
		return new ButtonObject[]{BOCONFIG,BOTOOL,getBtn( LangResUtil.getInstance().getRes("自动刷新设置")),BOEXIT};
	}

	@Override
	public DefaultEventHandler getEventHandler() {
		// This fallback is used only when no handler was injected through setEventhandler.
		if(eventHandler==null){
			eventHandler=new  GlobalViewEventhandlerNew();
		}
		return eventHandler;
	}

	public String[] getPopFunctions() {
		String[] functions= {LangResUtil.getInstance().getRes("保存")};
		return functions;
	}
	@Override
	public Icon getIcon(){
		return Toolkit.getIcon("image/overview.png");
	}
	public void setEventhandler(DefaultEventHandler eventhandler){
		this.eventHandler=eventhandler;
	}

}
