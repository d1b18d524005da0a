/*
 * Drives a database monitoring pane by turning button and popup-menu commands into SQL runs,
 * result exports, SQL formatting, and lookups of the server threads behind a selected session row.
 * SQL is sent as a remote "exec" call to the current resource's service, and the returned rows
 * open in a new tab of the foot tabbed pane. setServiceResource sets up the pane, picks the
 * database type, and stores dbconfig and domain, which execBtn, execSql and doLinkThread read
 * later. All UI state is reached through the shared StatContext singleton.
 */
package nc.monitor.ui.db;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

import nc.bs.framework.mx.thread.RequestEntry;
import nc.bs.framework.mx.thread.SqlEntry;
import nc.bs.framework.mx.thread.ThreadEntry;
import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.SqlFormatter;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.ComponentCreator;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.Refresher;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;

public class DBEventHandler extends DefaultEventHandler {
	public DBEventHandler() {
		super();
	}

	/**
	 * Domain saved by setServiceResource; doLinkThread passes it to super.getDomain to address the
	 * middleware monitor call.
	 */
	private String domain = null;

	/**
	 * Supplies SQL templates by command name and the database type code; execSql reads its type,
	 * so it must be set before any result rows come back.
	 */
	private DBConfig dbconfig = null;

	public void setDBConfig(DBConfig dbconfig) {
		this.dbconfig = dbconfig;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String name = e.getActionCommand();

		// Popup-menu actions go through the same dispatch as toolbar buttons, with no ButtonEvent.
		execBtn(name, null);
	}

	@Override
	public void buttonClicked(ButtonEvent be) {
		String name = be.getButtonObject().getName();
		// Names are compared to localized labels, so the log button goes to the superclass,
		// client-task assignment has its own remote call, and every other button goes to execBtn.
		if (name.equals(LangResUtil.getInstance().getRes("日志"))) {
			super.buttonClicked(be);
		} else if (name.equals(LangResUtil.getInstance().getRes("分配前台任务"))) {
			doClientTask();
		} else {
			execBtn(name, be);
		}
	}

	/**
	 * 分配前台任务
	 */
	private void doClientTask() {
		// Asks the current resource's service to run "assignClientTask" with the resource display
		// name as its only argument; the call's result is ignored.
		RequestInfo request = new RequestInfo();
		request.setDomain(getDomain());
		request.setMethodName("assignClientTask");
		ServiceResource resource = StatContext.getInstance().getCurStat().getResource();
		request.setParameter(new String[] { resource.getDisplayName() });
		request.setParametertypes(new Class[] { String.class });
		request.setServiceName(StatContext.getInstance().getCurStat().getResource().getServiceName());
		URLCommuniatcor.remoteCall(request, this.getDomain().getRequestURL());

	}

