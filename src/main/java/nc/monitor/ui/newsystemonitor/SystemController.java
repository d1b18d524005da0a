/*
 * Controller for the system monitor page: supplies toolbar buttons for config, tool, an
 * auto-refresh setting and exit, plus the cpu.png icon, and returns one SystemEventHandler per
 * controller.
 */
package nc.monitor.ui.newsystemonitor;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;

public class SystemController extends DefaultController 
{

	@Override
	public ButtonObject[] getButtons() 
	{
		return new ButtonObject[] {BOCONFIG,BOTOOL,getBtn("自动刷新设置"),BOEXIT};
	}

	@Override
	public DefaultEventHandler getEventHandler() 
	{
		// Built on the first request and then reused for every later call on this controller.
		if(handler==null)
		{
			handler=new SystemEventHandler();
		}
		return handler;
	}
	
	private SystemEventHandler handler=null;

	@Override
	public Icon getIcon() 
	{
		return Toolkit.getIcon("image/cpu.png");
	}
}
