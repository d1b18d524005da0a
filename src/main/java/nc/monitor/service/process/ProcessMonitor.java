package nc.monitor.service.process;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import nc.bs.framework.mx.thread.RequestEntry;
import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.db.DBExecutor;
import nc.monitor.service.db.DBSourceInfoHolder;
import nc.monitor.service.db.DbSourceInfo;
import nc.monitor.service.db.GenerateIndexFactory;
import nc.monitor.service.message.MessageEntry;
import nc.monitor.service.message.MsgSender;
import nc.monitor.servlet.URLCommuniatcor;

/**
 * The process monitor (service processmonitor): the app servers of the cluster read from prop.xml
 * (the property propfile) with their state and figures, the data sources with their sessions, and
 * the management of each server (start, stop, restart, scheduled restart, dumps, gc) through its
 * agent.
 */
public class ProcessMonitor implements IServer {

	/**
	 * volatile so the schedule thread sees stopServer's false; it ends after its current sleep,
	 * within 30 seconds.
	 */
	private volatile boolean running = false;

	/**
	 * Reads the cluster; MwMonitor and CacheMonitor wait for this. A thread checks the scheduled
	 * restarts every 30 seconds.
	 */
	public void startServer() {
		String propFile = ServerEnv.getInstance().getProperty("propfile");
		// The default path is relative, so it depends on the working directory of this JVM.
		MonitorEnv.getInstance().init(propFile == null ? "../../ierp/bin/prop.xml" : propFile, new MwAdmin());
		running = true;
		Thread t = new Thread("ProcessMonitor") {
			public void run() {
				while (running) {
					// Any failure is dropped, an interrupt included, so one bad check does not end
					// the loop.
					try {
						// The 30-second step sees each scheduled minute about twice;
						// lastScheduleWorkDate keeps the second check from restarting again.
						Thread.sleep(30 * 1000L);
						checkSchedule(new Date());
					} catch (Exception e) {
					}
				}
			}
		};
		// Daemon, so it does not keep the JVM alive after the rest has stopped.
		t.setDaemon(true);
		t.start();
	}

	public void stopServer() {
		running = false;
		// Each server's agent is told to stop; MwAdmin.stop does nothing.
		for (String name : MonitorEnv.getInstance().getServerNames())
			agent(name).stop();
	}

