/*
 * Handles the commands and charts of a process-monitor view that lists either middleware servers
 * or data sources in a table. setServiceResource opens the view: it stores the domain and
 * resource, inserts a table tab, fetches rows through a fresh ClientStub, draws trend charts with
 * showImage and starts a Refresher. Button and menu events reach btnClick, which matches the name
 * against localized labels or fixed literals. Most server actions read the selected row's service
 * name, send a text command such as "gc name", show progress in the help panel, record the command
 * in a Stat and call doRefresh. isMW picks the middleware or database branch, and a static map
 * keeps per-data-source scale maxima shared by all instances.
 */
package nc.monitor.ui.process;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2Text;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.process.MonitorEnv;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.chartdirector.ChartType;
import nc.monitor.ui.chartdirector.ChartViewerModel;
import nc.monitor.ui.chartdirector.ChartViewerPanel;
import nc.monitor.ui.chartdirector.LineChartViewer;
import nc.monitor.ui.chartdirector.MonitorColor;
import nc.monitor.ui.chartdirector.SnmpLineChartViewer;
import nc.monitor.ui.graph.IDataModel;
import nc.monitor.ui.graph.LineChartPanel;
import nc.monitor.ui.pub.ComponentCreator;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.Refresher;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.TablePanel;
import nc.monitor.ui.pub.WorkTabbedPane;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.LongTimeTask;
import nc.ui.pub.lang.LangResUtil;

/**
 * Relies on DefaultEventHandler for the main frame mf, the graghPanel field, the chart-model
 * registry (addModel, getModel, updateModel) and dialogs such as showMsgDetail and saveGragh.
 */
public class ProcessMonitorEventHandler extends DefaultEventHandler {

	/**
	 * Table panel of the tab this handler created; doRefresh passes it to updateVosByTp so
	 * refreshed rows land in this tab, not in whichever tab is current.
	 */
	private TablePanel tp;
	/**
	 * Set in setServiceResource before showImage runs; both chart builders insert their tabs into
	 * its foot tabbed pane, so they would fail if called earlier.
	 */
	private WorkTabbedPane workPane = null;
	/**
	 * Taken from setServiceResource and used by getClient, doQuery and the bench-test requests.
	 */
	private String domain = null;//资源域
	/**
	 * Must be set before isMW or getClient is called, since both dereference it.
	 */
	private ServiceResource resource = null;

	/**
	 * isMW reads the resource through this getter.
	 */
	public ServiceResource getResource() {
		return resource;
	}

	/**
	 * 保存图片
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The save-image label is handled by the base class and stops here; any other action
		// command goes to the shared dispatcher.
		if (e.getActionCommand().equals(LangResUtil.getInstance().getRes("保存图片"))) {
			super.saveGragh();
			return;
		}

		String name = e.getActionCommand().toString();
		btnClick(name);

	}
	
	@Override
	public void buttonClicked(ButtonEvent be){
		// Toolbar buttons are identified by component name rather than by action command, but
		// reach the same dispatcher.
		String name = be.getButtonObject().getName();
		btnClick(name);
	}
	
	
	/**
	 * Most names are compared with LangResUtil labels, so they must equal the localized text;
	 * DUMPTHREAD, DUMPHEAP, gc, ncsnapshot and Index are fixed literals. Start, stop, restart,
	 * both dumps and refresh each run on a new thread, so the caller returns before the remote
	 * commands finish; the other branches run on the calling thread. A name that matches no branch
	 * is ignored.
	 */
	public void btnClick(String name) {

	if (name.equals(LangResUtil.getInstance().getRes("全局线程监控"))) {
			doThreadViewAll();// 全局线程监控
			return ;
		}
		else if (name.equals(LangResUtil.getInstance().getRes("线程监控"))) {
			doThreadView();// 线程监控
			return ;
		}
		else if (name.equals(LangResUtil.getInstance().getRes("服务状态"))) {
			// 服务状态
			doDoubleclickTree(StatContext.getInstance().getTreePanel().getSelNode());
			return ;
		}

		//启动中间件
		else if (name.equals(LangResUtil.getInstance().getRes("启动"))) {
			// The thread is not kept, so nothing prevents a second start from overlapping this
			// one.
			Thread t = new Thread() {
				public void run() {
					startupServer();

				}
			};

			t.start();
			return ;
		}
		// 停止中间件
		else if (name.equals(LangResUtil.getInstance().getRes("停止"))) {
			Thread t = new Thread() {
				public void run() {
					stopServer();

				}
			};
			t.start();
			return ;
		}
		// 重启
		else if (name.equals(LangResUtil.getInstance().getRes("重启"))) {

			Thread t = new Thread() {
				public void run() {
					restartServer();

				}
			};

			t.start();
			return ;
		} else if (name.equals(LangResUtil.getInstance().getRes("定时"))) {
			// 定时
			schedule();
			return ;
		} else if (name.equals("DUMPTHREAD")) {
			// Thread dump and heap dump use literal names that are not localized.
			Thread t = new Thread() {
				public void run() {
					dumpthread();

				}
			};

			t.start();
			return ;
		} else if (name.equals("DUMPHEAP")) {
			Thread t = new Thread() {
				public void run() {
					dumpjvm();

				}
			};

			t.start();
			return ;
		} else if (name.equals(LangResUtil.getInstance().getRes("刷新"))) {
			// 刷新
			Thread t = new Thread() {
				public void run() {
					doRefresh();

				}
			};

			t.start();
			return ;
		} else if (name.equals(LangResUtil.getInstance().getRes("自动刷新设置"))) {
			// 自动刷新设置
			doRefreshAutoSet();
			return ;
		} else if (name.equals(LangResUtil.getInstance().getRes("查询"))) {
			//查询数据库管理状态
			doQuery();
			
		} else if (name.equals(LangResUtil.getInstance().getRes("基准测试"))) {
			//基准测试
			doBenchTest();
			
		} else if (name.equals(LangResUtil.getInstance().getRes("测试结果"))) {
			//基准测试报告
			doGetBenchTestReport();

		} else if(name.equals("gc")){
			//对选中的中间件执行gc命令
			gc();
		}else if(name.equals("ncsnapshot")){
			//快照
			dosnapshot();
		}else if(name.equals(LangResUtil.getInstance().getRes("SQL堆栈设置"))){
			//设置SQL堆栈值
			setSqlBufferSize();
		}else if(name.equals(LangResUtil.getInstance().getRes("连接池详细"))){
			//连接池详细信息。
			jdbcPoolDetail();
		}
		else if(name.equals("Index")){
			//生成索引文件
			generateIndex();
		}
	}

