package nc.monitor.service.db;

import java.util.HashMap;
import java.util.Map;

import nc.monitor.Exception.RemoteException;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;

/**
 * The database monitor (service dbmonitor): runs the client's SQL on a data source of the watched
 * app server, named as in its prop.xml.
 */
public class DBMonitor implements IServer {

	/**
	 * One executor per data source name, made on first use and then kept. An executor holds only
	 * its settings, not a connection.
	 */
	private final Map<String, DBExecutor> executors = new HashMap<String, DBExecutor>();

	public void startServer() {
	}

	public void stopServer() {
	}

	public void refreshEnv() {
	}

	/**
	 * One resource a data source: the data source's name shown, its JDBC URL as the instance name
	 * (the client picks its SQL menus by it) and the database user.
	 */
	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		DbSourceInfo[] infos = DBSourceInfoHolder.getInstance().getAllServerInfo();
		// Null when prop.xml could not be read. The node then lists no database resources.
		if (infos == null)
			return null;
		ServiceResource[] resources = new ServiceResource[infos.length];
		for (int i = 0; i < infos.length; i++) {
			resources[i] = new ServiceResource();
			resources[i].setDisplayName(infos[i].getDatasourcename());
			resources[i].setInstanceName(infos[i].getUrl());
			resources[i].setUserName(infos[i].getUsername());
			// The host is this machine's address, not the host configured for the node.
			resources[i].setHost(ServerEnv.getLocalAddr());
			resources[i].setPort(ServerEnv.getInstance().getLocalSocket().getPort());
			resources[i].setRequestUrl(ServerEnv.getInstance().getLocalUrl());
			resources[i].setServiceName(serviceDesc.getServiceName());
			resources[i].setServiceDesc(serviceDesc);
		}
		return resources;
	}

	/**
	 * Runs one statement on the data source: the rows of a query as HashVO[], else the update
	 * count. The database's error comes back as the exception's message.
	 */
	public Object exec(String dataSourceName, String sql) throws Exception {
		// The lock covers only finding the executor. The statement runs outside it, so slow
		// statements do not block one another.
		return getExecutor(dataSourceName).exec(sql);
	}

	private synchronized DBExecutor getExecutor(String dataSourceName) throws RemoteException {
		DBExecutor executor = executors.get(dataSourceName);
		if (executor == null) {
			DbSourceInfo info = DBSourceInfoHolder.getInstance().getDBserverInfo(dataSourceName);
			// A name not found in prop.xml reaches the client as a RemoteException, and nothing is
			// cached.
			if (info == null)
				throw new RemoteException("no data source " + dataSourceName);
			executor = new DBExecutor(info.getDriverClassName(), info.getUrl(), info.getUsername(), info.getPassword());
			executors.put(dataSourceName, executor);
		}
		return executor;
	}
}
