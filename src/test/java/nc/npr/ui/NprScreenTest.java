/*
 * One center serves the class, reading a temporary app-server log through NC_LOG_DIR. clearNPR
 * runs before each test and after all of them, so every test starts with no snapshots. Each test
 * runs NprScreenRun in its own JVM, then checks the lines it printed and the files left behind.
 */
package nc.npr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import nc.monitor.servlet.CenterProcess;
import nc.monitor.ui.pub.ClientRun;

/**
 * GPR: a center whose NC_LOG_DIR holds an app server's log (three remote calls: two at 10:00 and
 * 10:05, one at 12:00 of 2026-01-05, and a line that is no record); its snapshots and reports lie
 * in the working directory (./npr, ./webapps/gpr, ./logs/npr), cleared first.
 */
public class NprScreenTest {

	private static CenterProcess center;

	@BeforeClass
	public static void start() throws Exception {
		File nclogs = Files.createTempDirectory("nclogs").toFile();
		File log = new File(nclogs, "server1/nc-log.log");
		log.getParentFile().mkdirs();
		// c1 and c2 fall in 10:00-11:00; c2 has more SQL (40 vs 12), c1 more rows read (300 vs 5),
		// and only c2 leaves connections open (2), which sets the order the page check expects.
		Files.write(log.toPath(), ("$$callid=c1$$ts=2026-01-05 10:00:00$$userid=u1$$msg=remoteCallMethod=nc.itf.IQuery.query|busiaction=query|sqlnum=12|readrownum=300|notclosedconnectioncount=0|$$\n"
				+ "java.lang.NullPointerException at Foo.bar(Foo.java:12)\n"
				+ "$$callid=c2$$ts=2026-01-05 10:05:00$$userid=u2$$msg=remoteCallMethod=nc.itf.ISave.save|busiaction=save|sqlnum=40|readrownum=5|notclosedconnectioncount=2|$$\n"
				+ "$$callid=c3$$ts=2026-01-05 12:00:00$$userid=u1$$msg=remoteCallMethod=nc.itf.ILate.late|busiaction=late|sqlnum=99|readrownum=1|notclosedconnectioncount=0|$$\n")
				.getBytes(StandardCharsets.UTF_8));
		String port = CenterProcess.freePort();
		center = new CenterProcess(port, port, "npr\nNC_LOG_DIR=" + nclogs);
		// The center reads the plugin file from its own base, so it is copied there from the
		// working directory's conf.
		new File(center.base, "conf/npr").mkdirs();
		Files.copy(new File("conf/npr/nprplugin.xml").toPath(), new File(center.base, "conf/npr/nprplugin.xml").toPath());
	}

	@Before
	public void clear() {
		center.call("nprcentral", "clearNPR", null);
	}

	@AfterClass
	public static void stop() {
		center.call("nprcentral", "clearNPR", null);
		center.stop();
	}

	@Test
	public void theScreenSnapshotsReportsOnARangeDownloadsAndSaysWhenARangeHasNoRecords() throws Exception {
		File down = Files.createTempDirectory("gprdown").toFile();
		// The report is downloaded into a subfolder of down.
		String[] out = ClientRun.run(NprScreenRun.class, center.port, "report", down.getPath()).split("\n");
		// One snapshot row whose report count is 0; after the report and the empty range, the same
		// row reads 1.
		assertEquals("snapshots: 0 | ", ClientRun.line(out, "snapshots: "));
		String reports = ClientRun.line(out, "reports: ");
		assertTrue(reports, reports.matches("reports: \\./npr/snapshot/\\d+ /gpr/NPR\\d+/npr.html 2026-01-05 10:00:00 2026-01-05 11:00:00 .*"));
		assertEquals("downloaded: [npr.html]", ClientRun.line(out, "downloaded: "));
		// The download made exactly one folder, so list()[0] is it.
		File html = new File(down, down.list()[0] + "/npr.html");
		String page = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
		// the sections in the plugin file's order; the 12:00 call is out of the range
		assertTrue(page, page.matches("(?s).*在线用户数.*无数据.*SQL数量Top10.*c2.*c1.*结果集Top10.*c1.*c2.*连接泄露.*nc.itf.ISave.save.*"));
		assertTrue(page, !page.contains("c3"));
		assertEquals("no data: 1 | ", ClientRun.line(out, "no data: "));
	}

	@Test
	public void theSettingsSaveUntouchedOrWithAScheduleATestReportsOnANewSnapshotAndSnapshotsAreDeletedWithTheirReportsOrCleared() throws Exception {
		String[] out = ClientRun.run(NprScreenRun.class, center.port, "test").split("\n");
		assertEquals("unchanged closed: true", ClientRun.line(out, "unchanged closed: "));
		// Properties files escape ':' as "\:"; the typed 10:00:30 is kept to the minute and 3:05
		// is padded to 03:05.
		String cfg = new String(Files.readAllBytes(new File(center.base, "conf/npr.properties").toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(cfg, cfg.contains("NPR_CONFIG_FIRST_RUN_TIME=2026-01-05 10\\:00\n") && cfg.contains("NPR_CONFIG_INTERVAL_HOURS=2\n")
				&& cfg.contains("NPR_CONFIG_SCHEDULE_ENABLE=Y\n") && cfg.contains("NPR_CONFIG_CLEAR_TIME=03\\:05\n"));
		// Each test made a snapshot with one report, giving two rows of 1.
		assertEquals("after test: 1 | 1 | ", ClientRun.line(out, "after test: "));
		// Rows text, then the count of entries left in webapps/gpr: one row and one report folder
		// remain.
		assertEquals("after delete: 1 | 1 report", ClientRun.line(out, "after delete: "));
		assertEquals("after clear: ", ClientRun.line(out, "after clear: "));
		// Clearing removes both report and snapshot folders from the working directory.
		assertTrue(!new File("webapps/gpr").exists() && !new File("npr/snapshot").exists());
	}
}
