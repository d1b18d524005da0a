/*
 * Drives the cache monitoring page: each button, matched by its localized name, becomes a remote
 * call to the "cache" service for the monitored resource. setServiceResource must run first,
 * because it stores the domain and resource that every later call reads, opens a tab titled after
 * the resource and runs a first query. Query and size replies arrive as Result arrays, and
 * getHashVO copies them into HashVO rows for the work pane table. Snapshot analysis instead starts
 * a separate JVM running ShowObjectFrame.
 */
package nc.monitor.ui.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import nc.bs.framework.mx.thread.Result;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;

public class CacheEventHandler extends DefaultEventHandler {

    /**
     * Its display name is the first parameter of every remote call; it stays null until
     * setServiceResource runs.
     */
    private ServiceResource resource = null;
    /**
     * Passed to getDomain to choose the request target and URL for each call.
     */
    private String domain = null;
    
    @Override
    public void setServiceResource(String domain,ServiceResource resource,IClientController controller){
        this.domain = domain;
        this.resource = resource;
        String title = resource.getDisplayName()+"-Cache";
        title = StatContext.getInstance().getTitle(title);
        // The tab is inserted with no rows; the queryMonitor call at the end of this method fills
        // it.
        StatContext.getInstance().getWorkPane().insertVOs(null,title, false, null,controller.getIcon());
        Stat stat = new Stat();
        stat.setTitle(title);
        stat.setResource(resource);
        stat.setController(controller);
        stat.setHelpMsg(title);
        stat.setDomain(domain);
        StatContext.getInstance().refreshStat(stat);
        queryMonitor();
    }
    
    @Override
    public void buttonClicked(ButtonEvent be) {
        // Names are compared after localization, so they must match the ones CacheController
        // builds; a button that matches none of these does nothing here.
        if (be.getButtonObject().getName()
                .equals(LangResUtil.getInstance().getRes("开始监控"))) {
            startMonitor();
        }else if (be.getButtonObject().getName()
                .equals(LangResUtil.getInstance().getRes("停止监控"))) {
            stopMonitor();
        }else if(be.getButtonObject().getName()
                .equals(LangResUtil.getInstance().getRes("刷新"))){
            queryMonitor();
        }else if (be.getButtonObject().getName()
                .equals(LangResUtil.getInstance().getRes("生成快照"))) {
            genSnapshot();
        }else if (be.getButtonObject().getName()
                .equals(LangResUtil.getInstance().getRes("分析快照"))) {
            analyzeSnapshot();
        }else if (be.getButtonObject().getName()
                .equals(LangResUtil.getInstance().getRes("计算缓存大小"))) {
            compSize();
        }
    }

