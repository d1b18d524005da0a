/*
 * Records why a lock request failed: the lock, the user asking for it, the user holding it, a
 * timestamp, the requesting server's machine name and the logged-in data source name. The
 * constructor sets every field once and only getters follow, so an instance never changes after it
 * is built.
 */
package nc.bs.framework.lock;

import java.io.Serializable;

public class FailInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String lock = null;
	
	private String requireUser = null;

	private String holdUser = null;
	
	private long ts = 0;
	
	private String ds = null;
	
	/**
	 * 当前的server
	 */
	private String callServer = null;

	/**
	 * @param lock
	 * @param requireUser
	 * @param holdUser
	 * @param ts
	 * @param callServer 当前请求锁的服务器的机器名
	 * @param ds 当前登录的数据源名
	 */
	public FailInfo(String lock, String requireUser, String holdUser, long ts,
			String callServer, String ds) {
		super();
		this.lock = lock;
		this.requireUser = requireUser;
		this.holdUser = holdUser;
		this.ts = ts;
		this.callServer = callServer;
		this.ds = ds;
	}

	public String getDs() {
		return ds;
	}

	public String getLock() {
		return lock;
	}

	public String getRequireUser() {
		return requireUser;
	}

	public String getHoldUser() {
		return holdUser;
	}

	public long getTs() {
		return ts;
	}

	public String getCallServer() {
		return callServer;
	}
	
}
