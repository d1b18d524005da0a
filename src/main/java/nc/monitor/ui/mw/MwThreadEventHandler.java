/*
 * Drives a Swing thread-monitoring view for one middleware resource. It asks the remote
 * "mwmonitor" service for thread snapshots, turns each ThreadEntry into a HashVO table row,
 * filters the rows by the view-filter dialog and shows them in the shared work pane. Toolbar
 * buttons and popup-menu actions are routed to handlers that read the selected row and then send
 * remote commands (debug switches, thread kill, module lookup) or run "dbmonitor" SQL against a
 * chosen data source. setServiceResource must run first, because it sets domain, resource and
 * workPane, which most later calls read. The last fetched entries are kept in threadEntrys, so row
 * selection, kill and summary actions can find the entry behind a row by server and thread name.
 */
package nc.monitor.ui.mw;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import nc.bs.framework.mx.thread.RequestEntry;
import nc.bs.framework.mx.thread.SqlEntry;
import nc.bs.framework.mx.thread.ThreadEntry;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.db.DBConfig;
import nc.monitor.ui.db.DBConnDlg;
import nc.monitor.ui.logdb.LogDB;
import nc.monitor.ui.logdb.LogDBCfg;
import nc.monitor.ui.pub.ComponentCreator;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.EditorPanel;
import nc.monitor.ui.pub.ExceptionHandler;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.TablePanel;
import nc.monitor.ui.pub.WorkTabbedPane;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;

public class MwThreadEventHandler extends DefaultEventHandler {

	/**
	 * Thread entries from the latest refresh, filtered only by the service flag in filterEntry.
	 * The table rows pass through more conditions in filter, so a lookup here by server and thread
	 * name can match an entry whose row is hidden.
	 */
	private ThreadEntry[] threadEntrys = null;

	/**
	 * Data source picked in the last DBConnDlg. It keeps its old value when the dialog is
	 * cancelled, so the null checks in doLinkThread and linkUser only stop the action when no
	 * source has ever been chosen.
	 */
	private ServiceResource dbResource = null;

	/**
	 * Built on first use by getViewFilterDlg. filter and filterEntry read this field directly, so
	 * until the dialog exists they hide service threads and use a zero cost threshold.
	 */
	private ViewFilterDlg viewfilter = null;

	// 当前选中资源所属域
	private String domain = null;

	// service resource,即中间件服务
	private ServiceResource resource = null;

	// 初始化的worktabbedpane
	private WorkTabbedPane workPane = null;

	// 是否初始化操作员信息
	private boolean isOperatorMapInited = false;

	// 是否需要同步操作员
	private boolean isNeedSynOperator = true;

	// 可询数据库
	private String[] datasources = null;

	/**
	 * Single-thread window, created on first use by getSTD and then reused. singleThread
	 * overwrites its domain, server and thread fields before each refresh.
	 */
	private SingleThreadDetail std = null;

	/**
	 * Statement templates for the link query. doLinkThread picks dbconfigsql when the instance
	 * name contains "sqlserver", dbconfigdb2 when it contains "db2", and this one otherwise.
	 */
	private final DBConfig dbconfigora = new DBConfig(0);

	private final DBConfig dbconfigsql = new DBConfig(2);

	private final DBConfig dbconfigdb2 = new DBConfig(1);

	public SingleThreadDetail getSTD() {
		if (std == null)
			std = new SingleThreadDetail();
		return std;
	}

	/**
	 * Only records the resource that mwCall and mwCallWeb target. The second argument is ignored
	 * and no refresh is started.
	 */
	public void process(ServiceResource resource, Object obj) {
		this.resource = resource;
	}

	/**
	 * Creates the dialog as modal, owned by mf, on the first call. As a result, setVisible in
	 * showFilter blocks until the user closes the dialog, and isOK can be read right after.
	 */
	public ViewFilterDlg getViewFilterDlg() {
		if (viewfilter == null) {
			viewfilter = new ViewFilterDlg(mf);
			viewfilter.setModal(true);
		}
		return viewfilter;
	}

	/**
	 * Popup commands are matched against localized labels, except the two kill items, whose
	 * commands are the fixed strings "dbkill" and "forcekill". An unmatched command does nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(LangResUtil.getInstance().getRes("联查数据库"))) {
			doLinkThread();
		} else if (e.getActionCommand().equals("dbkill")) {
			// 联查数据库kill线程
			killThread();
		} else if (e.getActionCommand().equals("forcekill")) {
			// 中间件kill线程
			mwkillThread();
		} else if (e.getActionCommand().equals(LangResUtil.getInstance().getRes("联查操作员"))) {
			linkUser();
		} else if (e.getActionCommand().equals(LangResUtil.getInstance().getRes("单个线程"))) {
			singleThread();
		} else if (e.getActionCommand().equals(LangResUtil.getInstance().getRes("联查业务"))) {
			openModule();
		}
	}

	// 打开模块功能
	private void openModule() {
		JTable table = StatContext.getInstance().getWorkPane().getTable()
				.getJTable();
		int iSelRow = table.getSelectedRow();
		HashVOTableModel ml = (HashVOTableModel) workPane.getTable()
				.getJTable().getModel();
		HashVO voSel = ml.getVoByrow(iSelRow);

		// 查看是否能打开模块
		// 得到当前选中操作员
		String userId = voSel.getStringValue(LangResUtil.getInstance().getRes("操作员"));
		// A row whose operator is empty or "N/A" has nothing to look up, so no request is sent.
		if (Toolkit.isEmpty(userId) || "N/A".equals(userId)) {
			return;
		}

		RequestEntry entry = new RequestEntry();
		// The user id travels inside the command string: user "U01" gives "OPENMODULE-U01". The
		// request goes to masterCall and, unlike mwCall, carries no resource name.
		entry.setCmd("OPENMODULE-" + userId);

		RequestInfo request = new RequestInfo();
		request.setServiceName("mwmonitor");
		request.setMethodName("masterCall");
		request.setParameter(new Object[] { entry });
		request.setParametertypes(new Class[] { RequestEntry.class });
		request.setDomain(super.getDomain(domain));
		Object modules = URLCommuniatcor.remoteCall(request,
				request.getDomain().getRequestURL());

		// 显示打开的模块
		if (!Toolkit.isEmpty(modules) && modules instanceof String) {
			// The reply lists open nodes separated by semicolons, so "a;b" yields two node lines
			// after the operator header. A reply of only ";" splits to an empty array, and the
			// detail frame then opens with empty text.
			String[] ms = ((String) modules).split(";");
			// 拼接字符串
			StringBuffer sb = new StringBuffer();
			if (ms.length > 0) {
				sb.append(LangResUtil.getInstance().getRes("操作员: ")).append(userId).append("\n");
				sb.append(LangResUtil.getInstance().getRes("操作员编码:")).append(
						voSel.getStringValue(LangResUtil.getInstance().getRes("操作员编码"))).append(
						"\n");
				sb.append(LangResUtil.getInstance().getRes("操作员姓名:")).append(
						voSel.getStringValue(LangResUtil.getInstance().getRes("操作员姓名"))).append(
						"\n");
				for (String m : ms) {
					sb.append(LangResUtil.getInstance().getRes("打开节点:")).append(m).append("\n");
				}
			}
			// The shared detail frame is shown first and then filled with the text built above.
			super.getShowDetailFrame().setVisible(true);
			frame.repaint();
			frame.setText(sb.toString());
		}
	}

	/**
	 * Copies the selected row's server and thread name into the shared SingleThreadDetail,
	 * refreshes it, and shows it maximized with the title "singthread-<server>-<thread>".
	 */
	private void singleThread() {
		JTable table = StatContext.getInstance().getWorkPane().getTable()
				.getJTable();
		int iSelRow = table.getSelectedRow();

		HashVOTableModel ml = (HashVOTableModel) workPane.getTable()
				.getJTable().getModel();
		HashVO voSel = ml.getVoByrow(iSelRow);

		// 得到当前选中线程名称
		String threadname = voSel.getStringValue(LangResUtil.getInstance().getRes("线程名称"));
		String servername = voSel.getStringValue(LangResUtil.getInstance().getRes("服务"));
		getSTD().domain = getDomain(domain);
		getSTD().servername = servername;
		getSTD().threadname = threadname;
		getSTD().refresh();
		getSTD().setVisible(true);
		getSTD().setExtendedState(Frame.MAXIMIZED_BOTH);
		getSTD().setTitle(
				"singthread-" + servername + "-" + threadname);
		getSTD().repaint();
	}

