/*
 * Drives the lock diagnosis page. setServiceResource records the domain and resource, opens a work
 * tab, registers a Stat for it, then loads the current lock failures. Loading and unlocking each
 * build a RequestInfo for the remote "pklock" service and send it through URLCommuniatcor to the
 * domain's request URL. Returned FailInfo records become HashVO rows, and their holder and
 * requester name columns are filled from the operator table in the log database. buttonClicked
 * routes the localized refresh and unlock buttons to these two paths, and setServiceResource must
 * run first so domain and resource are set.
 */
package nc.monitor.ui.pklock;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

import nc.bs.framework.lock.FailInfo;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.logdb.LogDB;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.ExceptionHandler;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.WorkTabbedPane;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;

/**
 *锁诊断 事件处理器
 *
 */
public class PkLockEventHandler extends DefaultEventHandler {
    /**
     * Both stay null until setServiceResource runs; locklist and releaselock use them for every
     * request.
     */
    private ServiceResource resource=null;
    private String domain=null;
    /**
     * Taken when the handler is constructed and reread after the tab insert, because releaselock
     * reads the selected row from this pane's table.
     */
    WorkTabbedPane workPane = StatContext.getInstance().getWorkPane();

    @Override
    public void setServiceResource(String domain,ServiceResource resource, IClientController controller) {
        this.domain=domain;
        this.resource=resource;
        String title=resource.getDisplayName();
        title=StatContext.getInstance().getTitle(title);
        // Inserts an empty tab. locklist fills the current tab later through updateVosCurIdx, so
        // this insert must come first.
        StatContext.getInstance().getWorkPane().insertVOs(null, title, false,
            null, controller.getIcon());
        Stat stat = new Stat();
        stat.setTitle(title);
        stat.setResource(resource);
        stat.setController(controller);
        stat.setHelpMsg(title);
        stat.setDomain(domain);
        StatContext.getInstance().refreshStat(stat);
        // Reassigned after the insert so the field points at the pane as it stands now, not the
        // one seen at construction.
        workPane = StatContext.getInstance().getWorkPane();
        locklist();
    }

    private void locklist(){
        RequestInfo request=new RequestInfo();
        request.setDomain(ResourceManager.getInstance().getDomain(domain));
        request.setServiceName("pklock");
        request.setMethodName("listlock");
        request.setResource(resource);
        // The result is cast to a FailInfo array below; an empty result shows a message and
        // returns before the table is updated.
        Object res=URLCommuniatcor.remoteCall(request,getDomain(domain).getRequestURL());
        if(Toolkit.isEmpty(res)){
            JOptionPane.showMessageDialog(mf,"no lock failure!");
            return;
        }
        // convertHash reverses the order, so the last FailInfo returned becomes the first row.
        HashVO[] vos=convertHash((FailInfo[])res);
        StatContext.getInstance().getWorkPane().updateVosCurIdx(vos);
    }

    private void releaselock(){
        // A negative index means no row is selected, and the method stops with a prompt before any
        // remote call.
        int iSelRow=workPane.getTable().getJTable().getSelectedRow();
        if(iSelRow<0){
            JOptionPane.showMessageDialog(mf,LangResUtil.getInstance().getRes("请选择一行！"));
            return;
        }
        HashVOTableModel tm=(HashVOTableModel)workPane.getTable().getJTable().getModel();
        HashVO voSel=tm.getVoByrow(iSelRow);
        // Keys are the localized column names written by convertHash, so both sides must use the
        // same resource strings.
        String userid=voSel.getStringValue(LangResUtil.getInstance().getRes("申请人主键"));
        String ds=voSel.getStringValue(LangResUtil.getInstance().getRes("数据源"));
        if(Toolkit.isEmpty(userid)||Toolkit.isEmpty(ds)){
            JOptionPane.showMessageDialog(mf,LangResUtil.getInstance().getRes("数据源或者申请人主键不能为空!"));
            return;
        }
        RequestInfo request=new RequestInfo();
        request.setDomain(ResourceManager.getInstance().getDomain(domain));
        request.setServiceName("pklock");
        request.setMethodName("releaselock");
        request.setResource(resource);
        // Requester id and data source travel as one string joined by a semicolon, e.g. user "u1"
        // on source "ds1" becomes "u1;ds1".
        request.setParameter(new String[]{userid+";"+ds});
        request.setParametertypes(new Class[]{String.class});
        // The return value is ignored. The completion message shows whenever remoteCall returns
        // without throwing, and the list is not reloaded, so the user must refresh to see the
        // change.
        URLCommuniatcor.remoteCall(request, getDomain(domain).getRequestURL());
        StatContext.getInstance().getCurStat().setHelpMsg("release lock over!");
        JOptionPane.showMessageDialog(mf,"release lock over!");
    }

