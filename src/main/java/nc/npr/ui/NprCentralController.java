/*
 * Supplies a monitor module with its toolbar buttons, a lazily created event handler, an icon and
 * the names of two pop-up functions, which repeat two of the button labels.
 */
package nc.npr.ui;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;

public class NprCentralController extends DefaultController {
	private NprCentralEventHandler eventHandler =null;
	public ButtonObject[] getButtons() {
		return new ButtonObject[]{
				BOCONFIG
				,BOTOOL
				,getBtn("调度配置") 
				,getBtn("测试")
				,getBtn("重命名")
				,getBtn("生成日志快照") 
				,getBtn("生成报告")
				,getBtn("打开报告")
				,getBtn("下载报告")
				,getBtn("删除")
				,getBtn("清空")
				,BOREFRESH
				,BOEXIT
		};
	}

	public DefaultEventHandler getEventHandler() {
		// The handler is created on the first call and the same instance is returned afterwards.
		if(eventHandler==null){
			eventHandler = new NprCentralEventHandler();
		}
		return eventHandler;
	}

	public Icon getIcon() {
		return Toolkit.getIcon("image/GPR.png");
	}

    public String[] getPopFunctions() {
        return new String[]{"打开报告", "下载报告"};
    }
}
