/*
 * Server component that stores scheduled tasks as "task" records in task.xml under BASEDIR and
 * drives the TaskScheduler thread. Only a service-center node starts the thread. Add and remove
 * read the whole file, change the array, and rewrite it. The scheduler rereads the file each pass,
 * so edits take effect on its next run.
 */
package nc.taskschedulermanager.service;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2XML;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;

public class TaskSchedulerManager implements IServer {

	/**
	 * Static, so each getServerResouce call replaces the resource seen by every user of this
	 * field.
	 */
	public static ServiceResource resource = null;
	public static final String TASK_FILE =IConfigConst.BASEDIR +"/task/task.xml";

	private TaskScheduler scheduler = null;

	@Override
	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		resource = new ServiceResource();
		resource.setDisplayName(ServerEnv.getHostName());
		resource.setHost(ServerEnv.getLocalAddr());
		resource.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
		resource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
		resource.setServiceName(serviceDesc.getServiceName());
		resource.setServiceDesc(serviceDesc);

		return new ServiceResource[] { resource };
	}

	@Override
	public void startServer() {
		// On other nodes, tasks are neither loaded nor scheduled.
		if (!ServerEnv.getInstance().isServiceCenter()) {
			return;
		}
		setTask();
		// Set before start so the new thread's loop condition holds on its first check.
		TaskScheduler.setRun(true);
		// Reuses a live thread; a new one is created only if none exists or the previous one ended
		// after stopServer.
		if (scheduler == null || !scheduler.isAlive()) {
			scheduler = new TaskScheduler();
			scheduler.start();
		}
	}

	@Override
	public void stopServer() {
		// Only clears the flag; the thread exits after its current sleep, which can last up to one
		// interval.
		TaskScheduler.setRun(false);
	}

	@Override
	public void refreshEnv() {
		setTask();
		
	}
	
	public void setTask(){
		synchronized (TaskScheduler.taskVOs) {
			TaskScheduler.taskVOs = queryTask();
		}
	}

	public HashVO[] queryTask() {
		// Returns an empty array, not null, when the file is missing or cannot be parsed.
		HashVO[] vos = new HashVO[0];
		File file = new File(TASK_FILE);
		if (file.exists())
			try {
				vos = Xml2HashVO.convertToVO(TASK_FILE, "task");
			} catch (Exception e) {
				e.printStackTrace();
			}
		return vos;
	}

	public void addTask(HashVO taskInfo) {
		HashVO[] vos = null;
		try {
			vos = queryTask();
		} catch (Exception e) {
		}
		// The id is the current time in yyyyMMddHHmmss form, with one-second resolution.
		taskInfo.setAttributeValue("id", getTaskID());
		// Existing records are kept in order and the new one is appended at the end.
		if (!Toolkit.isEmpty(vos)) {
			HashVO[] newVOs = new HashVO[vos.length + 1];
			for (int i = 0; i < vos.length; i++) {
				newVOs[i] = vos[i];
			}
			newVOs[vos.length] = taskInfo;
			HashVO2XML.writeToXmlFile(TASK_FILE, newVOs, "task");
		} else {
			// On first use the task directory may not exist yet.
			if(!new File(TASK_FILE).getParentFile().exists()){
				new File(TASK_FILE).getParentFile().mkdirs();
			}
			HashVO2XML.writeToXmlFile(TASK_FILE, new HashVO[] { taskInfo },
					"task");
		}
	}

	public void removeTask(String id) {
		HashVO[] vos = null;
		try {
			vos = queryTask();
		} catch (Exception e) {
		}
		if (!Toolkit.isEmpty(vos)) {
			// Sized for exactly one removal; it is filled only when a matching id is found.
			HashVO[] newVOs = new HashVO[vos.length - 1];
			int j = 0;
			int deleIndex = -1;
			for (int i = 0; i < vos.length; i++) {
				if (id.equals(vos[i].getAttributeValue("id"))) {
					deleIndex = i;
					break;
				}
			}
			// No match leaves the file untouched; only the first record with the id is removed.
			if (deleIndex >= 0) {
				for (int i = 0; i < vos.length; i++) {
					if (i != deleIndex) {
						newVOs[j++] = vos[i];
					}
				}
				// After removing the only task, the file is deleted rather than rewritten with no
				// records.
				if (Toolkit.isEmpty(newVOs)) {
					new File(TASK_FILE).delete();
					return;
				}
				HashVO2XML.writeToXmlFile(TASK_FILE, newVOs, "task");
			}
		}
	}

	private String getTaskID() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(new Date());
	}
}
