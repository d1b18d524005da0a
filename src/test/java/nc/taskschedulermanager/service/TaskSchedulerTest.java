package nc.taskschedulermanager.service;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import nc.monitor.pub.HashVO;
import nc.patchmanager.service.PatchDirs;
import nc.patchmanager.service.RespositoryManager;

/**
 * When the scheduler runs a task: at the task's hour and minute, on any day for an everyday task
 * but only on its own date for a once task. A patch task applies the patches not yet applied.
 */
public class TaskSchedulerTest {

	private static HashVO task(String repeat, String time) {
		HashVO vo = new HashVO();
		vo.setAttributeValue("name", "patch");
		vo.setAttributeValue("repeat", repeat);
		vo.setAttributeValue("time", time);
		return vo;
	}

	@Test
	public void aOnceTaskWaitsForItsDateAnEverydayTaskRunsAtItsMinute() throws Exception {
		// Starts with an empty repository and NC_HOME.
		PatchDirs.clear();
		File demo = PatchDirs.write("modules/demo/lib/demo.properties", "version=1");
		RespositoryManager.getInstance().upload(PatchDirs.patch("T1", "version=2"));
		// this minute throughout
		while (Calendar.getInstance().get(Calendar.SECOND) >= 55)
			Thread.sleep(500);
		// Same hour and minute as now, one day back: the once task's date has passed, while the
		// everyday task matches this minute.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000));
		TaskSchedulerManager manager = new TaskSchedulerManager();
		HashVO once = task("once", yesterday);
		manager.addTask(once);
		long interval = TaskScheduler.taskschedulerInterval;
		// The scheduler checks every 100 ms; the old interval is restored in the finally block.
		TaskScheduler.taskschedulerInterval = 100;
		TaskScheduler.setRun(true);
		new TaskScheduler().start();
		try {
			// About ten passes with the once task, and the file must stay unchanged.
			Thread.sleep(1000);
			assertEquals("version=1", new String(Files.readAllBytes(demo.toPath())));
			manager.removeTask(once.getStringValue("id"));
			manager.addTask(task("everyday", yesterday));
			// Up to 3 s for the everyday task to apply the patch.
			for (int i = 0; i < 30 && new String(Files.readAllBytes(demo.toPath())).equals("version=1"); i++)
				Thread.sleep(100);
			assertEquals("version=2", new String(Files.readAllBytes(demo.toPath())));
		} finally {
			TaskScheduler.setRun(false);
			TaskScheduler.taskschedulerInterval = interval;
		}
	}
}
