/*
 * Server-side side of the network test. getServerResouce publishes one ServiceResource describing
 * this node, but only when the local ServerEnv is the service center; otherwise it returns null.
 * trafficTest stamps the requested download size into the caller's VO and records the milliseconds
 * spent doing so. getServerTime exposes the server clock in epoch milliseconds. startServer,
 * stopServer and refreshEnv do nothing.
 */
package nc.perf.test.network.service;

import nc.monitor.Exception.RemoteException;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;
import nc.perf.test.network.vo.NetworkTestVO;
import nc.ui.pub.lang.LangResUtil;

public class PerfTestCentral implements IServer {
	
	/**
	 * Static, so every instance shares it; each call on the service center replaces it with a
	 * fresh resource.
	 */
	public static ServiceResource resource = null;

	public PerfTestCentral() {
		super();
	}

	@Override
	public void startServer() {
	}

	@Override
	public void stopServer() {
	}

	@Override
	public ServiceResource[] getServerResouce(ServiceDesc sd) {
		if(!ServerEnv.getInstance().isServiceCenter()){
			return null;
		}
		resource = new ServiceResource();
		resource.setDisplayName(LangResUtil.getInstance().getRes("网络测试"));
		resource.setHost(ServerEnv.getLocalAddr());
		resource.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
		resource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
		resource.setServiceName(sd.getServiceName());
		resource.setServiceDesc(sd);
		return new ServiceResource[]{resource};
	}

	@Override
	public void refreshEnv() {
		
	}
	
	public NetworkTestVO trafficTest(NetworkTestVO testVO, int downloadSize) throws RemoteException{
		// The timestamps bracket only the setPacketSize call, so the cost time is the server's own
		// work and is usually 0 ms.
		long begin = System.currentTimeMillis();
		testVO.setPacketSize(downloadSize);
		long end = System.currentTimeMillis();
		testVO.setCosttime(end - begin);
		return testVO;
	}
	
	public long getServerTime(){
		return System.currentTimeMillis();
	}
}
