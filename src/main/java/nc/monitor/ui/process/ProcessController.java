/*
 * Supplies the toolbar buttons, popup actions and icon for the process monitor view. It picks one
 * of two toolbar layouts from the display name of the resource held by its event handler. The
 * event handler is created on first use and reused after that.
 */
package nc.monitor.ui.process;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.pub.DefaultController;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

public class ProcessController extends DefaultController {

	private ProcessMonitorEventHandler eventHandler=null;
	public ButtonObject[] getButtons() {

		// A display name starting with "DB" selects the database layout (query and export); any
		// other name selects the middleware layout (manage and monitor).
		boolean isMw=!getEventHandler().getResource().getDisplayName().startsWith("DB");
		

		// All three child groups are built on every call, even though each layout returns only
		// some of them: manage and monitor only for middleware, export only for database.
		ButtonObject bomanager = getBtn(LangResUtil.getInstance().getRes("管理"));
		this.addChildButton(bomanager, 
				getBtns(new String[] { LangResUtil.getInstance().getRes("启动"), LangResUtil.getInstance().getRes("停止"), LangResUtil.getInstance().getRes("重启"), LangResUtil.getInstance().getRes("定时"),
				  "DUMPTHREAD", "DUMPHEAP", "ncsnapshot" }));

		ButtonObject  boview = getBtn(LangResUtil.getInstance().getRes("监控"));
		this.addChildButton(boview, 
				getBtns(new String[] { LangResUtil.getInstance().getRes("线程监控"), LangResUtil.getInstance().getRes("全局线程监控"), LangResUtil.getInstance().getRes("连接池详细") }));
		
		ButtonObject  export = getBtn(LangResUtil.getInstance().getRes("导出"));
		this.addChildButton(export, 
				getBtns(new String[] { 
				"Index" }));
		if(isMw){
		return new ButtonObject[]{this.BOCONFIG, this.BOTOOL , bomanager, boview,getBtn(LangResUtil.getInstance().getRes("自动刷新设置")), this.getBtn(LangResUtil.getInstance().getRes("刷新")),this.BOEXIT};
		}else{
			return new ButtonObject[]{this.BOCONFIG, this.BOTOOL ,getBtn(LangResUtil.getInstance().getRes("查询")), export, getBtn(LangResUtil.getInstance().getRes("自动刷新设置")), this.getBtn(LangResUtil.getInstance().getRes("刷新")),this.BOEXIT};
		}
	}

	
	/**
	 * Created on the first call and returned unchanged on every later call, so getButtons always
	 * reads the same handler's resource.
	 */
	public ProcessMonitorEventHandler getEventHandler() {
		if(eventHandler==null)
			eventHandler=new ProcessMonitorEventHandler();
		return eventHandler;
	}

	public String[] getPopFunctions(ServiceResource resource) {
		// The returned list is the same for every resource; the instance name read here is not
		// used.
		resource.getInstanceName();
		return new String[] { LangResUtil.getInstance().getRes("启动"), LangResUtil.getInstance().getRes("停止"), LangResUtil.getInstance().getRes("重启"), LangResUtil.getInstance().getRes("定时"), 
				"DUMPTHREAD", "DUMPHEAP", LangResUtil.getInstance().getRes("线程监控"),LangResUtil.getInstance().getRes("全局线程监控"), "gc","ncsnapshot", LangResUtil.getInstance().getRes("SQL堆栈设置"),LangResUtil.getInstance().getRes("连接池详细") };
	}

	public Icon getIcon() {
		return Toolkit.getIcon("image/jc.png");
	}
}
