/*
 * Supplies the toolbar buttons, popup menu entries, event handler and icon for a thread monitoring
 * view built on DefaultController. getButtons returns a short set of config, refresh and exit when
 * the current stat's command is "showncjvm". Otherwise it returns a full set, including a settings
 * button whose child buttons switch global, per-user and service-thread debugging. The event
 * handler is created on first request and reused after that.
 */
package nc.monitor.ui.mw;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

public class MwThreadController extends DefaultController
{

	private MwThreadEventHandler eventHandler = null;

	public ButtonObject[] getButtons()
	{
		String cmd=StatContext.getInstance().getCurStat().getCommand();
		// The null check comes first so that a stat with no command falls through to the full
		// button set instead of throwing.
		if(cmd!=null && cmd.equals("showncjvm"))
		{
			return new ButtonObject[] {
					BOCONFIG,BOREFRESH,BOEXIT };
		}
		
		ButtonObject boview = getBtn(LangResUtil.getInstance().getRes("监控设置"));
		addChildButton(
				boview,
				getBtns(new String[] { LangResUtil.getInstance().getRes("全局调试开"),LangResUtil.getInstance().getRes("全局调试关"),
						LangResUtil.getInstance().getRes("选择调试用户"), LangResUtil.getInstance().getRes("取消用户调试"),
						LangResUtil.getInstance().getRes("服务线程调试开"),
						LangResUtil.getInstance().getRes("服务线程调试关") }));

		return new ButtonObject[] {BOCONFIG,BOTOOL, boview,
				getBtn(LangResUtil.getInstance().getRes("汇总显示")),
				getBtn(LangResUtil.getInstance().getRes("显示过虑")),
				getBtn(LangResUtil.getInstance().getRes("联查数据库")),
				getBtn(LangResUtil.getInstance().getRes("联查操作员")), 
				getBtn(LangResUtil.getInstance().getRes("垃圾线程")),
				BOREFRESH, BOEXIT };
	}

	public DefaultEventHandler getEventHandler()
	{
		if (eventHandler == null)
		{
			eventHandler = new MwThreadEventHandler();
		}
		return eventHandler;
	}

	public String[] getPopFunctions()
	{
		// Two of the entries, "dbkill" and "forcekill", are literal strings rather than localized
		// resources like the others.
		return new String[]
		{ LangResUtil.getInstance().getRes("联查数据库"),
				LangResUtil.getInstance().getRes("联查操作员"), "dbkill", "forcekill",LangResUtil.getInstance().getRes("单个线程"),LangResUtil.getInstance().getRes("联查业务")
		};
	}

	public Icon getIcon()
	{
		return Toolkit.getIcon("image/thread.png");
	}

}
