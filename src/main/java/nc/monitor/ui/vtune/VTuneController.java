/*
 * Describes the VTune monitor panel for the host UI: its toolbar buttons, icon and right-click
 * entries. It also hands out one shared VTuneEventHandler, which acts on the labels these buttons
 * carry.
 */
package nc.monitor.ui.vtune;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

/**
 * VTune监控类
 *
 */
public class VTuneController extends DefaultController
{

	private DefaultEventHandler eventHandler = null;

	@Override
	public ButtonObject[] getButtons() 
	{
		return new ButtonObject[] { BOCONFIG,BOTOOL,
				getBtn(LangResUtil.getInstance().getRes("执行分析")),
				getBtn(LangResUtil.getInstance().getRes("打开文件")),
				getBtn(LangResUtil.getInstance().getRes("刷新")), 
				BOEXIT };
	}

	@Override
	public DefaultEventHandler getEventHandler() 
	{
		// Created on first request and reused after that, so the buttons and the popup menu reach
		// the same handler state.
		if (eventHandler == null)
		{
			eventHandler = new VTuneEventHandler();
		}
		return eventHandler;
	}

	@Override
	public Icon getIcon() 
	{
		return Toolkit.getIcon("image/intel.png");
	}

	/**
	 * The single popup entry uses the same localized open-file label that
	 * VTuneEventHandler.actionPerformed compares against, so both sides must change together.
	 */
	public String[] getPopFunctions()
	{
		return new String[]{LangResUtil.getInstance().getRes("打开文件")};
	}
}