	public void execBtn(String name, final ButtonEvent be) {
		int iSelRow = -1;
		HashVO voSel = null;
		HashVOTableModel tm = null;
		try {
			// Any link in this component chain may be missing, so a failure is swallowed and
			// leaves -1, meaning no selected row.
			iSelRow = StatContext.getInstance().getWorkPane().getFootTabbedPane().getTable().getJTable().getSelectedRow();
		} catch (Exception e) {

		}
		if (iSelRow > -1) {
			tm = (HashVOTableModel) StatContext.getInstance().getWorkPane().getFootTabbedPane().getTable().getJTable().getModel();
			voSel = tm.getVoByrow(iSelRow);
		} else {
			// With no selection an empty row is used, so templates still get a value object to
			// read from.
			voSel = new HashVO();
		}
		if (StatContext.getInstance().getCurStat().getResource() != null) {
			// Adds the resource's user name so SQL templates can refer to it.
			voSel.setAttributeValue("username", StatContext.getInstance().getCurStat().getResource().getUserName());
		}
		String sql = null;
		if (dbconfig != null) {
			// The template is resolved before the fixed commands are checked; the fixed commands
			// below still win, and a non-empty template is used only when none of them match.
			sql = dbconfig.getSql(name, voSel);
		}

		if (name.trim().equals(LangResUtil.getInstance().getRes("执行"))) {
			doExec();
			return;
		} else if (name.trim().equals(LangResUtil.getInstance().getRes("导出xml"))) {
			doExport("xml");
			return;
		} else if (name.trim().equals(LangResUtil.getInstance().getRes("导出文本"))) {
			doExport("txt");
			return;
		} else if (name.trim().equals(LangResUtil.getInstance().getRes("导出sql"))) {
			doExport("sql");
			return;
		} else if (name.trim().equals("导出CSV")) {
			doExport("csv");
			return;
		} else if (name.trim().equals(LangResUtil.getInstance().getRes("联查线程"))) {
			doLinkThread();
			return;
		} else if (!Toolkit.isEmpty(sql)) {
			// Adds a newline only when the editor already has text, so each appended statement
			// starts on its own line.
			if (!Toolkit.isEmpty(StatContext.getInstance().getWorkPane().getEditor().getJTextArea().getText())) {
				StatContext.getInstance().getWorkPane().getEditor().getJTextArea().append("\n");
			}
			StatContext.getInstance().getWorkPane().getEditor().getJTextArea().append(sql);
			execSql(sql, false);
		} else if (name.trim().equals(LangResUtil.getInstance().getRes("详细"))) {
			if (voSel == null) {
				return;
			}

			// The detail view reuses the row double-click handler with no mouse event.
			doRowDoubleClick(null, StatContext.getInstance().getWorkPane().getFootTabbedPane().getTable().getJTable());
		} else if (name.trim().equals(LangResUtil.getInstance().getRes("清空"))) {
			StatContext.getInstance().getWorkPane().updateTextCurIdex(null);
			return;
		} else if (name.trim().equals(LangResUtil.getInstance().getRes("格式化"))) {
			try {
				// A BadLocationException from the document edit is swallowed and the editor is
				// left as it was.
				formatSql();
			} catch (BadLocationException e) {

			}
			return;
		}
	}

	/**
	 * Formats only the selected text and then reselects the result. For example, a selection
	 * starting at 10 with 30 characters that formats to 45 characters removes 10–40, inserts at 10
	 * and selects 10–55. The removal must use the old selection length before the new text is
	 * inserted.
	 */
	private void formatSql() throws BadLocationException {
		JTextArea jta = StatContext.getInstance().getWorkPane().getEditor().getJTextArea();
		String selTxt = jta.getSelectedText();
		if (Toolkit.isEmpty(selTxt)) {
			return;
		}
		int start = jta.getSelectionStart();
		String newTxt = new SqlFormatter().format(selTxt);
		int end = start + newTxt.length();
		jta.getDocument().remove(start, selTxt.length());
		jta.getDocument().insertString(start, newTxt, null);
		jta.requestFocus();
		jta.setSelectionStart(start);
		jta.setSelectionEnd(end);
	}

