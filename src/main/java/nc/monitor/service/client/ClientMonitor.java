/*
 * Serves client and online-user monitoring through both a servlet adapter and the IServer
 * lifecycle. invoke dispatches on the method name: saveData is stored locally when this node is
 * the service center, or else forwarded to the center as a server-to-server call; queryClientData
 * and getOnlineUsers read ClientData and OnlineUser. getServerResouce advertises two resources,
 * prefixed "client-" and "user-", and only on the service center. startServer and stopServer drive
 * the OnlineUser polling thread, and refreshEnv recomputes its interval from USER_COUNT_INTERVAL.
 */
package nc.monitor.service.client;

import java.io.OutputStream;
import java.util.Map;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.IHttpServletAdapt;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;

public class ClientMonitor implements IHttpServletAdapt, IServer {
	private HashVO[] queryClientData() {
		return ClientData.getInstance().getData();
	}

	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		// Nodes other than the service center advertise nothing and return null.
		if (!ServerEnv.getInstance().isServiceCenter()) {
			return null;
		}

		ServiceResource clientresource = new ServiceResource();
		clientresource.setDisplayName(new StringBuilder().append("client-")
				.append(ServerEnv.getHostName()).toString());
		clientresource.setHost(ServerEnv.getLocalAddr());
		clientresource.setPort(ServerEnv.getInstance().getLocalSocket()
				.getPort());
		clientresource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
		clientresource.setServiceName(serviceDesc.getServiceName());
		clientresource.setServiceDesc(serviceDesc);

		ServiceResource userresource = new ServiceResource();
		userresource.setDisplayName(new StringBuilder().append("user-").append(
				ServerEnv.getHostName()).toString());
		userresource.setHost(ServerEnv.getLocalAddr());
		userresource.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
		userresource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
		userresource.setServiceName(serviceDesc.getServiceName());
		userresource.setServiceDesc(serviceDesc);
		return new ServiceResource[] { clientresource, userresource };
	}

	public Object invoke(RequestInfo req, OutputStream out) throws Exception {
		// saveData always returns null to the caller, as do unrecognized method names.
		if (req.getMethodName().equals("saveData")) {
			Object[] data = req.getParameter();
			// Empty parameters turn saveData into a no-op on both kinds of node.
			if (!Toolkit.isEmpty(req.getParameter()))
				if (ServerEnv.getInstance().isServiceCenter()) {
					// Only the first parameter is used; it must be a map of string keys to string
					// values, or the casts in saveData throw ClassCastException.
					saveData((Map) data[0]);
				} else {
					ServerEnv.getInstance().getServiceCenter();
					callRemoteNode(
							ServerEnv.getInstance().getServiceCenter()
									.toString(), "saveData",
							new Class[] { Map.class },
							new Object[] { data[0] });
				}
		} else {
			if (req.getMethodName().equals("queryClientData")) {
				return queryClientData();
			}
			if (req.getMethodName().equals("getOnlineUsers")) {
				return getOnlineUsers();
			}
		}

		return null;
	}

	/**
	 * Synchronized so that two saves through this instance cannot interleave the
	 * read-merge-rewrite done by ClientData.addData.
	 */
	private synchronized void saveData(Map<String, String> data) {
		HashVO vo = new HashVO();
		for (Map.Entry entry : data.entrySet()) {
			vo.setAttributeValue((String) entry.getKey(),
					(String) entry.getValue());
		}
		ClientData.getInstance().addData(vo);
	}

	private Object getOnlineUsers() {
		return OnlineUser.getInstance().getOnlineUsers();
	}

	private static synchronized Object callRemoteNode(String remote,
			String method, Class[] paramTyes, Object[] params) {
		RequestInfo request = new RequestInfo();
		request.setMethodName(method);
		request.setServiceName("clientmonitor");
		request.setParametertypes(paramTyes);
		request.setParameter(params);
		request.setServer2Server(true);

		String url = new StringBuilder().append("http://").append(remote)
				.append("/remotecall").toString();
		return URLCommuniatcor.remoteCall(request, url);
	}

	public void startServer() {
		// The flag is set before start so that the loop in run sees true on its first check.
		OnlineUser.getInstance().setRun(true);
		OnlineUser.getInstance().start();
	}

	public void stopServer() {
		// Clearing the flag ends the loop only after its current sleep and update finish.
		OnlineUser.getInstance().setRun(false);
	}

	public void refreshEnv() {
		try {
			// The property is in seconds: "30" becomes 30000 ms, and a value that fails to parse
			// falls back to 120000 ms.
			OnlineUser.userCountInterval = Long.parseLong(
					ServerEnv.getInstance().getProp().getProperty(
							"USER_COUNT_INTERVAL", "120"))
					* 1000L;
		} catch (Exception e) {
			OnlineUser.userCountInterval = 120000L;
		}

		// Zero or negative intervals are replaced by Long.MAX_VALUE, so the thread sleeps in
		// effect forever instead of polling.
		if (OnlineUser.userCountInterval <= 0L)
			OnlineUser.userCountInterval = Long.MAX_VALUE;
	}
}
