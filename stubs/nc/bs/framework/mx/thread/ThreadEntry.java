/*
 * Stand-in for the app server's platform class nc.bs.framework.mx.thread.ThreadEntry: a snapshot
 * of one request thread of the server.
 */
package nc.bs.framework.mx.thread;

import java.io.Serializable;

/** One server thread at the time of the query: what it serves, for whom, and its SQL. */
public class ThreadEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private String callid;

	private String servername;

	private String threadName;

	private String busiAction;

	/** The thread's state, e.g. RUNNABLE. */
	private String stats;

	private String threadEvent;

	private String remoteCallMethod;

	/** Milliseconds the current request has taken. */
	private long costTime;

	/** "name=value" pairs separated by ';'. Never null. */
	private String statistics = "";

	private String remoteAddr;

	private String remoteUser;

	private boolean debug;

	/** True for a background service thread, false for a client request. */
	private boolean service;

	private String stackTrace;

	/** Never null. */
	private SqlHistory sqlHistory = new SqlHistory();

	public String getCallid() {
		return callid;
	}

	public void setCallid(String callid) {
		this.callid = callid;
	}

	public String getServername() {
		return servername;
	}

	public void setServername(String servername) {
		this.servername = servername;
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public String getBusiAction() {
		return busiAction;
	}

	public void setBusiAction(String busiAction) {
		this.busiAction = busiAction;
	}

	public String getStats() {
		return stats;
	}

	public void setStats(String stats) {
		this.stats = stats;
	}

	public String getThreadEvent() {
		return threadEvent;
	}

	public void setThreadEvent(String threadEvent) {
		this.threadEvent = threadEvent;
	}

	public String getRemoteCallMethod() {
		return remoteCallMethod;
	}

	public void setRemoteCallMethod(String remoteCallMethod) {
		this.remoteCallMethod = remoteCallMethod;
	}

	public long getCostTime() {
		return costTime;
	}

	public void setCostTime(long costTime) {
		this.costTime = costTime;
	}

	public String getStatistics() {
		return statistics;
	}

	public void setStatistics(String statistics) {
		this.statistics = statistics;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	public String getRemoteUser() {
		return remoteUser;
	}

	public void setRemoteUser(String remoteUser) {
		this.remoteUser = remoteUser;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isService() {
		return service;
	}

	public void setService(boolean service) {
		this.service = service;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

	public SqlHistory getSqlHistory() {
		return sqlHistory;
	}

	/** Used as the text of alerts and of the "all threads" view. */
	public String toString() {
		return new StringBuilder().append("server=").append(servername).append(" thread=").append(threadName)
				.append(" state=").append(stats).append(" cost=").append(costTime).append("ms")
				.append("\nbusiaction=").append(busiAction).append(" event=").append(threadEvent)
				.append(" method=").append(remoteCallMethod).append("\nclient=").append(remoteAddr)
				.append(" user=").append(remoteUser).append(" debug=").append(debug)
				.append(" service=").append(service).append("\nstatistics=").append(statistics)
				.append("\nsql:\n").append(sqlHistory).append("stack:\n").append(stackTrace).toString();
	}
}
