/*
 * Background thread that periodically asks the master middleware server for its online user count
 * and keeps the latest sample as a HashVO holding usercount and ts. Each sample is also written to
 * a dedicated logger. One instance is handed out by getInstance; the isRun flag is set before
 * start and cleared to end the loop. The sleep interval comes from userCountInterval, set in
 * milliseconds by both the static block and ClientMonitor.refreshEnv from USER_COUNT_INTERVAL in
 * seconds.
 */
package nc.monitor.service.client;

import java.util.logging.Logger;

import nc.bs.framework.mx.thread.RequestEntry;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.LogTool;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.process.MonitorEnv;
import nc.monitor.service.process.MwServerInfo;
import nc.monitor.servlet.URLCommuniatcor;

public class OnlineUser extends Thread {
	private boolean isRun = false;
	private Logger logger = null;
	private static OnlineUser instance = null;
	private HashVO onlineUsers = null;
	/**
	 * Milliseconds between samples; default 120 seconds.
	 */
	public static long userCountInterval = 120000L;

	static {
		try {
			// When parsing fails the default stays in place; only negative results become
			// Long.MAX_VALUE here, while zero is kept.
			userCountInterval = (Long.parseLong(ServerEnv.getInstance()
					.getProp().getProperty("USER_COUNT_INTERVAL", "120")) + 0L)
					* 1000L;
			if (userCountInterval < 0L)
				userCountInterval = Long.MAX_VALUE;
		} catch (Exception e) {
		}
	}

	public static OnlineUser getInstance() {
		if (instance == null) {
			instance = new OnlineUser();
		}
		return instance;
	}

	public void run() {
		// The first sample is taken only after a full interval, so getOnlineUsers returns null
		// until then. Exceptions from sleeping or sampling are swallowed and the loop goes on.
		while (this.isRun) {
			try {
				Thread.sleep(userCountInterval);
				updateOnlineUsers();
			} catch (Exception e) {
			}
		}
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

	public HashVO getOnlineUsers() {
		return this.onlineUsers;
	}

	private void updateOnlineUsers() {
		RequestEntry entry = new RequestEntry();
		entry.setCmd("ONLINEUSER");
		MwServerInfo serverinfo = MonitorEnv.getInstance().getMaster();
		int allcount = 0;
		// A master at any status other than 1, or a reply that is not an Integer, still records a
		// sample with usercount 0.
		if (1 == serverinfo.getStatus()) {
			String url = new StringBuilder().append("http://")
					.append(serverinfo.getHost()).append(":")
					.append(serverinfo.getPort())
					.append("/service/monitorservlet").toString();
			Object obj = URLCommuniatcor.remoteCall(entry, url);
			if ((obj != null) && ((obj instanceof Integer))) {
				allcount = ((Integer) obj).intValue();
			}
		}
		this.onlineUsers = new HashVO();
		this.onlineUsers.setAttributeValue("usercount", Integer
				.valueOf(allcount));
		this.onlineUsers.setAttributeValue("ts", Toolkit.getCurTime());

		getLogger().info(this.onlineUsers.toString0());
	}

	public Logger getLogger() {
		// The logger is created once, on first use, under the instance lock.
		synchronized (this) {
			if (this.logger == null) {
				this.logger = LogTool.createLogger("onlineuser", "onlineuser",
						"usercount");
			}
		}

		return this.logger;
	}

	private OnlineUser() {
	}
}
