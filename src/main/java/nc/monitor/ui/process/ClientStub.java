/*
 * Turns monitor commands into remote calls to the "processmonitor" service and sends them through
 * URLCommuniatcor to the request URL of the domain that ResourceManager resolves from the domain
 * field. The one-string command form splits a console-style line into a command word, a server
 * name and an optional parameter, then passes them to the three-argument form. That form maps each
 * command word onto a remote method name with its String parameters. getHttpServer and getDBServer
 * fetch server and data source details and turn each returned object into a HashVO row keyed by
 * column labels. The domain field is read again on every call, so setDomain affects only requests
 * made after it.
 */
package nc.monitor.ui.process;

import java.util.StringTokenizer;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.db.DbSourceInfo;
import nc.monitor.service.process.MwServerInfo;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.ResourceManager;
import nc.ui.pub.lang.LangResUtil;

public class ClientStub {
	public String url = null;
	public String domain = null;
	public static final String RESTARTUP = "restart";
	public static final String SHUTDOWN = "shutdown";
	public static final String STARTUP =  "startup";
	public static final String LISTSERVER  =  "serverstatus";
	public static final String DUMPTHREADS =  "dumpThreads";
	public static final String GENERATEHEADDUMP =  "generateHeapDump";
	public static final String SERVERDETAIL =  "serverdetail";
	public static final String SHOWJVM =  "showjvm";
	public static final String SCHEDULE =  "clock";
	public static final String SET =  "set";
	public static final String GC =  "gc";
	public static final String JDBCPOOL =  "jdbcpool";

	public ClientStub() {
		super();
	}

	public Object command(String commander) throws Exception {
		if (commander.startsWith("exec")) {
			return command("exec", commander.substring(4, commander.length())
					.trim(), null);
		} else {
			// Tokens are split on whitespace: the first is the command, the second the server name
			// (defaulting to "all"), the third the parameter, and any further tokens are ignored;
			// for example "clock srv1 02:00$3" gives ("clock", "srv1", "02:00$3"). An empty or
			// all-blank line has no first token, so nextElement throws NoSuchElementException.
			StringTokenizer st = new StringTokenizer(commander);
			String command = st.nextElement().toString();
			String servername = "all";
			if (st.hasMoreElements()) {
				servername = st.nextElement().toString();
			}
			String param = null;
			if (st.hasMoreElements()) {
				param = st.nextElement().toString();
			}
			return command(command.trim(), servername.trim(), param);
		}
	}

