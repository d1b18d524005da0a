/*
 * Exposes cache monitoring for the middleware servers known to the process monitor and forwards
 * cache commands to them over HTTP. getServerResouce builds one ServiceResource per server and
 * keeps the array after the first success. It returns null when no "processmonitor" server is
 * registered, and otherwise polls MonitorEnv once per second until it reports initialized. Each
 * command method wraps a command string in a RequestEntry and hands it to mwCall, which returns
 * null unless the named server is known and has status 1, and otherwise posts to that server's
 * monitor servlet.
 */
package nc.monitor.service.cache;

import nc.bs.framework.mx.thread.RequestEntry;
import nc.bs.framework.mx.thread.Result;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.process.MonitorEnv;
import nc.monitor.service.process.MwServerInfo;
import nc.monitor.servlet.URLCommuniatcor;

public class CacheMonitor implements IServer {
	/**
	 * Cached result: once non-null, every later call returns it unchanged, even for a different
	 * serviceDesc.
	 */
	private ServiceResource[] resources = null;

	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		if (this.resources != null)
			return this.resources;

		Object obj = ServiceHolder.getInstance().getServer("processmonitor");
		if (obj == null) {
			return null;
		}

		boolean isInited = false;
		// The sleep follows each check, so even an already initialized environment costs at least
		// one second.
		while (!isInited) {
			isInited = MonitorEnv.getInstance().isInited();
			try {
				Thread.sleep(1000L);
			} catch (Exception e) {
			}
		}

		MwServerInfo[] servers = MonitorEnv.getInstance().getAllServerInfo();
		if (Toolkit.isEmpty(servers)) {
			return null;
		}
		// Every resource gets the local host, port and URL and differs only in display name;
		// servers A and B yield two resources named A and B with the same request URL.
		this.resources = new ServiceResource[servers.length];
		for (int i = 0; i < servers.length; i++) {
			this.resources[i] = new ServiceResource();
			this.resources[i].setDisplayName(servers[i].getServerName());
			this.resources[i].setHost(ServerEnv.getHostName());
			this.resources[i].setPort(ServerEnv.getInstance().getLocalSocket()
					.getPort());

			String url = ServerEnv.getInstance().getLocalUrl();
			this.resources[i].setRequestUrl(url);
			this.resources[i].setServiceDesc(serviceDesc);
			this.resources[i].setServiceName(serviceDesc.getServiceName());
		}
		return this.resources;
	}

	public void refreshEnv() {
	}

	public void startServer() {
	}

	public void stopServer() {
	}

	public void startMonitor(String serverName) {
		RequestEntry entry = new RequestEntry();
		entry.setCmd("CACHE_START");
		mwCall(serverName, entry);
	}

	public void stopMonitor(String serverName) {
		RequestEntry entry = new RequestEntry();
		entry.setCmd("CACHE_STOP");
		mwCall(serverName, entry);
	}

	public Result[] queryStat(String serverName) {
		RequestEntry entry = new RequestEntry();
		entry.setCmd("CACHE_QUERY");
		Object o = mwCall(serverName, entry);
		if (o == null) {
			return null;
		}
		// The remote reply must be a Result[]; any other type throws ClassCastException here.
		return (Result[]) o;
	}

	public Result[] compSize(String serverName) {
		RequestEntry entry = new RequestEntry();
		entry.setCmd("compCacheSize");
		Object o = mwCall(serverName, entry);
		if (o == null) {
			return null;
		}
		return (Result[]) o;
	}

	public String genSnapshot(String serverName, String regionName) {
		RequestEntry entry = new RequestEntry();
		entry.setCmd("genSnapshot");
		// The region name travels as the single request parameter.
		entry.setParameter(regionName);
		Object o = mwCall(serverName, entry);
		if (o == null) {
			return null;
		}

		return o.toString();
	}

	public Object mwCall(String serverName, RequestEntry entry) {
		if (serverName == null) {
			return null;
		}

		MwServerInfo serverinfo = MonitorEnv.getInstance().getServerInfo(
				serverName);
		if (serverinfo == null) {
			return null;
		}

		// Servers at any status other than 1 are skipped and give null, the same as an unknown
		// server.
		if (serverinfo.getStatus() != 1) {
			return null;
		}

		String url = new StringBuilder().append("http://")
				.append(serverinfo.getHost()).append(":")
				.append(serverinfo.getPort())
				.append("/service/monitorservlet").toString();
		return URLCommuniatcor.remoteCall(entry, url);
	}
}