    private void genSnapshot(){
        JTable table = StatContext.getInstance().getWorkPane().getTable().getJTable();
        int iSelRow = table.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected, so the user is asked to pick a region
        // first.
        if (iSelRow < 0) {
            JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("请先选择一行要查看的region！"));
            return;
        }
        HashVOTableModel ml = (HashVOTableModel) table.getModel();
        HashVO voSel = ml.getVoByrow(iSelRow);
        // The region is read by its localized attribute name, so the selected row must come from
        // results that carry that attribute.
        String regionName = voSel.getStringValue(LangResUtil.getInstance().getRes("区域名称"));
        RequestInfo request = new RequestInfo();
        request.setDomain(getDomain(domain));
        request.setMethodName("genSnapshot");
        // The parameters are the resource display name and then the region name, in the order of
        // the two String types below; the reply's toString is shown as the snapshot file path on
        // the server.
        request.setParameter(new String[]{resource.getDisplayName(),regionName});
        request.setParametertypes(new Class[] { String.class,String.class });
        request.setServiceName("cache");
        Object res = URLCommuniatcor.remoteCall(request,
                getDomain(domain).getRequestURL());
        JOptionPane.showMessageDialog(mf, regionName+LangResUtil.getInstance().getRes("在服务器上缓存对象快照文件为:")+res.toString());
    }
    
    private void analyzeSnapshot(){
        try{
            // A relative fallback path is used only when java.home is not set.
            String javahome = new File(System.getProperty("java.home","../../ufjdk")).getCanonicalPath();
            // Without a jvmargs property, the child JVM gets a 1024 MB maximum heap.
            String args = System.getProperty("jvmargs","-Xmx1024m");
            String cp = new File(IConfigConst.BASEDIR,"lib/monitor.jar").getCanonicalPath();
            String cn = ShowObjectFrame.class.getName();
            // One argument each for the java program and the class path, so spaces in them are
            // kept; jvmargs is split on whitespace.
            List<String> cmd = new ArrayList<String>();
            cmd.add(javahome+"/bin/java");
            // Splitting " -Xmx1024m  -Xms256m" on \s+ gives an empty first piece and then the two
            // flags; the empty piece is dropped.
            for(String a : args.split("\\s+"))
                if(a.length() > 0)
                    cmd.add(a);
            cmd.addAll(Arrays.asList("-cp",cp,cn));
            System.out.println(cmd);
            // The child process is started but not waited on, so the button handler returns at
            // once.
            Runtime.getRuntime().exec(cmd.toArray(new String[cmd.size()]));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    private void compSize(){
        RequestInfo request = new RequestInfo();
        request.setDomain(getDomain(domain));
        request.setMethodName("compSize");
        request.setParameter(new String[]{resource.getDisplayName()});
        request.setParametertypes(new Class[] { String.class });
        request.setServiceName("cache");
        Object res = URLCommuniatcor.remoteCall(request,
                getDomain(domain).getRequestURL());
        HashVO[] vos = null;
        // An empty reply means monitoring was not started or no cache is in use; the table is
        // still updated below, with null in that case.
        if(Toolkit.isEmpty(res)){
            JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("没有启动缓存监控或者没有使用缓存！"));
        }else{
            // The reply is cast to Result[], and each Result becomes one table row.
            vos = getHashVO((Result[])res);
        }
        StatContext.getInstance().getWorkPane().updateVosCurIdx(vos);
    }
    
    /**
     * This differs from compSize only in the method name, queryStat; both show their rows in the
     * work pane table.
     */
    private void queryMonitor(){
        RequestInfo request = new RequestInfo();
        request.setDomain(getDomain(domain));
        request.setMethodName("queryStat");
        request.setParameter(new String[]{resource.getDisplayName()});
        request.setParametertypes(new Class[] { String.class });
        request.setServiceName("cache");
        Object res = URLCommuniatcor.remoteCall(request,
                getDomain(domain).getRequestURL());
        HashVO[] vos = null;
        if(Toolkit.isEmpty(res)){
            JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("没有启动缓存监控或者没有使用缓存！"));
        }else{
            vos = getHashVO((Result[])res);
        }
        StatContext.getInstance().getWorkPane().updateVosCurIdx(vos);
    }
    
    private HashVO[] getHashVO(Result[] results){
        // Null or empty input gives an empty array, not null.
        if(results == null || results.length == 0) return new HashVO[0];
        HashVO[] vos = new HashVO[results.length];
        // Column names are taken from the first result only, so if it has attributes a and b,
        // every row gets exactly a and b, read from its own result.
        String[] flds = results[0].getAttributeNames();
        for(int i=0;i<results.length;i++){
            vos[i] = new HashVO();
            for(int j=0;j<flds.length;j++){
                vos[i].setAttributeValue(flds[j], results[i].getAttributeValue(flds[j]));
            }
        }
        return vos;
    }
    
    /**
     * The reply is ignored and the table is not queried again here.
     */
    private void stopMonitor(){
        RequestInfo request = new RequestInfo();
        request.setDomain(getDomain(domain));
        request.setMethodName("stopMonitor");
        request.setParameter(new String[]{resource.getDisplayName()});
        request.setParametertypes(new Class[] { String.class });
        request.setServiceName("cache");
        URLCommuniatcor.remoteCall(request,
                getDomain(domain).getRequestURL());
    }
    
    /**
     * As with stopMonitor, the reply is ignored and the table is not queried again here.
     */
    private void startMonitor(){
        RequestInfo request = new RequestInfo();
        request.setDomain(getDomain(domain));
        request.setMethodName("startMonitor");
        request.setParameter(new String[]{resource.getDisplayName()});
        request.setParametertypes(new Class[] { String.class });
        request.setServiceName("cache");
        URLCommuniatcor.remoteCall(request,
                getDomain(domain).getRequestURL());
    }
}