	/**
	 * Two resources: the app servers (display name MW-host) and the data sources (DB-host); the
	 * client tells them apart by the prefix DB.
	 */
	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		// The order matters: snapshot takes index 0, the app servers.
		String[] names = new String[] { "MW-" + ServerEnv.getHostName(), "DB-" + ServerEnv.getHostName() };
		ServiceResource[] resources = new ServiceResource[names.length];
		for (int i = 0; i < names.length; i++) {
			resources[i] = new ServiceResource();
			resources[i].setDisplayName(names[i]);
			resources[i].setHost(ServerEnv.getLocalAddr());
			resources[i].setPort(ServerEnv.getInstance().getLocalSocket().getPort());
			resources[i].setRequestUrl(ServerEnv.getInstance().getLocalUrl());
			resources[i].setServiceName(serviceDesc.getServiceName());
			resources[i].setServiceDesc(serviceDesc);
		}
		return resources;
	}

	public void refreshEnv() {
	}

	/**
	 * Every server with its state; a running one also with its JVM, thread pool and throughput
	 * figures as the server reports them. One whose port answers but whose monitor servlet does
	 * not is abnormal (2).
	 */
	public MwServerInfo[] queryServerInfo() {
		MwServerInfo[] infos = MonitorEnv.getInstance().getAllServerInfo();
		for (MwServerInfo info : infos)
			fill(info);
		return infos;
	}

	private void fill(MwServerInfo info) {
		// Only a server whose port answered is asked, and only a Map reply counts as an answer.
		Object o = info.getStatus() == 1 ? call(info, "SERVERINFO", null) : null;
		Map<?, ?> map = o instanceof Map ? (Map<?, ?>) o : null;
		if (info.getStatus() == 1 && map == null)
			info.setStatus(2);
		info.setJvmmax(map == null ? null : (String) map.get("jvmmax"));
		info.setJvmtotal(map == null ? null : (String) map.get("jvmtotal"));
		info.setJvmfree(map == null ? null : (String) map.get("jvmfree"));
		info.setJvmused(map == null ? null : (String) map.get("jvmused"));
		info.setThreadPoolUsed(map == null ? null : (String) map.get("threadpoolused"));
		info.setServicenum(map == null ? null : (String) map.get("servicenum"));
		// The cast truncates the parsed value toward zero, for example 12.7 becomes 12.
		info.setThroughput(map == null ? 0 : (int) Toolkit.getdouble((String) map.get("throughput")));
		String range = map == null ? null : (String) map.get("threadpool");
		// A missing range reads as "0", never null.
		info.setTreadPoolRange(range == null ? "0" : range);
	}

	/** One command to the server's /service/monitorservlet; null when it does not answer. */
	static Object call(MwServerInfo info, String cmd, Object parameter) {
		RequestEntry entry = new RequestEntry();
		entry.setCmd(cmd);
		entry.setParameter(parameter);
		return URLCommuniatcor.remoteCall(entry, "http://" + info.getHost() + ":" + info.getPort() + "/service/monitorservlet");
	}

	/**
	 * Every data source of prop.xml with its active sessions counted through JDBC; one that cannot
	 * be reached keeps 0 sessions and the error as its latest warning.
	 */
	public DbSourceInfo[] queryDBInfo() {
		DbSourceInfo[] infos = DBSourceInfoHolder.getInstance().getAllServerInfo();
		// A null from the holder gives an empty array, so callers need no check.
		if (infos == null)
			return new DbSourceInfo[0];
		for (DbSourceInfo info : infos) {
			// Stamped before the check, so the time is that of the attempt, whether it fails or
			// not.
			info.setLastcheckts(Toolkit.getCurTime());
			try {
				check(info);
				info.setLastcheckMsg(null);
			} catch (Exception e) {
				info.setActiveSession(0);
				info.setLastcheckMsg(e.getMessage());
			}
		}
		return infos;
	}

	private static void check(DbSourceInfo info) throws Exception {
		// Matched by substring of the upper-cased type, so any name containing ORACLE counts as
		// Oracle; a null or unlisted type is queried as PostgreSQL.
		String type = info.getDbtype() == null ? "" : info.getDbtype().toUpperCase();
		String sql;
		if (type.contains("ORACLE"))
			sql = "select count(*) from v$session where status='ACTIVE'";
		else if (type.contains("SQLSERVER"))
			sql = "select count(*) from sys.dm_exec_sessions where status='running'";
		else if (type.contains("DB2"))
			sql = "select count(*) from sysibmadm.applications where appl_status='UOWEXEC'";
		else if (type.contains("MYSQL") || type.contains("MARIADB"))
			sql = "select count(*) from information_schema.processlist where command<>'Sleep'";
		else
			sql = "select count(*) from pg_stat_activity where state='active'";
		if (info.getDriverClassName() != null)
			Class.forName(info.getDriverClassName());
		// The login timeout is JVM-wide: it holds for every later DriverManager connection, not
		// only this one.
		DriverManager.setLoginTimeout(5);
		try (Connection con = DriverManager.getConnection(info.getUrl(), info.getUsername(), info.getPassword());
				Statement st = con.createStatement()) {
			try (ResultSet rs = st.executeQuery(sql)) {
				// count(*) always returns exactly one row, so next is not tested.
				rs.next();
				info.setActiveSession(rs.getInt(1));
			}
			if (type.contains("ORACLE")) {
				try (ResultSet rs = st.executeQuery("select name, value from v$sysstat where name in ('redo size',"
						+ "'user commits','user calls','physical writes','physical reads','db block gets','sorts (disk)')")) {
					while (rs.next())
						info.setStat(rs.getString(1), rs.getLong(2));
				}
			}
		}
	}

	private static IMwAdmin agent(String serverName) {
		return MonitorEnv.getInstance().getNodeAgent(serverName);
	}

	public void restart(String serverName) {
		agent(serverName).restart(serverName);
		// Counted once the agent returns, whether the restart worked or not; getServerInfo also
		// probes the port.
		MwServerInfo info = MonitorEnv.getInstance().getServerInfo(serverName);
		if (info != null) {
			info.setRestartTimes(info.getRestartTimes() + 1);
			info.setLastRestartDate(Toolkit.getCurTime());
		}
	}

	public void shutdown(String serverName) {
		agent(serverName).shutdownImmediate(serverName);
	}

	public void startup(String serverName) {
		agent(serverName).startup(serverName);
	}

	public void dumpThreads(String serverName) {
		agent(serverName).dumpThread(serverName);
	}

	/** Where the heap dump was written. */
	public Object generateHeapDump(String serverName) {
		return agent(serverName).generateHeadDump(serverName);
	}

	/** Runs a full garbage collection in the server's JVM. */
	public void gc(String serverName) {
		((MwAdmin) agent(serverName)).gc(serverName);
	}

	/** The server's JVM memory, one line under the client's caption (name, time, max, total, free, used). */
	public String showJvm(String serverName) {
		MwServerInfo info = showServerDetail(serverName);
		if (info == null)
			return null;
		// The double tabs keep the values under the client's caption columns.
		return info.getServerName() + "\t" + Toolkit.getCurTime() + "\t" + info.getJvmmax() + "\t\t" + info.getJvmtotal()
				+ "\t\t" + info.getJvmfree() + "\t\t" + info.getJvmused();
	}

	public MwServerInfo showServerDetail(String serverName) {
		MwServerInfo info = MonitorEnv.getInstance().getServerInfo(serverName);
		if (info != null)
			fill(info);
		return info;
	}

	/** The number of SQL statements the server keeps per thread; null when it does not answer. */
	public Integer getSqlBufferSize(String serverName) {
		MwServerInfo info = MonitorEnv.getInstance().getServerInfo(serverName);
		Object o = info == null ? null : call(info, "SQLBUFFERSIZE", null);
		return o instanceof Integer ? (Integer) o : null;
	}

	public Integer setSqlBufferSize(String serverName, String size) {
		MwServerInfo info = MonitorEnv.getInstance().getServerInfo(serverName);
		// The same command with a parameter sets the size and returns the server's answer; size
		// must not be null.
		Object o = info == null ? null : call(info, "SQLBUFFERSIZE", size.trim());
		return o instanceof Integer ? (Integer) o : null;
	}

	/** A message with a snapshot of the services this service's dump items name. */
	public void snapshot(String serverName) {
		MessageEntry entry = new MessageEntry();
		entry.setMsg("snapshot " + serverName);
		entry.setTs(Toolkit.getCurTime());
		entry.setNeedDump(true);
		for (ServiceDesc desc : ServerEnv.getInstance().getServiceDescs())
			if ("processmonitor".equals(desc.getServiceName()))
				entry.setMsgResource(getServerResouce(desc)[0]);
		MsgSender.send(entry);
	}

	/**
	 * The indexes of the data source (table, index, columns), read from its catalogue by the
	 * generator of its database type: Oracle, DB2 or SQL Server.
	 */
	public HashVO[] generateIndex(String dataSourceName) throws Exception {
		DbSourceInfo info = DBSourceInfoHolder.getInstance().getDBserverInfo(dataSourceName);
		String type = info == null || info.getDbtype() == null ? "" : info.getDbtype().toUpperCase();
		// The numbers the factory takes: 0 Oracle, 1 DB2, 2 SQL Server.
		int generator = type.contains("ORACLE") ? 0 : type.contains("DB2") ? 1 : type.contains("SQLSERVER") ? 2 : -1;
		// An unknown data source also ends up here, with an empty type.
		if (generator < 0)
			throw new RemoteException("no index generator for the database type " + type);
		return GenerateIndexFactory.createGenerateIndex(generator).generateIndex(
				new DBExecutor(info.getDriverClassName(), info.getUrl(), info.getUsername(), info.getPassword()));
	}

	public String getJDBCPool(String serverName) {
		return agent(serverName).getJDBCPool(serverName);
	}

	/**
	 * param is "hh:mm$days": the server restarts at hh:mm, then again every days days; 0 days
	 * restarts it once.
	 */
	public void scheduleRestart(String serverName, String param) {
		MwServerInfo info = MonitorEnv.getInstance().getServerInfo(serverName);
		if (info == null)
			return;
		// For example "02:30$7" gives time 02:30 and 7 days; "02:30" alone gives 0 days.
		int i = param.indexOf('$');
		info.setScheduleTime(i < 0 ? param : param.substring(0, i));
		info.setScheduleDays(i < 0 ? 0 : (int) Toolkit.getdouble(param.substring(i + 1)));
		// Cleared so the new schedule runs at its next time even if a restart already happened
		// today.
		info.setLastScheduleWorkDate(null);
	}

	/** Restarts each server whose scheduled time is now and whose days have passed since its last scheduled restart. */
	void checkSchedule(Date now) throws Exception {
		String hhmm = new SimpleDateFormat("HH:mm").format(now);
		// A new SimpleDateFormat per call, since the class is not safe to share between threads.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (MwServerInfo info : MonitorEnv.getInstance().getAllServerInfo()) {
			if (!hhmm.equals(info.getScheduleTime()))
				continue;
			String last = info.getLastScheduleWorkDate();
			// Days count from midnight of the last date: with 7 days and a restart on day D, the
			// next comes on day D+7; with 0 days none comes after the first.
			if (last != null && (info.getScheduleDays() <= 0 || (now.getTime() - day.parse(last).getTime()) / 86400000L < info.getScheduleDays()))
				continue;
			// Set before the restart, so a slow or failing restart is not tried again in the same
			// minute.
			info.setLastScheduleWorkDate(day.format(now));
			restart(info.getServerName());
		}
	}
}