	//在容器中递归查找第一个文本框
	private JTextField getTextField(Container c){
		JTextField textfield = null;
		// Searches depth-first: each child is tested in order, and a non-matching container is
		// searched fully before its later siblings. The first JTextField found wins, and null
		// comes back when none exists at any depth.
		for(int i=0;i<c.getComponentCount();i++){
			Component cnt = c.getComponent(i);
			if(cnt instanceof JTextField){
				return (JTextField) cnt;
			}else if(cnt instanceof Container){
				textfield = getTextField((Container) cnt);
				if(textfield != null){
					return textfield;
				}
			}
		}
		return null;
	}
	private String setFileSavePath(String datasourcename){
		// Only plain files can be chosen; the method returns the absolute path of a non-directory
		// selection and null when the dialog is cancelled or closed.
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogTitle("索引文件保存");
		// The name field of the chooser is located by searching its components, so the default
		// name can be filled in; setText would throw if the search found no text field.
		JTextField text = getTextField(chooser);
		long date = new Date().getTime();
		// The default file name is the data source name followed by the current epoch milliseconds
		// and ".txt", so each call proposes a new name.
		text.setText(datasourcename+date+".txt");
		int returnVal = chooser.showSaveDialog(mf);
		if(returnVal == JFileChooser.APPROVE_OPTION){
			File file = chooser.getSelectedFile();
			if(file==null){
				return null;
			}
			if(returnVal != JFileChooser.APPROVE_OPTION){
				 return null;
			}
			if(!file.isDirectory()){
				return file.getAbsolutePath();
			}
			return null;
		}
		return null;
	}
	/**
	 * Builds an index file for the data source in the selected row: the remote generateIndex runs
	 * under a LongTimeTask progress dialog, and its HashVO[] result is written to the chosen file
	 * with "$$" as the separator.
	 */
	private void generateIndex(){
		JTable table = StatContext.getInstance().getWorkPane().getTable()
				.getJTable();
		int iSelRow = table.getSelectedRow();
		if (iSelRow < 0) {
			JOptionPane.showMessageDialog(mf, "请选择要生成索引文件的数据库");
			return;
		}
		// The value is read from the localized data-source column; an empty or missing value gets
		// the same prompt as no selection.
		String datasourcename = (String)((HashVOTableModel)table.getModel()).getValue(iSelRow, LangResUtil.getInstance().getRes("数据源"));
		if (Toolkit.isEmpty(datasourcename)) {
			JOptionPane.showMessageDialog(mf, "请选择要生成索引文件的数据库");
			return;
		}
		//保存文件
		String filepath = setFileSavePath(datasourcename);
		// Cancelling the save dialog ends the action before any remote call is made.
		if(filepath == null){
			return;
		}
		try{
			// The call targets the processmonitor service with the data source name as its only
			// String argument, in the domain the base class resolves from the stored domain name.
			Object obj = LongTimeTask.procclongTime(mf, "正在生成index文件,请稍后......", "processmonitor",
					"generateIndex", new Class[]{String.class}, new String[]{datasourcename}, this.getDomain(domain));
			// A result that is not a HashVO[] writes no file and shows no message; any exception,
			// remote or from writing, shows the failure dialog.
			if(obj instanceof HashVO[]){
				HashVO[] vos = (HashVO[]) obj;
				HashVO2Text.writeToFile(new File(filepath), vos, "$$");
				JOptionPane.showMessageDialog(mf, "生成索引文件成功！");
			}
		}catch(Exception e){
			JOptionPane.showMessageDialog(mf, "生成索引文件失败！");
		}
	}
	
	
	
