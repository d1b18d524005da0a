/*
 * Supplies the toolbar buttons, event handler, popup function names and icon for the patch
 * maintenance screen. getButtons builds two button groups, one for archive upload, download and
 * delete and one for the three verification states. It then returns one of four arrays, chosen by
 * ClientEnv's patch-version flag and the istest field. istest defaults to true and changes only
 * through setIsTest, which must be called before getButtons for the change to take effect.
 */
package nc.newpatchmanager.ui;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.ClientEnv;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

/**
 * 补丁维护的Controller
 */
@SuppressWarnings("all")
public class PatchManagerController extends DefaultController {

	private DefaultEventHandler eventHandler = null;
	/**
	 * When true, getButtons puts the sync-to-production button just before exit.
	 */
	private boolean istest = true;

	public void setIsTest(boolean istest) {
		this.istest = istest;
	}

	@Override
	public ButtonObject[] getButtons() {
		// 按钮组+按钮
		ButtonObject btn = getBtn(LangResUtil.getInstance().getRes("档案管理"));
		// The three children are attached under the archive management group in this order.
		ButtonObject[] btns = getBtns(new String[] { LangResUtil.getInstance().getRes("补丁上传") ,LangResUtil.getInstance().getRes("补丁下载"),LangResUtil.getInstance().getRes("补丁删除")});
		this.addChildButton(btn, btns);
		//验证结果
		ButtonObject testbtn = getBtn(LangResUtil.getInstance().getRes("验证结果"));
		ButtonObject[] testbtns = getBtns(new String[] { LangResUtil.getInstance().getRes("未验证"),LangResUtil.getInstance().getRes("验证通过"),LangResUtil.getInstance().getRes("验证失败")});
		this.addChildButton(testbtn, testbtns);

		// The four branches differ in only two ways: when the patch-version flag is false, BOTOOL
		// follows BOCONFIG, and when istest is true, the sync-to-production button sits before
		// BOEXIT. For example, patch version with istest false yields BOCONFIG, the two groups,
		// nine action buttons, then BOEXIT.
		if (ClientEnv.getInstance().isPatchVersion() && istest) {
			return new ButtonObject[] {
					BOCONFIG,
					btn,testbtn,
					getBtn(LangResUtil.getInstance().getRes("补丁查询")),
					getBtn(LangResUtil.getInstance().getRes("补丁应用")),
					getBtn(LangResUtil.getInstance().getRes("补丁回滚")),
					getBtn(LangResUtil.getInstance().getRes("服务器代码版本比较")),getBtn("代码扫描"),
					getBtn(LangResUtil.getInstance().getRes("操作日志")),getBtn(LangResUtil.getInstance().getRes("部署")),getBtn(LangResUtil.getInstance().getRes("生成ncloginjar")),getBtn(LangResUtil.getInstance().getRes("重启NC服务器")),
					getBtn(LangResUtil.getInstance().getRes("同步到生产系统")),
					BOEXIT};
		} else if(ClientEnv.getInstance().isPatchVersion() && !istest) {
			return new ButtonObject[] {
					BOCONFIG,
					btn,testbtn,
					getBtn(LangResUtil.getInstance().getRes("补丁查询")),
					getBtn(LangResUtil.getInstance().getRes("补丁应用")),
					getBtn(LangResUtil.getInstance().getRes("补丁回滚")),
					getBtn(LangResUtil.getInstance().getRes("服务器代码版本比较")),getBtn("代码扫描"),
					getBtn(LangResUtil.getInstance().getRes("操作日志")),getBtn(LangResUtil.getInstance().getRes("部署")),getBtn(LangResUtil.getInstance().getRes("生成ncloginjar")),getBtn(LangResUtil.getInstance().getRes("重启NC服务器")),
					BOEXIT};
		} else if(!ClientEnv.getInstance().isPatchVersion() && istest) {
			return new ButtonObject[] {
					BOCONFIG,
					BOTOOL,
					btn,testbtn,
					getBtn(LangResUtil.getInstance().getRes("补丁查询")),
					getBtn(LangResUtil.getInstance().getRes("补丁应用")),
					getBtn(LangResUtil.getInstance().getRes("补丁回滚")),
					getBtn(LangResUtil.getInstance().getRes("服务器代码版本比较")),getBtn("代码扫描"),
					getBtn(LangResUtil.getInstance().getRes("操作日志")),getBtn(LangResUtil.getInstance().getRes("部署")),getBtn(LangResUtil.getInstance().getRes("生成ncloginjar")),getBtn(LangResUtil.getInstance().getRes("重启NC服务器")),
					getBtn(LangResUtil.getInstance().getRes("同步到生产系统")),
					BOEXIT};
		} else {
			return new ButtonObject[] {
					BOCONFIG,
					BOTOOL,
					btn,testbtn,
					getBtn(LangResUtil.getInstance().getRes("补丁查询")),
					getBtn(LangResUtil.getInstance().getRes("补丁应用")),
					getBtn(LangResUtil.getInstance().getRes("补丁回滚")),
					getBtn(LangResUtil.getInstance().getRes("服务器代码版本比较")),getBtn("代码扫描"),
					getBtn(LangResUtil.getInstance().getRes("操作日志")),getBtn(LangResUtil.getInstance().getRes("部署")),getBtn(LangResUtil.getInstance().getRes("生成ncloginjar")),getBtn(LangResUtil.getInstance().getRes("重启NC服务器")),
					BOEXIT};
		}
	}

	@Override
	public DefaultEventHandler getEventHandler() {
		// Created on the first call; later calls return the same PatchManagerEventHandler.
		if (eventHandler == null) {
			eventHandler = new PatchManagerEventHandler();
		}
		return eventHandler;
	}

	/**
	 * Builds a new array on each call, holding the download, delete, rollback and apply labels in
	 * that order, each looked up through LangResUtil.
	 */
	public String[] getPopFunctions() {
		return new String[] {
				LangResUtil.getInstance().getRes("补丁下载") ,
				LangResUtil.getInstance().getRes("补丁删除"),
				LangResUtil.getInstance().getRes("补丁回滚"),
				LangResUtil.getInstance().getRes("补丁应用") };
	}

	@Override
	public Icon getIcon() {
		return Toolkit.getIcon("image/patch.png");
	}
}
