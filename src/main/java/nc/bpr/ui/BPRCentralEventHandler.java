/*
 * Handles the toolbar and pop-up actions of the BPR report screen, where each action ends in a
 * remote call to the "bprcentral" service through callRemoteMethod. setServiceResource must run
 * first: it stores the domain, puts the report list tab in the shared work pane and fills it
 * through refresh. Actions then read the selected rows of that tab to open a report, download
 * reports into a local folder, start report generation as a long task, or edit the schedule
 * configuration. Button clicks and pop-up menu commands both pass through btnClick, which matches
 * the localized label text.
 */
package nc.bpr.ui;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import nc.bpr.vo.BPRExecParaVO;
import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.ComponentCreator;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.MainFrame;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.WorkTabbedPane;
import nc.npr.vo.XPRFileVO;
import nc.patchmanager.service.FileVO;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.LongTimeTask;
import nc.ui.pub.lang.LangResUtil;

public class BPRCentralEventHandler extends DefaultEventHandler {
    private ServiceResource resource = null;
    private String domain = null;
    private WorkTabbedPane workPane;
    /**
     * Starts at the working directory and is replaced by each approved download folder, so the
     * chooser reopens there.
     */
    private String filebase = ".";//下载报告默认路径为当前路径

    
    public void buttonClicked(ButtonEvent be) {
        String name = be.getButtonObject().getName();
        btnClick(name);
    }

    /**
     * Names that match none of the labels are ignored without a message.
     */
    private void btnClick(String name) {
        if (name.equals(LangResUtil.getInstance().getRes("刷新"))) {
            doRefresh();
        } else if (name.equals(LangResUtil.getInstance().getRes("生成报告"))) {

            onCreateReport();
        } else if (name.equals(LangResUtil.getInstance().getRes("打开报告"))) {

            onOpenReport();
        } else if (name.equals(LangResUtil.getInstance().getRes("下载报告"))) {

            onSaveReport();
        } else if (name.equals(LangResUtil.getInstance().getRes("调度配置"))) {

            onBPRConfig();
        }
    }

    /**
     * 调度配置
     */
    private void onBPRConfig() {
        HashVO cfgVO = null;
        try {
            // Null parameters mean the request carries no parameter values or types.
            cfgVO = (HashVO) callRemoteMethod("getBPRScheduleCfg", null, null);
        } catch (RemoteException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes(
                    "获得BPR调度配置文件失败，请联系管理员"));
            return;
        }