    private HashVO[] convertHash(FailInfo[] infos){
        // Null or empty input returns null rather than an empty array.
        if(Toolkit.isEmpty(infos)){
            return null;
        }
        HashVO[] vos=new HashVO[infos.length];
        // Walks infos from the end while filling vos from the start: with three infos, i=2 fills
        // vos[0], i=1 fills vos[1] and i=0 fills vos[2].
        for(int i=vos.length-1;i>-1;i--){
            vos[vos.length-i-1]=new HashVO();
            // A missing server shows as the text "null" and a missing data source as "design".
            vos[vos.length-i-1].setAttributeValue(LangResUtil.getInstance().getRes("服务器"), infos[i].getCallServer()==null?"null":infos[i].getCallServer());
            vos[vos.length-i-1].setAttributeValue(LangResUtil.getInstance().getRes("数据源"), infos[i].getDs()==null?"design":infos[i].getDs());
            // getTs is taken as epoch milliseconds and formatted in the client's default time
            // zone.
            vos[vos.length-i-1].setAttributeValue(LangResUtil.getInstance().getRes("请求时间"),new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(infos[i].getTs())));
            // The id and name columns both start with the same user id; the initUserInfo calls
            // below overwrite each name column.
            vos[vos.length-i-1].setAttributeValue(LangResUtil.getInstance().getRes("持有人主键"),infos[i].getHoldUser());
            vos[vos.length-i-1].setAttributeValue(LangResUtil.getInstance().getRes("持有人名称"),infos[i].getHoldUser());
            vos[vos.length-i-1].setAttributeValue(LangResUtil.getInstance().getRes("申请人主键"),infos[i].getRequireUser());
            vos[vos.length-i-1].setAttributeValue(LangResUtil.getInstance().getRes("申请人名称"),infos[i].getRequireUser());
            vos[vos.length-i-1].setAttributeValue("pklock", infos[i].getLock());
        }
        // One database query per id/name column pair turns the copied ids into operator names.
        initUserInfo(vos, LangResUtil.getInstance().getRes("持有人主键"), LangResUtil.getInstance().getRes("持有人名称"));
        initUserInfo(vos, LangResUtil.getInstance().getRes("申请人主键"), LangResUtil.getInstance().getRes("申请人名称"));
        return vos;
    }

    /**
     * 按主键字段查询操作员，填充用户名称字段，查不到时为 n/a
     */
    @SuppressWarnings({"null", "unchecked"})
    public void initUserInfo(HashVO[] vos, String pkfld, String namefld) {
        if (Toolkit.isEmpty(vos)) {
            return;
        }
        // Collects each row's id, in row order, as the keys for a single query.
        String[] operatorIds = new String[vos.length];
        for (int i = 0; i < vos.length; i++) {
            operatorIds[i] = vos[i].getStringValue(pkfld);
        }
        String wherePart = Toolkit.getWherePartByKeys("cuserid", operatorIds);
        HashVO[] vosOperator = null;
        try {
            // Single quotes in the domain are doubled before it goes inside a SQL string literal;
            // a null domain becomes the text null inside the quotes.
            String safeDomain = domain == null ? null : domain.replace("'", "''");
            String sql = "select cuserid,user_name from operator where "+"domain='"+safeDomain+"'"+" and "
                + wherePart;
            vosOperator = LogDB.getLogDB().queryVOBySql(sql);
        } catch (Exception e) {
            // On failure the error is reported and the method returns before the loop below, so
            // name columns keep the copied ids.
            ExceptionHandler.handleException(e);
            return;
        }
        // Nested scan: 5 rows and 3 operator records make 15 isEqual checks.
        for (int i = 0; i < vos.length; i++) {
            // Each name starts as n/a and is replaced by every matching operator record, so if
            // several match, the last one wins.
            vos[i].setAttributeValue(namefld, "n/a");
            for (int j = 0; j < vosOperator.length; j++) {
                if (Toolkit.isEqual(vos[i].getStringValue(pkfld),
                    vosOperator[j].getStringValue("cuserid"))) {
                    vos[i].setAttributeValue(namefld, vosOperator[j].getStringValue("user_name"));
                }
            }
        }
    }

    @Override
    public void buttonClicked(ButtonEvent be) {
        // Only the localized refresh and unlock names act here; config, exit or any other name
        // falls through with no action.
        String name = be.getButtonObject().getName();
        if (name.equals(LangResUtil.getInstance().getRes("刷新"))) {
            locklist();
            return;
        } else if (name.equals(LangResUtil.getInstance().getRes("解锁"))) {
            releaselock();
            return;
        }
    }
}