	/**
	 * 联查线程,sql相关的线程
	 */
	private void doLinkThread() {
		// Finds the server threads behind the selected session row. It first uses an identifier of
		// the form server#thread taken from client_identifier or context_info. If there is none,
		// it falls back to the statement text in sql_text or sql_fulltext.
		int iSelRow = -1;
		HashVO voSel = null;
		HashVOTableModel tm = null;
		try {
			iSelRow = StatContext.getInstance().getWorkPane().getFootTabbedPane().getTable().getJTable().getSelectedRow();
		} catch (Exception e) {

		}
		if (iSelRow > -1) {
			tm = (HashVOTableModel) StatContext.getInstance().getWorkPane().getFootTabbedPane().getTable().getJTable().getModel();
			voSel = tm.getVoByrow(iSelRow);
			String ident = voSel.getStringValue("client_identifier");
			if (ident == null) {
				ident = voSel.getStringValue("context_info");
			}
			String sql_text = null, servername = null, threadname = null;
			if (Toolkit.isEmpty(ident)) {
				sql_text = voSel.getStringValue("sql_text");
				if (Toolkit.isEmpty(sql_text)) {
					sql_text = voSel.getStringValue("sql_fulltext");
				}

				if (Toolkit.isEmpty(sql_text)) {
					JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("client_identifer,sql_text,sql_fulltext都为空！"));
					return;
				}
			} else {
				// The identifier is split on '#'. For example, "srv1#Worker-3" gives server srv1
				// and thread Worker-3.
				StringTokenizer st = new StringTokenizer(ident, "#");
				servername = st.nextToken();
				threadname = st.nextToken();
			}

			RequestEntry entry = new RequestEntry();
			entry.setCmd("QUERY");
			// When only SQL text is known, no server is named, so all servers are queried.
			servername = Toolkit.isEmpty(servername) ? "ALL" : servername;
			RequestInfo request = new RequestInfo();
			request.setServiceName("mwmonitor");
			request.setMethodName("mwCall");
			request.setParameter(new Object[] { servername, entry });
			request.setParametertypes(new Class[] { String.class, RequestEntry.class });
			request.setDomain(super.getDomain(domain));
			Object oIn = URLCommuniatcor.remoteCall(request, request.getDomain().getRequestURL());
			// A null reply ends the lookup without showing anything.
			if (oIn == null) {
				oIn = new ThreadEntry[0];
				return;
			}
			ArrayList<ThreadEntry> al = new ArrayList<ThreadEntry>();
			// A list reply holds one ThreadEntry array per element; each array is filtered
			// separately and the matches are merged.
			if (oIn instanceof ArrayList) {
				ArrayList<Object> alt = (ArrayList) oIn;
				ArrayList<ThreadEntry> altemp = new ArrayList<ThreadEntry>();
				for (int i = 0; i < alt.size(); i++) {
					altemp = getThreadEntrys(threadname, sql_text, (ThreadEntry[]) alt.get(i));
					for (int j = 0; j < altemp.size(); j++) {
						al.add(altemp.get(j));
					}
				}
			} else {
				al = getThreadEntrys(threadname, sql_text, (ThreadEntry[]) oIn);
			}
			// Builds a plain-text report with the search criteria, the match count, and each
			// thread's details, stack trace and SQL history, then shows it in the detail view
			// under the key linkthread.
			StringBuffer sb = new StringBuffer();
			sb.append(LangResUtil.getInstance().getRes("联查条件") + ":\t" + " client_identifier=" + ident + ";sql_text=" + sql_text + "\n");
			sb.append(LangResUtil.getInstance().getRes("共联查到") + al.size() + LangResUtil.getInstance().getRes("个线程") + ".\n");
			for (int i = 0; i < al.size(); i++) {
				sb.append("************************************\n\n");
				sb.append(LangResUtil.getInstance().getRes("服务") + ":" + al.get(i).getServername());
				sb.append("\n");
				sb.append(LangResUtil.getInstance().getRes("线程名称") + ":" + al.get(i).getThreadName());
				sb.append("\n");
				sb.append(LangResUtil.getInstance().getRes("线程状态") + ":" + al.get(i).getStats());
				sb.append("\n");
				sb.append(LangResUtil.getInstance().getRes("当前事件") + ":" + al.get(i).getThreadEvent());
				sb.append("\n");
				sb.append(LangResUtil.getInstance().getRes("耗时") + ":" + al.get(i).getCostTime());
				sb.append("\n");
				sb.append(LangResUtil.getInstance().getRes("性能统计") + ":" + al.get(i).getStatistics());
				sb.append("\n");
				sb.append(LangResUtil.getInstance().getRes("远程调用方法") + ":" + al.get(i).getRemoteCallMethod());
				sb.append("\n");
				sb.append(LangResUtil.getInstance().getRes("客户端地址") + ":" + al.get(i).getRemoteAddr());
				sb.append("\n");
				sb.append(LangResUtil.getInstance().getRes("操作员") + ":" + al.get(i).getRemoteUser());
				sb.append("\n");
				sb.append(LangResUtil.getInstance().getRes("调试模式") + ":" + (al.get(i).isDebug() ? LangResUtil.getInstance().getRes("是") : LangResUtil.getInstance().getRes("否")));
				sb.append("\n\n＝＝＝");
				sb.append(LangResUtil.getInstance().getRes("线程堆栈"));
				sb.append(":\n");
				sb.append(al.get(i).getStackTrace());
				sb.append("\n＝＝＝");
				sb.append(LangResUtil.getInstance().getRes("SQL堆栈"));
				sb.append(":\n");
				sb.append(al.get(i).getSqlHistory().toString());
			}
			HashVO vo = new HashVO();
			vo.setAttributeValue("linkthread", sb.toString());
			super.showMsgDetail(vo);

		}
	}

	/**
	 * 获得当前时间点执行的线程
	 */
	public ArrayList<ThreadEntry> getThreadEntrys(String tname, String sql, ThreadEntry[] entrys) {
		// Filters thread entries by thread name when one is given, and otherwise by the SQL that
		// is still running.
		ArrayList<ThreadEntry> al = new ArrayList<ThreadEntry>();
		if (Toolkit.isEmpty(entrys)) {
			return al;
		}
		if (!Toolkit.isEmpty(sql)) {
			// Newlines, tabs and spaces are removed on both sides, so "select *\n from t" and
			// "select * from t" both become "select*fromt" and compare equal.
			sql = sql.replace("\n", "");
			sql = sql.replace("\t", "");
			sql = sql.replace(" ", "");
		}
		for (int i = 0; i < entrys.length; i++) {

			if (!Toolkit.isEmpty(tname)) {
				if (Toolkit.isEqual(entrys[i].getThreadName(), tname)) {
					al.add(entrys[i]);
				}
			} else {
				// With neither a thread name nor SQL, it returns at the first entry, so the list
				// is empty.
				if (Toolkit.isEmpty(sql)) {
					return al;
				}
				if (!Toolkit.isEmpty((entrys[i].getSqlHistory().getSqlEntrys()))) {
					SqlEntry sqlentry = entrys[i].getSqlHistory().getSqlEntrys().getLast();
					// Only the thread's last SQL entry counts, and only while its end time is not
					// positive, meaning it has not finished.
					if (sqlentry.getEndTime() <= 0) {
						String curSql = sqlentry.getSqltext();
						curSql = curSql.replace("\n", "");
						curSql = curSql.replace("\t", "");
						curSql = curSql.replace(" ", "");
						if (Toolkit.isEqual(curSql, sql)) {
							al.add(entrys[i]);
						}
					}
				}
			}
		}

		return al;

	}

	public void doExec() {
		// Runs the selection if there is one, otherwise the whole editor text.
		String sql = StatContext.getInstance().getWorkPane().getEditor().getJTextArea().getSelectedText();
		if (sql == null) {
			sql = StatContext.getInstance().getWorkPane().getEditor().getJTextArea().getText();
		}
		// After trimming and lower-casing, statements that begin with delete, update or truncat
		// are refused with a dialog.
		if (sql != null && sql.length() > 0 && (sql.toLowerCase().trim().startsWith("delete") || sql.toLowerCase().trim().startsWith("update") || sql.toLowerCase().trim().startsWith("truncat"))) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("不能执行delete,update,truncate 操作！"));
			return;
		} else {
			execSql(sql, false);
		}
	}

	/**
	 * Sends the SQL with the resource display name to the service's "exec" method. A
	 * RemoteException reply shows its message and skips the status update. A HashVO[] reply is
	 * shown as rows; with isUPdate it replaces the current tab's rows if a tab exists, and
	 * otherwise opens a new tab.
	 */
	public void execSql(String sql, boolean isUPdate) {
		long begin = System.currentTimeMillis();
		RequestInfo request = new RequestInfo();
		request.setDomain(getDomain());
		request.setMethodName("exec");

		ServiceResource resource = StatContext.getInstance().getCurStat().getResource();
		request.setParameter(new String[] { resource.getDisplayName(), sql });
		request.setParametertypes(new Class[] { String.class, String.class });
		request.setServiceName(StatContext.getInstance().getCurStat().getResource().getServiceName());
		Object res = URLCommuniatcor.remoteCall(request, this.getDomain().getRequestURL());
		if (res instanceof RemoteException) {
			JOptionPane.showMessageDialog(null, ((RemoteException) res).getMessage());

			return;
		} else if (res != null && res instanceof HashVO[]) {
			// Type 2 covers every instance name that matches neither oracle nor db2; for it, the
			// session context columns arrive hex-encoded and are decoded first.
			if (dbconfig.getDbtype() == 2) {
				convertContext((HashVO[]) res);
			}
			DBController controller = new DBController();
			controller.setDbtype(dbconfig.getDbtype());
			// 初始化右键菜单
			JPopupMenu popMenu = ComponentCreator.createPopMenu(controller.getPopFunctions(), this);

			if (isUPdate && StatContext.getInstance().getWorkPane().getFootTabbedPane().getTabCount() > 0) {
				// The tab title is the SQL cut to 20 characters; for example, a 35-character
				// statement is titled by its first 20.
				StatContext.getInstance().getWorkPane().getFootTabbedPane().updateVosCurIdx((HashVO[]) res, sql.length() > 20 ? sql.substring(0, 20) : sql);
			} else {
				StatContext.getInstance().getWorkPane().getFootTabbedPane().insertVOs((HashVO[]) res, sql.length() > 20 ? sql.substring(0, 20) : sql, false, popMenu, null);
			}

		}

		// The elapsed time is taken after the rows are shown, so it includes the remote call and
		// the table update.
		long end = System.currentTimeMillis();
		// 设置命令状态
		Stat stat = new Stat();
		stat.setCommand(sql);
		stat.setHelpMsg("sql:" + sql + " cost time=" + (end - begin) + "ms");
		StatContext.getInstance().refreshStat(stat);
	}

	/**
	 * 将字符型转换为真实的上下文
	 * 
	 * @param vos
	 */
	private void convertContext(HashVO[] vos) {
		// For each row, context_info is decoded from hex when it is non-empty; otherwise
		// client_identifier is decoded. At most one of the two is changed per row, and these
		// decoded values are what doLinkThread later reads.
		if (Toolkit.isEmpty(vos)) {
			return;
		}
		String oldvalue = null;
		for (int i = 0; i < vos.length; i++) {
			oldvalue = vos[i].getStringValue("context_info");
			if (!Toolkit.isEmpty(oldvalue)) {
				vos[i].setAttributeValue("context_info", Toolkit.hex2String(oldvalue));
			} else {
				oldvalue = vos[i].getStringValue("client_identifier");
				if (!Toolkit.isEmpty(oldvalue)) {
					vos[i].setAttributeValue("client_identifier", Toolkit.hex2String(oldvalue));
				}
			}
		}
	}

	@Override
	public void process(String domain, ServiceResource resource, IClientController controller, Object obj) {
		// Opens the pane first; a non-null obj is then treated as SQL, added to the editor, and
		// run.
		setServiceResource(domain, resource, controller);
		if (obj != null) {
			if (!Toolkit.isEmpty(StatContext.getInstance().getWorkPane().getEditor().getJTextArea().getText())) {
				StatContext.getInstance().getWorkPane().getEditor().getJTextArea().append("\n");
			}

			StatContext.getInstance().getWorkPane().getEditor().getJTextArea().append((String) obj);
			execSql((String) obj, false);
		}
	}

	@Override
	public void setServiceResource(String domain, ServiceResource resource, IClientController controller) {
		// The proposed title goes through StatContext.getTitle before it is used for the new text
		// pane and the status.
		String title = "DB-" + resource.getDisplayName();

		title = StatContext.getInstance().getTitle(title);
		StatContext.getInstance().getWorkPane().insertText(null, title, true, controller.getIcon());
		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setResource(resource);
		String url = resource.getInstanceName();
		// The type comes from the instance name: "oracle" anywhere gives 0, otherwise "db2" gives
		// 1, and anything else gives 2. The match is case-sensitive.
		int dbtype = url.indexOf("oracle") > -1 ? 0 : url.indexOf("db2") > -1 ? 1 : 2;
		// The controller must be a DBController; the dbconfig it returns replaces any set earlier.
		DBController cont = (DBController) controller;
		cont.setDbtype(dbtype);
		dbconfig = cont.getDBConfig();
		stat.setController(controller);
		stat.setHelpMsg(title);
		stat.setDomain(domain);
		StatContext.getInstance().refreshStat(stat);

		this.domain = domain;

		// Runs after refreshStat, so the refresher is attached to the status just published.
		startRefresh();
	}

	private void startRefresh() {
		Refresher refresher = StatContext.getInstance().getCurStat().getRefresher();
		if (refresher != null) {
			// Stops the current status's earlier refresher before a replacement is made, so only
			// one stays in the running state.
			refresher.setRun(false);
		}
		refresher = new Refresher(StatContext.getInstance().getCurStat().getEventHandler());
		Stat stat = new Stat();
		stat.setRefresher(refresher);
		StatContext.getInstance().getCurStat().refreshStat(stat);

		// The new refresher is built for the current status's event handler and stored on that
		// status before it starts with an interval of 5.
		refresher.setInterval(5);
		refresher.setRun(true);
		refresher.start();
	}

	@Override
	public void doRefresh() {
		//不刷新
	}

	@Override
	public void doRowSelected(MouseEvent evt) {
		//不需要行选择
	}

}
