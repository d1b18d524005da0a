/*
 * Background checker for the cache servers listed in CacheMonitorEnv. It first parses each entry's
 * "host:port" once. Then every two minutes it tries a TCP connect to each server and records
 * running or down, with a timestamp, on the shared DistCacheInfo. On failure it also sends a
 * warning through MsgSender, tagged with the resource given by setServiceResource. The loop ends
 * only when MonitorEnv reports shutdown.
 */
package nc.monitor.service.distcache;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.message.MessageEntry;
import nc.monitor.service.message.MsgSender;
import nc.monitor.service.process.MonitorEnv;

public class CacheMonitorThread extends Thread {

	/**
	 * Set by DistCacheMonitor.getServerResouce and attached to each down warning.
	 */
	private ServiceResource resource;

	public void setServiceResource(ServiceResource resource) {
		this.resource = resource;
	}

	@Override
	public void run() {

		List<DistCacheInfo> list = CacheMonitorEnv.getInstance().getList();

		Map<String, String> ipmap = new HashMap<String, String>();
		Map<String, Integer> portmap = new HashMap<String, Integer>();

		// 解析服务器地址和端口，无法解析的移除
		Iterator<DistCacheInfo> iterator = list.iterator();
		while (iterator.hasNext()) {
			DistCacheInfo info = iterator.next();
			String url = info.getCacheserver();
			try {
				int endindex = url.indexOf(":");
				String ip = url.substring(0, endindex);
				String port = url.substring(endindex + 1);
				int portint = Toolkit.getInt(port);
				ipmap.put(url, ip);
				portmap.put(url, portint);
			} catch (Exception e) {
				iterator.remove();
			}
		}

		while (true) {
			// Shutdown is checked once per cycle, so exiting can take up to a full sleep plus the
			// connect timeouts.
			if (MonitorEnv.getInstance().isShutdown()) {
				return;
			}

			if (!Toolkit.isEmpty(list)) {
				// A copy is walked, so another thread may add or remove entries meanwhile.
				for (DistCacheInfo info : new ArrayList<DistCacheInfo>(list)) {
					String url = info.getCacheserver();
					String ip = ipmap.get(url);
					// An entry added after the thread started has no parsed address.
					if (ip == null)
						continue;
					int portint = portmap.get(url);

					SocketAddress address = new InetSocketAddress(ip, portint);
					Socket socket = new Socket();
					try {
						// Waits at most 5000 ms; a refused, unreachable or timed-out connect all
						// land in the catch and mark the server down.
						socket.connect(address, 5000);
						info.setStatus(DistCacheInfo.running);
						info.setLastcheck(Toolkit.getCurTime());
					} catch (Exception e) {
						info.setStatus(DistCacheInfo.down);
						info.setLastcheck(Toolkit.getCurTime());
						MessageEntry entry = new MessageEntry();
						entry.setMsg("[Warning]" + info.getCacheserver() + DistCacheInfo.down);
						entry.setTs(Toolkit.getCurTime());
						entry.setNeedDump(false);
						entry.setMsgResource(resource);
						MsgSender.send(entry);
					} finally {
						try {
							// The probe socket is closed whether or not the connect worked, so
							// each cycle releases its socket.
							socket.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			try {
				// 1000 * 60 * 2 = 120000 ms, a two-minute pause between rounds; an interrupt only
				// cuts the current pause short.
				Thread.sleep(1000 * 60 * 2);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
}
