package nc.monitor.service.center;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import nc.monitor.service.privilege.PrivilegeManager;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;

/**
 * The serviceregister service. A node that is not the service center registers its address with
 * the center when it starts; the center lists its own resources and, asked live, those of every
 * registered node.
 */
public class ServiceRegister implements IServer {

	/** host:port of the nodes that registered with this center */
	private final Set<String> nodes = new LinkedHashSet<String>();

	/**
	 * Only set on a node that is not the center. It stays null on the center.
	 */
	private Thread registrar = null;

	public void startServer() {
		// The center does not register with itself.
		if (ServerEnv.getInstance().isServiceCenter())
			return;
		// retried until the center answers, so the center may start after its nodes
		registrar = new Thread("serviceregister") {
			@Override
			public void run() {
				while (!isInterrupted()) {
					RequestInfo request = request("register");
					request.setParametertypes(new Class[] { String.class });
					request.setParameter(new Object[] { ServerEnv.getInstance().getLocalSocket().toString() });
					String url = "http://" + ServerEnv.getInstance().getServiceCenter() + "/remotecall";
					// Only a Boolean TRUE ends the loop. A null or any other answer retries after
					// 10 seconds.
					if (Boolean.TRUE.equals(URLCommuniatcor.remoteCall(request, url)))
						return;
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		// A daemon thread, so a node whose center never answers can still exit.
		registrar.setDaemon(true);
		registrar.start();
	}

	public void stopServer() {
		if (registrar != null)
			registrar.interrupt();
	}

	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		return null;
	}

	public void refreshEnv() {
	}

	private static RequestInfo request(String method) {
		RequestInfo request = new RequestInfo();
		request.setServiceName("serviceregister");
		request.setMethodName(method);
		request.setServer2Server(true);
		return request;
	}

	/** called by a node on the center */
	public synchronized Boolean register(String node) {
		// A set, so a node that registers again after a restart is listed once. Nodes are never
		// removed.
		nodes.add(node);
		return Boolean.TRUE;
	}

	public synchronized String[] getRemoteHost() {
		return nodes.toArray(new String[nodes.size()]);
	}

	/** the resources of the services this node runs */
	public ServiceResource[] getLocalResources() {
		ArrayList<ServiceResource> al = new ArrayList<ServiceResource>();
		ServiceDesc[] descs = ServerEnv.getInstance().getServiceDescs();
		for (int i = 0; i < descs.length; i++) {
			// A configured service that is not running gives no resources, and so does one that
			// returns null.
			IServer server = ServiceHolder.getInstance().getServer(descs[i].getServiceName());
			ServiceResource[] resources = server == null ? null : server.getServerResouce(descs[i]);
			for (int j = 0; resources != null && j < resources.length; j++) {
				if (resources[j] != null)
					al.add(resources[j]);
			}
		}
		return al.toArray(new ServiceResource[al.size()]);
	}

	/** this node's resources and those of the nodes that answer */
	public ServiceResource[] getAllResources() {
		ArrayList<ServiceResource> al = new ArrayList<ServiceResource>();
		for (ServiceResource r : getLocalResources())
			al.add(r);
		for (String node : getRemoteHost()) {
			// Nodes are asked for getLocalResources, not getAllResources, so they do not query
			// each other. A node that fails or answers with anything else is skipped.
			Object o = URLCommuniatcor.remoteCall(request("getLocalResources"), "http://" + node + "/remotecall");
			if (o instanceof ServiceResource[]) {
				for (ServiceResource r : (ServiceResource[]) o)
					al.add(r);
			}
		}
		return al.toArray(new ServiceResource[al.size()]);
	}

	/** the resources of the services this user may use, none for a wrong login */
	public ServiceResource[] getAllResources(String user, String pwd) {
		PrivilegeManager pm = (PrivilegeManager) ServiceHolder.getInstance().getServer("privilegemanager");
		if (pm == null)
			return null;
		ArrayList<ServiceResource> al = new ArrayList<ServiceResource>();
		for (ServiceResource r : getAllResources()) {
			if (pm.isPermitted(user, pwd, r.getServiceName()))
				al.add(r);
		}
		return al.toArray(new ServiceResource[al.size()]);
	}
}
