/*
 * Shows monitoring messages kept in the local log database and keeps them in step with the remote
 * "messageprocessor" service. setServiceResource builds the main and footer tables, registers the
 * view with the shared statistics context and loads the message table. buttonClicked then
 * dispatches each toolbar action. Synchronization runs on a worker thread: it recreates the local
 * tables, pulls messages for a time range, batch-inserts them, then fetches each referenced
 * snapshot file into the snapshot table. Reading goes through updateMsg, which renames raw columns
 * to localized headings; row clicks fill the footer from the snapshot table, and showMsgDetail
 * rejoins a snapshot's content for display.
 */
package nc.monitor.ui.message;

import java.awt.Frame;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.logdb.LogDB;
import nc.monitor.ui.logdb.LogDBCfg;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.ExceptionHandler;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.ProgressBarDlg;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;

/**
 * 事件处理
 */
public class MessageEventHandler extends DefaultEventHandler {
    /**
     * Sent with every remote request and supplies the display name used in the view title.
     */
    private ServiceResource resource = null;
    /**
     * Key passed to ResourceManager and getDomain to pick the request domain and target URL for
     * every remote call.
     */
    private String domain = null;
    /**
     * Set by doRowSelected and read by showMsgDetail to highlight text; reset to null on each row
     * click, so a row without snapshot rows clears the highlight.
     */
    private String keyword=null;//关键字
    /**
     * The button handlers depend on the domain and resource stored here. The main tab is created
     * empty and only filled by the updateMsg call at the end, after the Stat has been registered.
     */
    public void setServiceResource(String domain, ServiceResource resource,IClientController controller) {
        // 保存domain和resource.
        this.domain = domain;
        this.resource = resource;
        //初始化表格.
        String title=resource.getDisplayName() + LangResUtil.getInstance().getRes("-消息");
        title=StatContext.getInstance().getTitle(title);
        // Inserts the main tab with no rows; the rows arrive from updateMsg at the end of this
        // method.
        StatContext.getInstance().getWorkPane().insertVOs(null, title,true,null,controller.getIcon());
        StatContext.getInstance().getWorkPane().getSplit().setDividerLocation(450);
        //底部表格.
        StatContext.getInstance().getWorkPane().getFootTabbedPane().insertVOs(
                            new HashVO[0], LangResUtil.getInstance().getRes("快照"), false, null, null);
        // 保存到统计状态.
        Stat stat = new Stat();
        stat.setTitle(title);
        stat.setResource(resource);
        stat.setController(controller);
        // 保存到统计上下文.
        stat.setHelpMsg(title);
        stat.setDomain(domain);
        // Hands the assembled Stat (title, resource, controller, domain) to the shared context.
        StatContext.getInstance().refreshStat(stat);
        //初始化表格.
        updateMsg();
    }

