package nc.monitor.service.process;

import java.io.Serializable;

/**
 * One application server of the watched cluster, as the process monitor reports it: where it
 * listens, whether it is up, and its last measured load.
 */
public class MwServerInfo implements Serializable {

	/**
	 * Fixed id, so instances sent to clients stay readable across compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Display labels, indexed by status: 0 stopped, 1 running, 2 abnormal (it answers, but not
	 * as it should). Only status 1 is treated as reachable.
	 */
	public static final String[] SERVERSTATUSALL = new String[] { "停止", "运行", "异常" };

	/**
	 * Key of the cluster in MonitorEnv, argument of the start and stop scripts, and the name of
	 * the pid file NC_HOME/logs/<name>.pid.
	 */
	private String serverName;

	/** Address used to reach the server (host part of its URL). */
	private String host;

	/** Name of the machine the server runs on. */
	private String hostName;

	/**
	 * 0 when prop.xml gives no port for the server.
	 */
	private int port;

	/** An index into SERVERSTATUSALL. */
	private int status;

	/**
	 * True only for the mgr element of prop.xml.
	 */
	private boolean master;

	/** Whether the server can be managed (started and stopped) by the monitor. */
	private boolean was;

	/** Requests per minute. */
	private int throughput;

	/** Numeric texts, shown as they are; the thread pool use is parsed with Integer.parseInt. */
	private String treadPoolRange;

	/**
	 * As the server reports it under threadpoolused; null when it does not answer.
	 */
	private String threadPoolUsed;

	private String servicenum;

	/** JVM memory in MB, as text. */
	private String jvmmax;

	private String jvmtotal;

	private String jvmfree;

	private String jvmused;

	/**
	 * Counts restarts done through ProcessMonitor.restart, manual and scheduled alike; kept only
	 * in memory, and init's new objects start again at 0.
	 */
	private int restartTimes;

	/**
	 * The text of Toolkit.getCurTime at the last restart.
	 */
	private String lastRestartDate;

	/** Scheduled restart: every scheduleDays days at scheduleTime. */
	private int scheduleDays;

	/**
	 * HH:mm, compared as text with the current minute, so a time written without its leading zero,
	 * such as 9:05, never matches.
	 */
	private String scheduleTime;

	/**
	 * yyyy-MM-dd of the last scheduled restart; null until the first one and cleared by every new
	 * schedule.
	 */
	private String lastScheduleWorkDate;

	/** Milliseconds the last port check took. */
	private long lastcheckcost;

	private String checkMessage;

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		// MonitorEnv's probe sets 0 or 1; ProcessMonitor.fill turns 1 into 2 when the servlet does
		// not answer.
		this.status = status;
	}

	public boolean isMaster() {
		return master;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}

	public boolean isWAS() {
		return was;
	}

	/**
	 * init sets this true whenever it is given an agent.
	 */
	public void setWAS(boolean was) {
		this.was = was;
	}

	public int getThroughput() {
		return throughput;
	}

	public void setThroughput(int throughput) {
		this.throughput = throughput;
	}

	public String getTreadPoolRange() {
		return treadPoolRange;
	}

	public void setTreadPoolRange(String treadPoolRange) {
		this.treadPoolRange = treadPoolRange;
	}

	public String getThreadPoolUsed() {
		return threadPoolUsed;
	}

	public void setThreadPoolUsed(String threadPoolUsed) {
		this.threadPoolUsed = threadPoolUsed;
	}

	public String getServicenum() {
		return servicenum;
	}

	public void setServicenum(String servicenum) {
		this.servicenum = servicenum;
	}

	public String getJvmmax() {
		return jvmmax;
	}

	public void setJvmmax(String jvmmax) {
		this.jvmmax = jvmmax;
	}

	public String getJvmtotal() {
		return jvmtotal;
	}

	public void setJvmtotal(String jvmtotal) {
		this.jvmtotal = jvmtotal;
	}

	public String getJvmfree() {
		return jvmfree;
	}

	public void setJvmfree(String jvmfree) {
		this.jvmfree = jvmfree;
	}

	public String getJvmused() {
		return jvmused;
	}

	public void setJvmused(String jvmused) {
		this.jvmused = jvmused;
	}

	public int getRestartTimes() {
		return restartTimes;
	}

	public void setRestartTimes(int restartTimes) {
		this.restartTimes = restartTimes;
	}

	public String getLastRestartDate() {
		return lastRestartDate;
	}

	public void setLastRestartDate(String lastRestartDate) {
		this.lastRestartDate = lastRestartDate;
	}

	public int getScheduleDays() {
		return scheduleDays;
	}

	public void setScheduleDays(int scheduleDays) {
		this.scheduleDays = scheduleDays;
	}

	public String getScheduleTime() {
		return scheduleTime;
	}

	public void setScheduleTime(String scheduleTime) {
		this.scheduleTime = scheduleTime;
	}

	public String getLastScheduleWorkDate() {
		return lastScheduleWorkDate;
	}

	public void setLastScheduleWorkDate(String lastScheduleWorkDate) {
		this.lastScheduleWorkDate = lastScheduleWorkDate;
	}

	public long getLastcheckcost() {
		return lastcheckcost;
	}

	public void setLastcheckcost(long lastcheckcost) {
		// Includes the time of a failed connect, up to the probe's one-second timeout.
		this.lastcheckcost = lastcheckcost;
	}

	public void setCheckMessage(String checkMessage) {
		this.checkMessage = checkMessage;
	}
}
