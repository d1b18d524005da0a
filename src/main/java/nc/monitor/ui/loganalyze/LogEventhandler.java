/*
 * Runs the monitor client's log-extraction commands. Each command starts a background thread. That
 * thread asks for query options, rebuilds or creates a target table in the local log database,
 * builds a "select ... from ..." statement and hands it to one LogQueryClient per server resource,
 * each with a data processor. The static progress dialog and the allNum/tranNum counters are
 * shared by every run and are reset at the start of each run. Multi-server runs first compare
 * server clocks in checkTimeSyc and stop on a gap over 20 seconds, then block in checkFinish until
 * every client is done. The JVM, online-user, client and time-check paths read the domain from
 * StatContext's current Stat.
 */
package nc.monitor.ui.loganalyze;

import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.logdb.LogDB;
import nc.monitor.ui.logdb.LogDBCfg;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.Domain;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;

/**
 * Receives both Swing ActionEvents and the platform's ButtonEvents. It routes them by a command
 * string, so either kind of control can start the same extraction.
 */
public class LogEventhandler extends DefaultEventHandler{
	/**
	 * A single progress dialog shared by all instances and all runs. Each extraction calls
	 * resetAll and setVisible on it before doing work, and checkFinish sets it to 100 when a
	 * multi-server run ends.
	 */
	public static ProgressDlg prodlg=new ProgressDlg(null, LangResUtil.getInstance().getRes("抽取日志进度条"));
	/**
	 * Reset to 0 by each extraction. Before any client is started, it grows by the length of each
	 * client's queryRes() result, so it holds the full total before work begins.
	 */
	public static int allNum=0;//多线程读取不同文件数
	/**
	 * Only reset to 0 here, together with allNum. Code that reads these public statics does any
	 * counting.
	 */
	public static int tranNum=0;//多线程成功处理个数
	@Override
	public void actionPerformed(ActionEvent e) {
		// Swing controls are routed by their action command string.
		String name=e.getActionCommand();
		this.execBtn(name);
	}
	@Override
	public void buttonClicked(ButtonEvent be) {
		// Platform buttons are routed by their component name, so that name must equal one of the
		// command keys checked in execBtn.
		String name=be.getButtonObject().getName();
		this.execBtn(name);
	}
	
	/**
	 * Compares the name with fixed command keys. Every key except the clear command starts a new
	 * thread, so the modal dialogs, remote calls and the one-second polling in checkFinish stay
	 * off the caller's thread. A name that matches nothing is ignored.
	 */
	private void execBtn(String name){
		if(name.equals("NCLOG")){
			Thread t=new Thread(){
				public void run(){
					doNCLog();
				}
			};
			t.start();
			return;
		}else if(name.equals("SYSTEM")){//system monitor	
			Thread t=new Thread(){
				public void run(){
					doSystem();
				}
			};
			t.start();
			return;
		}
		else if(name.equals("CPU")){//cpu monitor
			Thread t=new Thread(){
				public void run(){
					doCPU();
				}
			};
			t.start();
			return;
		}else if(name.equals("MEMORY")){//memory monitor
			Thread t=new Thread(){
				public void run(){
					doMemory();
				}
			};
			t.start();
			return;
		}else if(name.equals("JVM")){//jvm monitor
			Thread t=new Thread(){
				public void run(){
					doJVM();
				}
			};
			t.start();
			return;
		}else if(name.equals("ONLINEUSER")){//onlineuser monitor
			Thread t=new Thread(){
				public void run(){
					doOnLineUser();
				}
			};
			t.start();
			return;
		}else if(name.equals("CLIENT")){//client monitor			
			Thread t=new Thread(){
				public void run(){
					doClient();
				}
			};
			t.start();
			return;
		}
		else if(name.equals(LangResUtil.getInstance().getRes("清空"))){//清空
			// Runs directly on the calling thread and passes null to the current tab's text.
			StatContext.getInstance().getWorkPane().updateTextCurIdex(null);
			return;
		}
	}

