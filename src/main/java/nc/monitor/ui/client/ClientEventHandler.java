/*
 * Runs one monitor tab in one of two modes, chosen by the resource display name: a per-client
 * table of user sessions, or an all-server online-user count shown in a table and a line chart.
 * setServiceResource must run first. It stores the domain and resource that every remote call
 * needs, fetches the first data, creates the tab and binds tp and workPane. Later data arrives
 * through doRefresh, called by the refresh button and the filter dialog; in online-user mode a
 * Refresher is also started. Both paths pass rows to updateVosCurIdx, which reshapes them and
 * pushes them to this tab's table.
 */
package nc.monitor.ui.client;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import nc.monitor.Exception.SecurityNotPermissionException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.chartdirector.ChartType;
import nc.monitor.ui.chartdirector.ChartViewerModel;
import nc.monitor.ui.chartdirector.ChartViewerPanel;
import nc.monitor.ui.chartdirector.LineChartViewer;
import nc.monitor.ui.graph.IDataModel;
import nc.monitor.ui.pub.ComponentCreator;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.Refresher;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.TablePanel;
import nc.monitor.ui.pub.WorkTabbedPane;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;

/*
 * 客户端事件处理类
 */
public class ClientEventHandler extends DefaultEventHandler {
	/**
	 * Domain key, resolved through ResourceManager and getDomain on each remote call, so it must
	 * be set before callRemoteMethod runs.
	 */
	private String domain = null;
	private ServiceResource resource = null;
	private WorkTabbedPane workPane = null;
	/**
	 * Row cap for the first client-mode table load; being static, it is shared by all instances.
	 */
	private static int showSize=50;
	/**
	 * Cleared only when a cut to showSize rows actually happens, so while loads stay at 50 rows or
	 * fewer the cap stays armed for a later load.
	 */
	private boolean isFirst=true;
	
	/**
	 * Table of this handler's tab, captured in setServiceResource; every later row update is sent
	 * to it through updateVosByTp.
	 */
	private TablePanel tp;

	public ClientEventHandler() {
	}

	/**
	 * 载入
	 */
	@Override
	public void setServiceResource(final String domain, final ServiceResource resource,final IClientController controller) {
		// 初始化成员变量
		this.resource = resource;
		this.domain = domain;

		// Client mode reads session rows straight from the server. Online-user mode gets one count
		// row, and there null means permission was refused, so no tab is built.
		Object oIn=null;
		//显示明细客户端映像
		if (isClientMonitor()){
			oIn=callRemoteMethod("queryClientData", new Class[0], new Object[0]);
		}else{
			//显示所有用户映像
			oIn=getOnlineUsers();
			if (oIn==null){
				return;
			}
		}
		// The permission exception can come back as a returned value rather than being thrown; in
		// that case no tab is created.
		if (oIn instanceof SecurityNotPermissionException){
			return;
		}
		
		String title = resource.getDisplayName();
		title = StatContext.getInstance().getTitle(title);
		
		JPopupMenu popMenu = ComponentCreator.createPopMenu(null, this);
		// insertVOs receives no rows; data is filled in by updateVosCurIdx below, once tp refers
		// to the table.
		StatContext.getInstance().getWorkPane().insertVOs(null, title, !isClientMonitor(), popMenu,controller.getIcon());

		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setResource(resource);
		stat.setController(controller);
		stat.setHelpMsg(title);
		stat.setDomain(domain);

    	// Registers title, resource, controller and domain for the tab; startRefresh later reads
    	// the current stat from StatContext, so this must come first.
    	StatContext.getInstance().refreshStat(stat);
		
		// Both fields must be set here, before updateVosCurIdx and showImage use them.
		tp=StatContext.getInstance().getWorkPane().getTable();
		workPane=StatContext.getInstance().getWorkPane();
		if (!isClientMonitor()){
			workPane.getSplit().setDividerLocation(200);
		}
		
		//更新表格
		updateVosCurIdx((HashVO[])oIn);
		
		// Only online-user mode draws a chart; in client mode showImage does nothing.
		showImage((HashVO[])oIn);

		//开始刷新
		if (!isClientMonitor()){
			//定时刷新在线用户数
			startRefresh();
		}
	}
	
