/*
 * Service that loads cache server groups from the XML file named by the "discache" property,
 * registers one DistCacheInfo per server in CacheMonitorEnv, and starts a CacheMonitorThread to
 * probe them. On the service center, getServerResouce then builds this node's resource, keeps it
 * in the static field and hands it to the thread for its warnings. startServer must therefore run
 * before getServerResouce, since the thread is only created there.
 */
package nc.monitor.service.distcache;

import java.util.List;
import java.util.Properties;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;

public class DistCacheMonitor implements IServer {

	/**
	 * Shared static; replaced on each getServerResouce call.
	 */
	public static ServiceResource resource = null;
	private CacheMonitorThread thread = null;

	@Override
	public void startServer() {
		Properties props = ServerEnv.getInstance().getProp();
		String distcachefile = props.getProperty("discache");
		try {
			// Parse failures come back as null from getDistCacheInfo, and any exception in this
			// block is only printed, so the thread below still starts.
			HashVO[] vos = DistCacheParase.getDistCacheInfo(distcachefile);
			if (!Toolkit.isEmpty(vos)) {
				for (HashVO vo : vos) {
					String groupname = vo.getStringValue("name");
					int cachePolicy = vo.getIntegerValue("cachePolicy");
					
					// The group's expireTime is read as an integer and widened to long.
					long expiretime = vo.getIntegerValue("expireTime");
					
					List<String> servers = (List<String>) vo
							.getAttributeValue("cacheserver");
					if (!Toolkit.isEmpty(servers)) {
						// Each server in a group becomes its own entry carrying the group's name,
						// policy and expiry; a group with two cacheserver elements yields two
						// entries.
						for (String server : servers) {
							DistCacheInfo info = new DistCacheInfo();
							info.setGroupname(groupname);
							info.setCachePolicy(cachePolicy);
							info.setCacheserver(server);
							info.setLastcheck(Toolkit.getCurTime());
							info.setExpiretime(expiretime);
							CacheMonitorEnv.getInstance().addDistCacheInfo(
									info);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Started even when no entries were loaded; the thread then just cycles over an empty
		// list.
		thread = new CacheMonitorThread();
		thread.start();
	}

	@Override
	public void stopServer() {
	}

	/**
	 * 得到缓存服务信息
	 */
	public List<DistCacheInfo> getDistCacheInfo() {
		// Returns the shared list itself, with statuses as last written by the monitor thread.
		return CacheMonitorEnv.getInstance().getList();
	}

	@Override
	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {

		if (!ServerEnv.getInstance().isServiceCenter()) {
			return null;
		}

		resource = new ServiceResource();
		resource.setDisplayName(ServerEnv.getHostName());
		resource.setHost(ServerEnv.getLocalAddr());
		resource.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
		resource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
		resource.setServiceName(serviceDesc.getServiceName());
		resource.setServiceDesc(serviceDesc);

		thread.setServiceResource(resource);

		return new ServiceResource[] { resource };
	}

	@Override
	public void refreshEnv() {

	}
}