	public Object command(String command, String serverName, String param)
			throws Exception {
		try {
			RequestInfo entry = new RequestInfo();
			entry.setServiceName("processmonitor");
			System.out.println("\n\nbegin to exec " + command + " "
					+ serverName);
			// The null check comes after the log line, so a null command still prints before null
			// is returned.
			if (command == null) {
				return null;
			}
			// Commands are matched case-sensitively; each branch sets a parameter array and a
			// Class array of the same length, and most send the server name as their only String
			// argument.
			if (command.equals("restart")) {
				entry.setMethodName("restart");
				entry.setParameter(new Object[] { serverName });
				entry.setParametertypes(new Class[] { String.class });
			} else if (command.equals("shutdown")) {
				entry.setMethodName("shutdown");
				entry.setParameter(new Object[] { serverName });
				entry.setParametertypes(new Class[] { String.class });
			} else if (command.equals("startup")) {
				entry.setMethodName("startup");
				entry.setParameter(new Object[] { serverName });
				entry.setParametertypes(new Class[] { String.class });
			} else if (command.equals("serverstatus")) {
				// No parameters are set here, so the server name is not sent for a status query.
				entry.setMethodName("queryServerInfo");
			} else if (command.equals("dumpThreads")) {
				entry.setMethodName("dumpThreads");
				entry.setParameter(new Object[] { serverName });
				entry.setParametertypes(new Class[] { String.class });
			} else if (command.equals("generateHeapDump")) {
				entry.setMethodName("generateHeapDump");
				entry.setParameter(new Object[] { serverName });
				entry.setParametertypes(new Class[] { String.class });
			} else if (command.equals("showjvm")) {
				entry.setMethodName("showJvm");
				entry.setParameter(new Object[] { serverName });
				entry.setParametertypes(new Class[] { String.class });
			} else if (command.equals("serverdetail")) {
				entry.setMethodName("showServerDetail");
				entry.setParameter(new Object[] { serverName });
				entry.setParametertypes(new Class[] { String.class });
			} else if (command.equals("gc")) {
				entry.setMethodName("gc");
				entry.setParameter(new Object[] { serverName });
				entry.setParametertypes(new Class[] { String.class });
			} else if (command.equals("sqlbuffersize")) {
				entry.setMethodName("setSqlBufferSize");
				// param is null when the command line had fewer than three tokens; it is passed on
				// as null.
				entry.setParameter(new Object[] { serverName, param });
				entry
						.setParametertypes(new Class[] { String.class,
								String.class });
			} else if (command.equals("getsqlbuffersize")) {
				entry.setMethodName("getSqlBufferSize");
				entry.setParameter(new Object[] { serverName });
				entry.setParametertypes(new Class[] { String.class });
			} else if (command.equals("snapshot")) {
				entry.setMethodName("snapshot");
				entry.setParameter(new Object[] { serverName });
				entry.setParametertypes(new Class[] { String.class });
			} else if (command.equals("jdbcpool")) {
				entry.setMethodName("getJDBCPool");
				entry.setParameter(new Object[] { serverName });
				entry.setParametertypes(new Class[] { String.class });
			} else if (command.equals("clock")) {
				// Without both values no remote call is made and null is returned; through the
				// one-string form serverName is always at least "all", so only a missing third
				// token leads here.
				if (serverName == null || param == null) {
					return null;
				}
				entry.setMethodName("scheduleRestart");
				entry.setParameter(new Object[] { serverName, param });
				entry.setParametertypes(new Class[] { String.class,
						String.class });
			} else {
				// Any other word, such as a misspelled or differently cased command, ends here;
				// the catch block below prints the trace and rethrows it.
				throw new Exception("command :" + command + " is not supported!");
			}
			// The domain is looked up at each call, so the target URL follows the current value of
			// the domain field.
			entry
					.setDomain(ResourceManager.getInstance()
							.getDomain(domain));
			// The remote result is returned unchanged; its type depends on which remote method was
			// called.
			Object o = URLCommuniatcor.remoteCall(entry,
					entry.getDomain().getRequestURL());
			System.out.println("exec over!");
			return o;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public HashVO[] getHttpServer() throws Exception {
		RequestInfo entry = new RequestInfo();
		entry.setServiceName("processmonitor");
		entry.setMethodName("queryServerInfo");
		entry.setDomain(ResourceManager.getInstance().getDomain(domain));
		// No try block here, so a failed remote call or a wrong result type reaches the caller
		// directly.
		MwServerInfo[] vos = (MwServerInfo[]) URLCommuniatcor.remoteCall(entry,
				entry.getDomain().getRequestURL());
		HashVO[] vosH = new HashVO[vos.length];
		for (int i = 0; i < vos.length; i++) {
			vosH[i] = new HashVO();
			vosH[i].setAttributeValue(LangResUtil.getInstance().getRes("服务名"), vos[i]
					.getServerName());
			// The numeric status is used as an index into SERVERSTATUSALL, so a status outside
			// that array's range throws ArrayIndexOutOfBoundsException.
			vosH[i].setAttributeValue(LangResUtil.getInstance().getRes("状态"),
					MwServerInfo.SERVERSTATUSALL[vos[i].getStatus()]);
			vosH[i].setAttributeValue(LangResUtil.getInstance().getRes("主机"), vos[i]
					.getHostName());
			vosH[i].setAttributeValue(LangResUtil.getInstance().getRes("端口"), vos[i]
					.getPort());
			// The schedule cell is one string joined from localized pieces with the interval in
			// days, the time of day and the last scheduled run date.
			vosH[i].setAttributeValue(LangResUtil.getInstance().getRes("重启定时"),
					LangResUtil.getInstance().getRes("每隔") + vos[i].getScheduleDays()
							+ LangResUtil.getInstance().getRes("天") + vos[i].getScheduleTime()
							+ LangResUtil.getInstance().getRes("时执行,上次定时执行时间：") + vos[i].getLastScheduleWorkDate());
			// Some keys, like this one and the JVM columns, are fixed English labels rather than
			// localized ones.
			vosH[i].setAttributeValue("requests/min", vos[i].getThroughput());
			vosH[i].setAttributeValue(LangResUtil.getInstance().getRes("WEB线程池"), vos[i]
					.getTreadPoolRange());
			// Where Toolkit.isEmpty reports a value empty, the cell shows "0" instead, as it does
			// for the four JVM memory figures below.
			vosH[i].setAttributeValue(LangResUtil.getInstance().getRes("远程调用"), Toolkit
					.isEmpty(vos[i].getThreadPoolUsed()) ? "0" : vos[i]
					.getThreadPoolUsed());
			vosH[i].setAttributeValue(LangResUtil.getInstance().getRes("后台服务"), Toolkit
					.isEmpty(vos[i].getServicenum()) ? "0" : vos[i]
					.getServicenum());
			vosH[i].setAttributeValue("JVMMAX(M)", Toolkit.isEmpty(vos[i]
					.getJvmmax())
					? "0"
					: vos[i].getJvmmax());
			vosH[i]
					.setAttributeValue("JVMTOTAL(M)", Toolkit.isEmpty(vos[i]
							.getJvmtotal())
							? "0"
							: vos[i].getJvmtotal());
			vosH[i].setAttributeValue("JVMFREE(M)", Toolkit.isEmpty(vos[i]
					.getJvmfree())
					? "0"
					: vos[i].getJvmfree());
			vosH[i].setAttributeValue("JVMUSED(M)", Toolkit.isEmpty(vos[i]
					.getJvmused())
					? "0"
					: vos[i].getJvmused());
			vosH[i].setAttributeValue(LangResUtil.getInstance().getRes("重启次数"), new Integer(
					vos[i].getRestartTimes()));
			vosH[i].setAttributeValue(LangResUtil.getInstance().getRes("上次重启时间"), vos[i]
					.getLastRestartDate());
			// The port check cost gets an "ms" suffix, so a cost of 120 shows as "120ms".
			vosH[i].setAttributeValue(LangResUtil.getInstance().getRes("端口检查耗时"), vos[i]
					.getLastcheckcost()
					+ "ms");
			// The boolean flag is shown as a localized yes or no word, while ismaster below is
			// stored as the raw value.
			vosH[i].setAttributeValue(LangResUtil.getInstance().getRes("可管理"), vos[i]
					.isWAS() ? LangResUtil.getInstance().getRes("是") : LangResUtil.getInstance().getRes("否"));
			vosH[i].setAttributeValue("ismaster", vos[i].isMaster());
		}
		return vosH;

	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public HashVO[] getDBServer() {
		RequestInfo entry = new RequestInfo();
		entry.setServiceName("processmonitor");
		entry.setMethodName("queryDBInfo");
		entry.setDomain(ResourceManager.getInstance().getDomain(domain));
		DbSourceInfo[] vos = (DbSourceInfo[]) URLCommuniatcor.remoteCall(entry,
				entry.getDomain().getRequestURL());
		HashVO[] vosH = new HashVO[vos.length];
		for (int i = 0; i < vosH.length; i++) {
			vosH[i] = new HashVO();
			vosH[i].setAttributeValue(LangResUtil.getInstance().getRes("数据源"), vos[i]
					.getDatasourcename());
			vosH[i].setAttributeValue(LangResUtil.getInstance().getRes("数据库类型"), vos[i]
					.getDbtype());
			vosH[i].setAttributeValue(LangResUtil.getInstance().getRes("连接字符串"), vos[i]
					.getUrl());
			// The pool size cell joins the two bounds with a tilde, so a minimum of 5 and a
			// maximum of 50 show as "5~50".
			vosH[i].setAttributeValue(LangResUtil.getInstance().getRes("连接池大小"), vos[i]
					.getMinCon()
					+ "~" + vos[i].getMaxCon());
			vosH[i].setAttributeValue("DBActiveSessions", vos[i]
					.getActiveSession());
			// A null check timestamp or warning message is shown as "n/a".
			vosH[i].setAttributeValue(LangResUtil.getInstance().getRes("最近检查时间"), vos[i]
					.getLastcheckts() == null ? "n/a" : vos[i].getLastcheckts());
			vosH[i].setAttributeValue(LangResUtil.getInstance().getRes("最新警告"), vos[i]
					.getLastcheckMsg() == null ? "n/a" : vos[i]
					.getLastcheckMsg());

			// The seven database statistics are stored under their plain English names without
			// localization.
			vosH[i].setAttributeValue("redo size", vos[i].getRedo_size());
			vosH[i].setAttributeValue("user commits", vos[i].getUser_commits());
			vosH[i].setAttributeValue("user calls", vos[i].getUser_calls());
			vosH[i].setAttributeValue("physical writes", vos[i]
					.getPhysical_write());
			vosH[i].setAttributeValue("physical reads", vos[i]
					.getPhysical_reads());
			vosH[i].setAttributeValue("db block gets", vos[i]
					.getDb_block_gets());
			vosH[i].setAttributeValue("sorts (disk)", vos[i].getSorts());

		}
		return vosH;
	}

}
