/*
 * Process-wide holder, reached through getInstance, of the DistCacheInfo entries that
 * DistCacheMonitor fills and CacheMonitorThread checks and updates.
 */
package nc.monitor.service.distcache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CacheMonitorEnv {

	/**
	 * Created lazily on the first getInstance call.
	 */
	private static CacheMonitorEnv instance = null;

	private List<DistCacheInfo> list = new ArrayList<DistCacheInfo>();

	public static CacheMonitorEnv getInstance() {
		if (instance == null) {
			instance = new CacheMonitorEnv();
		}

		return instance;
	}

	public void addDistCacheInfo(DistCacheInfo info) {
		list.add(info);
	}

	/**
	 * Removes every stored entry whose cacheserver text equals the given one, not just the passed
	 * object.
	 */
	public void removeCacheInfo(DistCacheInfo info) {
		String url = info.getCacheserver();
		Iterator<DistCacheInfo> iterator = list.iterator();
		while (iterator.hasNext()) {
			DistCacheInfo distcache = iterator.next();
			String serverurl = distcache.getCacheserver();
			if (serverurl.equals(url)) {
				iterator.remove();
			}
		}
	}

	/**
	 * Returns the live list, so changes made by any caller are seen by all users.
	 */
	public List<DistCacheInfo> getList() {
		return list;
	}
}