        // A failed call and an empty configuration each stop here with their own message, so the
        // dialog never opens without data.
        if (Toolkit.isEmpty(cfgVO)) {
            JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes(
                    "BPR调度配置文件丢失，请联系管理员"));
            return;
        }
        BPRScheduleDialog dialog = new BPRScheduleDialog(cfgVO);
        dialog.setModal(true);
        // The dialog is modal, so this call blocks until it closes and isOK reflects the user's
        // choice.
        dialog.setVisible(true);

        if (dialog.isOK()) {
            HashVO retVO = dialog.getRetVO();
            try {
                // Saved only when the user confirms; a failed save shows a message, and what the
                // dialog returned is not kept.
                callRemoteMethod("saveBPRScheduleCfg", new Object[] { retVO },
                        new Class[] { HashVO.class });
            } catch (RemoteException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(mf,
                        LangResUtil.getInstance().getRes("BPR调度配置保存失败"));
            }
        }
    }

    /**
     * 生成报告
     */
    private void onCreateReport() {

        String[] dataSrcNames = null;
        try {
            dataSrcNames = (String[]) callRemoteMethod("getAllDataSrcName",
                    null, null);
        } catch (RemoteException e1) {
            e1.printStackTrace();
            JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes(
                    "获得BPR配置模块信息失败"));
            return;
        }

        if (Toolkit.isEmpty(dataSrcNames)) {
            JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes(
                    "未配置任何数据源，无法生成报告"));
            return;
        }
        // The handler is passed in so the dialog can reach this handler's remote calls and frame.
        BPRExecOptionDialog dialog = new BPRExecOptionDialog(dataSrcNames,
                null, this);
        dialog.setModal(true);
        dialog.setVisible(true);
        if (dialog.isOK()) {

            try {
                BPRExecParaVO paraVO = dialog.getParaVO();
                if (!Toolkit.isEmpty(paraVO)) {
                    // Runs the remote "createReprotWithTask" method while a progress message is
                    // shown; the refresh after it reloads the log so the new report row can
                    // appear.
                    LongTimeTask.procclongTime(mf, LangResUtil.getInstance()
                            .getRes("正在生成报告")
                            + "...", "bprcentral", "createReprotWithTask",
                            new Class[] { BPRExecParaVO.class },
                            new Object[] { paraVO }, getDomain(domain));
                    doRefresh();// 刷新
                } else {
                    JOptionPane.showMessageDialog(mf, LangResUtil.getInstance()
                            .getRes("请选择要生成报告的模块"));
                }
            } catch (RemoteException e) {
                // Remote failures show the server's message; any other exception gets a generic
                // message and a stack trace.
                JOptionPane.showMessageDialog(mf, e.getMessage());
            } catch (Exception e) {
                JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("生成报告发生错误！"));
                e.printStackTrace();
            }
        }
    }

    public void setServiceResource(String domain, ServiceResource resource,
            IClientController controller) {
        this.domain = domain;
        this.setResource(resource);
        String title = resource.getDisplayName() + "-BPR";
        title = StatContext.getInstance().getTitle(title);
        // A fresh controller supplies only the pop-up labels; this handler listens to the menu, so
        // its items arrive in actionPerformed.
        JPopupMenu popMenu = ComponentCreator.createPopMenu(
                new BPRCentralController().getPopFunctions(), this);
        // 插入列表页
        workPane = StatContext.getInstance().getWorkPane();
        // The tab starts with no rows; refresh at the end fills it.
        workPane.insertVOs(null, title, false, popMenu, null);

        Stat stat = new Stat();
        stat.setTitle(title);
        stat.setResource(resource);
        stat.setController(controller);
        stat.setHelpMsg(title);
        stat.setDomain(domain);
        StatContext.getInstance().refreshStat(stat);

        // Must come after workPane is set, because refresh writes its rows into workPane.
        refresh();
    }

    public void setResource(ServiceResource resource) {
        this.resource = resource;
    }

    public void doRefresh() {
        super.doRefresh();
        refresh();
    }

    private void refresh() {
        HashVO[] logVOs = null;
        try {
            // On failure the table keeps its old rows and only a message is shown.
            logVOs = (HashVO[]) callRemoteMethod("getBPRlog", null, null);
        } catch (RemoteException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("刷新BPR报告记录失败"));
            return;
        }
        workPane.updateVosCurIdx(logVOs);
    }

    public Object callRemoteMethod(String method, Object[] params,
            Class<?>[] paramClazzs) throws RemoteException {
        RequestInfo request = new RequestInfo();
        // Every request targets the same "bprcentral" service; only the method name and arguments
        // vary per call.
        request.setDomain(getDomain(domain));
        request.setMethodName(method);
        request.setServiceName("bprcentral");
        // Empty arrays are left off the request, the same as passing null.
        if (!Toolkit.isEmpty(params))
            request.setParameter(params);
        if (!Toolkit.isEmpty(paramClazzs))
            request.setParametertypes(paramClazzs);
        Object retObj = null;
        // The result is returned as an Object, and each caller casts it to the type it expects
        // from that method.
        retObj = URLCommuniatcor.remoteCall(request,
                getDomain(domain).getRequestURL());
        return retObj;
    }

    /**
     * 打开报告
     */
    private void onOpenReport() {
        HashVO selVO = getSelectRow();
        if (Toolkit.isEmpty(selVO)) {
            JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("请选中某一行报告"));
            return;
        }
        // 获得报告的URL
        String reportURL = selVO.getStringValue("report_url");
        // A row without a report URL makes the action do nothing, with no message.
        if (!Toolkit.isEmpty(reportURL)) {
            // 根据URL，本地打开
            try {
                // The URI object is built only to reject malformed text, which leads to the same
                // message as a failed launch.
                new URI(reportURL);
                // The quoted URL is handed to the Windows command processor's start command, which
                // launches a browser process.
                String[] cmd = new String[] { "cmd", "/c", "start",
                        "iexplore.exe", "\"" + reportURL + "\"" };
                Runtime.getRuntime().exec(cmd);
            } catch (URISyntaxException e) {
                JOptionPane.showMessageDialog(mf, LangResUtil.getInstance()
                        .getRes("打开报告失败，请将报告地址复制到浏览器中打开"));
            } catch (IOException e) {
                JOptionPane.showMessageDialog(mf, LangResUtil.getInstance()
                        .getRes("打开报告失败，请将报告地址复制到浏览器中打开"));
            }
        }
    }

    private HashVO getSelectRow() {
        int iSelRow = workPane.getTable().getJTable().getSelectedRow();
        // getSelectedRow returns -1 when no row is selected, which this check catches.
        if (iSelRow < 0) {
            JOptionPane.showMessageDialog(mf, LangResUtil.getInstance()
                    .getRes("请先选择一行！"));
            return null;
        }
        HashVOTableModel tm = (HashVOTableModel) workPane.getTable()
                .getJTable().getModel();
        return tm.getVoByrow(iSelRow);
    }


    private HashVO[] getSelectRows() {
        // getSelectedRows returns an empty array when nothing is selected, so the empty check
        // covers that case.
        int[] iSelRow = workPane.getTable().getJTable().getSelectedRows();
        if (Toolkit.isEmpty(iSelRow)) {
            JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("请至少先选择一行！"));
            return null;
        }

        HashVOTableModel tm = (HashVOTableModel) workPane.getTable()
                .getJTable().getModel();
        HashVO[] retVOs = new HashVO[iSelRow.length];
        for (int i = 0; i < iSelRow.length; i++) {
            retVOs[i] = tm.getVoByrow(iSelRow[i]);
        }
        return retVOs;
    }
    /**
     * 下载报告
     */
    private void onSaveReport() {
        // 下载报告
        HashVO[] selVOs = getSelectRows();
        if (Toolkit.isEmpty(selVOs)) {
            JOptionPane.showMessageDialog(mf, LangResUtil.getInstance()
                    .getRes("请选中表体一行或多行报告"));
            return;
        }
        // Only folders can be picked; report files are created inside the chosen folder.
        JFileChooser chooser = new JFileChooser(filebase);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle(LangResUtil.getInstance().getRes("选择性能报告保存路径"));
        int returnVal = chooser.showOpenDialog(mf);
        File file = chooser.getSelectedFile();
        // Cancelling leaves no approved folder, and both checks return before anything is written.
        if (file == null) {
            return;
        }
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }

        filebase = file.getAbsolutePath();

        List<String> list_bprnames = new ArrayList<String>();
        for (HashVO vo : selVOs) {
            // 获得报告的URL
            String bprname = vo.getStringValue("report_url");
            if (!Toolkit.isEmpty(bprname)) {
                // The name runs from just after the first "/BPR" up to the last slash:
                // "a/BPR/r1/index.html" gives "BPR/r1"; if "/BPR" is absent, indexOf gives -1 and
                // the name starts at index 0.
                bprname = bprname.substring(bprname.indexOf("/BPR") + 1,
                        bprname.lastIndexOf("/"));
                list_bprnames.add(bprname);
            }
        }
        XPRFileVO[] nprFileVOs = null;
        try {
            // All selected report names go in one request, and the server returns one XPRFileVO
            // per file to write.
            nprFileVOs = (XPRFileVO[]) callRemoteMethod("downloadReport",
                    new Object[] { list_bprnames.toArray(new String[list_bprnames.size()]) }, new Class[] { String[].class });
        } catch (RemoteException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("下载文件失败"));
            return;
        }
        /**将FileVO写成本地文件*/
        for (XPRFileVO vo : nprFileVOs) {
            String destPath = filebase;
            String nprName = vo.getNprName();
            // Each file goes under chosenFolder/nprName, followed by its relative path if it has
            // one.
            destPath += ("/" + nprName);
            File nprDest = new File(destPath);
            if (!nprDest.exists())
                nprDest.mkdirs();

            // 获得相对路径
            String relaPath = vo.getRelativePath();
            if (!Toolkit.isEmpty(relaPath)) {
                // The relative path is appended with no separator, and mkdir creates only its last
                // folder, so any parent folders must already exist.
                destPath += relaPath;
                File f = new File(destPath);
                if (!f.exists())
                    f.mkdir();
            }

            // 写文件
            FileVO fileVO = vo.getFilevo();
            // Writes the file's content under its own name in the folder built above.
            Toolkit.writeFile(destPath + "/" + fileVO.getName(),
                    fileVO.getContent());
        }
        JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("下载完成"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Pop-up items go through the same label matching as buttons, so their action command must
        // equal a button label.
        String name = e.getActionCommand();
        btnClick(name);
    }

    public MainFrame getMF() {
        // Exposes the inherited main frame, for example so dialogs given this handler can attach
        // their messages to it.
        return mf;
    }
}
