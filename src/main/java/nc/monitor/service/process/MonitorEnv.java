package nc.monitor.service.process;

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

	private static final MonitorEnv m_inst = new MonitorEnv();

	private volatile boolean shutdown = false;

	private final Map<String, IMwAdmin> agents = new LinkedHashMap<String, IMwAdmin>();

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
		return agents.keySet().toArray(new String[agents.size()]);
	}

	public synchronized IMwAdmin getNodeAgent(String serverName) {
		return agents.get(serverName);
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
					info.setHost(vo.getStringValue("address"));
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