	private void doMemory(){
		// doOSQuery turns "memory" into the memorylog table, the memory source and
		// MemoryProcessData.
		this.doOSQuery("memory");
	}
	
	/**
	 * Extracts JVM records from the first processmonitor resource of the current domain into a
	 * freshly rebuilt jvmlog table. It runs a single client and does not wait in checkFinish, so
	 * the progress dialog is not set to 100 by this path.
	 */
	private void doJVM(){
		String domainName=StatContext.getInstance().getCurStat().getDomain();
		ServiceResource[] resource=ResourceManager.getInstance().getResourceBysService(domainName, "processmonitor");
		// With no resource providing the service, the run ends before any dialog opens or any
		// table is touched.
		if(Toolkit.isEmpty(resource)){
			JOptionPane.showMessageDialog(mf, "process service is not started!");
			return;
		}
		JVMQueryDlg dlg=new JVMQueryDlg(mf);
		dlg.setModal(true);
		dlg.setVisible(true);
		if(!dlg.isOK())
			return;
		// Counters are reset only after the user confirms. A cancelled dialog leaves the previous
		// run's values in place.
		allNum=0;
		tranNum=0;
		prodlg.resetAll();
		prodlg.setVisible(true);
		LogDB db=getLogDB();
		// jvmlog is dropped if present and always recreated, so each run starts from an empty
		// table. A failure in the drop or the DDL shows the exception text and ends the run before
		// any query is sent.
		boolean isExistDetail=isTableExist("jvmlog");
		try {
			if(isExistDetail){
				db.exec("drop table jvmlog");
			}
			String ddl=LogDBCfg.getInstance().getDdlJVM("jvmlog");
			System.out.println(ddl);
			db.exec(ddl);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(mf, e.getMessage());
			return;
		}
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("jvmlog成功创建."))
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("jvmlog成功创建.")), null);
	
		
		StringBuffer sb=new StringBuffer();
		// The dialog's where text is appended verbatim when non-empty. For example, "a=1" gives
		// "select record from jvm where a=1", and an empty text gives "select record from jvm".
		sb.append("select record from ").append("jvm");
		if(!Toolkit.isEmpty(dlg.getWherePart()))
			sb.append(" where ").append(dlg.getWherePart());
		String sql=sb.toString();
		
		StatContext.getInstance().getWorkPane().appendTextCurIdex(LangResUtil.getInstance().getRes("日志抽取开始......"));
		StatContext.getInstance().getWorkPane().appendTextCurIdex("query String:"+sql);
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("日志抽取开始......"))
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("日志抽取开始......")), null);
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("查询："))+sql
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("查询："))+sql, null);
		
		JTextArea jText=StatContext.getInstance().getWorkPane().getEditor().getJTextArea();
		LogQueryClient queryclient=new LogQueryClient();
		// Only resource[0] is queried, even when several resources provide the service.
		queryclient.setResource(resource[0]);
		queryclient.setSql(sql);
		queryclient.setTableName("jvmlog");
		queryclient.setWorkTextArea(jText);
		queryclient.setDatarprocessor(new JVMProcessData());
		
		// queryRes is called before start, and its array length is added to the shared total.
		allNum+=queryclient.queryRes().length;
		// start returns at once, so this thread ends while the client is still working.
		queryclient.start();
		return;
	}
	
	/**
	 * Follows the same steps as doJVM with these differences: it needs a clientmonitor resource,
	 * opens the query dialog with the extra true flag, and fills onlineuserlog from the onlineuser
	 * source with OnlineUserProcessData.
	 */
	private void doOnLineUser(){
		String domainName=StatContext.getInstance().getCurStat().getDomain();
		ServiceResource[] resource=ResourceManager.getInstance().getResourceBysService(domainName, "clientmonitor");
		if(Toolkit.isEmpty(resource)){
			JOptionPane.showMessageDialog(mf, "clientmonitor service is not started!");
			return;
		}
		JVMQueryDlg dlg=new JVMQueryDlg(mf,true);
		dlg.setModal(true);
		dlg.setVisible(true);
		if(!dlg.isOK())
			return;
		allNum=0;
		tranNum=0;
		prodlg.resetAll();
		prodlg.setVisible(true);
		LogDB db=getLogDB();
		boolean isExistDetail=isTableExist("onlineuserlog");
		try {
			if(isExistDetail){
				db.exec("drop table onlineuserlog");
			}
			String ddl=LogDBCfg.getInstance().getDdlONLINEUSER("onlineuserlog");
			System.out.println(ddl);
			db.exec(ddl);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(mf, e.getMessage());
			return;
		}
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("onlineuserlog成功创建."))
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("onlineuserlog成功创建.")), null);

		StringBuffer sb=new StringBuffer();
		sb.append("select record from ").append("onlineuser");
		if(!Toolkit.isEmpty(dlg.getWherePart()))
			sb.append(" where ").append(dlg.getWherePart());
		String sql=sb.toString();
		
		StatContext.getInstance().getWorkPane().appendTextCurIdex(LangResUtil.getInstance().getRes("日志抽取开始......"));
		StatContext.getInstance().getWorkPane().appendTextCurIdex("query String:"+sql);
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("日志抽取开始......"))
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("日志抽取开始......")), null);
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("查询："))+sql
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("查询："))+sql, null);
		
		JTextArea jText=StatContext.getInstance().getWorkPane().getEditor().getJTextArea();
		LogQueryClient queryclient=new LogQueryClient();
		queryclient.setResource(resource[0]);
		queryclient.setSql(sql);
		queryclient.setTableName("onlineuserlog");
		queryclient.setWorkTextArea(jText);
		queryclient.setDatarprocessor(new OnlineUserProcessData());
		
		allNum+=queryclient.queryRes().length;
		queryclient.start();
		
		return;
	}
	
	/**
	 * Needs a clientmonitor resource but opens no query dialog. It always reads the whole client
	 * source into a rebuilt clientlog table, with no where clause.
	 */
	private void doClient(){
		String domainName=StatContext.getInstance().getCurStat().getDomain();
		ServiceResource[] resource=ResourceManager.getInstance().getResourceBysService(domainName, "clientmonitor");
		if(Toolkit.isEmpty(resource)){
			JOptionPane.showMessageDialog(mf, "clientmonitor service is not started!");
			return;
		}
		// With no dialog to cancel, counters and progress are reset right after the resource
		// check.
		allNum=0;
		tranNum=0;
		prodlg.resetAll();
		prodlg.setVisible(true);
		
		LogDB db=getLogDB();
		boolean isExistDetail=isTableExist("clientlog");
		try {
			if(isExistDetail){
				db.exec("drop table clientlog");
			}
			String ddl=LogDBCfg.getInstance().getDdlCLIENT("clientlog");
			System.out.println(ddl);
			db.exec(ddl);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(mf, e.getMessage());
			return;
		}
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("clientlog成功创建."))
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("clientlog成功创建.")), null);
		
		StringBuffer sb=new StringBuffer();
		sb.append("select record from ").append("client");
		String sql=sb.toString();
		
		StatContext.getInstance().getWorkPane().appendTextCurIdex(LangResUtil.getInstance().getRes("日志抽取开始......"));
		StatContext.getInstance().getWorkPane().appendTextCurIdex("query String:"+sql);
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("日志抽取开始......"))
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("日志抽取开始......")), null);
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("查询："))+sql
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("查询："))+sql, null);
		
		JTextArea jText=StatContext.getInstance().getWorkPane().getEditor().getJTextArea();
		LogQueryClient queryclient=new LogQueryClient();
		queryclient.setResource(resource[0]);
		queryclient.setSql(sql);
		queryclient.setTableName("clientlog");
		queryclient.setWorkTextArea(jText);
		queryclient.setDatarprocessor(new ClientProcessData());
		
		allNum+=queryclient.queryRes().length;
		queryclient.start();
		
		return;
		
	}
	
	/**
	 * Extracts system-monitor records from every selected server into a rebuilt systemlog table,
	 * using one client per server. It then waits for all clients.
	 */
	private void doSystem(){
		String tablename="systemlog";
		OSQueryDlg dlg=new OSQueryDlg(mf);
		dlg.setModal(true);
		dlg.setVisible(true);
		if(!dlg.isOK()){
			return;
		}	
		allNum=0;
		tranNum=0;
		
		
		prodlg.resetAll();
		prodlg.setVisible(true);
		ServiceResource[] resources=dlg.getSeleResource();
		
		// With an empty selection the run ends here. The progress dialog is already shown at this
		// point.
		if(Toolkit.isEmpty(resources)){
			return;
		}
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("开始检查服务器时间是否同步......"))
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("开始检查服务器时间是否同步......")), null);
		// A non-null result is the clock-gap message. It is shown in the dialog and work pane, and
		// the run stops before any table is dropped.
		String res=this.checkTimeSyc(resources);
		if(res!=null){
			prodlg.updateProgInfo(-1,res, null, res);
			prodlg.updateProgInfo(-1
					, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("请先调整服务器时间!"))
					, null
					, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("请先调整服务器时间!")));
			StatContext.getInstance().getWorkPane().appendTextCurIdex(res);
			StatContext.getInstance().getWorkPane().appendTextCurIdex(LangResUtil.getInstance().getRes("请调整服务器时间！"));
			return;
		}
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("检查服务器时间同步完成."))
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("检查服务器时间同步完成.")), null);
		
		LogDB db=getLogDB();
		// The table is dropped and recreated on every run. A DDL failure shows its message and
		// ends the run.
		boolean isExistDetail=isTableExist(tablename);
		try {
			if(isExistDetail){
				db.exec("drop table "+tablename);
			}
			String ddl=LogDBCfg.getInstance().getDdlSystem(tablename);
			System.out.println(ddl);
			db.exec(ddl);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(mf, e.getMessage());
			return;
		}
		prodlg.updateProgInfo(-1
				, tablename+LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("成功创建."))
				, tablename+LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("成功创建.")), null);
		
		StringBuffer sb=new StringBuffer();
		// The where text is used only when non-empty, as in doJVM, but the source is
		// systemmonitor.
		sb.append("select record from ").append("systemmonitor");
		if(!Toolkit.isEmpty(dlg.getWherePart()))
			sb.append(" where ").append(dlg.getWherePart());
		String sql=sb.toString();
		
		StatContext.getInstance().getWorkPane().appendTextCurIdex(LangResUtil.getInstance().getRes("日志抽取开始......"));
		StatContext.getInstance().getWorkPane().appendTextCurIdex("query String:"+sql);
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("日志抽取开始......"))
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("日志抽取开始......")), null);
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("查询："))+sql
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("查询："))+sql, null);
	
		JTextArea jText=StatContext.getInstance().getWorkPane().getEditor().getJTextArea();
		LogQueryClient[] threads=new LogQueryClient[resources.length];
		//对于OS 相关信息的抽取 使用一个分析类足矣
		IProcessData processor=new SystemProcessData();
		// Each client gets the same SQL, table, text area and processor instance. All queryRes
		// calls finish before any client starts, so allNum is complete first.
		for(int i=0;i<threads.length;i++){
			threads[i]=new LogQueryClient();
			threads[i].setResource(resources[i]);
			threads[i].setSql(sql);
			threads[i].setTableName(tablename);
			threads[i].setWorkTextArea(jText);
			threads[i].setDatarprocessor(processor);
			allNum+=threads[i].queryRes().length;
		}
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes("正在抽取日志...")
				);
		// Clients are started together. checkFinish then blocks this background thread until every
		// one reports finished.
		for(int i=0;i<threads.length;i++){
			threads[i].start();
		}
		checkFinish(threads);	
	}
	
	private void doCPU(){
		this.doOSQuery("cpu");
	}
	
	/**
	 * Called only with "cpu" or "memory". The table name tests for "cpu" and the processor tests
	 * for "memory", so these two values give cpulog with CPUProcessData and memorylog with
	 * MemoryProcessData.
	 */
	private void doOSQuery(String type){
		String tablename=type.equals("cpu")?"cpulog":"memorylog";
		OSQueryDlg dlg=new OSQueryDlg(mf);
		dlg.setModal(true);
		dlg.setVisible(true);
		if(!dlg.isOK()){
			return;
		}	
		allNum=0;
		tranNum=0;
		
		
		prodlg.resetAll();
		prodlg.setVisible(true);
		ServiceResource[] resources=dlg.getSeleResource();
		
		if(Toolkit.isEmpty(resources)){
			return;
		}
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("开始检查服务器时间是否同步......"))
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("开始检查服务器时间是否同步......")), null);
		// The clock check runs before the table is rebuilt, so a failed check leaves the existing
		// table untouched.
		String res=this.checkTimeSyc(resources);
		if(res!=null){
			prodlg.updateProgInfo(-1,res, null, res);
			prodlg.updateProgInfo(-1
					, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("请先调整服务器时间!"))
					, null
					, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("请先调整服务器时间!")));
			StatContext.getInstance().getWorkPane().appendTextCurIdex(res);
			StatContext.getInstance().getWorkPane().appendTextCurIdex(LangResUtil.getInstance().getRes("请调整服务器时间！"));
			return;
		}
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("检查服务器时间同步完成."))
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("检查服务器时间同步完成.")), null);
		
		LogDB db=getLogDB();
		boolean isExistDetail=isTableExist(tablename);
		try {
			if(isExistDetail){
				db.exec("drop table "+tablename);
			}
			String ddl=type.equals("cpu")?LogDBCfg.getInstance().getDdlCPU(tablename):LogDBCfg.getInstance().getDdlMEMORY(tablename);
			System.out.println(ddl);
			db.exec(ddl);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(mf, e.getMessage());
			return;
		}
		prodlg.updateProgInfo(-1
				, tablename+LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("成功创建."))
				, tablename+LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("成功创建.")), null);
		
		StringBuffer sb=new StringBuffer();
		// The type string itself is the source name. For example, "cpu" with where text "x>0"
		// gives "select record from cpu where x>0".
		sb.append("select record from ").append(type);
		if(!Toolkit.isEmpty(dlg.getWherePart()))
			sb.append(" where ").append(dlg.getWherePart());
		String sql=sb.toString();
		
		StatContext.getInstance().getWorkPane().appendTextCurIdex(LangResUtil.getInstance().getRes("日志抽取开始......"));
		StatContext.getInstance().getWorkPane().appendTextCurIdex("query String:"+sql);
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("日志抽取开始......"))
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("日志抽取开始......")), null);
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("查询："))+sql
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("查询："))+sql, null);
	
		JTextArea jText=StatContext.getInstance().getWorkPane().getEditor().getJTextArea();
		LogQueryClient[] threads=new LogQueryClient[resources.length];
		// A single processor instance is shared by all clients of this run.
		IProcessData processor=type.equals("memory")?new MemoryProcessData():new CPUProcessData();
		for(int i=0;i<threads.length;i++){
			threads[i]=new LogQueryClient();
			threads[i].setResource(resources[i]);
			threads[i].setSql(sql);
			threads[i].setTableName(tablename);
			threads[i].setWorkTextArea(jText);
			threads[i].setDatarprocessor(processor);
			allNum+=threads[i].queryRes().length;
		}
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes("正在抽取日志...")
				);
		for(int i=0;i<threads.length;i++){
			threads[i].start();
		}
		checkFinish(threads);	
	}
	
	/**
	 * Polls the clients once a second. Each pass stops at the first unfinished client, and the
	 * sleep also runs after the last pass, so the method returns at least one second after all
	 * clients finish. For example, with three clients where the second is still running, the pass
	 * breaks at index 1, sleeps and repeats. A null or empty array returns without posting the
	 * final message.
	 */
	private void checkFinish(LogQueryClient[] clients){
		if(Toolkit.isEmpty(clients)){
			return;
		}
		boolean isFinish=false;
		while(!isFinish){
			isFinish=true;
			for(int i=0;i<clients.length;i++){
				if(!clients[i].isFinish()){
					isFinish=false;
					break;
				}
			}
			// An interrupt is swallowed and polling continues.
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}	
		// Progress goes to 100 only here, after every client has reported finished.
		prodlg.updateProgInfo(100, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("全部查询结束!"))
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("全部查询结束!")), null);
		StatContext.getInstance().getWorkPane().appendTextCurIdex(LangResUtil.getInstance().getRes("全部查询结束!"));
	}
	
	/**
	 * Extracts log records from every selected server into dialog-named detail and summary tables.
	 * It creates missing tables, optionally rebuilds existing ones, and then waits for all
	 * clients.
	 */
	private void doNCLog(){
		final NCLogQueryDlg dlg=new NCLogQueryDlg(mf);
		dlg.setModal(true);
		dlg.setVisible(true);
		// This dialog reports confirmation through isCloseOK instead of isOK.
		if(!dlg.isCloseOK()){
			return;
		}	
		allNum=0;
		tranNum=0;
		
		prodlg.resetAll();
		prodlg.setVisible(true);
		ServiceResource[] resources=dlg.getSeleResource();
		
		if(Toolkit.isEmpty(resources)){
			return;
		}
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("开始检查服务器时间是否同步......"))
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("开始检查服务器时间是否同步......")), null);
		// Runs only for two or more servers. With a single server, checkTimeSyc returns null at
		// once.
		String res=this.checkTimeSyc(resources);
		if(res!=null){
			prodlg.updateProgInfo(-1,res, null, res);
			prodlg.updateProgInfo(-1
					, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("请先调整服务器时间!"))
					, null
					, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("请先调整服务器时间!")));
			StatContext.getInstance().getWorkPane().appendTextCurIdex(res);
			StatContext.getInstance().getWorkPane().appendTextCurIdex(LangResUtil.getInstance().getRes("请调整服务器时间！"));
			return;
		}
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("检查服务器时间同步完成."))
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("检查服务器时间同步完成.")), null);
		
		LogDB db=getLogDB();
		String tableName=dlg.getDetailTableName();
		// Existence is captured before any creation. The recover step below relies on this value.
		boolean isExistDetail=isTableExist(tableName);
		// A failed creation is only printed, and the run continues to the query anyway.
		if(!isExistDetail){
			try {
				//建表
				prodlg.updateProgInfo(-1
						, tableName+LangResUtil.getInstance().getRes(" 不存在,创建表.....")
						, tableName+LangResUtil.getInstance().getRes(" 不存在,创建表.....")
						, null);
				String ddl=LogDBCfg.getInstance().getDdlLogDetailOfNCLOG(tableName);
				System.out.println(ddl);
				db.exec(ddl);
				prodlg.updateProgInfo(-1
						, tableName+LangResUtil.getInstance().getRes("成功创建.")
						, tableName+LangResUtil.getInstance().getRes("成功创建.")
						, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The summary table is checked and created the same way as the detail table.
		boolean isExistsum=isTableExist(dlg.getSumTableName());
		if(!isExistsum){
			try {
				//建表
				prodlg.updateProgInfo(-1
						, dlg.getSumTableName()+LangResUtil.getInstance().getRes(" 不存在,创建表.....")
						, dlg.getSumTableName()+LangResUtil.getInstance().getRes(" 不存在,创建表.....")
						, null);
				String ddl=LogDBCfg.getInstance().getDdlsummaryOfNCLOG(dlg.getSumTableName());
				System.out.println(ddl);
				db.exec(ddl);
				prodlg.updateProgInfo(-1
						, dlg.getSumTableName()+LangResUtil.getInstance().getRes("成功创建.")
						, dlg.getSumTableName()+LangResUtil.getInstance().getRes("成功创建.")
						, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		
		// Recover mode drops and recreates only tables that existed before this run, because
		// tables created just above are already empty. An exception skips the remaining rebuild
		// steps, but the completion message is still posted.
		boolean isRecover=dlg.isRecoverMode();
		if(isRecover){//重建表
			try {
				if(isExistDetail){
					//删除表
					prodlg.updateProgInfo(-1
							, dlg.getDetailTableName()+LangResUtil.getInstance().getRes("重建此表.....")
							, dlg.getDetailTableName()+LangResUtil.getInstance().getRes("重建此表.....")
							, null);
					db.exec("drop table "+dlg.getDetailTableName());
					//建表
					db.exec(LogDBCfg.getInstance().getDdlLogDetailOfNCLOG(tableName));
				}
				if(isExistsum){
					//删除表
					prodlg.updateProgInfo(-1
							, dlg.getSumTableName()+LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("重建此表....."))
							, dlg.getSumTableName()+LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("重建此表....."))
							, null);
					db.exec("drop table "+dlg.getSumTableName());
					//建表
					db.exec(LogDBCfg.getInstance().getDdlsummaryOfNCLOG(dlg.getSumTableName()));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			prodlg.updateProgInfo(-1
					, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("表重新生成完毕."))
					, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("表重新生成完毕."))
					, null);
		}
		
		LogQueryClient[] threads=new LogQueryClient[resources.length];
		String filenamelike=dlg.getFileNameLike();
		// An empty column text falls back to "record". Any other text becomes the select list
		// verbatim.
		filenamelike=Toolkit.isEmpty(filenamelike)?"record":filenamelike;
	
		JTextArea jText=StatContext.getInstance().getWorkPane().getEditor().getJTextArea();
		StringBuffer sb=new StringBuffer();
		// The where text is appended without an empty check. The dialog must supply a non-empty
		// condition for the statement to be complete, for example "select record from nclogs where
		// cond".
		sb.append("select ").append(filenamelike).append(" from nclogs where ").append(dlg.getWherePart());
		String sql=sb.toString();
		
		StatContext.getInstance().getWorkPane().appendTextCurIdex(LangResUtil.getInstance().getRes("日志抽取开始......"));
		StatContext.getInstance().getWorkPane().appendTextCurIdex("query String:"+sql);
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("日志抽取开始......"))
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("日志抽取开始......")), null);
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("查询："))+sql
				, LangResUtil.getInstance().getRes(LangResUtil.getInstance().getRes("查询："))+sql, null);
		prodlg.updateProgInfo(-1, LangResUtil.getInstance().getRes("进行日志抽取的线程数为 ")+threads.length
				, LangResUtil.getInstance().getRes("进行日志抽取的线程数为 ")+threads.length, null);
		
		// One NCLogProcessData is shared by all clients. setObject gives it the summary table
		// name, alongside the detail table each client receives.
		IProcessData processor=new NCLogProcessData();
		processor.setObject(dlg.getSumTableName());
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes("正在查询文件个数，如果日志数较多可能需很长时间，请耐心等待...")
				);
		// queryRes runs here for each server in turn, before any client starts. The preceding
		// message warns that this can take long with many log files.
		for(int i=0;i<threads.length;i++){
			threads[i]=new LogQueryClient();
			threads[i].setResource(resources[i]);
			threads[i].setSql(sql);
			threads[i].setTableName(tableName);
			threads[i].setWorkTextArea(jText);
			threads[i].setDatarprocessor(processor);
			allNum+=threads[i].queryRes().length;
		}
		prodlg.updateProgInfo(-1
				, LangResUtil.getInstance().getRes("正在抽取日志...")
				);
		for(int i=0;i<threads.length;i++){
			threads[i].start();
		}
		
		checkFinish(threads);	
	}
	
	/**
	 * Does nothing for this view.
	 */
	@Override
	public void doRefresh() {
	}
	
	/**
	 * Builds the tab title from the resource's display name plus a localized suffix, passed
	 * through StatContext.getTitle. It inserts the tab with the controller's icon, then hands
	 * StatContext a new Stat holding the title, resource, controller and domain.
	 */
	@Override
	public void setServiceResource(String domain,ServiceResource resource,IClientController controller) {
		String title=resource.getDisplayName()+LangResUtil.getInstance().getRes("-日志抽取");
		
		title=StatContext.getInstance().getTitle(title);
		StatContext.getInstance().getWorkPane().insertText(null, title, false, controller.getIcon());
		Stat stat=new Stat();
		stat.setTitle(title);
		stat.setResource(resource);
		stat.setController(controller);
		stat.setHelpMsg(title);
		stat.setDomain(domain);
		StatContext.getInstance().refreshStat(stat);
	}
	
	/**
	 * Runs the existence query that LogDBCfg supplies for the table name and returns true if any
	 * row comes back. A query exception is printed and counts as "does not exist", so callers then
	 * try to create the table.
	 */
	public boolean isTableExist(String tableName){
		LogDB db=getLogDB();
		String sql=LogDBCfg.getInstance().getTableExistSql(tableName);
		HashVO[] vos=null;
		try {
			vos=db.queryVOBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if(vos.length>0)
			return true;
		return false;
	}
	
	/**
	 * Static access to the shared LogDB. The public statics of this class and the instance methods
	 * use the same database.
	 */
	public static LogDB getLogDB(){
		return LogDB.getLogDB();
	}
	
	/**
	 * Returns null when the servers' clocks agree, or a message naming two servers and their gap
	 * in milliseconds.
	 */
	private String checkTimeSyc(ServiceResource[] resources){
		// No remote call is made for a null or empty array or a single resource.
		if(Toolkit.isEmpty(resources)||resources.length==1)
			return null;
		RequestInfo info=new RequestInfo();
		String domainName=StatContext.getInstance().getCurStat().getDomain();
		Domain domain=ResourceManager.getInstance().getDomain(domainName);
		info.setDomain(domain);
		info.setMethodName("getCurTs");
		info.setServiceName("loganalyze");
		// begints is taken once before the loop, so the elapsed time subtracted for each server
		// includes all earlier calls.
		long begints=System.currentTimeMillis();
		long endts=0;
		long lastResourceTs=0;
		long curResourceTs=0;
		String resTime="";
		Object res=null;
		for(int i=0;i<resources.length;i++){
			// lastResourceTs is set only at the start of the second pass, to the first server's
			// adjusted time. Once non-zero it never changes, so each later server is compared with
			// the first one.
			if(lastResourceTs==0&&curResourceTs>0)
				lastResourceTs=curResourceTs;
			// The center hands the call on to the resource's own node.
			info.setResource(resources[i]);
			// The remote result must be a Long of epoch milliseconds, because it is cast to Long
			// below.
			res=URLCommuniatcor.remoteCall(info, domain.getRequestURL());
			// Formatted in the client JVM's default time zone, for display only.
			resTime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((Long)res));
			StatContext.getInstance().getWorkPane().appendTextCurIdex("host["+resources[i].getHost()+"] current time="+resTime);
			endts=System.currentTimeMillis();
			//计算出实际的资源服务器时间值（结果大约=服务器时间-最大网络传输时延）
			curResourceTs=(Long)res-(endts-begints);
			// For example, with begints=1000, the first server returns 5000 at endts=1100, giving
			// 4900. The second returns 5050 at endts=1250, giving 4800. The diff of 100 stays
			// under the limit.
			if(lastResourceTs!=0){
				long diff=Math.abs(curResourceTs-lastResourceTs);
				// The limit is 20000 ms, that is 20 seconds. The first gap over it ends the check,
				// and the message names resources[i-1] and resources[i].
				if(diff>20000)
					return resources[i-1].getDisplayName()+LangResUtil.getInstance().getRes(" 和 ")+resources[i].getDisplayName()+LangResUtil.getInstance().getRes(" 服务器时间相差")+diff+"ms";
			}	
		}
		// Every compared server is within 20 seconds of the first.
		return null;
	}
	
	
}
