/*
 * Stand-in for the app server's platform class nc.bs.framework.mx.thread.RequestEntry: the
 * command the monitor posts to the server's /service/monitorservlet.
 */
package nc.bs.framework.mx.thread;

import java.io.Serializable;

/** One command for the app server, with its argument and, for CHECK, the limits to check. */
public class RequestEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	/** e.g. QUERY, CHECK, THREAD_KILL, CACHE_QUERY, ONLINEUSER, OPENMODULE-&lt;userid&gt;. */
	private String cmd;

	/** A String (thread name, region, user id) or a String[], depending on the command. */
	private Object parameter;

	/** Limits for CHECK: milliseconds for a thread, milliseconds for one SQL, count of SQL. */
	private long checkCosttime;

	private long checkMaxCostSql;

	private long checkMaxCountofSql;

	private String userid;

	private boolean debugOn;

	private boolean debugService;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public Object getParameter() {
		return parameter;
	}

	public void setParameter(Object parameter) {
		this.parameter = parameter;
	}

	public long getCheckCosttime() {
		return checkCosttime;
	}

	public void setCheckCosttime(long checkCosttime) {
		this.checkCosttime = checkCosttime;
	}

	public void setCheckMaxCostSql(long checkMaxCostSql) {
		this.checkMaxCostSql = checkMaxCostSql;
	}

	public void setCheckMaxCountofSql(long checkMaxCountofSql) {
		this.checkMaxCountofSql = checkMaxCountofSql;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public boolean isDebugOn() {
		return debugOn;
	}

	public void setDebugOn(boolean debugOn) {
		this.debugOn = debugOn;
	}

	public boolean isDebugService() {
		return debugService;
	}

	public void setDebugService(boolean debugService) {
		this.debugService = debugService;
	}
}
