package nc.monitor.service.center;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The services this node runs, by service name, in the order they were started.
 */
public class ServiceHolder {

	private static final ServiceHolder m_inst = new ServiceHolder();

	/**
	 * A LinkedHashMap keeps the start order for getServers. Putting a name again replaces its
	 * server but keeps its first position.
	 */
	private final Map<String, IServer> servers = new LinkedHashMap<String, IServer>();

	public static ServiceHolder getInstance() {
		return m_inst;
	}

	public synchronized IServer getServer(String serviceName) {
		return servers.get(serviceName);
	}

	public synchronized IServer[] getServers() {
		// Returns a copy, so callers may iterate while services are being put.
		return servers.values().toArray(new IServer[servers.size()]);
	}

	public synchronized void put(String serviceName, IServer server) {
		servers.put(serviceName, server);
	}
}
