/*
 * Shared base for the OS monitor threads. A subclass names itself through getMonitorObj and runs a
 * polling loop that stores its latest rows in vosCur, which getCurStat returns. That name also
 * keys a lazily created logger and picks the service name in getServerResouce, which keeps the
 * resource that sendMsg needs.
 */
package nc.monitor.service.os;

import java.util.logging.Logger;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.LogTool;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.message.MessageEntry;
import nc.monitor.service.message.MsgSender;

abstract class BaseMonitor extends Thread {
	private Logger logger = null;

	/**
	 * Latest snapshot, replaced by the polling thread and read by other callers through
	 * getCurStat.
	 */
	protected HashVO[] vosCur = null;

	protected ServiceResource monitorResource = null;//被监控的资源
	/**
	 * Number of busy readings a subclass counts before it sends a warning.
	 */
	protected static final int maxCheckTimes = 30;

	public Logger getLogger() {
		// Locks so that concurrent first calls create only one logger.
		synchronized (this) {
			if (logger == null) {
				logger = LogTool.createLogger(getMonitorObj(),
						getMonitorObj(),
						getMonitorObj() + "-" + ServerEnv.getHostName());//计算机名(不管如何,显式的在日志文件上标识要)
			}
		}
		return logger;
	}

	public void logger(String info) {
		if (info == null || info.length() == 0)
			return;
		getLogger().info(info);
	}

	public boolean isWin() {
		return ServerEnv.getOStype().equals("WIN");
	}

	abstract String getMonitorObj();

	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		ServiceResource resource = new ServiceResource();
		resource.setDisplayName(ServerEnv.getHostName());
		resource.setHost(ServerEnv.getLocalAddr());
		resource.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
		resource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
		// Any monitor name other than cpu maps to memorymonitor.
		resource.setServiceName(this.getMonitorObj().equals("cpu") ? "cpumonitor" : "memorymonitor");
		resource.setServiceDesc(serviceDesc);
		monitorResource = resource;
		return new ServiceResource[]{resource};
	}

	public HashVO[] getCurStat() {
		return vosCur;
	}

	public void sendMsg(String msg) {
		// Messages are dropped until getServerResouce has stored the resource.
		if (monitorResource == null)
			return;
		MessageEntry entry = new MessageEntry();
		entry.setMsg(msg);
		entry.setMsgResource(monitorResource);
		HashVO vo = new HashVO();
		vo.setAttributeValue("machine", new String[]{ServerEnv.getHostName()});
		entry.setTs(Toolkit.getCurTime());
		entry.setVoKeyInfo(vo);
		MsgSender.send(entry);
	}
}