	/**
	 * Stops any refresher already on the current stat before starting a new one, so only one polls
	 * for it. The new refresher is stored on the current stat through refreshStat, using a Stat
	 * that holds only the refresher.
	 */
	private void startRefresh(){
		Refresher refresher = StatContext.getInstance().getCurStat().getRefresher();
    	if (refresher != null) {
			refresher.setRun(false);
    	}
    	refresher = new Refresher(StatContext.getInstance().getCurStat().getEventHandler());
    	Stat stat = new Stat();
    	stat.setRefresher(refresher);
    	StatContext.getInstance().getCurStat().refreshStat(stat);

    	refresher.setInterval(5);
    	refresher.setRun(true);
		refresher.start();
	}

	/**
	 * 刷新数据
	 */
	@Override
	public void doRefresh() {
		// Throwable is caught and printed, so a failing remote call never escapes doRefresh to the
		// button or refresher that called it.
		try {
			HashVO[] vos = null;
			// In client mode the result goes to updateVosCurIdx even when null. In online-user
			// mode a null or empty result (permission refused) skips the update and keeps what is
			// shown.
			if (isClientMonitor()){
				Object oIn=callRemoteMethod("queryClientData", new Class[0], new Object[0]);
				if (oIn != null) {
					vos = (HashVO[])oIn;
				}
				updateVosCurIdx(vos);
				return;
			}
			//获取在线用户
			vos = getOnlineUsers();
			if (!Toolkit.isEmpty(vos)){
				updateVosCurIdx(vos);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	private void showImage(HashVO[] vos){
		if (!isClientMonitor()){
			//显示所有用户映像
			showUserImage(vos);
		}
	}
	
	//显示用户映像
	private void showUserImage(HashVO[] vos) {
		// Returns before anything is built when there are no rows, so no chart tab appears.
		if (Toolkit.isEmpty(vos)){
			return;
		}
		JPanel onlineUserPnl = ComponentCreator.createGraphPanel(this);		
		Map<String, Integer> colors = new HashMap<String, Integer>();
		ChartViewerPanel userViewPanel = new ChartViewerPanel();
		String identifier = "allServer";
		colors.put(LangResUtil.getInstance().getRes("在线用户数"), 255);
		
		// The chart viewer is created and bound to the model only when addModel returns true for
		// this identifier.
		boolean isAdd=super.addModel(identifier, getDefaultModel(identifier, colors));
		if(isAdd) {
			LineChartViewer userchart = new LineChartViewer(ChartType.LINE_CHART,
					identifier, 0.0, new String[]{LangResUtil.getInstance().getRes("在线用户数")});
			userchart.setScatter(true);
			userchart.setModel((ChartViewerModel) super.getModel(identifier));
			userViewPanel.addChartViewer(identifier, userchart);
		}
		onlineUserPnl.setLayout(new BorderLayout());
		onlineUserPnl.add(userViewPanel);
		// The panel goes in under the ONLINEUSER key, the first count is pushed to the model keyed
		// by the server column, and tab 0 is selected.
		workPane.getFootTabbedPane().insertPanel(onlineUserPnl, "ONLINEUSER", false);
		super.updateModel(vos, new String[]{LangResUtil.getInstance().getRes("在线用户数")}, LangResUtil.getInstance().getRes("服务器"));
		workPane.getFootTabbedPane().setSelectedIndex(0);
	}
	
	/**
	 * Each chart model takes its identifier as title and a max count of 100 through setMaxCount.
	 * colors maps each series label to a color value; here there is one series at 255.
	 */
	public IDataModel getDefaultModel(String title, Map<String, Integer> colors) {
		ChartViewerModel m = new ChartViewerModel(colors);
		m.setTitle(title);
		m.setMaxCount(100);
		return m;
	}
	
	/**
	 * The single switch between the two modes: a display name such as client-a selects the
	 * per-client session view, and any other name selects the all-server count. It reads resource,
	 * so it is valid only after setServiceResource has stored it.
	 */
	private boolean isClientMonitor(){
		return resource.getDisplayName().startsWith("client-");
	}
	
	//获取在线用户,查询失败时返回在线用户数为0的默认数据
	private HashVO[] getOnlineUsers() {
		Object oIn=null;
		try {
			String method = "getOnlineUsers";
			Class[] paramTypes = new Class[]{};
			Object[] params = new Object[]{};
			//查询此时的在线用户
			oIn=callRemoteMethod(method, paramTypes, params);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		HashVO vo=null;
		// A permission failure yields null. Any other failure or null reply becomes one row with a
		// count of 0 and the current time, so the chart keeps getting points.
		if (oIn==null){
			vo=new HashVO();
			vo.setAttributeValue(LangResUtil.getInstance().getRes("在线用户数"), 0);
			vo.setAttributeValue(LangResUtil.getInstance().getRes("服务器"), "allserver");
			vo.setAttributeValue("ts", Toolkit.getCurTime());
		}else if (oIn instanceof SecurityNotPermissionException){
			return null;
		}else {
			vo=(HashVO)oIn;
		}
		
		return new HashVO[]{vo};
	}

	/**
	 * 更新表格中的内容
	 * @param vos
	 */
	private void updateVosCurIdx(HashVO[] vos) {
		// Non-empty input is reshaped into display rows keyed by localized column names. Empty
		// input clears the current tab's table through the work pane's updateVosCurIdx.
		if (!Toolkit.isEmpty(vos)){
			//显示在线用户数
			if (!isClientMonitor()){
				// Online-user mode keeps only usercount and ts from each row, tags it with the
				// fixed server name allServer, and feeds both the chart model and this tab's
				// table.
				List<HashVO> newVos=new ArrayList<HashVO>();
				for (HashVO vo:vos){
					HashVO newVO=new HashVO();
					newVO.setAttributeValue(LangResUtil.getInstance().getRes("服务器"), "allServer");
					newVO.setAttributeValue(LangResUtil.getInstance().getRes("在线用户数"), vo.getStringValue("usercount"));
					newVO.setAttributeValue("ts", vo.getStringValue("ts"));
					newVos.add(newVO);
				}
				super.updateModel(newVos.toArray(new HashVO[0]), new String[]{LangResUtil.getInstance().getRes("在线用户数")}, LangResUtil.getInstance().getRes("服务器"));
				StatContext.getInstance().getWorkPane().updateVosByTp(tp,newVos.toArray(new HashVO[0]));
				return;
			}
			
			// Client mode turns server field names into table columns; network keys switch
			// underscores to hyphens, for example network_read_max becomes network-read-max.
			List<HashVO> newVos=new ArrayList<HashVO>();
			for (HashVO vo:vos){
				HashVO newVO=new HashVO();
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("用户编码"), vo.getStringValue("usercode"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("用户id"), vo.getStringValue("userid"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("用户名"), vo.getStringValue("username"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("ip地址"), vo.getStringValue("clientip"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("主机名"), vo.getStringValue("clienthost"));
				newVO.setAttributeValue("jvmmax", vo.getStringValue("jvmmax"));
				newVO.setAttributeValue("jvmtotal", vo.getStringValue("jvmtotal"));
				newVO.setAttributeValue("jvmused", vo.getStringValue("jvmused"));
				
				//网络之连接
				newVO.setAttributeValue("network-getconn", vo.getStringValue("network_getconn"));
				newVO.setAttributeValue("network-getconn-max", vo.getStringValue("network_getconn_max"));
				newVO.setAttributeValue("network-getconn-min", vo.getStringValue("network_getconn_min"));
				//网络之写
				newVO.setAttributeValue("network-write", vo.getStringValue("network_write"));
				newVO.setAttributeValue("network-write-max", vo.getStringValue("network_write_max"));
				newVO.setAttributeValue("network-write-min", vo.getStringValue("network_write_min"));
				//网络之读
				newVO.setAttributeValue("network-read", vo.getStringValue("network_read"));
				newVO.setAttributeValue("network-read-max", vo.getStringValue("network_read_max"));
				newVO.setAttributeValue("network-read-min", vo.getStringValue("network_read_min"));
				
				newVO.setAttributeValue("cpu", vo.getStringValue("cpu"));
				newVO.setAttributeValue("io", vo.getStringValue("io"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("启用缓存"), vo.getStringValue("usedcache"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("是否压缩"), vo.getStringValue("iscompress"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("是否IE"), vo.getStringValue("isie"));
				newVO.setAttributeValue("ts", vo.getStringValue("ts"));//请求的时间戳,用于排序用
				newVos.add(newVO);
			}
			
			//按时间排序，最新的在最前面
			Collections.sort(newVos, new Comparator<HashVO>(){
				@Override
				public int compare(HashVO o1, HashVO o2) {
					String ts1 = (String)o1.getAttributeValue("ts");
					String ts2 = (String)o2.getAttributeValue("ts");
					return ts2.compareTo(ts1);
				}
			});
			
			//首次显示时只显示前50个
			if (isFirst&&newVos.size()>showSize){
				newVos=newVos.subList(0, showSize);
				isFirst=false;
			}
			StatContext.getInstance().getWorkPane().updateVosByTp(tp,filter(newVos));
		}else{
			StatContext.getInstance().getWorkPane().updateVosCurIdx(new HashVO[0]);
		}
	}
	
	/**
	 * 过滤用户数据
	 * @param vos
	 * @return
	 */
	private HashVO[] filter(List<HashVO> vos){
		// Until the filter dialog has been opened once, dlg is null and every row passes.
		if(dlg == null) {
			return vos.toArray(new HashVO[0]);
		}
		
		List<HashVO> result = new ArrayList<HashVO>();
		
		String ip = dlg.getIp();
		String userId = dlg.getUserId();
		String userCode = dlg.getUserCode();
		String compress = dlg.getCompress();
		String cache = dlg.getCache();
		// A row is dropped if any criterion that is set fails. IP, user id and user code match as
		// substrings; compress and cache must equal true or false exactly; empty criteria are
		// ignored. Example: user code ab keeps ab01 and xab but drops ba.
		for (HashVO vo : vos){
			if ((!Toolkit.isEmpty(ip)&&vo.getStringValue(LangResUtil.getInstance().getRes("ip地址")).indexOf(ip)<0)||
				(!Toolkit.isEmpty(userId)&&vo.getStringValue(LangResUtil.getInstance().getRes("用户id")).indexOf(userId)<0)||
				(!Toolkit.isEmpty(userCode)&&vo.getStringValue(LangResUtil.getInstance().getRes("用户编码")).indexOf(userCode)<0)||
				(!Toolkit.isEmpty(compress)&&!Toolkit.isEqual(compress,vo.getStringValue(LangResUtil.getInstance().getRes("是否压缩"))))||
				(!Toolkit.isEmpty(cache)&&!Toolkit.isEqual(cache,vo.getStringValue(LangResUtil.getInstance().getRes("启用缓存"))))
				){
				continue;
			}
			result.add(vo);
		}
		
		return result.toArray(new HashVO[0]);
	}
	
	/**
	 * 调用远程方法
	 * @param method
	 * @param paramTypes
	 * @param params
	 * @return
	 */
	private Object callRemoteMethod(String method,Class<?>[] paramTypes,Object[] params){
        // Every remote call goes to the clientmonitor service at the request URL of this handler's
        // domain. The reply comes back uncast, and each caller decides how to treat null or a
        // permission exception.
        RequestInfo request = new RequestInfo();
		request.setDomain(ResourceManager.getInstance().getDomain(domain));
		request.setServiceName("clientmonitor");
		request.setMethodName(method);
		request.setParameter(params);
		request.setParametertypes(paramTypes);
		request.setResource(resource);
        return URLCommuniatcor.remoteCall(request, getDomain(domain).getRequestURL());
	}
	
	/**
	 * Created lazily on the first showFilter; filter treats a null dlg as no filtering.
	 */
	private ClientFilterDlg dlg=null;
	private ClientFilterDlg getDlg() {
		if (dlg==null){
			dlg=new ClientFilterDlg(mf);
		}
        return dlg;
	}
	
	/**
	 * 显示过滤条件
	 * 
	 */
	private void showFilter() {
		// The dialog is modal, so setVisible(true) blocks until OK or cancel. Only OK triggers
		// doRefresh, which applies the new criteria to client-mode rows.
		getDlg().pack();
		getDlg().setVisible(true);
		if (getDlg().isOk()) {
			doRefresh();
		}
	}
	
	/**
	 * 按钮点击事件
	 */
	@Override
	public void buttonClicked(ButtonEvent be) {
		// Buttons are told apart by localized name, matching the names ClientController creates;
		// any other button is ignored here.
		String name=be.getButtonObject().getName();
		if (name.equals(LangResUtil.getInstance().getRes("刷新"))){
			doRefresh();
			return;
		}
		
		if (name.equals(LangResUtil.getInstance().getRes("显示过滤"))){
			showFilter();
			return;
		}
		
	}
	
}