	// 调中间键客户机端的kill线程
	private void mwkillThread() {
		JTable table = StatContext.getInstance().getWorkPane().getTable()
				.getJTable();
		int iSelRow = table.getSelectedRow();

		// 查看是否能杀线程
		HashVOTableModel ml = (HashVOTableModel) workPane.getTable()
				.getJTable().getModel();
		HashVO voSel = ml.getVoByrow(iSelRow);

		// The debug column holds the localized yes/no text written by getThreadHashVO. A row is
		// refused only when that text equals the localized "no"; any other value lets the kill
		// continue.
		String isDebugMode = voSel.getStringValue(LangResUtil.getInstance().getRes("调试模式"));
		if (Toolkit.isEqual(isDebugMode.trim(), LangResUtil.getInstance().getRes("否"))) {
			// isDebugMode是否 不能被kill
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("只有调试模式的的线程可以被kill！"));
			return;
		}

		// 得到当前选中线程名称
		String threadname = voSel.getStringValue(LangResUtil.getInstance().getRes("线程名称"));

		// After a Yes, the THREAD_KILL command is sent through mwCall to the bound middleware
		// resource, with the thread name as its parameter.
		int i = JOptionPane.showConfirmDialog(
				mf,
				LangResUtil.getInstance().getRes("是否要连接中间件强制杀掉线程？此操作可能会影响系统的稳定性！"),
				"confirm dialog", JOptionPane.YES_NO_OPTION);
		if (i == JOptionPane.YES_OPTION) {
			RequestEntry entry = new RequestEntry();
			entry.setParameter(threadname);
			entry.setCmd("THREAD_KILL");
			Object obj = mwCall(entry);
			// Only a Boolean true reply counts as success; null, false or any other type is
			// reported as failure. Once the user has confirmed, the list is refreshed in every
			// case.
			if (obj != null && obj instanceof Boolean) {
				Boolean success = (Boolean) obj;
				if (success) {
					JOptionPane.showMessageDialog(mf, "kill the thread success");
				} else {
					JOptionPane.showMessageDialog(mf, "kill the thread failure");
				}
			} else {
				JOptionPane.showMessageDialog(mf, "kill the thread failure");
			}
			doRefresh();
		}
	}

	// kill 阻塞线程
	private void killThread() {
		// Kills the database session behind the selected debug thread. The thread must also be
		// found in threadEntrys with a non-empty SQL history. The session is then located by its
		// client identifier and killed on the data source that reported it.
		JTable table = StatContext.getInstance().getWorkPane().getTable()
				.getJTable();
		int iSelRow = table.getSelectedRow();

		// 查看是否能杀线程
		HashVOTableModel ml = (HashVOTableModel) workPane.getTable()
				.getJTable().getModel();
		HashVO voSel = ml.getVoByrow(iSelRow);

		String isDebugMode = voSel.getStringValue(LangResUtil.getInstance().getRes("调试模式"));
		if (Toolkit.isEqual(isDebugMode.trim(), LangResUtil.getInstance().getRes("否"))) {
			// isDebugMode是否 不能被kill
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("只有调试模式的的线程可以被kill！"));
			return;
		}

		// 得到当前选中线程名称
		String threadname = voSel.getStringValue(LangResUtil.getInstance().getRes("线程名称"));
		String servername = voSel.getStringValue(LangResUtil.getInstance().getRes("服务"));
		// Sessions are tagged "server#thread", so server "s1" and thread "t9" give "s1#t9". This
		// is the value matched against client_identifier below.
		String identifier = servername + "#" + threadname;
		// 查看此线程是否正在执行sql,如果不是,则不允许此操作
		ThreadEntry entry = null;
		// Both server and thread name must match, since listThreadAll merges entries from several
		// arrays into one.
		for (int i = 0; i < threadEntrys.length; i++) {
			if (Toolkit.isEqual(threadEntrys[i].getServername(), servername)
					&& Toolkit.isEqual(threadname, threadEntrys[i]
							.getThreadName())) {
				entry = threadEntrys[i];
				break;
			}
		}
		LinkedList<SqlEntry> sqlentrys = (entry == null || entry.getSqlHistory() == null) ? null
				: entry.getSqlHistory().getSqlEntrys();
		// isEmpty also covers a missing entry or a missing history, because both leave sqlentrys
		// null.
		if (Toolkit.isEmpty(sqlentrys)) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("只有正在执行sql的线程可以被kill！"));
			return;
		}
		// 转义单引号,避免拼接sql出错
		String sql = "select sid,serial# from v$session where client_identifier='"
				+ identifier.replace("'", "''") + "'";
		String[] ds = getDatasourcename();
		if (Toolkit.isEmpty(ds)) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("没有查询数据库的权限！"));
			return;
		}
		String selDs = null;
		Object res = null;
		RequestInfo request = new RequestInfo();
		request.setDomain(getDomain(domain));
		request.setMethodName("exec");
		request.setParametertypes(new Class[] { String.class, String.class });
		request.setServiceName("dbmonitor");
		// Data sources are tried in listed order, and the first one that answers with a non-empty
		// HashVO array is used. If none does, the thread is treated as not running SQL.
		for (int i = 0; i < ds.length; i++) {
			request.setParameter(new String[] { ds[i], sql });
			res = URLCommuniatcor.remoteCall(request, request.getDomain()
					.getRequestURL());
			if (!Toolkit.isEmpty(res) && res instanceof HashVO[]) {
				selDs = ds[i];
				break;
			}
		}
		if (selDs == null) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("只有正在执行sql的线程可以被kill！"));
			return;
		}
		// Only the first session row is used. Its sid and serial# are joined into the 'sid,serial'
		// form that the kill statement takes.
		HashVO vo = ((HashVO[]) res)[0];
		String sid = vo.getStringValue("sid");
		String serial = vo.getStringValue("serial#");
		if (Toolkit.isEmpty(sid) || Toolkit.isEmpty(serial)) {
			return;
		} else {
			sql = "alter system kill session '" + sid.replace("'", "''") + ","
					+ serial.replace("'", "''") + "'";
			// The kill reuses the same request and only swaps in the chosen data source and the
			// new statement. Its reply is not inspected before the success message.
			request.setParameter(new String[] { selDs, sql });
			URLCommuniatcor.remoteCall(request, request.getDomain()
					.getRequestURL());
			JOptionPane.showMessageDialog(mf, "kill the thread success");
		}
	}

	/**
	 * Looks up the selected row's operator name in bd_psndoc on the data source chosen in
	 * DBConnDlg, then shows every matching record as XML in the detail frame.
	 */
	private void linkUser() {
		JTable table = StatContext.getInstance().getWorkPane().getTable()
				.getJTable();
		int iSelRow = table.getSelectedRow();
		if (iSelRow < 0) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("请先选择一行要联查的线程！"));
			return;
		}
		// Asks for a data source before reading the row; see dbResource for what a cancelled
		// dialog leaves behind.
		setLinkDataSource();
		if (dbResource == null)
			return;
		HashVOTableModel ml = (HashVOTableModel) workPane.getTable()
				.getJTable().getModel();
		HashVO voSel = ml.getVoByrow(iSelRow);

		// 得到当前选中操作员姓名
		String username = voSel.getStringValue(LangResUtil.getInstance().getRes("操作员姓名"));
		// 转义单引号,避免拼接sql出错
		String sql = "select name,code,email,mobile from bd_psndoc where name='"
				+ String.valueOf(username).replace("'", "''") + "'";
		RequestInfo request = new RequestInfo();
		request.setDomain(getDomain(domain));
		request.setMethodName("exec");
		request
				.setParameter(new String[] { dbResource.getDisplayName(), sql });
		request.setParametertypes(new Class[] { String.class, String.class });
		request.setServiceName("dbmonitor");
		Object res = URLCommuniatcor.remoteCall(request, request.getDomain()
				.getRequestURL());
		// A reply that is not a HashVO array, null included, ends the lookup silently.
		if (!(res instanceof HashVO[])) {
			return;
		}
		HashVO[] vosRes = (HashVO[]) res;

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < vosRes.length; i++) {
			sb.append(vosRes[i].toXml0());
		}
		super.getShowDetailFrame().setVisible(true);
		frame.repaint();
		frame.setText(sb.toString());
	}

	/**
	 * Toolbar buttons are matched by their localized names. The link-database and link-operator
	 * buttons reach the same handlers as the popup menu.
	 */
	public void buttonClicked(ButtonEvent be) {
		String name = be.getButtonObject().getName();
		if (name.equals(LangResUtil.getInstance().getRes("刷新"))) {
			doRefresh();
		} else if (name.equals(LangResUtil.getInstance().getRes("联查数据库"))) {
			doLinkThread();
		} else if (name.equals(LangResUtil.getInstance().getRes("汇总显示"))) {
			totalShowThread();
		} else if (name.equals(LangResUtil.getInstance().getRes("全局调试开"))) {
			debugGlobal(true);
		} else if (name.equals(LangResUtil.getInstance().getRes("全局调试关"))) {
			debugGlobal(false);
		} else if (name.equals(LangResUtil.getInstance().getRes("选择调试用户"))) {
			debugUser();
		} else if (name.equals(LangResUtil.getInstance().getRes("取消用户调试"))) {
			removeDebugUser();
		} else if (name.equals(LangResUtil.getInstance().getRes("服务线程调试开"))) {
			debugService(true);
		} else if (name.equals(LangResUtil.getInstance().getRes("服务线程调试关"))) {
			debugService(false);
		} else if (name.equals(LangResUtil.getInstance().getRes("联查操作员"))) {
			linkUser();
		} else if (name.equals(LangResUtil.getInstance().getRes("显示过虑"))) {
			showFilter();
		} else if (name.equals(LangResUtil.getInstance().getRes("垃圾线程"))) {
			garbageThread();
		}
	}

	/**
	 * Sends GARBAGE through mwCall on a worker thread and waits up to 10 seconds (1000 * 10 ms). A
	 * list reply is merged as in a normal refresh; any other reply is shown with true as the
	 * second flag to updateVosCurIdx.
	 */
	private void garbageThread() {
		Thread t = new Thread() {
			@Override
			public void run() {
				RequestEntry entry = new RequestEntry();
				entry.setCmd("GARBAGE");
				Object oIn = mwCall(entry);
				if (oIn == null) {
					oIn = new ThreadEntry[0];
				}
				if (oIn instanceof ArrayList) {
					listThreadAll(oIn);
				} else {
					listThreadSingle(oIn, true);
				}
			}
		};
		t.start();
		try {
			// join only bounds the wait. If the call takes longer, the caller returns while the
			// worker keeps running and updates the table when the reply arrives. An interrupt is
			// ignored.
			t.join(1000 * 10);
		} catch (Exception e) {
		}
	}

	/**
	 * The refresh runs only when the modal dialog closes with OK, so cancelling keeps the current
	 * rows.
	 */
	private void showFilter() {
		getViewFilterDlg().setVisible(true);
		if (!getViewFilterDlg().isOK())
			return;
		doRefresh();
	}

	/**
	 * Builds the link query for the selected thread and hands it to a database view. The
	 * identifier is hex-encoded by Toolkit.byte2hex when the instance name contains "sqlserver";
	 * otherwise it is sent as plain "server#thread".
	 */
	private void doLinkThread() {
		JTable table = workPane.getTable().getJTable();
		int iSelRow = table.getSelectedRow();
		if (iSelRow < 0) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("请先选择一行要联查的线程！"));
			return;
		}
		setLinkDataSource();
		if (dbResource == null)
			return;
		HashVO volink = new HashVO();

		HashVOTableModel ml = (HashVOTableModel) workPane.getTable()
				.getJTable().getModel();
		HashVO voSel = ml.getVoByrow(iSelRow);

		// 得到当前选中线程名称
		String threadname = voSel.getStringValue(LangResUtil.getInstance().getRes("线程名称"));
		String servername = voSel.getStringValue(LangResUtil.getInstance().getRes("服务"));
		String identifier = servername + "#" + threadname;

		// The instance name is checked with case-sensitive substring tests. "sqlserver" is tested
		// before "db2", and any other name gets the default template.
		boolean isSqlserver = dbResource.getInstanceName().indexOf("sqlserver") > -1;
		boolean isDB2 = dbResource.getInstanceName().indexOf("db2") > -1;
		identifier = isSqlserver ? Toolkit.byte2hex(identifier) : identifier;
		volink.setAttributeValue("client_identifier", identifier);
		volink.setAttributeValue("username", dbResource.getUserName());
		DBConfig dbconfig = isSqlserver ? dbconfigsql
				: (isDB2 ? dbconfigdb2 : dbconfigora);
		// getSql fills the "link" template from volink's client_identifier and username
		// attributes.
		doLinkDB(dbconfig.getSql("link", volink));

	}

	/**
	 * Caches the display names of the domain's dbmonitor resources on the first non-empty lookup
	 * and never reloads them. The domain comes from the current Stat, not from the domain field.
	 * When the domain has no such resource, null is returned and nothing is cached, so the next
	 * call tries again.
	 */
	private String[] getDatasourcename() {
		if (Toolkit.isEmpty(datasources)) {
			String domain = StatContext.getInstance().getCurStat().getDomain();
			ServiceResource[] resources = ResourceManager.getInstance()
					.getResourceBysService(domain, "dbmonitor");
			if (Toolkit.isEmpty(resources))
				return null;
			datasources = new String[resources.length];
			for (int i = 0; i < datasources.length; i++) {
				datasources[i] = resources[i].getDisplayName();
			}
		}
		return datasources;
	}

	/**
	 * Shows a modal DBConnDlg. Only OK with a selected resource replaces dbResource.
	 */
	private void setLinkDataSource() {
		DBConnDlg dlg = new DBConnDlg(mf, true);
		dlg.initCombox();
		dlg.setModal(true);
		dlg.setVisible(true);
		if (!dlg.isOK() || dlg.getSelectResource() == null)
			return;
		dbResource = dlg.getSelectResource();
	}

	/**
	 * 取消用户调试
	 */
	private void removeDebugUser() {
		// The REMOVE_DEBUG_USER command carries no user id, and the reply is ignored.
		RequestEntry entry = new RequestEntry();
		entry.setCmd("REMOVE_DEBUG_USER");
		mwCall(entry);
	}

	/**
	 * A refresh is just a new QUERY through viewThread, which rereads the filter dialog settings.
	 */
	public void doRefresh() {
		viewThread();
	}

	/**
	 * Binds this handler to one domain and middleware resource. It builds the main tab with its
	 * popup menu, adds the SQL-stack table and thread-stack text tabs in the foot pane, and
	 * registers a Stat. It then loads operator data and the first thread list.
	 */
	public void setServiceResource(String domain, ServiceResource resource,
			IClientController controller) {
		this.domain = domain;
		this.resource = resource;
		String title = domain + "-" + resource.getDisplayName()
				+ LangResUtil.getInstance().getRes("-线程监控");
		title = StatContext.getInstance().getTitle(title);
		JPopupMenu popMenu = ComponentCreator.createPopMenu(
				(new MwThreadController()).getPopFunctions(), this);

		StatContext.getInstance().getWorkPane().insertVOs(null, title, true,
				popMenu, controller.getIcon());
		StatContext.getInstance().getWorkPane().getFootTabbedPane().insertVOs(
				null, LangResUtil.getInstance().getRes("sql堆栈"), false, null, null);
		StatContext.getInstance().getWorkPane().getFootTabbedPane().insertText(
				"threadstack", LangResUtil.getInstance().getRes("Thread堆栈"), false, null);

		// Sets the split divider at 300 pixels.
		StatContext.getInstance().getWorkPane().getSplit()
				.setDividerLocation(300);
		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setResource(resource);
		stat.setController(controller);
		stat.setHelpMsg(title);
		stat.setDomain(domain);
		StatContext.getInstance().refreshStat(stat);
		// workPane must be cached before viewThread runs, because the list methods write into it.
		workPane = StatContext.getInstance().getWorkPane();
		// Operator data is prepared before the first load, so getThreadHashVO can already fill the
		// operator code and name columns.
		initOperatorMap();
		viewThread();
	}

	/**
	 * Makes sure the local log database has operator rows for this domain. When the table is empty
	 * and the user agrees, user rows are copied from every dbmonitor source. A declined prompt, or
	 * a domain with no source, sets isNeedSynOperator to false and stops later attempts for this
	 * handler.
	 */
	private void initOperatorMap() {
		if (!isNeedSynOperator)
			return;
		try {
			// A one-row probe (limit 0,1) decides whether the domain already has operators. A
			// failing query is treated as a missing table, and the operator DDL from LogDBCfg is
			// run to create it.
			HashVO[] vos = LogDB.getLogDB().queryVOBySql(
					"select * from operator where domain='" + domain
							+ "' limit 0,1");
			isOperatorMapInited = vos.length > 0;
		} catch (Exception e) {
			e.printStackTrace();
			isOperatorMapInited = false;
			// 初始化 operator table
			try {
				LogDB.getLogDB().exec(
						LogDBCfg.getInstance().getOperatorDDL()[0]
								.getStringValue("operator"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (isOperatorMapInited)
			return;
		ServiceResource[] resources = ResourceManager.getInstance()
				.getResourceBysService(domain, "dbmonitor");
		if (Toolkit.isEmpty(resources)) {
			isNeedSynOperator = false;
			return;
		}
		// The dialog offers yes, no and cancel. Only yes, whose value equals OK_OPTION, starts the
		// copy.
		int res_ = JOptionPane.showConfirmDialog(
				mf,
				domain
						+ LangResUtil.getInstance().getRes("没有操作员信息,是否需要同步操作员信息?"));
		if (res_ != JOptionPane.OK_OPTION) {
			isOperatorMapInited = false;
			isNeedSynOperator = false;
			return;
		}
		for (int i = 0; i < resources.length; i++) {
			RequestInfo request = new RequestInfo();
			request.setDomain(getDomain(domain));
			request.setMethodName("exec");
			request.setParameter(new String[] {
					resources[i].getDisplayName(),
					"select cuserid,user_name,user_code from sm_user" });
			request.setParametertypes(new Class[] { String.class, String.class });
			request.setServiceName("dbmonitor");
			Object res = URLCommuniatcor.remoteCall(request, request.getDomain()
					.getRequestURL());
			// Sources that do not return a HashVO array are skipped. Each result row is tagged
			// with the domain and turned into an insert statement for the operator table before
			// the batch runs.
			if (!(res instanceof HashVO[]))
				continue;
			HashVO[] vos = (HashVO[]) res;
			String[] sqls = new String[vos.length];
			for (int j = 0; j < vos.length; j++) {
				vos[j].setAttributeValue("domain", domain);
				sqls[j] = vos[j].toSql("operator");
			}
			try {
				LogDB.getLogDB().executeBatch(sqls);
				// One successful batch is enough to mark the map as initialised, even if other
				// sources fail.
				isOperatorMapInited = true;
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	}

	/**
	 * Fills the operator code and name columns from the local operator table by matching each
	 * row's operator column against cuserid for this domain. Rows without a match keep "n/a"; when
	 * several stored rows match, the last one wins.
	 */
	public void initUserInfo(HashVO[] vos) {
		if (Toolkit.isEmpty(vos))
			return;
		if (!isOperatorMapInited)
			return;
		String[] operatorIds = new String[vos.length];
		for (int i = 0; i < vos.length; i++) {
			operatorIds[i] = vos[i].getStringValue(LangResUtil.getInstance().getRes("操作员"));
		}
		// Toolkit builds one where clause over cuserid from all the row ids, so a single query
		// serves every row.
		String wherePart = Toolkit.getWherePartByKeys("cuserid", operatorIds);
		HashVO[] vosOperator = null;
		try {
			String sql = "select cuserid,user_code,user_name from operator where domain='"
					+ domain + "' and " + wherePart;
			vosOperator = LogDB.getLogDB().queryVOBySql(sql);
		} catch (Exception e) {
			// If the query fails, the rows are left unchanged, without even the "n/a" defaults.
			ExceptionHandler.handleException(e);
			return;
		}
		for (int i = 0; i < vos.length; i++) {
			vos[i].setAttributeValue(LangResUtil.getInstance().getRes("操作员编码"), "n/a");
			vos[i].setAttributeValue(LangResUtil.getInstance().getRes("操作员姓名"), "n/a");
			for (int j = 0; j < vosOperator.length; j++) {
				if (Toolkit.isEqual(vos[i].getStringValue(LangResUtil.getInstance()
						.getRes("操作员")), vosOperator[j]
						.getStringValue("cuserid"))) {
					vos[i].setAttributeValue(LangResUtil.getInstance().getRes("操作员编码"),
							vosOperator[j].getStringValue("user_code"));
					vos[i].setAttributeValue(LangResUtil.getInstance().getRes("操作员姓名"),
							vosOperator[j].getStringValue("user_name"));
				}
			}
		}
	}

	/**
	 * Joins each entry's toString with a "==========" separator line. A null or empty array gives
	 * a single space.
	 */
	protected String getTotalThreadInfo(ThreadEntry[] entrys) {
		if (Toolkit.isEmpty(entrys))
			return " ";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < entrys.length; i++) {
			sb.append(entrys[i].toString());
			sb.append("\n==========\n");
		}
		return sb.toString();
	}

	/**
	 * Shows the detail frame maximized, with text for every entry in threadEntrys. That array has
	 * passed the service filter but none of the other view filters.
	 */
	public void totalShowThread() {
		super.getShowDetailFrame().setVisible(true);
		frame.setExtendedState(Frame.MAXIMIZED_BOTH);
		frame.repaint();
		frame.setText(getTotalThreadInfo(threadEntrys));
	}

	/**
	 * 选择调试用户
	 */
	private void debugUser() {
		// The DEBUG_USER command carries the operator id chosen in DebugUserDlg. Cancelling, or
		// choosing nothing, sends nothing.
		DebugUserDlg dlg = new DebugUserDlg(mf, true);
		dlg.setModal(true);
		dlg.setVisible(true);
		if (!dlg.isOK())
			return;
		String userid = dlg.getSelectOperator();
		if (userid == null)
			return;
		RequestEntry entry = new RequestEntry();
		entry.setCmd("DEBUG_USER");
		entry.setUserid(userid);
		mwCall(entry);
	}

	/**
	 * Switches debug mode on or off through DEBUG_GLOBAL; the reply is ignored.
	 */
	private void debugGlobal(boolean b) {
		RequestEntry entry = new RequestEntry();
		entry.setCmd("DEBUG_GLOBAL");
		entry.setDebugOn(b);
		mwCall(entry);
	}

	/**
	 * Works like debugGlobal but sends the DEBUG_SERVICE command with the debugService flag.
	 */
	private void debugService(boolean b) {
		RequestEntry entry = new RequestEntry();
		entry.setCmd("DEBUG_SERVICE");
		entry.setDebugService(b);
		mwCall(entry);
	}

	// 将线程信息转换为 HashVO
	private HashVO[] getThreadHashVO(ThreadEntry[] entrys) {
		// Builds one row per entry from the fixed columns, plus one column for each "name=value"
		// pair in the statistics string, the derived mwcosttime, the connection count and a
		// localized yes/no debug flag. It then fills the operator columns and applies filter, so
		// the result can be shorter than the input.
		if (Toolkit.isEmpty(entrys))
			return new HashVO[0];
		HashVO[] vos = new HashVO[entrys.length];
		for (int i = 0; i < vos.length; i++) {
			// service ,thread状态,busiaction,callid,耗时,其它详细开销具体字段
			// remoteaddr,username,usercode,isdebug

			vos[i] = new HashVO();
			// A missing callid becomes 0, and a missing business action becomes "unknown".
			vos[i].setAttributeValue("callid",
					entrys[i].getCallid() == null ? 0 : entrys[i].getCallid());
			vos[i].setAttributeValue(LangResUtil.getInstance().getRes("服务"), entrys[i]
					.getServername());
			vos[i].setAttributeValue(LangResUtil.getInstance().getRes("线程名称"), entrys[i]
					.getThreadName());
			vos[i].setAttributeValue(LangResUtil.getInstance().getRes("业务动作"),
					entrys[i].getBusiAction() == null ? "unknown" : entrys[i]
							.getBusiAction());
			vos[i].setAttributeValue(LangResUtil.getInstance().getRes("线程状态"), entrys[i]
					.getStats());
			vos[i].setAttributeValue(LangResUtil.getInstance().getRes("当前事件"), entrys[i]
					.getThreadEvent());
			vos[i].setAttributeValue(LangResUtil.getInstance().getRes("远程调用方法"), entrys[i]
					.getRemoteCallMethod());
			vos[i].setAttributeValue(LangResUtil.getInstance().getRes("耗时"), entrys[i]
					.getCostTime());
			// 解析属性
			String Stats = entrys[i].getStatistics();
			StringTokenizer st = new StringTokenizer(Stats, ";");
			// cost自己的时间
			long othertime = getOthercosttime(Stats);
			// mwcosttime is the entry's cost minus the time spent in SQL and client I/O. A cost of
			// 120 with statistics "sqlcosttime=40;readresulttime=10;other=5" gives 120 - 50 = 70.
			long mwcosttime = entrys[i].getCostTime() - othertime;
			vos[i].setAttributeValue("mwcosttime", mwcosttime);
			// Each statistics token becomes its own string column, so "sqlcosttime=40" sets
			// sqlcosttime to "40". A token without "=" sets its name to null, and a token made
			// only of "=" has no name and is skipped.
			while (st.hasMoreElements()) {
				String ele = st.nextToken().trim();
				StringTokenizer st1 = new StringTokenizer(ele, "=");
				// 名字
				String fld = null;
				// 数值
				String fldvalue = null;
				if (st1.hasMoreTokens()) {
					fld = st1.nextToken();
				}
				if (Toolkit.isEmpty(fld))
					continue;
				if (st1.hasMoreElements()) {
					fldvalue = st1.nextToken();
				}
				vos[i].setAttributeValue(fld.trim(), fldvalue);
			}
			// totalconn is 0 when the entry has no SQL history.
			vos[i].setAttributeValue("totalconn",
					entrys[i].getSqlHistory() == null ? 0 : entrys[i]
							.getSqlHistory().getCountOfConn());
			vos[i].setAttributeValue(LangResUtil.getInstance().getRes("客户端地址"), entrys[i]
					.getRemoteAddr());
			vos[i].setAttributeValue(LangResUtil.getInstance().getRes("操作员"), entrys[i]
					.getRemoteUser());
			// The debug flag is stored as localized text, and both kill actions later compare it
			// with the localized "no".
			vos[i].setAttributeValue(LangResUtil.getInstance().getRes("调试模式"), entrys[i]
					.isDebug() ? LangResUtil.getInstance().getRes("是") : LangResUtil.getInstance().getRes("否"));
		}
		// 填充用户信息
		if (isOperatorMapInited) {
			// Operator columns are filled before filtering, because the user code and name filters
			// compare those columns.
			initUserInfo(vos);
		}
		return filter(vos);
	}

	/**
	 * Sums the values of the four cost fields accepted by isNeedCount and ignores every other
	 * pair. A counted field without "=value" adds nothing, and a non-numeric value throws
	 * NumberFormatException.
	 */
	private long getOthercosttime(String stat) {
		StringTokenizer st = new StringTokenizer(stat, ";");
		long count = 0l;
		while (st.hasMoreElements()) {
			String ele = st.nextToken().trim();
			StringTokenizer st1 = new StringTokenizer(ele, "=");
			// 名字
			String fld = null;
			// 数值
			String fldvalue = null;
			if (st1.hasMoreTokens()) {
				fld = st1.nextToken();
			}
			if (Toolkit.isEmpty(fld))
				continue;
			if (!isNeedCount(fld))
				continue;
			if (st1.hasMoreElements()) {
				fldvalue = st1.nextToken();
				count += Long.parseLong(fldvalue);
			}
		}
		return count;
	}

	/**
	 * 统计sql执行的时的开销（也是统计便于被cost自己的时间）
	 */
	private boolean isNeedCount(String st1) {
		if ("sqlcosttime".equals(st1) || "readresulttime".equals(st1)
				|| "readfromclienttime".equals(st1)
				|| "writetoclienttime".equals(st1))
			return true;
		return false;
	}

	/**
	 * Sends a command to the bound middleware resource by its display name, so resource must
	 * already be set by setServiceResource or process. The reply is returned as it is, null
	 * included.
	 */
	private Object mwCall(RequestEntry entry) {
		RequestInfo request = new RequestInfo();
		request.setServiceName("mwmonitor");
		request.setMethodName("mwCall");
		request.setParameter(new Object[] { resource.getDisplayName(), entry });
		request.setParametertypes(new Class[] { String.class,
				RequestEntry.class });
		request.setDomain(super.getDomain(domain));
		Object oIn = URLCommuniatcor.remoteCall(request, request.getDomain()
				.getRequestURL());
		return oIn;
	}

	/**
	 * Sends the same request as mwCall but to mwCallWeb; viewThread uses it when the filter hides
	 * service threads.
	 */
	private Object mwCallWeb(RequestEntry entry) {
		RequestInfo request = new RequestInfo();
		request.setServiceName("mwmonitor");
		request.setMethodName("mwCallWeb");
		request.setParameter(new Object[] { resource.getDisplayName(), entry });
		request.setParametertypes(new Class[] { String.class,
				RequestEntry.class });
		request.setDomain(super.getDomain(domain));
		Object oIn = URLCommuniatcor.remoteCall(request, request.getDomain()
				.getRequestURL());
		return oIn;
	}

	/**
	 * Loads the thread list on a worker thread, sending QUERY through mwCall when service threads
	 * are shown and through mwCallWeb otherwise. A null reply becomes an empty array, so an empty
	 * list is shown. Like garbageThread, it waits up to 10 seconds for the worker.
	 */
	protected void viewThread() {

		Thread t = new Thread() {
			@Override
			public void run() {
				RequestEntry entry = new RequestEntry();
				entry.setCmd("QUERY");
				Object oIn = null;
				// getViewFilterDlg is called here rather than reading viewfilter, so the dialog
				// exists by the time filter and filterEntry run.
				if (getViewFilterDlg().isShowService()) {
					oIn = mwCall(entry);
				} else {
					oIn = mwCallWeb(entry);
				}

				if (oIn == null)
					oIn = new ThreadEntry[0];
				// A list reply holds one ThreadEntry array per element and is merged; any other
				// reply goes to listThreadSingle.
				if (oIn instanceof ArrayList<?>) {
					listThreadAll(oIn);
				} else {
					listThreadSingle(oIn, false);
				}
			}
		};
		t.start();
		try {
			t.join(1000 * 10);
		} catch (Exception e) {
		}
	}

	/**
	 * 同步表 table panel中
	 * 
	 * @param oThread
	 */
	private void listThreadAll(Object oThread) {
		// Merges a list reply into one row set and one entry array. Each array is converted
		// separately, so every array's rows pass the view filter. The rows are then shown and both
		// foot tabs are cleared.
		if (oThread == null)
			oThread = new ArrayList<ThreadEntry[]>();
		ArrayList al = (ArrayList) oThread;
		ArrayList alThreadEntry = new ArrayList();
		ArrayList alHashVO = new ArrayList();
		ThreadEntry[] singleEntrys = null;
		HashVO[] vos = null;
		for (int i = 0; i < al.size(); i++) {
			// Each element must be a ThreadEntry array; any other type fails the cast.
			singleEntrys = (ThreadEntry[]) al.get(i);
			vos = getThreadHashVO(singleEntrys);
			addToAl(alThreadEntry, singleEntrys);
			addToAl(alHashVO, vos);
		}
		vos = (HashVO[]) alHashVO.toArray(new HashVO[alHashVO.size()]);
		threadEntrys = (ThreadEntry[]) alThreadEntry.toArray(new ThreadEntry[alThreadEntry
				.size()]);
		// Entries are filtered only by the service flag, while the rows went through filter, so
		// the two arrays can differ in length.
		threadEntrys = filterEntry(threadEntrys);
		workPane.updateVosCurIdx(vos);

		workPane.getFootTabbedPane().updateVosCurIdx(null);
		workPane.getFootTabbedPane().updateTextCurIdex(null);
	}

	/**
	 * Keeps non-service entries, plus service entries when the show-service option is set. Without
	 * a dialog, every service entry is dropped.
	 */
	private ThreadEntry[] filterEntry(ThreadEntry[] entrys) {
		boolean isShowService = false;
		if (viewfilter != null) {
			isShowService = viewfilter.isShowService();
		}
		ArrayList<ThreadEntry> al = new ArrayList<ThreadEntry>();
		for (int i = 0; i < entrys.length; i++) {
			if (!entrys[i].isService() || isShowService)
				al.add(entrys[i]);
		}
		return al.toArray(new ThreadEntry[al.size()]);
	}

	/**
	 * Appends the elements in order; a null or empty array adds nothing.
	 */
	private void addToAl(ArrayList al, Object[] objs) {
		if (Toolkit.isEmpty(objs))
			return;
		if (al == null)
			al = new ArrayList();
		for (int i = 0; i < objs.length; i++) {
			al.add(objs[i]);
		}
	}

	/**
	 * Handles a plain ThreadEntry array reply by replacing threadEntrys, rebuilding the rows and
	 * clearing the foot tabs. Any other reply type leaves the table as it was.
	 */
	private void listThreadSingle(Object oThread, boolean error) {
		HashVO[] vos = null;
		if (oThread instanceof ThreadEntry[]) {
			threadEntrys = (ThreadEntry[]) oThread;
			threadEntrys = filterEntry(threadEntrys);
			vos = getThreadHashVO(threadEntrys);
			workPane.updateVosCurIdx(vos, error);
			workPane.getFootTabbedPane().updateVosCurIdx(null);
			workPane.getFootTabbedPane().updateTextCurIdex(null);
		}
	}

	// 根据过虑条件对vos过虑
	private HashVO[] filter(HashVO[] vos) {
		// Drops a row when any set condition fails. Rows whose client address is "n/a" are dropped
		// unless services are shown, and rows costing less than the threshold in ms are dropped.
		// Code, name and status must match exactly, while address and remote method match by
		// substring, so a method filter "save" keeps "saveBill".
		if (Toolkit.isEmpty(vos))
			return new HashVO[0];
		boolean isShowService = false;// 是否显示服务
		long costtimethreshold = 0l; // 耗时超过阀值，单位为ms
		String usercode = null;
		String username = null;
		String address = null;
		String threadStatus = null;
		String remoteMethod = null;
		if (viewfilter != null) {
			isShowService = viewfilter.isShowService();// 是否显示服务
			costtimethreshold = viewfilter.getCostTime(); // 耗时超过阀值，单位为ms
			usercode = viewfilter.getUserCode();
			username = viewfilter.getUserName();
			address = viewfilter.getAddress();
			threadStatus = viewfilter.getThreadStatus();
			remoteMethod = viewfilter.getRemoteMethod();
		}
		ArrayList<HashVO> al = new ArrayList<HashVO>();
		for (int i = 0; i < vos.length; i++) {
			if (!isShowService
					&& Toolkit.isEqual(vos[i].getStringValue(LangResUtil.getInstance()
							.getRes("客户端地址")), "n/a"))
				continue;
			// With no dialog the threshold is 0, so only rows with a negative cost are dropped
			// here.
			if (vos[i].getDoubleValue(LangResUtil.getInstance().getRes("耗时")) < costtimethreshold)
				continue;
			if (!Toolkit.isEmpty(usercode)
					&& !Toolkit.isEqual(vos[i]
							.getStringValue(LangResUtil.getInstance().getRes("操作员编码")),
							usercode))
				continue;
			if (!Toolkit.isEmpty(username)
					&& !Toolkit.isEqual(vos[i]
							.getStringValue(LangResUtil.getInstance().getRes("操作员姓名")),
							username))
				continue;
			if (!Toolkit.isEmpty(address)
					&& vos[i].getStringValue(LangResUtil.getInstance().getRes("客户端地址")).indexOf(
							address) < 0)
				continue;
			if (!Toolkit.isEmpty(threadStatus)
					&& !Toolkit.isEqual(vos[i]
							.getStringValue(LangResUtil.getInstance().getRes("线程状态")),
							threadStatus))
				continue;
			if (!Toolkit.isEmpty(remoteMethod)
					&& vos[i].getStringValue(LangResUtil.getInstance().getRes("远程调用方法"))
							.indexOf(remoteMethod) < 0)
				continue;
			al.add(vos[i]);
		}
		return al.toArray(new HashVO[al.size()]);
	}

	/*
	 * 选中一行相应更新表 at footpane中 表
	 */
	public void doRowSelected(MouseEvent evt) {
		// Reacts only to clicks that land on a row of the main thread table, and uses the row
		// under the mouse rather than the selection.
		boolean isTheTable = (evt.getSource() == workPane.getTable()
				.getJTable());
		int iSelRow = workPane.getTable().getJTable().rowAtPoint(evt.getPoint());
		if (iSelRow < 0 || !isTheTable)
			return;

		HashVOTableModel tm = (HashVOTableModel) workPane.getTable()
				.getJTable().getModel();
		HashVO voSel = tm.getVoByrow(iSelRow);
		String tName = voSel.getStringValue(LangResUtil.getInstance().getRes("线程名称"));
		String serverName = voSel.getStringValue(LangResUtil.getInstance().getRes("服务"));
		ThreadEntry selEntry = null;
		if (Toolkit.isEmpty(threadEntrys))
			return;
		// The row's server and thread name find its entry. A row with no match, or with no SQL
		// history, leaves the foot tabs unchanged.
		for (int i = 0; i < threadEntrys.length; i++) {
			if (Toolkit.isEqual(threadEntrys[i].getThreadName(), tName)
					&& Toolkit.isEqual(threadEntrys[i].getServername(),
							serverName)) {
				selEntry = threadEntrys[i];
				break;
			}
		}
		if (selEntry == null || selEntry.getSqlHistory() == null)
			return;
		LinkedList<SqlEntry> sqlentrys = selEntry.getSqlHistory()
				.getSqlEntrys();
		// Row 0 summarises SQL count, total time and connection count, with tab placeholders in
		// the other columns. Each following row is one SQL entry.
		HashVO[] vos = new HashVO[sqlentrys.size() + 1];
		vos[0] = new HashVO();
		StringBuffer sb = new StringBuffer(LangResUtil.getInstance().getRes("sql执行数量总计="));
		sb.append(selEntry.getSqlHistory().getCountOfSql());
		sb.append(";");
		sb.append(LangResUtil.getInstance().getRes("sql执行时间总计="));
		sb.append(selEntry.getSqlHistory().getSnapShottotalCostTime());
		sb.append("ms;");
		sb.append(LangResUtil.getInstance().getRes("占用数据库连接数总计="));
		sb.append(selEntry.getSqlHistory().getCountOfConn());
		vos[0].setAttributeValue("sql", sb.toString());
		vos[0].setAttributeValue(LangResUtil.getInstance().getRes("执行状态"), "\t");
		vos[0].setAttributeValue(LangResUtil.getInstance().getRes("执行耗时"), "\t");
		vos[0].setAttributeValue(LangResUtil.getInstance().getRes("读取记录数"), "\t");
		vos[0].setAttributeValue(LangResUtil.getInstance().getRes("数据库连接ID"), "\t");
		vos[0].setAttributeValue(LangResUtil.getInstance().getRes("数据源"), "\t");
		for (int i = 1; i < vos.length; i++) {
			vos[i] = new HashVO();
			// The index vos.length - i - 1 reverses the list: with three entries, row 1 shows
			// entry 2 and row 3 shows entry 0.
			vos[i].setAttributeValue("sql", sqlentrys.get(vos.length - i - 1)
					.getSqltext());
			vos[i].setAttributeValue(LangResUtil.getInstance().getRes("数据库连接ID"), sqlentrys
					.get(vos.length - i - 1).getConnectioinId());
			vos[i].setAttributeValue(LangResUtil.getInstance().getRes("数据源"), sqlentrys.get(
					vos.length - i - 1).getDataSource());
			// An end time of 0 marks a statement that is still running; any other end time is
			// shown as finished.
			vos[i].setAttributeValue(LangResUtil.getInstance().getRes("执行状态"),
					sqlentrys.get(vos.length - i - 1).getEndTime() == 0l ? LangResUtil.getInstance()
							.getRes("正在执行") : LangResUtil.getInstance().getRes("执行完毕"));
			vos[i].setAttributeValue(LangResUtil.getInstance().getRes("执行耗时"), sqlentrys.get(
					vos.length - i - 1).getCostTime());
			vos[i].setAttributeValue(LangResUtil.getInstance().getRes("读取记录数"), sqlentrys.get(
					vos.length - i - 1).getRownum());
		}
		WorkTabbedPane footPane = workPane.getFootTabbedPane();
		TablePanel tp = footPane.getTable(LangResUtil.getInstance().getRes("sql堆栈"));
		// Recreates the foot tabs if they are missing, since they are updated by title below.
		if (tp == null) {
			footPane.insertVOs(null, LangResUtil.getInstance().getRes("sql堆栈"), false, null, null);
		}
		// 更新堆栈
		EditorPanel ep = footPane.getEditor(LangResUtil.getInstance().getRes("Thread堆栈"));
		if (ep == null) {
			footPane.insertText("threadstack", LangResUtil.getInstance().getRes("Thread堆栈"), false,
					null);
		}

		footPane.updateVosCurIdx(vos, LangResUtil.getInstance().getRes("sql堆栈"));
		// 显示选中的堆栈，此处不显示任何提示信息
		String stackTrace = selEntry.getStackTrace();
		footPane.updateTextCurIdex(stackTrace, LangResUtil.getInstance().getRes("Thread堆栈"));
		// Selects the first foot tab after both tabs are filled.
		footPane.setSelectedIndex(0);
	}

	/**
	 * Opens a database view for dbResource by passing the link SQL to the event handler of a new
	 * Stat, after checking again that a row is selected.
	 */
	private void doLinkDB(String sql) {
		JTable table = workPane.getTable().getJTable();
		int iSelRow = table.getSelectedRow();
		if (iSelRow < 0) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("请先选择一行要联查的线程！"));
			return;
		}

		Stat stat = new Stat();
		stat.setResource(dbResource);
		stat.setDomain(domain);
		DefaultEventHandler handler = stat.getEventHandler();
		handler.process(domain, dbResource, stat.getController(), sql);

	}

}
