/*
 * Scheduler thread that runs while the static run flag is set. Each pass rereads task.xml and
 * executes every task whose time matches the current hour and minute. Passes are paced at a fixed
 * rate from TASK_SCHEDULER_INTERVAL, given in minutes.
 */
package nc.taskschedulermanager.service;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.service.center.ServerEnv;
import nc.vo.pub.lang.UFDateTime;

public class TaskScheduler extends Thread {

	/**
	 * Shared with TaskSchedulerManager; it must be true before start, or run exits at once.
	 */
	private static boolean isRun = false;
	public static HashVO[] taskVOs = new HashVO[0];
	/**
	 * Minutes to milliseconds when the class loads: default "1" gives 60000, "5" gives 300000. A
	 * non-numeric value throws during class initialization.
	 */
	public static long taskschedulerInterval = Long.parseLong(ServerEnv.getInstance().getProp().getProperty(
			"TASK_SCHEDULER_INTERVAL", "1")) * 60 * 1000;//默认每隔一分钟执行一次

	@Override
	public void run() {
		long nextPass = System.nanoTime();
		while (isRun) {
			doTask();
			// Deadlines are anchored to the start time, so task duration does not drift the
			// schedule: with 60000 ms and a 2 s doTask, the wait is about 58000 ms.
			nextPass += taskschedulerInterval * 1000000L;
			long wait = (nextPass - System.nanoTime()) / 1000000L;
			try {
				if (wait > 0) {
					Thread.sleep(wait);
				} else {
					// When a pass overran its slot, the anchor resets to now instead of running
					// passes back to back to catch up.
					nextPass = System.nanoTime();
				}
			} catch (Exception e) {
			}
		}
	}

	private void doTask() {
		// With no file, the previous taskVOs are left as they are and nothing runs.
		if (!new File(TaskSchedulerManager.TASK_FILE).exists())
			return;
		
		try {
			// If parsing fails, the previously loaded tasks are used for this pass.
			TaskScheduler.taskVOs = Xml2HashVO.convertToVO(TaskSchedulerManager.TASK_FILE, "task");
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<HashVO> execTask = new ArrayList<HashVO>();
		for (HashVO vo : taskVOs) {
			if (isJustInTime(vo)) {
				execTask.add(vo);
			}
		}
		if (execTask.size() > 0) {
			for (HashVO vo : execTask) {
				execTask(vo);
			}
			return;
		}
	}

	private boolean isJustInTime(HashVO vo) {
		String timeStr = vo.getStringValue("time");
		UFDateTime dt = new UFDateTime(timeStr);
		UFDateTime currDt = new UFDateTime(System.currentTimeMillis());
		// Only hour and minute are compared. With a 2-minute interval and passes at 10:01 and
		// 10:03, a 10:02 task never matches. A "once" task also needs today's date, while any
		// other repeat value fires every day.
		if (currDt.getHour() == dt.getHour() && currDt.getMinute() == dt.getMinute()) {
			String repeatType = vo.getStringValue("repeat");
			if ("once".equals(repeatType)) {
				if (!currDt.getDate().equals(dt.getDate())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private void execTask(HashVO vo) {
		ITask task = TaskFactory.getTask(vo.getStringValue("name"));
		if (task != null) {
			task.execut();
		}
	}

	public static void setRun(boolean isRun) {
		TaskScheduler.isRun = isRun;
	}

	/**
	 * Instance view of the static flag.
	 */
	public boolean isRun() {
		return isRun;
	}
}
