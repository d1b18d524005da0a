/*
 * Supplies the AWR screen's toolbar buttons, popup-menu labels and icon, and hands out the shared
 * AwrEventHandler, which it fetches once and caches.
 */
package nc.awr.ui;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;

public class AwrController extends DefaultController{
	
	private DefaultEventHandler handler=null;
	
	public AwrController() {
		super();
	}
	
	/**
	 * "快照" is a parent button with two children; every label here must equal a name that
	 * AwrEventHandler.buttonClicked tests.
	 */
	public ButtonObject[] getButtons() {
		ButtonObject snapshot=getBtn("快照");
		snapshot.addChileButtons(new ButtonObject[]{
				getBtn("查询快照"),
				getBtn("生成快照"),
	    });

		return 
				new ButtonObject[] {
					BOCONFIG,
					BOTOOL,
					getBtn("调度配置"),					
					snapshot,
					getBtn("生成awr"),
					getBtn("刷新"),					
					BOEXIT
				};
			
	}
	
	public String[] getPopFunctions() {
		return new String[] {
				"打开报告",
				"下载报告"
			};		
	}
	
	public Icon getIcon() {
		return Toolkit.getIcon("image/database.png");
	}
	
	public DefaultEventHandler getEventHandler() {
		if(handler==null){
			handler=AwrEventHandler.getInstance();
		}
		return handler;
	}

}
