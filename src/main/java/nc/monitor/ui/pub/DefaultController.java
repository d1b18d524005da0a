/*
 * Default client controller that supplies toolbar buttons and an event handler for the monitor
 * client. Its button objects are static, built once when the class loads, and shared by every
 * instance; getButtons picks which top-level ones to show from ClientEnv flags on each call.
 * getBtn and getBtns make plain buttons whose three strings are all the given name.
 */
package nc.monitor.ui.pub;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

public class DefaultController implements IClientController {

	/**
	 * Static fields initialise in textual order, so BOCONFIG and BOEXIT exist before the static
	 * block adds children to BOCONFIG.
	 */
	public static ButtonObject BOCONFIG=new ButtonObject(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("配置")),LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("配置")),"config");
	public static ButtonObject BOEXIT=new ButtonObject(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("退出")),LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("退出")),"exit");
	/**
	 * Built in the static block; BOREFRESH is not among the arrays getButtons returns.
	 */
	public static ButtonObject BOREFRESH;
	public static ButtonObject BOTOOL;
	
	static
	{		
		// Three child entries under the config button, with third arguments add, del and refresh.
		BOCONFIG.addChildButton(new ButtonObject(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("增加监控域")),LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("增加监控域")),"add"));		
		BOCONFIG.addChildButton(new ButtonObject(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("删除配置")),LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("删除配置")),"del"));	
		BOCONFIG.addChildButton(new ButtonObject(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("刷新配置")),LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("刷新配置")),"refresh"));	
				
		BOREFRESH=new ButtonObject(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("刷新")),LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("刷新")),"refresh");
		BOTOOL=new ButtonObject(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("工具")),LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("工具")),"tool");
		BOTOOL.addChildButton(new ButtonObject(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("日志数据库"))),LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("日志数据库"))),LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("日志数据库")))));
		BOTOOL.addChildButton(new ButtonObject(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("历史性能图表"))),LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("历史性能图表"))),LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("历史性能图表")))));
		BOTOOL.addChildButton(new ButtonObject(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("在线用户图表"))),LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("在线用户图表"))),LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("在线用户图表")))));
		BOTOOL.addChildButton(new ButtonObject(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("客户端实时监控"))),LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("客户端实时监控"))),LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("客户端实时监控")))));
		BOTOOL.addChildButton(new ButtonObject(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("文件查找"))),LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("文件查找"))),LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("文件查找")))));
		BOTOOL.addChildButton(new ButtonObject(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("分析缓存快照"))),LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("分析缓存快照"))),LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("分析缓存快照")))));
		BOTOOL.addChildButton(new ButtonObject(LangResUtil.getInstance().getRes("补丁下载"),LangResUtil.getInstance().getRes("补丁下载"),LangResUtil.getInstance().getRes("补丁下载")));
		BOTOOL.addChildButton(new ButtonObject(LangResUtil.getInstance().getRes("索引对比")));
		BOTOOL.addChildButton(new ButtonObject("DBPerf"));
		// Decided once at class load: turning debug on later does not add this entry, since the
		// static block never runs again.
		if(ClientEnv.getInstance().isDebug()){	
			BOTOOL.addChildButton(new ButtonObject(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("文件下载"))),LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("文件下载"))),LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("文件下载")))));
		}
		// Added last, after the optional debug entry, so its position in the menu depends on the
		// debug flag.
		BOTOOL.addChildButton(new ButtonObject("OVERVIEW","OVERVIEW","OVERVIEW"));
	}
	
	/**
	 * The patch flag is checked first and wins over dev. Example: with isPatchVersion and dev both
	 * true the result is {BOCONFIG, BOEXIT}; with only dev true it is {BOTOOL, BOEXIT}; with
	 * neither, all three. A new array is returned each time, but its elements are the shared
	 * static buttons, and because isDev is read per call, setDev changes the result of later
	 * calls.
	 */
	public ButtonObject[] getButtons() {
		if(ClientEnv.getInstance().isPatchVersion())return new ButtonObject[]{BOCONFIG,BOEXIT};
		if(ClientEnv.getInstance().isDev())return new ButtonObject[]{BOTOOL,BOEXIT};
		return new ButtonObject[]{BOCONFIG,BOTOOL,BOEXIT};
	}
	public DefaultEventHandler getEventHandler() {		
		// A new handler on each call; callers that need shared handler state must keep the
		// returned object.
		return new DefaultEventHandler();
	}
	
	public static void addChildButton(ButtonObject b1,ButtonObject [] bs){
		// A null target or array does nothing; null elements inside the array are still passed to
		// addChildButton.
		if(bs==null||b1==null)
			return;
		for(int i=0;i<bs.length;i++)
			b1.addChildButton(bs[i]);
	}
	public ButtonObject getBtn(String name){
		return new ButtonObject(name,name,name);
	}
	public ButtonObject[] getBtns(String[] functions) {
		// Returns an empty array rather than null for empty input, so callers can loop over the
		// result directly.
		if(Toolkit.isEmpty(functions))return new ButtonObject[0];
		ButtonObject[] btns=new ButtonObject[functions.length];
		for(int i=0;i<btns.length;i++)
			btns[i]=this.getBtn(functions[i]);
		return btns;
	}
	public Icon getIcon() {		
		// No icon; DefTreeCellRender then falls back to the tree's leaf icon for nodes using this
		// controller.
		return null;
	}
}
