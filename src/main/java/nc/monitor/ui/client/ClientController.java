/*
 * Supplies the client monitor screen with its toolbar buttons, its icon and one event handler. The
 * handler is built on the first request and reused after that, so every button click reaches the
 * same instance and its state.
 */
package nc.monitor.ui.client;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

/**
 * 负责客户端监控界面的按钮和事件处理类的管理
 * 
 */
public class ClientController extends DefaultController {
	/**
	 * 事件处理类
	 */
	private ClientEventHandler eventHandler=null;
	
	/*
	 * ***********************************************************************
	 * 按钮的定义
	 * 调用父对象的getBtn可以方便的创建一个按钮
	 * ***********************************************************************
	 */
	/**
	 * 获取界面的按钮
	 */
	@Override
	public ButtonObject[] getButtons() {
		// The localized names passed to getBtn here must match the names
		// ClientEventHandler.buttonClicked compares against, and that method acts only on refresh
		// and filter.
		return new ButtonObject[] {BOCONFIG,BOTOOL, getBtn(LangResUtil.getInstance().getRes("刷新"))
						, getBtn(LangResUtil.getInstance().getRes("显示过滤")), getBtn(LangResUtil.getInstance().getRes("清空")),BOEXIT };
	}

	/**
	 * 获取相应的事件处理类
	 */
	@Override
	public ClientEventHandler getEventHandler() {
		if (eventHandler==null){
			eventHandler=new ClientEventHandler();
		}
		return eventHandler;
	}

	/**
	 * 获取客户端的图标
	 */
	@Override
	public Icon getIcon() {
		return Toolkit.getIcon("image/client.png");
	}

}
