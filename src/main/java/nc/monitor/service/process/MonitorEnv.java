package nc.monitor.service.process;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Xml2HashVO;

/**
 * The watched cluster as this node sees it: its servers by name with the agents that manage them,
 * and the shutdown flag that ends every monitor loop.
 * <p>
 * A cluster is read from the app server's prop.xml: a {@code <mgr>} and any number of
 * {@code <peer>} elements, each with the child elements {@code name}, {@code address} and
 * {@code port}.
 */
public class MonitorEnv {

	/**
	 * Created when the class loads, so getInstance needs no locking.
	 */
	private static final MonitorEnv m_inst = new MonitorEnv();

	/**
	 * volatile, so a monitor loop on another thread sees setShutdown without taking a lock.
	 */
	private volatile boolean shutdown = false;

	private final Map<String, IMwAdmin> agents = new LinkedHashMap<String, IMwAdmin>();

	/** The cluster's servers by name, master first; set by init. */
	private final Map<String, MwServerInfo> servers = new LinkedHashMap<String, MwServerInfo>();

	/**
	 * volatile, because the monitors poll isInited from their own threads without the lock that
	 * init holds.
	 */
	private volatile boolean inited = false;

	public static MonitorEnv getInstance() {
		return m_inst;
	}

	public boolean isShutdown() {
		return shutdown;
	}

	public void setShutdown(boolean shutdown) {
		this.shutdown = shutdown;
	}

	/**
	 * The servers that have an agent.
	 */
	public synchronized String[] getServerNames() {
		// Every server init reads is put here, even when the agent is null, so a name returned may
		// still have no agent.
		return agents.keySet().toArray(new String[agents.size()]);
	}

	public synchronized IMwAdmin getNodeAgent(String serverName) {
		return agents.get(serverName);
	}

	/**
	 * Reads the cluster from propFile and gives each server the agent that manages it. The
	 * monitors wait for this; a file that cannot be read leaves the cluster empty.
	 */
	public synchronized void init(String propFile, IMwAdmin agent) {
		// Clearing first makes a second init replace the cluster rather than add to it; a name
		// repeated in the file keeps only its last entry's values.
		servers.clear();
		agents.clear();
		MwServerInfo[] infos = initServerForSystemMonitor(propFile);
		for (int i = 0; infos != null && i < infos.length; i++) {
			infos[i].setWAS(agent != null);
			servers.put(infos[i].getServerName(), infos[i]);
			agents.put(infos[i].getServerName(), agent);
		}
		// Set even when the file could not be read, so the waiting monitors go on with an empty
		// cluster.
		inited = true;
	}

	public boolean isInited() {
		return inited;
	}

	/**
	 * Every server of the cluster, its status refreshed by a probe of its port: 1 when it
	 * accepts a connection, else 0; the probe's milliseconds are its last check cost.
	 */
	public MwServerInfo[] getAllServerInfo() {
		// Copied under the lock and probed outside it: a probe can take up to a second per server,
		// which would otherwise stall init and agent lookups.
		MwServerInfo[] all;
		synchronized (this) {
			all = servers.values().toArray(new MwServerInfo[servers.size()]);
		}
		for (MwServerInfo info : all)
			probe(info);
		return all;
	}

	public MwServerInfo getServerInfo(String serverName) {
		MwServerInfo info;
		synchronized (this) {
			info = servers.get(serverName);
		}
		if (info != null)
			probe(info);
		return info;
	}

	/** The cluster's mgr server, or null when the cluster has none. */
	public MwServerInfo getMaster() {
		for (MwServerInfo info : getAllServerInfo())
			if (info.isMaster())
				return info;
		return null;
	}

	/** Whether the servers run inside WebSphere, which the monitor cannot start or stop; never here. */
	public boolean isWasServer() {
		return false;
	}

	/** 0 on Windows, 1 elsewhere. */
	public int getOStype() {
		return System.getProperty("os.name").toLowerCase().startsWith("win") ? 0 : 1;
	}

	private static void probe(MwServerInfo info) {
		long start = System.currentTimeMillis();
		try (Socket s = new Socket()) {
			// 1000 ms connect timeout; a host that does not answer costs about a second, and that
			// time is what lastcheckcost records.
			s.connect(new InetSocketAddress(info.getHost(), info.getPort()), 1000);
			info.setStatus(1);
		} catch (Exception e) {
			info.setStatus(0);
		}
		info.setLastcheckcost(System.currentTimeMillis() - start);
	}

	/**
	 * The servers of the cluster in propFile, master first, for the system monitor to poll their
	 * hosts; null when the file cannot be read.
	 */
	public MwServerInfo[] initServerForSystemMonitor(String propFile) {
		try {
			List<MwServerInfo> list = new ArrayList<MwServerInfo>();
			for (String tag : new String[] { "mgr", "peer" }) {
				for (HashVO vo : Xml2HashVO.convertToVO(propFile, tag)) {
					MwServerInfo info = new MwServerInfo();
					info.setServerName(vo.getStringValue("name"));
					// Only mgr elements are master; mgr is read before peer, so the master comes
					// first.
					info.setMaster(tag.equals("mgr"));
					info.setHost(vo.getStringValue("address"));
					info.setHostName(vo.getStringValue("address"));
					// A server without a port keeps port 0; a port that is not a number throws,
					// and the whole file then reads as unreadable (null).
					if (vo.getStringValue("port") != null)
						info.setPort(Integer.parseInt(vo.getStringValue("port")));
					list.add(info);
				}
			}
			return list.toArray(new MwServerInfo[list.size()]);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
