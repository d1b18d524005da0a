/*
 * Builds the button set and helpers for a patch management screen. Its file-management actions
 * (upload, download, delete) sit as children under one parent button, and the rest are top-level
 * buttons. Every label is resolved through LangResUtil from a fixed resource key. getEventHandler
 * creates its handler on the first call and returns that same object afterwards, while
 * getPopFunctions and getIcon supply the pop-up labels and the screen icon.
 */
package nc.patchmanager.ui;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.ClientEnv;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

public class PatchManagerController extends DefaultController {
    /**
     * Starts as null and is filled on the first getEventHandler call, so every later call shares
     * one PatchManagerEventHandler.
     */
    private DefaultEventHandler eventHandler = null;

    @Override
    public ButtonObject[] getButtons() {
        // 档案管理菜单
        ButtonObject btn = getBtn(LangResUtil.getInstance().getRes("档案管理"));
        // The three children are attached before btn goes into the returned array, so the parent
        // is returned with its sub-buttons already in place.
        addChildButton(
                btn,
                getBtns(new String[] {
                        LangResUtil.getInstance().getRes("补丁上传"),
                        LangResUtil.getInstance().getRes("补丁下载"),
                        LangResUtil.getInstance().getRes("补丁删除") }));
        // The two arrays differ only in BOTOOL, which the non-patch branch places right after
        // BOCONFIG. Any button added to one array must be added to the other to keep them in step.
        if(ClientEnv.getInstance().isPatchVersion()) {
            return new ButtonObject[] {
                    BOCONFIG,
                    btn,
                    getBtn(LangResUtil.getInstance().getRes("档案查询")),
                    getBtn(LangResUtil.getInstance().getRes("补丁应用")),
                    getBtn(LangResUtil.getInstance().getRes("补丁回滚")),
                    getBtn(LangResUtil.getInstance().getRes("操作日志")),
                    getBtn(LangResUtil.getInstance().getRes("部署")), getBtn(LangResUtil.getInstance().getRes("生成ncloginjar")), getBtn(LangResUtil.getInstance().getRes("重启NC服务器")),
                    getBtn(LangResUtil.getInstance().getRes("服务器代码版本比较")), 
                    BOEXIT };
        }else {
            return new ButtonObject[] {
                    BOCONFIG,
                    BOTOOL,
                    btn,
                    getBtn(LangResUtil.getInstance().getRes("档案查询")),
                    getBtn(LangResUtil.getInstance().getRes("补丁应用")),
                    getBtn(LangResUtil.getInstance().getRes("补丁回滚")),
                    getBtn(LangResUtil.getInstance().getRes("操作日志")),
                    getBtn(LangResUtil.getInstance().getRes("部署")), getBtn(LangResUtil.getInstance().getRes("生成ncloginjar")), getBtn(LangResUtil.getInstance().getRes("重启NC服务器")),
                    getBtn(LangResUtil.getInstance().getRes("服务器代码版本比较")), 
                    BOEXIT };
        }
    }

    @Override
    public DefaultEventHandler getEventHandler() {
        // Creates the handler only on first use, and each later call returns that instance.
        if (eventHandler == null)
            eventHandler = new PatchManagerEventHandler();
        return eventHandler;
    }

    /**
     * Uses the same resource keys as the matching buttons, so each pop-up label is the same
     * localized string as its button. The order is download, delete, rollback, apply.
     */
    public String[] getPopFunctions() {
        return new String[] {
                LangResUtil.getInstance().getRes("补丁下载"),
                LangResUtil.getInstance().getRes("补丁删除"),
                LangResUtil.getInstance().getRes("补丁回滚"),
                LangResUtil.getInstance().getRes("补丁应用") };

    }

    @Override
    public Icon getIcon() {
        // The image is looked up by a relative resource path through Toolkit.
        return Toolkit.getIcon("image/patch.png");
    }
}
