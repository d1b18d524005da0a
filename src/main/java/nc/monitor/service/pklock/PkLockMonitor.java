/*
 * Publishes a single lock-monitoring resource for this host when it is the service center, and
 * forwards lock commands to the master middleware server over HTTP. getServerResouce builds and
 * caches that resource, while releaselock and listlock wrap a command in a RequestEntry and pass
 * it through mwCall. The start, stop and refresh methods do nothing.
 */
package nc.monitor.service.pklock;

import nc.bs.framework.lock.FailInfo;
import nc.bs.framework.mx.thread.RequestEntry;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.process.MonitorEnv;
import nc.monitor.service.process.MwServerInfo;
import nc.monitor.servlet.URLCommuniatcor;

public class PkLockMonitor implements IServer {
	/**
	 * Stays null on nodes that are not the service center, so the check is repeated on each call
	 * there.
	 */
	private ServiceResource[] resources = null;

	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		if (this.resources == null) {
			if (!ServerEnv.getInstance().isServiceCenter()) {
				return null;
			}
			ServiceResource clientresource = new ServiceResource();
			clientresource.setDisplayName("pklock-" + ServerEnv.getHostName());
			clientresource.setHost(ServerEnv.getLocalAddr());
			clientresource.setPort(ServerEnv.getInstance().getLocalSocket()
					.getPort());
			clientresource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
			clientresource.setServiceName(serviceDesc.getServiceName());
			clientresource.setServiceDesc(serviceDesc);
			this.resources = new ServiceResource[] { clientresource };
		}
		return this.resources;
	}

	public void refreshEnv() {
	}

	public void startServer() {
	}

	public void releaselock(String userid) {
		if (userid == null) {
			return;
		}
		RequestEntry entry = new RequestEntry();
		entry.setCmd("releaselock");
		entry.setParameter(userid);
		mwCall(entry);
	}

	public void stopServer() {
	}

	public FailInfo[] listlock() {
		RequestEntry entry = new RequestEntry();
		entry.setCmd("listlock");
		// Null when no usable master answers, so callers must handle null.
		Object result = mwCall(entry);
		if (result == null) {
			return null;
		}
		return (FailInfo[]) result;
	}

	public Object mwCall(RequestEntry entry) {
		MwServerInfo serverinfo = MonitorEnv.getInstance().getMaster();
		if (serverinfo == null) {
			return null;
		}
		// Only a master whose status is 1 is contacted, and any other status yields null.
		if (serverinfo.getStatus() != 1) {
			return null;
		}

		String url = "http://" + serverinfo.getHost() + ":"
				+ serverinfo.getPort() + "/service/monitorservlet";
		return URLCommuniatcor.remoteCall(entry, url);
	}
}
