package nc.monitor.ui.chartdirector.portal;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import nc.monitor.servlet.AppServerProcess;
import nc.monitor.servlet.CenterProcess;
import nc.monitor.ui.pub.ClientRun;

/**
 * The overview against a center watching the app-server stand-in, its master running and server1
 * stopped, and a data source whose database is unreachable: the master idle (one busy thread, the
 * monitor's own request) with one user, server1 down, the database with its warning.
 */
public class OverviewTest {

	@Test
	public void thePortalsShowTheRunningMasterItsUserTheStoppedServerAndTheUnreachableDatabase() throws Exception {
		AppServerProcess app = new AppServerProcess(CenterProcess.freePort(), CenterProcess.freePort(), CenterProcess.freePort(),
				CenterProcess.freePort(), "session.u001=GL\n");
		File prop = app.propFile();
		Files.write(prop.toPath(), new String(Files.readAllBytes(prop.toPath()), StandardCharsets.UTF_8)
				.replace("127.0.0.1:5432", "127.0.0.1:" + CenterProcess.freePort()).getBytes(StandardCharsets.UTF_8));
		app.start("master");
		String port = CenterProcess.freePort();
		CenterProcess center = new CenterProcess(port, port, "overview\nNC_HOME=" + app.home + "\npropfile=" + prop
				+ "\nUSER_COUNT_INTERVAL=1");
		try {
			String out = ClientRun.run(OverviewRun.class, port);
			assertTrue(out, out.contains("mw: master(P)=1/bebfc3 server1=!/fb7550\n"));
			assertTrue(out, out.contains("\nservers: servernum=2 serverrunning=0 serveridel=1 serverwarning=0 serverdown=1 dbnum=1 dbidle=1 dbwarning=0 dbdown=0\n"));
			assertTrue(out, out.contains("\ndb: design=0/d7af50\n"));
			assertTrue(out, out.contains("\nonline users: 1.0\n"));
		} finally {
			center.stop();
			app.stop();
		}
	}
}
