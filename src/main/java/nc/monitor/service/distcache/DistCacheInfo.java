/*
 * Serializable record of one cache server: its "host:port" address and its group settings from the
 * cache XML, plus the last status and check time written by the monitor thread.
 */
package nc.monitor.service.distcache;

import java.io.Serializable;

public class DistCacheInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * The two values stored in status: running after a successful connect, down after a failed
	 * one.
	 */
	public static final String running = "running";
	public static final String down = "down";
	/**
	 * "host:port" text, split by CacheMonitorThread and matched by
	 * CacheMonitorEnv.removeCacheInfo.
	 */
	private String cacheserver;

	private String groupname;

	private long expiretime;

	private int cachePolicy;
	
	/**
	 * Null until the first probe finishes.
	 */
	private String status;
	
	/**
	 * Time text from Toolkit.getCurTime, set at load and after each probe.
	 */
	private String lastcheck;

	public String getCacheserver() {
		return cacheserver;
	}

	public void setCacheserver(String cacheserver) {
		this.cacheserver = cacheserver;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public long getExpiretime() {
		return expiretime;
	}

	public void setExpiretime(long expiretime) {
		this.expiretime = expiretime;
	}

	public int getCachePolicy() {
		return cachePolicy;
	}

	public void setCachePolicy(int cachePolicy) {
		this.cachePolicy = cachePolicy;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLastcheck() {
		return lastcheck;
	}

	public void setLastcheck(String lastcheck) {
		this.lastcheck = lastcheck;
	}
}