	/**
	 * Sends "jdbcpool <server>" for the selected row and shows the raw reply in the detail dialog;
	 * errors are only printed, so the user sees nothing on failure.
	 */
	private void jdbcPoolDetail() {
		JTable table = StatContext.getInstance().getWorkPane().getTable()
				.getJTable();
		int iSelRow = table.getSelectedRow();
		if (iSelRow < 0) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("请先选择一行要监控的中间件！"));
			return;
		}
		String servername = ((HashVOTableModel) table.getModel()).getValue(
				iSelRow, LangResUtil.getInstance().getRes("服务名")).toString();
		String cmd = "jdbcpool "+servername;
		
		try {
			Object o = this.getClient().command(cmd);
			HashVO vo = new HashVO();
			// showMsgDetail takes a HashVO, so the reply is wrapped under the single key
			// jdbcdetail.
			vo.setAttributeValue("jdbcdetail", o);
			super.showMsgDetail(vo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends a snapshot command for the selected server. A failure shows its message, but the
	 * finished message, the Stat update and the refresh still follow.
	 */
	private void dosnapshot(){
		JTable table = StatContext.getInstance().getWorkPane().getTable()
				.getJTable();
		int iSelRow = table.getSelectedRow();
		if (iSelRow < 0) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("请先选择一行要管理的中间件！"));
			return;
		}
		String servername = ((HashVOTableModel) table.getModel()).getValue(
				iSelRow, LangResUtil.getInstance().getRes("服务名")).toString();
		// Commands are the verb, one space and the service name, for example "snapshot srv1".
		String cmd = "snapshot "+servername;
		StatContext.getInstance().getHelpMsgPanel().setText(LangResUtil.getInstance().getRes("正在执行命令 ") + cmd);
		
		try {
			this.getClient().command(cmd);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(mf, e.getMessage());
		}
		StatContext
				.getInstance()
				.getHelpMsgPanel()
				.setText(
						LangResUtil.getInstance().getRes("命令 ") + cmd
								+ LangResUtil.getInstance().getRes(" 执行完毕\t")
								+ "\t");
		// A Stat holding only the command goes to refreshStat, the same way every command path
		// here records what it ran.
		Stat stat = new Stat();
		stat.setCommand(cmd);
		StatContext.getInstance().refreshStat(stat);
		// The refresh runs on the calling thread, which for this branch is the thread that called
		// btnClick.
		doRefresh();
	}
	
	/**
	 * Same flow as the snapshot action but sends "gc <server>".
	 */
	private void gc(){
		JTable table = StatContext.getInstance().getWorkPane().getTable()
				.getJTable();
		int iSelRow = table.getSelectedRow();
		if (iSelRow < 0) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("请先选择一行要管理的中间件！"));
			return;
		}
		String servername = ((HashVOTableModel) table.getModel()).getValue(
				iSelRow, LangResUtil.getInstance().getRes("服务名")).toString();
		String cmd = "gc "+servername;
		StatContext.getInstance().getHelpMsgPanel().setText(LangResUtil.getInstance().getRes("正在执行命令 ") + cmd);
		
		try {
			this.getClient().command(cmd);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(mf, e.getMessage());
		}
		StatContext
				.getInstance()
				.getHelpMsgPanel()
				.setText(
						LangResUtil.getInstance().getRes("命令 ") + cmd
								+ LangResUtil.getInstance().getRes(" 执行完毕\t\t"));
		Stat stat = new Stat();
		stat.setCommand(cmd);
		StatContext.getInstance().refreshStat(stat);
		doRefresh();
	}
	
	//设置smart的sql堆栈大小
	private void setSqlBufferSize() {

		// The dialog is created before the selection check, so it also exists when no row is
		// selected, but it is shown only after a server is known.
		SqlBufferDialog dialog = new SqlBufferDialog(mf, true);

		JTable table = StatContext.getInstance().getWorkPane().getTable()
				.getJTable();
		int iSelRow = table.getSelectedRow();
		if (iSelRow < 0) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("请先选择一行要管理的中间件！"));
			return;
		}
		String servername = ((HashVOTableModel) table.getModel()).getValue(
				iSelRow, LangResUtil.getInstance().getRes("服务名")).toString();
		dialog.setServername(servername);

		// The current size is fetched first so the dialog opens with it filled in.
		String cmd1 = "getsqlbuffersize " + servername;
		Object res;
		try {
			res = this.getClient().command(cmd1);
			// A null reply shows 50 as the current size; a reply that is not an Integer throws
			// ClassCastException, which the catch shows as a message, and the size is then not
			// set.
			int currentSize = (res == null ? 50 : (Integer) res);
			dialog.setCurrentSize(currentSize);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(mf, e.getMessage());
		}

		// setVisible must block until the dialog closes, because isCloseOK is read right after;
		// closing without OK sends nothing.
		dialog.setVisible(true);
		if (!dialog.isCloseOK()) {
			return;
		}
		// Size and server name are separated by a tab, for example "sqlbuffersize srv1\t80".
		String cmd = "sqlbuffersize " + servername + "\t" + dialog.getSizeValue();
		dialog.dispose();				
			
		StatContext.getInstance().getHelpMsgPanel()
				.setText(LangResUtil.getInstance().getRes("正在执行命令 ") + cmd);
		

		try {
			this.getClient().command(cmd);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(mf, e.getMessage());
		}
		StatContext
				.getInstance()
				.getHelpMsgPanel()
				.setText(
						LangResUtil.getInstance().getRes("命令 ") + cmd
								+ LangResUtil.getInstance().getRes(" 执行完毕\t\t"));
		Stat stat = new Stat();
		stat.setCommand(cmd);
		StatContext.getInstance().refreshStat(stat);
		doRefresh();

	}
	
	//查询数据库管理
	private void doQuery() {
		// Opens the database monitor for the selected data source: its name is looked up as a
		// dbmonitor resource in this handler's domain and handed to the event handler of a new
		// Stat.
		int iRow = StatContext.getInstance().getWorkPane().getTable()
				.getJTable().getSelectedRow();
		if (iRow < 0) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("选择一行需要查询的数据库！"));
			return;
		}

		HashVO vo = null;
		if (iRow > -1) {
			HashVOTableModel model = (HashVOTableModel) StatContext
					.getInstance().getWorkPane().getTable().getJTable()
					.getModel();
			vo = model.getVoByrow(iRow);
		}
		// The data source name is read from the localized data-source column of the selected row.
		String dbsourceName = vo.getStringValue(LangResUtil.getInstance().getRes("数据源"));

			ServiceResource dbresource = ResourceManager.getInstance()
					.getResourceByDispName(domain, "dbmonitor", dbsourceName);

			Stat stat = new Stat();
			stat.setResource(dbresource);
			stat.setDomain(domain);
			DefaultEventHandler handler = stat.getEventHandler();
			// process receives the domain name, the found resource and the new Stat's controller;
			// a lookup that finds no resource still reaches this call with null.
			handler.process(domain, dbresource, stat.getController(), null);		
	}
	
	//基准测试
	private void doBenchTest(){
		// Starts a benchmark on the selected server's host and port through a direct remote call;
		// the reply is ignored and nothing is shown to the user.
		int iRow = StatContext.getInstance().getWorkPane().getTable()
				.getJTable().getSelectedRow();
		if (iRow < 0) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("请先选择一行要管理的中间件！"));
			return;
		}

		HashVO vo = null;
		if (iRow > -1) {
			HashVOTableModel model = (HashVOTableModel) StatContext
					.getInstance().getWorkPane().getTable().getJTable()
					.getModel();
			vo = model.getVoByrow(iRow);
		}
		String host = vo.getStringValue(LangResUtil.getInstance().getRes("主机"));
		String port = vo.getStringValue(LangResUtil.getInstance().getRes("端口"));
		
		// The request names the processmonitor service, the benchTest method and two String
		// parameters, and carries this handler's resource.
		RequestInfo request = new RequestInfo();
		request.setDomain(ResourceManager.getInstance().getDomain(domain));
		request.setServiceName("processmonitor");
		request.setMethodName("benchTest");
		request.setParameter(new String[]{host,port});
		request.setParametertypes(new Class[]{String.class,String.class});
		request.setResource(this.resource);
		// The endpoint is the request URL of the domain resolved by the base class from the stored
		// domain name.
		URLCommuniatcor.remoteCall(request, this.getDomain(domain).getRequestURL());
		
	}
	
	
	
	public static void main(String[] args) {

	}
	private void doGetBenchTestReport(){
		// Asks the remote benchTestReport method for the report location, builds a report URL from
		// it and opens it through the Windows command shell.
		int iRow = StatContext.getInstance().getWorkPane().getTable()
				.getJTable().getSelectedRow();
		if (iRow < 0) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("请先选择一行要管理的中间件！"));
			return;
		}

		HashVO vo = null;
		if (iRow > -1) {
			HashVOTableModel model = (HashVOTableModel) StatContext
					.getInstance().getWorkPane().getTable().getJTable()
					.getModel();
			vo = model.getVoByrow(iRow);
		}
		String host = vo.getStringValue(LangResUtil.getInstance().getRes("主机"));
		String port = vo.getStringValue(LangResUtil.getInstance().getRes("端口"));
		
		RequestInfo request = new RequestInfo();
		request.setDomain(ResourceManager.getInstance().getDomain(domain));
		request.setServiceName("processmonitor");
		request.setMethodName("benchTestReport");
		request.setParameter(new Object[]{host,port});
		request.setParametertypes(new Class[]{String.class,String.class});
		request.setResource(this.resource);
		// The reply is cast to String, so a non-String reply throws ClassCastException; null means
		// there is no report.
		String remote = (String) URLCommuniatcor.remoteCall(request, this.getDomain(domain).getRequestURL());
		if(remote == null){
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("无测试结果！"));
			return;
		}
		String url = "http://"+remote+"/benchreport/";
		if (!isBenchReportUrl(url)) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("无测试结果！"));
			return;
		}
		// The URL is placed on a shell command line, so only values accepted by isBenchReportUrl
		// reach this point.
		String cmd = "cmd /c start iexplore.exe "+url;
		try {
			// exec starts the process and returns without waiting; only an IOException from
			// starting it is caught and printed.
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}

	//报告地址只能由主机名(或IP)和端口组成
	private static boolean isBenchReportUrl(String url) {
		// Parses with java.net.URI and accepts only a server host, no user info, a raw path
		// exactly "/benchreport/" and no query or fragment. For example "u@h:80" is rejected for
		// its user info, "h:80/x" for its path "/x/benchreport/", and text with a space fails to
		// parse and returns false.
		try {
			URI uri = new URI(url);
			return uri.getHost() != null && uri.getRawUserInfo() == null
					&& "/benchreport/".equals(uri.getRawPath())
					&& uri.getRawQuery() == null && uri.getRawFragment() == null;
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Display names starting with "DB" get database charts; every other resource gets middleware
	 * charts.
	 */
	private void showImage(HashVO[] vos){
		if(this.isMW()){
			this.showMwImage(vos);
		}else{
			this.showDBImage(vos);		
		}
	}
	
	//序列表的key
	private static final String[] addindexname = new String[]{"DBActiveSessions","redo size","user commits","physical reads","physical writes","user calls","db block gets","sorts (disk)"};
	
	//根据数据源存储7个指标的阀值
	private static Map<String, AddIndexMaxValue> datasourceMapaddindexmap = new HashMap<String, AddIndexMaxValue>();
	/**
	 * Builds the DB chart tab, one chart per data-source row, in the layout chosen by the
	 * monitor.chartstyle system property ("default" unless set), then plots the rows as first
	 * points.
	 */
	private void showDBImage(HashVO[] vos){
		if(Toolkit.isEmpty(vos)){
			return ;
		}
		String chartStyle = System.getProperty("monitor.chartstyle", "default");		
		graghPanel = ComponentCreator.createGraphPanel(this);
		if(chartStyle.equals("default")){
			ChartViewerPanel dbViewPanel = new ChartViewerPanel();
			for(int i=0; i<vos.length; i++){
				String dbsourcename = vos[i].getStringValue(LangResUtil.getInstance().getRes("数据源"));
				Map<String, Integer> colors= new HashMap<String, Integer>();
				colors.put("DBActiveSessions", 0xfa9a);
				//序列表增加的指标
				String dbtype = vos[i].getStringValue(LangResUtil.getInstance().getRes("数据库类型"));
				// "oracl".toUpperCase() is "ORACL", so only type values containing upper-case
				// ORACL get the extra series.
				if(dbtype.indexOf("oracl".toUpperCase())!=-1){
					// Starts at 1 because slot 0, the active-session series, already has its
					// color; each extra series takes the DB_COLORS entry at its own index.
					for(int j=1;j<addindexname.length;j++){
						String color = "DB_COLOR";
						colors.put(addindexname[j], MonitorColor.DB_COLORS[j]);
					}
				}
				// Charts are built only when addModel reports true; otherwise this data source
				// gets no chart in the new panel.
				boolean isAdd = super.addModel(dbsourcename, getDefaultModelforDB(dbsourcename, colors));
				if(isAdd){
					if(dbtype.indexOf("oracl".toUpperCase())!=-1){
						// For ORACL types one viewer draws all eight series on a fixed 0–100
						// scale, which matches the percentages computed in updateDBModel.
						SnmpLineChartViewer linechart = new SnmpLineChartViewer(ChartType.LINE_CHART, dbsourcename, 100,addindexname);
						linechart.setModel((ChartViewerModel) super.getModel(dbsourcename));
						dbViewPanel.addChartViewer(dbsourcename, linechart);
					}else{
						// Other database types plot only active sessions, on a scale of 30.
						LineChartViewer linechart = new LineChartViewer(ChartType.LINE_CHART, dbsourcename, 30);
						linechart.setModel((ChartViewerModel) super.getModel(dbsourcename));
						dbViewPanel.addChartViewer(dbsourcename, linechart);
					}
				}
			}
			graghPanel.setLayout(new BorderLayout());
			graghPanel.add(dbViewPanel);
		}else{
			// At most two columns and ceil(n / columns) rows, so 5 data sources give a 2 by 3 grid
			// and 1 gives 1 by 1.
			int colnum = vos.length>2?2:vos.length;
			int rows = Math.round((float)Math.ceil(((double)vos.length/colnum)));
			graghPanel = ComponentCreator.createGraphPanel(this);
			graghPanel.setLayout(new GridLayout(rows, colnum, 3, 3));
			for(int i=0; i<vos.length; i++){
				String dbsourcename = vos[i].getStringValue(LangResUtil.getInstance().getRes("数据源"));
				Map<String, Integer> colors= new HashMap<String, Integer>();
				colors.put("DBActiveSessions", 0xff0000);
				//序列表增加的指标
				String dbtype = vos[i].getStringValue(LangResUtil.getInstance().getRes("数据库类型"));
				if(dbtype.indexOf("oracl".toUpperCase())!=-1){
					for(int j=1;j<addindexname.length;j++){
						String color = "DB_COLOR";
						colors.put(addindexname[j], MonitorColor.DB_COLORS[j]);
					}
				}		
				boolean isAdd = super.addModel(dbsourcename, getDefaultModelforDB(dbsourcename, colors));
				if(isAdd){
					LineChartPanel linechart = new LineChartPanel();
					linechart.setDataModel(super.getModel(dbsourcename));
					graghPanel.add(linechart);
				}
			}
		}
		// The chart tab is inserted into this view's foot tabbed pane with the title DB.
		workPane.getFootTabbedPane().insertPanel(this.graghPanel, "DB", false);
		// Feeds the rows just loaded so the new charts start with a point.
		this.updateDBModel(vos,addindexname, LangResUtil.getInstance().getRes("数据源"));
	}

	/**
	 * Adds one point per row to the model named by identiferfld. Field 0 is plotted raw. For type
	 * values containing ORAC, fields 1 and up are plotted as percentages of the per-data-source
	 * maxima kept in the static map, and maxima that a new value exceeds are raised. valueFlds
	 * must follow the order of addindexname, since field j is paired with maxarray[j-1].
	 */
	public void updateDBModel(HashVO[] vos, String[] valueFlds,
			String identiferfld) {
		if(Toolkit.isEmpty(vos)){
			return;
		}
		List<String> updateMaxIndexList = new ArrayList<String>();
		// The factor map is shared by all rows of a call and not cleared, but updatePoints
		// receives only the names raised for the current row.
		Map<String, Double> updateMaxflactor = new HashMap<String, Double>();
		Long tempvalue = new Long(0);
		for(int i=0;i<vos.length;i++){
			updateMaxIndexList.clear();
			// Rows whose identifier has no registered model are skipped.
			IDataModel model = getModel(vos[i].getStringValue(identiferfld));
			if (model != null) {
				Map<String, Double> points = new HashMap<String, Double>();
				//告之其他指标
				String dbtype = vos[i].getStringValue(LangResUtil.getInstance().getRes("数据库类型"));
				String datasourcename = vos[i].getStringValue(identiferfld);
				// This check uses ORAC, so it also accepts type values that the ORACL check in
				// showDBImage rejects.
				if(dbtype.indexOf("orac".toUpperCase())!=-1){
					AddIndexMaxValue value = datasourceMapaddindexmap.get(datasourcename);
					// A data source seen for the first time starts from the defaults of a new
					// AddIndexMaxValue.
					if(value == null){
						value = new AddIndexMaxValue();
					}
					float redo_size_max = value.getRedo_size_max();
					float user_commits_max = value.getUser_commits_max();
					float physical_reads_max = value.getPhysical_reads_max();
					float physical_writes_max = value.getPhysical_writes_max();
					float user_calls_max = value.getUser_calls_max();
					float db_blocks_max = value.getDb_block_gets_max();
					float sorts_max = value.getSorts_max();
					// These values are read once per row, before any raise, and the percentages
					// below use them.
					float[] maxarray = new float[]{redo_size_max,user_commits_max,physical_reads_max,physical_writes_max,user_calls_max,db_blocks_max,sorts_max};
					for(int j=0;j<valueFlds.length;j++){
						if(j>0){
							// A value that is not a whole number throws NumberFormatException,
							// which is not caught and ends the whole update.
							tempvalue = Long.parseLong(vos[i].getStringValue(valueFlds[j]));
							if(valueFlds[j].equals("redo size")){
								if(tempvalue>redo_size_max){
									// The factor is the new value over the old maximum, for
									// example 1500 over 1000 gives 1.5, so updatePoints can
									// rescale the points already drawn.
									updateMaxflactor.put("redo size", Double.valueOf(tempvalue)/redo_size_max);
									redo_size_max = tempvalue;
									value.setRedo_size_max(redo_size_max);
									updateMaxIndexList.add(valueFlds[j]);
								}
							}else if(valueFlds[j].equals("user commits")){
								if(tempvalue>user_commits_max){
									updateMaxflactor.put("user commits", Double.valueOf(tempvalue)/user_commits_max);
									user_commits_max = tempvalue;
									value.setUser_commits_max((float)(user_commits_max*1.1));
									updateMaxIndexList.add(valueFlds[j]);
								}
							}else if(valueFlds[j].equals("physical reads")){
								if(tempvalue>physical_reads_max){
									updateMaxflactor.put("physical reads", Double.valueOf(tempvalue)/physical_reads_max);
									physical_reads_max = tempvalue;
									value.setPhysical_reads_max((float)(physical_reads_max*1.1));
									updateMaxIndexList.add(valueFlds[j]);
								}
							}else if(valueFlds[j].equals("physical writes")){
								if(tempvalue>physical_writes_max){
									updateMaxflactor.put("physical writes", Double.valueOf(tempvalue)/physical_writes_max);
									// The stored maximum gets 10 percent headroom: a value of 1500
									// above a maximum of 1000 stores 1650 and plots 100 * 1500 /
									// 1000 = 150.
									physical_writes_max = (float)(tempvalue*1.1);
									value.setPhysical_writes_max(physical_writes_max);
									updateMaxIndexList.add(valueFlds[j]);
								}
							}else if(valueFlds[j].equals("user calls")){
								if(tempvalue>user_calls_max){
									updateMaxflactor.put("user calls", Double.valueOf(tempvalue)/user_calls_max);
									user_calls_max = (float)(tempvalue*1.1);
									value.setUser_calls_max(user_calls_max);
									updateMaxIndexList.add(valueFlds[j]);
								}
							}else if(valueFlds[j].equals("db block gets")){
								if(tempvalue>db_blocks_max){
									updateMaxflactor.put("db block gets", Double.valueOf(tempvalue)/db_blocks_max);
									db_blocks_max = (float)(tempvalue*1.1);
									value.setDb_block_gets_max(db_blocks_max);
									updateMaxIndexList.add(valueFlds[j]);
								}
							}else if(valueFlds[j].equals("sorts (disk)")){
								if(tempvalue>sorts_max){
									updateMaxflactor.put("sorts (disk)", Double.valueOf(tempvalue)/sorts_max);
									sorts_max = (float)(tempvalue*1.1);
									value.setSorts_max(sorts_max);
									updateMaxIndexList.add(valueFlds[j]);
								}
							}
							// Plotted as 100 times the value over the maximum read at the start of
							// this row, so a value equal to that maximum plots 100.
							points.put(valueFlds[j], 100*Double.valueOf(tempvalue)/Double.valueOf(maxarray[j-1]));
							
						}else{
							points.put(valueFlds[0], Toolkit.getdouble(vos[i].getStringValue(valueFlds[0])));
						}
					}
					// Written back to the static map, so the raised maxima apply to later
					// refreshes and to other handler instances.
					datasourceMapaddindexmap.put(datasourcename, value);
				}else{
					// Other database types plot only the first field.
					points.put(valueFlds[0], Toolkit.getdouble(vos[i].getStringValue(valueFlds[0])));
				}
				model.addPoints(points);
				// Points already added are rescaled only when at least one maximum rose for this
				// row.
				if(updateMaxIndexList.size()>0){
					model.updatePoints(updateMaxIndexList.toArray(new String[0]),updateMaxflactor);
				}
			}
		}
	}
	/**
	 * Builds three chart tabs for middleware rows: heap use, remote calls and requests per minute.
	 * For each server one model is registered, and all of its viewers draw from that same model.
	 * The colors map is shared by all servers, so every model gets the same series colors.
	 */
	private void showMwImage(HashVO[] vos){
		
		if(Toolkit.isEmpty(vos)){
			return ;
		}
		String chartStyle = System.getProperty("monitor.chartstyle", "default");		
		graghPanel = ComponentCreator.createGraphPanel(this);
		JPanel webThreadPnl = ComponentCreator.createGraphPanel(this);
		JPanel throughputPnl = ComponentCreator.createGraphPanel(this);
		Map<String, Integer> colors= new HashMap<String, Integer>();
		
		if(chartStyle.equals("default")){
			ChartViewerPanel mwViewPanel = new ChartViewerPanel();
			ChartViewerPanel webViewPanel = new ChartViewerPanel();
			ChartViewerPanel throughputViewPanel = new ChartViewerPanel();
			
			for(int i=0; i<vos.length; i++){
				String serverName = vos[i].getStringValue(LangResUtil.getInstance().getRes("服务名"));
				String totalHeap = vos[i].getStringValue("JVMMAX(M)");
				String webContainer = vos[i].getStringValue(LangResUtil.getInstance().getRes("WEB线程池"));
				colors.put("JVMUSED(M)", 0xff);
				colors.put("JVMTOTAL(M)", 0xff00);
				colors.put(LangResUtil.getInstance().getRes("远程调用"), 0xff);
				colors.put("requests/min",0xff);
				// The model's maximum comes from the JVMMAX(M) column through getDefaultModel.
				boolean isAdd = super.addModel(serverName, getDefaultModel(serverName, totalHeap, colors));
				if(isAdd){
					// The heap chart plots used and total heap against the JVMMAX(M) value;
					// Double.parseDouble throws if that cell is not a number.
					LineChartViewer linechart  = new LineChartViewer(ChartType.AREA_CHART,serverName,Double.parseDouble(totalHeap),new String[]{"JVMUSED(M)","JVMTOTAL(M)"});
					linechart.setModel((ChartViewerModel) super.getModel(serverName));
					// A thread-pool value such as "10-50" keeps only the part after the first
					// dash, "50", which then sets the remote-call chart's maximum.
					if(webContainer.indexOf('-')>-1){
						try{
							webContainer = webContainer.substring(webContainer.indexOf('-')+1);
						}catch(Throwable e){
							webContainer = "0";
						}
					}
					mwViewPanel.addChartViewer(serverName, linechart);
					LineChartViewer webchart = new LineChartViewer(ChartType.AREA_CHART,serverName+LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("远程调用")),Double.parseDouble(webContainer),new String[]{LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("远程调用"))});
					webchart.setModel((ChartViewerModel) super.getModel(serverName));
					webViewPanel.addChartViewer(serverName, webchart);
					// The requests/min chart is given 0 as its maximum and is drawn as a thicker
					// line with scatter points.
					LineChartViewer throughchart = new LineChartViewer(ChartType.AREA_CHART,serverName+"requests/min",0,new String[]{"requests/min"});
					throughchart.setLineWidth(3);
					throughchart.setScatterSize(2);
					throughchart.setScatter(true);
					throughchart.setModel((ChartViewerModel) super.getModel(serverName));
					throughputViewPanel.addChartViewer(serverName, throughchart);
				}
			}
			graghPanel.setLayout(new BorderLayout());
			graghPanel.add(mwViewPanel);
			webThreadPnl.setLayout(new BorderLayout());
			webThreadPnl.add(webViewPanel);
			throughputPnl.setLayout(new BorderLayout());
			throughputPnl.add(throughputViewPanel);
		}else{
			// Uses the same grid rule as the DB charts: at most two columns and ceil(n / columns)
			// rows.
			int column = vos.length>2?2:vos.length;
			int rows = Math.round((float)Math.ceil(((double)vos.length/column)));
			graghPanel.setLayout(new GridLayout(rows, column, 3, 3));
			webThreadPnl.setLayout(new GridLayout(rows, column, 3, 3));
			
			for(int i=0; i<vos.length; i++){
				String serverName = vos[i].getStringValue(LangResUtil.getInstance().getRes("服务名"));
				String totalHeap = vos[i].getStringValue("JVMMAX(M)");
				String webContainer = vos[i].getStringValue(LangResUtil.getInstance().getRes("WEB线程池"));
				
				colors.put("JVMUSED(M)", 0xff);
				colors.put("JVMTOTAL(M)", 0xff0000);
				colors.put(LangResUtil.getInstance().getRes("远程调用"), 0xff);
				boolean isAdd = super.addModel(serverName, getDefaultModel(serverName, totalHeap, colors));
				if(isAdd){
					LineChartPanel linechart  = new LineChartPanel(new String[]{"JVMUSED(M)","JVMTOTAL(M)"},Double.parseDouble(totalHeap));
					linechart.setDataModel(super.getModel(serverName));
					if(webContainer.indexOf('-')>-1){
						try{
							webContainer = webContainer.substring(webContainer.indexOf('-')+1);
						}catch(Throwable e){
							webContainer = "0";
						}
					}
					LineChartPanel webchart = new LineChartPanel(new String[]{LangResUtil.getInstance().getRes("远程调用")},Double.parseDouble(webContainer));
					webchart.setDataModel(super.getModel(serverName));
					graghPanel.add(linechart);
					webThreadPnl.add(webchart);
				}
			}
		}
		// Tabs are inserted as heap, requests/min, then remote calls, and index 0 is selected
		// afterwards.
		workPane.getFootTabbedPane().insertPanel(this.graghPanel, LangResUtil.getInstance().getRes("内存堆"), false);
		workPane.getFootTabbedPane().insertPanel(throughputPnl, "requests/min", false);
		workPane.getFootTabbedPane().insertPanel(webThreadPnl, LangResUtil.getInstance().getRes("远程调用"), false);
		// Feeds the loaded rows into every server model, keyed by the localized service-name
		// column.
		super.updateModel(vos,new String[]{"JVMUSED(M)","JVMTOTAL(M)","requests/min",LangResUtil.getInstance().getRes("远程调用")},LangResUtil.getInstance().getRes("服务名"));
		workPane.getFootTabbedPane().setSelectedIndex(0);
		
	}
	
	/**
	 * The maximum is the heap text converted by Toolkit.getdouble, narrowed to float.
	 */
	public IDataModel getDefaultModel(String title, String totalheap, Map<String, Integer> colors){
		ChartViewerModel model = new ChartViewerModel(colors);
		model.setMaxValue((float)Toolkit.getdouble(totalheap));
		model.setTitle(title);
		return model;
	}
	/**
	 * Every database model uses a fixed maximum of 30, whatever scale its viewer uses.
	 */
	public IDataModel getDefaultModelforDB(String title,Map<String, Integer> colors){
		ChartViewerModel model = new ChartViewerModel(colors);
		model.setMaxValue(30);
		model.setTitle(title);
		return model;
	}
	/**
	 * Header of tab-separated columns for the JVM listing.
	 */
	public String getJvmCaption() {
		return "servername\t time\t\tmax(M)\t\ttotal(M)\tfree(M)\t\tused(M)";
	}

	/**
	 * 对选中的中间件执行线程dump
	 */

	private void dumpthread() {

		// Sends "dumpThreads <server>" and shows the reply in the help panel, using an empty
		// string when the reply is null or the call failed. The final dump-location notice is
		// shown even after a failure.
		JTable table = StatContext.getInstance().getWorkPane().getTable()
				.getJTable();
		int iSelRow = table.getSelectedRow();
		if (iSelRow < 0) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("请先选择一行要管理的中间件！"));
			return;
		}
		String servername = ((HashVOTableModel) table.getModel()).getValue(
				iSelRow, LangResUtil.getInstance().getRes("服务名")).toString();
		String cmd = "dumpThreads " + servername;
		Object res = null;
		StatContext.getInstance().getHelpMsgPanel()
				.setText(LangResUtil.getInstance().getRes("正在执行命令 ") + cmd);
		try {
			res = this.getClient().command(cmd);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(mf, e.getMessage());
		}
		// Converting the reply to a String here lets it be appended to the message even when the
		// call returned nothing.
		res = (res == null ? "" : res.toString());
		StatContext
				.getInstance()
				.getHelpMsgPanel()
				.setText(
						LangResUtil.getInstance().getRes("命令 ") + cmd
								+ LangResUtil.getInstance().getRes(" 执行完毕") + "\t"
								+ res);
		Stat stat = new Stat();
		stat.setCommand(cmd);
		StatContext.getInstance().refreshStat(stat);
		doRefresh();

		JOptionPane
				.showMessageDialog(
						mf,
						LangResUtil
								.getInstance()
								.getRes(
										"ThreaDump 已经完成！javacore文件生成在\nwebshpere安装目录\\profiles\\<AppSrvX>下"));
		
	}
	/**
	 * 产生JVM的heapdump文件
	 */
	private void dumpjvm() {

		// Sends "generateHeapDump <server>" and reports the reply as the dump file location; a
		// failed call leaves an empty location in that notice.
		JTable table = StatContext.getInstance().getWorkPane().getTable()
				.getJTable();
		int iSelRow = table.getSelectedRow();
		if (iSelRow < 0) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("请先选择一行要管理的中间件！"));
			return;
		}
		String servername = ((HashVOTableModel) table.getModel()).getValue(
				iSelRow, LangResUtil.getInstance().getRes("服务名")).toString();
		String cmd = "generateHeapDump " + servername;
		Object res = null;
		StatContext.getInstance().getHelpMsgPanel()
				.setText(LangResUtil.getInstance().getRes("正在执行命令 ") + cmd);
		try {
			res = this.getClient().command(cmd);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(mf, e.getMessage());
		}
		res = (res == null ? "" : res.toString());
		StatContext
				.getInstance()
				.getHelpMsgPanel()
				.setText(
						LangResUtil.getInstance().getRes("命令 ") + cmd
								+ LangResUtil.getInstance().getRes(" 执行完毕\t\t")
								+ res);
		Stat stat = new Stat();
		stat.setCommand(cmd);
		StatContext.getInstance().refreshStat(stat);
		doRefresh();

		JOptionPane
				.showMessageDialog(
						mf,
						LangResUtil.getInstance().getRes("heapDump 已经完成！文件生成在：")+ res);
	}
	private void schedule() {

		// The dialog builds the whole command text through getcmd, so no service name is added
		// here; nothing is sent unless the dialog closes with OK.
		ScheduleDialog dialog = new ScheduleDialog(mf, true);
		JTable table = StatContext.getInstance().getWorkPane().getTable()
				.getJTable();
		int iSelRow = table.getSelectedRow();
		if (iSelRow < 0) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("请先选择一行要管理的中间件！"));
			return;
		}
		String servername = ((HashVOTableModel) table.getModel()).getValue(
				iSelRow, LangResUtil.getInstance().getRes("服务名")).toString();
		dialog.setServer(servername);
		dialog.setVisible(true);
		if (dialog.isCloseOK()) {

			String cmd = dialog.getcmd();

			StatContext.getInstance().getHelpMsgPanel()
					.setText(LangResUtil.getInstance().getRes("正在执行命令 ") + cmd);
			try {
				this.getClient().command(cmd);
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(mf, e.getMessage());
			}
			StatContext.getInstance().getHelpMsgPanel()
					.setText(LangResUtil.getInstance().getRes("命令 ") + cmd+LangResUtil.getInstance().getRes(" 执行完毕"));
			Stat stat = new Stat();
			stat.setCommand(cmd);
			StatContext.getInstance().refreshStat(stat);
			doRefresh();
		}

	}

	private void restartServer() {

		// Restarts every selected server in order, one blocking command at a time. A row named
		// master, in any letter case, is restarted before the others; if several rows have that
		// name, only the last one is kept. One refresh follows all commands.
		JTable table = StatContext.getInstance().getWorkPane().getTable()
				.getJTable();
		int[] iselrows = table.getSelectedRows();
		if (iselrows == null || iselrows.length == 0) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("请至少先选择一行要管理的中间件！"));
			return;
		}

		List<String> servernamelist = new ArrayList<String>();
		String masterservername = null;
		for (int iSelRow : iselrows) {

			String servername = ((HashVOTableModel) table.getModel()).getValue(
					iSelRow, LangResUtil.getInstance().getRes("服务名")).toString();
			if (servername.equalsIgnoreCase("master")) {
				masterservername = servername;
			} else {
				servernamelist.add(servername);
			}

		}

		if (masterservername != null) {
			doRestartservercmd(masterservername);

		}
		if (servernamelist.size() > 0) {

			for (int i = 0; i < servernamelist.size(); i++) {
				String servername = servernamelist.get(i);
				doRestartservercmd(servername);
			}
		}
		
		doRefresh();

	}

	/**
	 * A failure shows its message and the loop in the caller continues with the next server.
	 */
	private void doRestartservercmd(String servername) {

		String cmd = "restart " + servername;
		StatContext.getInstance().getHelpMsgPanel()
				.setText(LangResUtil.getInstance().getRes("正在执行命令 ") + cmd);
		try {
			this.getClient().command(cmd);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(mf, e.getMessage());
		}
		StatContext.getInstance().getHelpMsgPanel()
				.setText(LangResUtil.getInstance().getRes("命令 ") + cmd+LangResUtil.getInstance().getRes(" 执行完毕"));
		Stat stat = new Stat();
		stat.setCommand(cmd);
		StatContext.getInstance().refreshStat(stat);

	}

	private void stopServer() {

		// Shuts down the selected servers in selection order with no master-first rule, then
		// refreshes once.
		JTable table = StatContext.getInstance().getWorkPane().getTable()
				.getJTable();
		int[] iselrows = table.getSelectedRows();
		if (iselrows == null || iselrows.length == 0) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("请至少先选择一行要管理的中间件！"));
			return;
		}


		
		Thread[] t = new Thread[iselrows.length];
		for (int iSelRow = 0; iSelRow < iselrows.length; iSelRow++) {

			String servername = ((HashVOTableModel) table.getModel()).getValue(
					iselrows[iSelRow], LangResUtil.getInstance().getRes("服务名"))
					.toString();

			doStopServerCmd(servername);
			




			}

		doRefresh();
		}
	

	private void doStopServerCmd(String servername) {
		// Each failure shows a dialog on this worker thread and does not stop the remaining
		// shutdowns.
		String cmd = "shutdown " + servername;

		StatContext.getInstance().getHelpMsgPanel()
				.setText(LangResUtil.getInstance().getRes("正在执行命令 ") + cmd);
		try {
			this.getClient().command(cmd);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(mf, e.getMessage());
		}
		StatContext.getInstance().getHelpMsgPanel()
				.setText(LangResUtil.getInstance().getRes("命令 ") + cmd+LangResUtil.getInstance().getRes(" 执行完毕"));
		Stat stat = new Stat();
		stat.setCommand(cmd);
		StatContext.getInstance().refreshStat(stat);
	}

	private void startupServer() {
		// Starts the selected servers, master first. The master name defaults to the MonitorEnv
		// master's server name even when that server is not selected, and a selected row named
		// master in any letter case replaces it. For example, selecting s1 and s2 with env master
		// M sends startup M, s1, s2.
		JTable table = StatContext.getInstance().getWorkPane().getTable()
				.getJTable();
		int[] iselrows = table.getSelectedRows();
		if (iselrows == null || iselrows.length == 0) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("请至少先选择一行要管理的中间件！"));
			return;
		}
		List<String> servernamelist = new ArrayList<String>();
		String masterservername = null;
		if (MonitorEnv.getInstance().getMaster() != null) {
			masterservername = MonitorEnv.getInstance().getMaster()
					.getServerName();
		}
		for (int iSelRow : iselrows) {
			String servername = ((HashVOTableModel) table.getModel()).getValue(
					iSelRow, LangResUtil.getInstance().getRes("服务名")).toString();
			if (servername.equalsIgnoreCase("master")) {
				masterservername = servername;
			} else {
				servernamelist.add(servername);
			}

		}

		if (masterservername != null) {
			doStartUpcommd(masterservername);

		}
		if (servernamelist.size() > 0) {

			for (int i = 0; i < servernamelist.size(); i++) {
				String servername = servernamelist.get(i);
				doStartUpcommd(servername);
			}
		}
		doRefresh();

	}

	private void doStartUpcommd(String servername) {
		// Same pattern as the other single-server commands but with startup; no refresh here, the
		// caller refreshes once at the end.
		String cmd = "startup " + servername;

		StatContext.getInstance().getHelpMsgPanel()
				.setText(LangResUtil.getInstance().getRes("正在执行命令 ") + cmd);
		try {
			this.getClient().command(cmd);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(mf, e.getMessage());
		}
		StatContext.getInstance().getHelpMsgPanel()
				.setText(LangResUtil.getInstance().getRes("命令 ") + cmd+LangResUtil.getInstance().getRes(" 执行完毕"));
		Stat stat = new Stat();
		stat.setCommand(cmd);
		StatContext.getInstance().refreshStat(stat);
	}

	/*
	 * 刷新中间件或数据库的监控数据
	 */
	@Override
	public void doRefresh() {
		 // On a failed fetch vos stays null, so the model update and the table update both receive
		 // null.
		 HashVO[] vos = null;
		 if(isMW()){
			 try {
					vos = this.getClient().getHttpServer();
				} catch (Exception e) {
					StatContext.getInstance().getHelpMsgPanel()
					.setText("command showserverdetail all over!");
			}
			 // Middleware fields go to the base model update, keyed by the localized service-name
			 // column.
			 super.updateModel(vos, new String[]{"JVMUSED(M)","JVMTOTAL(M)",LangResUtil.getInstance().getRes("远程调用"),"requests/min"},LangResUtil.getInstance().getRes("服务名"));
		 }else{
			 try {
					vos = this.getClient().getDBServer();
				} catch (Exception e) {
					StatContext.getInstance().getHelpMsgPanel()
					.setText("command showserverdetail all over!");
			}
			 // Database rows go through the percentage scaling in updateDBModel, which returns at
			 // once on empty input.
			 this.updateDBModel(vos,addindexname, LangResUtil.getInstance().getRes("数据源"));
		 }
		
		// Updates the table captured in setServiceResource, even if another tab is current.
		StatContext.getInstance().getWorkPane().updateVosByTp(tp, vos);
	}

	private void doThreadView() {
		// Opens the thread monitor for the selected server: its service name is looked up as an
		// mwmonitor resource in the current Stat's domain, not in the stored domain field.
		int iRow = StatContext.getInstance().getWorkPane().getTable()
				.getJTable().getSelectedRow();
		if (iRow < 0) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("请先选择一行要管理的中间件！"));
			return;
		}

		HashVO vo = null;
		if (iRow > -1) {
			HashVOTableModel model = (HashVOTableModel) StatContext
					.getInstance().getWorkPane().getTable().getJTable()
					.getModel();
			vo = model.getVoByrow(iRow);
		}
		String resourceDisplayName = vo.getStringValue(LangResUtil.getInstance().getRes("服务名"));
		
		String domainName = StatContext.getInstance().getCurStat().getDomain();
		
		ServiceResource resource = ResourceManager.getInstance()
				.getResourceByDispName(domainName, "mwmonitor",
						resourceDisplayName);

		Stat stat = new Stat();
		stat.setResource(resource);
		stat.setDomain(domainName);
		DefaultEventHandler handler = stat.getEventHandler();
		// The new Stat's handler is opened through setServiceResource, which builds its own tab.
		handler.setServiceResource(domainName, resource, stat.getController());
	}

	private void doThreadViewAll() {

		String domainName = StatContext.getInstance().getCurStat().getDomain();
		
		// Prefers an mwmonitor resource whose display name is ALL; without one it takes the first
		// mwmonitor resource of the domain, and with none at all it returns silently.
		ServiceResource resource = ResourceManager.getInstance()
				.getResourceByDispName(domainName, "mwmonitor",
						"ALL");
		if(resource==null){
			ServiceResource[] resources = ResourceManager.getInstance()
			.getResourceBysService(domainName, "mwmonitor");
			
			if (Toolkit.isEmpty(resources)) {
				return;
			}
			resource = resources[0];
			
		}
		Stat stat = new Stat();
		stat.setResource(resource);
		stat.setDomain(domainName);
		DefaultEventHandler handler = stat.getEventHandler();
		handler.setServiceResource(domainName, resource, stat.getController());
	}

	/**
	 * Row clicks do nothing in this view.
	 */
	@Override
	public void doRowSelected(MouseEvent evt) {	}

	@Override
	public void setServiceResource(String domain, ServiceResource resource,
			IClientController controller) {
		// Stored first because isMW and getClient, used below, read these fields.
		this.domain = domain;
		this.resource = resource;
		String title = resource.getDisplayName()+LangResUtil.getInstance().getRes("-进程监控");
		title = StatContext.getInstance().getTitle(title);
		
		// The popup menu entries come from the resource's functions in ProcessController, with
		// this handler receiving their actions.
		JPopupMenu popMenu = ComponentCreator.createPopMenu(new ProcessController().getPopFunctions(resource), this);
		StatContext.getInstance().getWorkPane().insertVOs(null, title, true, popMenu, controller.getIcon());
		
		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setResource(resource);
		stat.setController(controller);
		// The Stat for the new tab records the serverdetail command, title, controller and domain
		// through refreshStat.
		stat.setCommand("serverdetail");
		stat.setHelpMsg(title);
		stat.setDomain(domain);
		StatContext.getInstance().refreshStat(stat);
		
		HashVO[] vos = null;
		try {
			// A failed fetch leaves vos null and appends the error text to the help message.
			if(isMW()){
				vos = this.getClient().getHttpServer();
			}else{
				vos = this.getClient().getDBServer();
			}
		} catch (Exception e) {
					StatContext.getInstance().getHelpMsgPanel()
					.setText("command showserverdetail all over!"+e.getMessage());
			}
		StatContext.getInstance().getWorkPane().updateVosCurIdx(vos);
		// Captured after insertVOs, so they refer to the tab just created and stay bound to it for
		// later refreshes.
		tp = StatContext.getInstance().getWorkPane().getTable();
		workPane = StatContext.getInstance().getWorkPane();
		workPane.getSplit().setDividerLocation(200);
		// With no rows the view shows only the table: no charts are built and no refresher starts.
		if(Toolkit.isEmpty(vos)){
			return;
		}
		if(!isMW()){
			 // Database rows are fetched again outside the try, so a failure here propagates to
			 // the caller instead of being shown.
			 vos = this.getClient().getDBServer();
		}
		showImage(vos);
		this.startRefresh();
	}
	private void startRefresh(){
		// Stops any refresher already held by the current Stat before replacing it, so two
		// refreshers do not run for one tab.
		Refresher refresher = StatContext.getInstance().getCurStat()
				.getRefresher();
		if (refresher != null){
			refresher.setRun(false);
			refresher = null ;
		}
		
		// The new refresher is bound to the current Stat's event handler and stored back through
		// refreshStat before it starts.
		refresher = new Refresher(StatContext.getInstance().getCurStat()
				.getEventHandler());
		Stat stat = new Stat();
		stat.setRefresher(refresher);
		StatContext.getInstance().getCurStat().refreshStat(stat);
		// The interval value 5 is passed to Refresher as is.
		refresher.setInterval(5);
		refresher.setRun(true);
		refresher.start();
	}
	
	public boolean isMW(){
		// The test is case-sensitive on the display name: "DB-sales" counts as database, while
		// "db-sales" and "app01" count as middleware.
		return !this.getResource().getDisplayName().startsWith("DB");
	}

	public ClientStub getClient(){
		// A new stub is built on every call from the resource's request URL and the stored domain,
		// so it picks up whatever resource and domain are current.
		ClientStub client = new ClientStub();
		client.setUrl(resource.getRequestUrl());
		client.setDomain(domain);
		return client;
	}
}
