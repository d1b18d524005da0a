/*
 * Fetches distributed-cache status from a remote "distcache" service and shows it as rows in the
 * shared work pane. setServiceResource must run first: it stores the domain and resource that
 * callRemoteMethod needs, opens a titled entry, registers a Stat and loads the first rows. After
 * that, a matching button click starts a background thread that runs doRefresh, which calls getVos
 * again and pushes the rows to the pane. getVos turns each returned DistCacheInfo into a HashVO
 * with six named attributes.
 */
package nc.monitor.ui.distcache;

import java.util.List;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.distcache.DistCacheInfo;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;

public class DistCacheEventHandler extends DefaultEventHandler {
	private ServiceResource resource;
	private String domain;
	private IClientController controller;

	/* (non-Javadoc)
	 * @see nc.monitor.ui.pub.DefaultEventHandler#setServiceResource(java.lang.String, nc.monitor.service.center.ServiceResource, nc.monitor.ui.pub.IClientController)
	 */
	@Override
	public void setServiceResource(String domain, ServiceResource resource, IClientController controller) {
		// These fields feed callRemoteMethod, so they must be assigned before getVos runs further
		// down.
		this.domain = domain;
		this.resource = resource;
		this.controller = controller;

		String title = resource.getDisplayName() + "-distcachemonitor";
		title = StatContext.getInstance().getTitle(title);

		// The entry is inserted with null data; its rows arrive afterwards through
		// updateVosCurIdx.
		StatContext.getInstance().getWorkPane().insertVOs(null, title, false, null, controller.getIcon());

		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setResource(resource);
		stat.setController(controller);
		stat.setHelpMsg(title);
		stat.setDomain(domain);

		StatContext.getInstance().refreshStat(stat);

		HashVO[] vos = getVos();

		StatContext.getInstance().getWorkPane().updateVosCurIdx(vos);
	}

	/**
	 * 远程获取分布式缓存信息并转换为 HashVO，无数据时返回 null。
	 */
	private HashVO[] getVos() {
		Object obj = callRemoteMethod("getDistCacheInfo", null, null);

		// Any reply that is not a List, including null, gives null. An empty list also gives null,
		// so the pane receives null rather than an empty array.
		if ((obj instanceof List)) {
			// Unchecked cast: if the elements are not DistCacheInfo, the getter calls below throw
			// ClassCastException.
			List<DistCacheInfo> list = (List<DistCacheInfo>) obj;

			if (!(Toolkit.isEmpty(list))) {
				// One row per list entry, in list order; for example, three entries fill vos[0] to
				// vos[2].
				HashVO[] vos = new HashVO[list.size()];

				for (int i = 0; i < list.size(); ++i) {
					HashVO vo = new HashVO();

					String server = list.get(i).getCacheserver();
					vo.setAttributeValue("cacheserver", server);

					String groupname = list.get(i).getGroupname();
					vo.setAttributeValue("groupname", groupname);

					int cachepolicy = list.get(i).getCachePolicy();
					vo.setAttributeValue("cachepolicy", cachepolicy);

					long expiretime = list.get(i).getExpiretime();
					vo.setAttributeValue("expiretime", expiretime);

					String lastcheck = list.get(i).getLastcheck();
					vo.setAttributeValue("lastcheck", lastcheck);

					String status = list.get(i).getStatus();
					vo.setAttributeValue("status", status);

					vos[i] = vo;
				}
				return vos;
			}
		}

		return null;
	}

	@Override
	public void buttonClicked(ButtonEvent be) {
		// The name is compared with the localized label; any other button is ignored.
		if (be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("刷新"))) {
			// The refresh runs on a new thread, so buttonClicked returns before the remote call
			// finishes.
			Thread t = new Thread() {
				@Override
				public void run() {
					DistCacheEventHandler.this.doRefresh();
				}
			};
			t.start();
		} else {
			return;
		}
	}

	@Override
	public void doRefresh() {
		getVos();
		HashVO[] vos = getVos();

		// A null result from getVos is passed to the pane unchanged.
		StatContext.getInstance().getWorkPane().updateVosCurIdx(vos);
	}

	/**
	 * Builds a RequestInfo for service "distcache" on the stored domain and sends it to that
	 * domain's request URL. paramTypes and params may both be null, as in getVos.
	 */
	private Object callRemoteMethod(String method, Class<?>[] paramTypes, Object[] params) {
		RequestInfo request = new RequestInfo();
		// Both the request domain and the target URL are resolved from this.domain, so it must
		// already be set.
		request.setDomain(ResourceManager.getInstance().getDomain(this.domain));
		request.setServiceName("distcache");
		request.setMethodName(method);
		request.setParameter(params);
		request.setParametertypes(paramTypes);
		request.setResource(this.resource);

		Object obj = URLCommuniatcor.remoteCall(request, getDomain(this.domain).getRequestURL());
		return obj;
	}
}
