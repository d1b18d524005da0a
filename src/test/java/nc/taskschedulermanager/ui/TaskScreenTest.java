package nc.taskschedulermanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import nc.monitor.pub.HashVO;
import nc.monitor.servlet.AppServerProcess;
import nc.monitor.servlet.CenterProcess;
import nc.monitor.service.loganalyze.Filter;
import nc.monitor.ui.pub.ClientRun;
import nc.patchmanager.service.FileVO;
import nc.patchmanager.ui.PatchScreenTest;

/**
 * The task manager's screen on a center whose NC_HOME is a copy of the app-server stand-in's and
 * whose repository holds a patch not yet applied: a patch task added for the minute after the
 * center's start runs then, and the patch is applied to NC_HOME. The scheduler reads its tasks
 * when the center starts and then every minute (TASK_SCHEDULER_INTERVAL=1), so this takes a minute.
 */
public class TaskScreenTest {

	@Test
	public void aPatchTaskRunsAtItsMinute() throws Exception {
		// started in the first 45 s of a minute, the scheduler's second pass falls in the next one
		while (Calendar.getInstance().get(Calendar.SECOND) >= 45)
			Thread.sleep(500);
		// The start of the next minute: 10:07:30 gives 10:08:00.
		long due = System.currentTimeMillis() / 60000 * 60000 + 60000;
		String p = CenterProcess.freePort();
		// One free port serves all four of the app server's ports.
		AppServerProcess app = new AppServerProcess(p, p, p, p, null);
		File demo = new File(app.home, "modules/demo/lib/demo.properties");
		demo.getParentFile().mkdirs();
		Files.write(demo.toPath(), "version=1".getBytes());
		String port = CenterProcess.freePort();
		// The center's NC_HOME is the app server's home, so the task's patch changes the file
		// there.
		CenterProcess center = new CenterProcess(port, port, "task\nNC_HOME=" + app.home + "\npropfile=" + app.propFile());
		try {
			FileVO patch = new FileVO();
			// The file name matches the patch's id, TASK followed by the due time.
			patch.setName("TASK" + due + ".jar");
			patch.setContent(Files.readAllBytes(PatchScreenTest.patch(center.base, "TASK" + due, "version=2").toPath()));
			assertEquals("(1)补丁TASK" + due + ".jar上传成功\n",
					center.call("patchmanager", "upload", new Class[] { FileVO[].class }, (Object) new FileVO[] { patch }));
			String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(due));
			String time = new SimpleDateFormat("HH:mm:ss").format(new Date(due));
			String[] out = ClientRun.run(TaskScreenRun.class, center.port, date, time).split("\n");
			assertEquals("added: patch once " + date + " " + time + " due | ", ClientRun.line(out, "added: "));
			assertEquals("deleted: patch " + date + " " + time + " due | ", ClientRun.line(out, "deleted: "));
			// Checked only while still before due, since the client run can pass that minute.
			if (System.currentTimeMillis() < due)
				assertEquals("version=1", new String(Files.readAllBytes(demo.toPath())));
			// Waits until the file changes or a minute past due.
			while (System.currentTimeMillis() < due + 60000 && new String(Files.readAllBytes(demo.toPath())).equals("version=1"))
				Thread.sleep(500);
			assertEquals("version=2", new String(Files.readAllBytes(demo.toPath())));
			HashVO[] patches = (HashVO[]) center.call("patchmanager", "queryPatchByCount", new Class[] { Filter[].class, int.class }, null, -1);
			// The single patch must now be marked applied.
			assertTrue(patches.length == 1 && "true".equals(patches[0].getStringValue("apply")));
		} finally {
			center.stop();
		}
	}
}