    /**
     * Buttons are matched by their localized display name, so a button's name must come from the
     * same resource keys; unmatched names do nothing.
     */
    public void buttonClicked(ButtonEvent be) {
        if(be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("同步消息"))){
            syn();
        }else if(be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("执行快照"))){
            doSnapShot();
        }else if(be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("删除服务器端消息"))){
            delServerMsg();
        }else if(be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("删除本地消息"))){
            delLocalMsg();
        }else if(be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("过滤消息"))){
            doFiltrate();
        }
    }

    /**
     * 根据条件,重新生成sql.
     */
    private void doFiltrate(){
            // The dialog is modal, so setVisible blocks until it closes; only an OK result goes on
            // to build the query.
            FiltrateMsgDlg dlg=new FiltrateMsgDlg(mf);
            dlg.pack();
            dlg.setModal(true);
            dlg.setVisible(true);
            if(!dlg.isOk()){
                return;
            }
            //开始生成sql.
            StringBuffer sb=new StringBuffer();
            // Selects the same five columns as the default query in updateMsg, so the column
            // renaming there works on filtered results too.
            sb.append("select ts,service,message,snapshotfile,snapshotid from message ");
            // Both time bounds are exclusive and are compared as text against ts, so the dialog's
            // values must share the stored format.
            sb.append(" where ts>'");
            sb.append(dlg.getBeginTime());
            sb.append("' and ts<'");
            sb.append(dlg.getEndTime());
            sb.append("' ");
            // "all" skips the service filter; any other type becomes a prefix match, so type "X"
            // keeps every service starting with "X".
            if(!dlg.getMsgType().equals("all")){
                sb.append(" and service like '");
                sb.append(dlg.getMsgType());
                sb.append("%' ");
            }
            // The snapshot condition is appended right after the column name, so the dialog's
            // value must supply its own operator and operand.
            if(dlg.getSnapshot()!=null){
                sb.append(" and snapshotfile ");
                sb.append(dlg.getSnapshot());
            }
            sb.append(" order by ts desc ");
            //跟新message.
            updateMsg(sb.toString());
    }
    /**
     * 删除本地消息.
     */
    private void delLocalMsg(){
        //先确认.
        if(JOptionPane.showConfirmDialog(mf,LangResUtil.getInstance().getRes("确定删除消息吗?"))!=JOptionPane.YES_OPTION){
            // Any answer other than YES, including cancel or closing the dialog, leaves the data
            // untouched.
            return;
        }
        //重新创建表.
        recreateTable();
        // The tables were just dropped and recreated, so this refresh shows an empty list.
        updateMsg();
    }
    /**
     * 删除服务器端.
     */
    private void delServerMsg(){
        // Same confirmation as the local delete; only YES sends the request.
        if(JOptionPane.showConfirmDialog(mf,LangResUtil.getInstance().getRes("确定删除消息吗?"))!=JOptionPane.YES_OPTION){
            return;
        }
        RequestInfo request=new RequestInfo();
        request.setDomain(ResourceManager.getInstance().getDomain(domain));
        request.setServiceName("messageprocessor");
        request.setMethodName("delMsg");
        request.setResource(resource);
        // The call's result is discarded and the local tables are left alone, so local copies stay
        // until the next sync or local delete.
        URLCommuniatcor.remoteCall(request, getDomain(domain).getRequestURL());

    }
    /**
     * 手动执行快照.
     */
    private void doSnapShot(){
        // Only asks the server to take a snapshot; nothing is stored locally here.
        RequestInfo request=new RequestInfo();
        request.setDomain(ResourceManager.getInstance().getDomain(domain));
        request.setServiceName("messageprocessor");
        request.setMethodName("doSnapManully");
        request.setResource(resource);
        URLCommuniatcor.remoteCall(request, getDomain(domain).getRequestURL());
        // The snapshot is produced on the server and only shows up locally after a later sync.
        JOptionPane.showMessageDialog(mf,LangResUtil.getInstance().getRes("主动快照消息已发出,请稍后同步消息!"));
    }

    /**
     * 同步消息.
     */
    private void syn(){
        // Modal, so execution waits here until OK or Cancel.
        SnapshotQueryDlg dlg=new SnapshotQueryDlg(mf);
        dlg.setModal(true);
        dlg.setVisible(true);
        if(!dlg.isOK()){
            return;
        }
        final String timefrom=dlg.getBeginTime();
        final String endTime=dlg.getEndTime();
        // Runs the network and database work off the Swing event thread; the range is copied into
        // final locals so the anonymous thread can capture it.
        Thread t=new Thread(){
            public void run(){
               synMessage(timefrom, endTime);
            }
        };
        t.start();
    }
    /**
     * 同步快照.
     *
     */
    private void synShapshot(){
        // Runs on the synMessage worker thread, after the message rows have been inserted.
        try {
            // Rows marked "N/A" have no snapshot file and are skipped.
            String sql = "select snapshotfile,snapshotid from message where snapshotfile<>'N/A'";
            final HashVO[] vosFiles = LogDB.getLogDB().queryVOBySql(sql);
            //如果没有快照,直接跳出
            if (Toolkit.isEmpty(vosFiles)) {
                return;
            }
            // Starting a thread and then joining it means this method returns only after every
            // snapshot is imported, so the caller's updateMsg sees the complete data.
            Thread t = new Thread() {
                public void run() {
                    synSnapshot(vosFiles);
                }
            };
            t.start();
            t.join();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Shows a progress dialog ranged from zero to the file count, fetches each file from the
     * server, tags its rows with the owning message's snapshotid and inserts them.
     */
    private void synSnapshot(final HashVO[] vosFiles){
        ProgressBarDlg dlg = new ProgressBarDlg(mf);
        dlg.setRange(0, vosFiles.length);
        dlg.setVisible(true);
        dlg.setModal(false);
        try {
            for (int i = 0; i < vosFiles.length; i++) {//同步所有的快照.
                // For example, the second of five files reads "file 2 of 5".
                dlg.setmsg(LangResUtil.getInstance().getRes("正在导入第[") + (i +1)+LangResUtil.getInstance().getRes("]个快照,共[")+ vosFiles.length +LangResUtil.getInstance().getRes("]个快照."));
                HashVO[] res = querySnapshot(vosFiles[i].getStringValue("snapshotfile"));
                // Empty results, and the null returned after a failed remote call, skip the file
                // without advancing the progress bar.
                if (Toolkit.isEmpty(res)){
                    continue;
                }
                for (int j = 0; j < res.length; j++) {
                    // Links each snapshot row back to the message that referenced the file.
                    res[j].setAttributeValue("snapshotid", vosFiles[i].getStringValue("snapshotid"));
                    HashVO vo = res[j];
                    // Inserts into the snapshot table with "content" as the named column and
                    // 640000 as the size argument; showMsgDetail later rejoins the content rows
                    // with combinQuery, ordered by id.
                    LogDB.getLogDB().splitInsert(vo, "content", 640000,"snapshot");
                }
                dlg.setValue(i+1);
            }
        } catch (Exception e) {
               // Any exception ends the loop for the remaining files; the dialog is still hidden
               // below.
               e.printStackTrace();
        }
        dlg.setVisible(false);
    }
    /**
     * 往后台发送同步请求.
     * 1 同步消息.
     * 2 同步快照.
     */
    private void synMessage(String timefrom,String endTime){
        //先删除消息,快照表.
        long begints=System.currentTimeMillis();
        // Local tables are wiped before the fetch, so a sync replaces the local data instead of
        // adding to it, and an empty or failed fetch still leaves them empty.
        recreateTable();
        //发出请求.
        HashVO[] vos=queryMessage(timefrom,endTime);
        // A null result (remote error) and an empty one both end here, with a refresh and a
        // completion notice.
        if(Toolkit.isEmpty(vos)){
            updateMsg();
            JOptionPane.showMessageDialog(mf,  LangResUtil.getInstance().getRes("同步完毕"));
            return;
        }
        LogDB db=LogDB.getLogDB();
        // Each message becomes one insert statement for the message table, run as a single batch.
        String[] sqls=new String[vos.length];
        for (int i=0;i<sqls.length;i++){
            sqls[i]=vos[i].toSql("message");
        }
        try {
            // A batch failure is shown, but snapshot syncing and the refresh still go ahead.
            db.executeBatch(sqls);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(StatContext.getInstance().getMf(),e.getMessage());
        }
        //同步快照.
        synShapshot();
        updateMsg();
        long endtime=System.currentTimeMillis();
        // Elapsed time uses integer division, so 2500 ms shows as 2 seconds.
        JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("同步完毕,共耗时:") + ((endtime-begints)/1000) + "秒");
    }

    /**
     * 创建所有的表.
     *
     */
    private void recreateTable(){
        // The first DDL record maps each table name, as an attribute name, to its create
        // statement.
        HashVO[] vos=LogDBCfg.getInstance().getDBDDL();
        if(Toolkit.isEmpty(vos)){
            return;
        }
        String sql=null;
        LogDB db=LogDB.getLogDB();
        String[] tablenames=vos[0].getAttributeNames();
        // Each table is dropped and then recreated; drop errors are ignored so a missing table
        // still gets created.
        for(int i=0;i<tablenames.length;i++){//删除这些表.
            sql="drop table " + tablenames[i];
            try {
               db.exec(sql);
            } catch (Exception e) {
            }
            sql=vos[0].getStringValue(tablenames[i]);
            try {
               db.exec(sql);
            } catch (Exception e) {
               // Create failures are reported, and the loop goes on to the next table.
               ExceptionHandler.handleException(e);
            }
        }
    }
    /**
     * 更新表格.
     *
     */
    private void updateMsg(){
        // Default view: every message, newest first.
        String sql="select ts,service,message,snapshotfile,snapshotid from message order by ts desc ";
        updateMsg(sql);
    }
    /**
     * Expects the five raw message columns, copies each into a localized heading, and then clears
     * the raw ones.
     */
    private void updateMsg(String sql){
        //先取出数据.
            LogDB db=LogDB.getLogDB();
            HashVO[] vos=null;
            try {
                vos = db.queryVOBySql(sql);
                //处理sql.
                for(int i=0;i<vos.length;i++){
                    vos[i].setAttributeValue(LangResUtil.getInstance().getRes("时间"), vos[i].getAttributeValue("ts"));
                    vos[i].setAttributeValue(LangResUtil.getInstance().getRes("服务"), vos[i].getAttributeValue("service"));
                    vos[i].setAttributeValue(LangResUtil.getInstance().getRes("消息"), vos[i].getAttributeValue("message"));
                    // The snapshot flag is derived: "N/A" shows as no, any other value as yes.
                    vos[i].setAttributeValue(LangResUtil.getInstance().getRes("是否有快照"), vos[i].getAttributeValue("snapshotfile").equals("N/A")?LangResUtil.getInstance().getRes("否"):LangResUtil.getInstance().getRes("是"));
                    vos[i].setAttributeValue(LangResUtil.getInstance().getRes("消息ID"), vos[i].getAttributeValue("snapshotid"));

                    vos[i].setAttributeValue("ts", null);
                    vos[i].setAttributeValue("service", null);
                    vos[i].setAttributeValue("message", null);
                    vos[i].setAttributeValue("snapshotfile", null);
                    vos[i].setAttributeValue("snapshotid", null);
                }
            } catch (Exception e1) {
                // Any failure, such as a null result or missing tables, is reported as "no
                // messages" and the table keeps its previous rows.
                JOptionPane.showMessageDialog(StatContext.getInstance().getMf(), LangResUtil.getInstance().getRes("没有消息,可以先同步消息!"));
                return;
            }
            StatContext.getInstance().getWorkPane().updateVosCurIdx(vos);
    }
    /**
     * 查询数据.
     * 从服务器端查询指定时间段内的消息.
     */
    private HashVO[] queryMessage(String timefrom,String endTime){
        // Calls the remote getMsg with the two time strings; the declared parameter types are
        // given alongside the values.
        RequestInfo request=new RequestInfo();
        request.setDomain(ResourceManager.getInstance().getDomain(domain));
        request.setServiceName("messageprocessor");
        request.setMethodName("getMsg");
        request.setParameter(new Object[]{timefrom,endTime});
        Class[] c=new Class[]{String.class,String.class};
        request.setParametertypes(c);
        request.setResource(resource);
        HashVO[] vos=null;
        Object result=URLCommuniatcor.remoteCall(request, getDomain(domain).getRequestURL());
        // A RemoteException result is shown to the user and turned into null, which callers treat
        // as empty through Toolkit.isEmpty.
        if (result instanceof RemoteException) {
            JOptionPane.showMessageDialog(mf, result.toString());
            return null;
        }
        vos=(HashVO[])result;
        return vos;
    }
     /**
      * Same request pattern as queryMessage, with the snapshot file name as the only String
      * parameter.
      */
     private HashVO[] querySnapshot(String filename){
        RequestInfo request=new RequestInfo();
        request.setDomain(ResourceManager.getInstance().getDomain(domain));
        request.setServiceName("messageprocessor");
        request.setMethodName("querySnapshot");
        request.setResource(resource);
        request.setParameter(new Object[]{filename});
        request.setParametertypes(new Class[]{String.class});
        HashVO[] vos=null;
        Object result=URLCommuniatcor.remoteCall(request, getDomain(domain).getRequestURL());
        if (result instanceof RemoteException) {
            JOptionPane.showMessageDialog(mf, result.toString());
            return null;
        }
        vos=(HashVO[])result;
        return vos;
    }
    /**
     * 选中消息后更新快照底部表格.
     */
    public void doRowSelected(MouseEvent evt) {
        // Cleared first, so a message without snapshot rows leaves no stale highlight.
        keyword=null;//不带光.
        int iSelRow = StatContext.getInstance().getWorkPane().getTable().getJTable().rowAtPoint(evt.getPoint());
        // Only clicks on a row of the main table are handled; clicks elsewhere are ignored.
        boolean isTheTable = evt.getSource() == StatContext.getInstance().getWorkPane().getTable().getJTable();
        if (iSelRow < 0 || !isTheTable) {
            return;
        }
        HashVOTableModel tm = (HashVOTableModel) StatContext.getInstance().getWorkPane().getTable().getJTable().getModel();
        HashVO voSel = tm.getVoByrow(iSelRow);
        //底部表格.
        String fileName = voSel.getStringValue(LangResUtil.getInstance().getRes("快照文件"));
        //底部表格数据来源于快照表.
        if(Toolkit.isEqual(fileName, "N/A")){
            // Clears the footer for messages without a snapshot file; there is no return here, so
            // the query below still runs and sets the footer again.
            StatContext.getInstance().getWorkPane().getFootTabbedPane().updateVosCurIdx(new HashVO[0], LangResUtil.getInstance().getRes("快照文件"));
        }
        String snapshotid = voSel.getStringValue(LangResUtil.getInstance().getRes("消息ID"));
        // Grouping gives one footer row per distinct file for this message.
        String sql = "select snapshotid,filename from snapshot where snapshotid='" + snapshotid + "' group by snapshotid,filename";
        //查询.
        HashVO[] vos = null;
        try {
            vos = (HashVO[]) LogDB.getLogDB().exec(sql);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        //更新数据.
        if(!Toolkit.isEmpty(vos)){
            //得到关键字
            String msg=voSel.getStringValue(LangResUtil.getInstance().getRes("消息"));
            // Computed only when snapshot rows exist and copied into each footer row.
            keyword=getkeyWord(msg);
            for (int i=0;i<vos.length;i++){
                vos[i].setAttributeValue(LangResUtil.getInstance().getRes("消息ID"), vos[i].getStringValue("snapshotid"));
                vos[i].setAttributeValue(LangResUtil.getInstance().getRes("快照文件"), vos[i].getStringValue("filename"));
                vos[i].setAttributeValue("filename", null);
                vos[i].setAttributeValue("snapshotid", null);
                vos[i].setAttributeValue(LangResUtil.getInstance().getRes("关键字"), keyword);
            }
        }
        // Runs even when the query failed and vos is null.
        StatContext.getInstance().getWorkPane().getFootTabbedPane().updateVosCurIdx(vos, LangResUtil.getInstance().getRes("快照"));
    }
    /**
     * 快照需要重新组装,要把字段的内容连接起来.
     */
    public void showMsgDetail(HashVO vo) {
        // Opens the detail frame first; the frame field used below is the one it provides.
        getShowDetailFrame().setVisible(true);
        if(!Toolkit.isEmpty(keyword)){
            frame.setKeyWords(keyword);
        }
        String msg=null;
        // A row without a snapshot file name is shown as its own XML.
        if (Toolkit.isEmpty(vo.getStringValue(LangResUtil.getInstance().getRes("快照文件")))) {
            //如果为空,显示当前.
            msg=vo.toXml0();
        }else{
            //根据快照文件，查找快照表,连接成一个大字段.
            String snapshotid = vo.getStringValue(LangResUtil.getInstance().getRes("消息ID"));
            String filename=vo.getStringValue(LangResUtil.getInstance().getRes("快照文件"));
            // Ordering by id rejoins the stored content rows in insertion order; combinQuery
            // merges content per filename.
            String sql = "select snapshotid,content from snapshot where snapshotid='" + snapshotid + "' and filename='" + filename + "' order by id";
            HashVO[] vos = null;
            try {
               vos = LogDB.getLogDB().combinQuery(sql, "filename", "content");
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
            if (Toolkit.isEmpty(vos)){
                return;
            }
            msg=vos[0].getStringValue("content");
            // Snapshot content can be large, so the frame is maximized for it.
            frame.setExtendedState(Frame.MAXIMIZED_BOTH);//因为显示快照:所以进行频幕最大化.
        }
        // The text is set and then painted at once so it appears without waiting for the event
        // queue.
        frame.repaint();
        frame.setText(msg);
    	frame.update(frame.getGraphics());
        }
     /**
      * Returns the text between the first "[" and the next "]", for example "job [abc] done" gives
      * "abc". It returns null if either bracket is missing or the text starts with "[warn" or
      * "[err" in any case, so "[ERROR] x" gives null.
      */
     private String getkeyWord(String src){
         // A null message gives a null keyword.
         if(src==null){
             return src;
         }
         int ibegin=src.indexOf("[");
         if(ibegin<0){
             return null;
         }
         if(src.toLowerCase().startsWith("[warn") || src.toLowerCase().startsWith("[err")){
             return null;
         }
         int iend=src.indexOf("]", ibegin);
         if(iend<0){
             return null;
         }
         return src.substring(ibegin+1, iend);
    }
}
