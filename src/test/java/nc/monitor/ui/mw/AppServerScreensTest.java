/*
 * Starts one app server running master, and one center pointed at it, before all tests and stops
 * both after them. Each test runs AppServerScreensRun in a JVM of its own with a mode word and
 * checks the lines it prints. Some tests also check the app server's files, the center's messages
 * or a report it serves.
 */
package nc.monitor.ui.mw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import junit.framework.TestCase;
import nc.benchtest.ui.BenchSample;
import nc.monitor.pub.HashVO;
import nc.monitor.servlet.AppServerProcess;
import nc.monitor.servlet.CenterProcess;
import nc.monitor.ui.pub.ClientRun;

/**
 * The jobs that watch the app-server stand-in's master, from a center that finds it through
 * NC_HOME and checks its threads every second: the thread monitor, cache monitor (with the
 * snapshot viewer) and benchmark screens, and the PK lock service as its screen calls it.
 */
public class AppServerScreensTest {

	private static String appPort;

	private static AppServerProcess app;

	private static CenterProcess center;

	@BeforeClass
	public static void start() throws Exception {
		appPort = CenterProcess.freePort();
		// the shipped standin.properties with a second refused lock
		String settings = new String(Files.readAllBytes(new File("stubs/appserver/nchome/standin.properties").toPath()), StandardCharsets.UTF_8);
		// The extra line adds a refused lock on pk_test_1 with requester u004 and holder u003 on
		// data source design; the lock test lists it first and then releases it.
		app = new AppServerProcess(appPort, CenterProcess.freePort(), CenterProcess.freePort(), CenterProcess.freePort(),
				settings + "\nlock.2=pk_test_1,u004,u003,design\n");
		app.start("master");
		String port = CenterProcess.freePort();
		// NC_HOME and propfile point the center at the app server; with both thread check settings
		// at 1, the thread test expects a warning for a call running longer than 1000ms.
		center = new CenterProcess(port, port, "app server screens\nNC_HOME=" + app.home + "\npropfile=" + app.propFile()
				+ "\nMW_THREAD_CHECK_INTERVAL=1\nMW_THREAD_CHECK_MAXCOSTTIME=1");
	}

	@AfterClass
	public static void stop() throws Exception {
		center.stop();
		app.stop();
	}

	private static String get(String url) throws Exception {
		// Reads the whole body as UTF-8; a connection or HTTP error is thrown to the caller.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void aUsersLongCallIsListedDebuggedSummedFilteredKilledAndWarnedAbout() throws Exception {
		// A one-element array lets the lambda hand the call's answer, or its exception text, back
		// to the test thread.
		final String[] answer = new String[1];
		Thread call = new Thread(() -> {
			try {
				// A call of user u001 with action save runs on its own thread while the client
				// screen lists, debugs and kills it; its answer is expected to be killed.
				answer[0] = get("http://127.0.0.1:" + appPort + "/service/call?user=u001&ms=60000&action=save");
			} catch (Exception e) {
				answer[0] = e.toString();
			}
		});
		call.start();
		String[] out = ClientRun.run(AppServerScreensRun.class, center.port, "thread").split("\n");
		// Debug mode reads 否 before the run turns global debug on and 是 after the refresh.
		assertTrue(ClientRun.line(out, "rows: "), ClientRun.line(out, "rows: ").contains("save u001 否"));
		assertTrue(ClientRun.line(out, "debug: "), ClientRun.line(out, "debug: ").contains("save u001 是"));
		assertTrue(ClientRun.line(out, "summary: busiaction=save ").contains("method=call"));
		assertTrue(ClientRun.line(out, "filter: "), ClientRun.line(out, "filter: ").contains("n/a"));
		assertEquals("killed: kill the thread success", ClientRun.line(out, "killed: "));
		assertFalse(ClientRun.line(out, "after: ").contains("save"));
		assertTrue(ClientRun.line(out, "link: "), ClientRun.line(out, "link: ").matches("link: DB-design#?\\d* select .* from v\\$session where client_identifier='master#.+'"));
		assertEquals("query: DB-design#1", ClientRun.line(out, "query: "));
		call.join(5000);
		assertEquals("killed", answer[0]);
		String warning = null;
		for (Object o : (Object[]) center.call("messageprocessor", "getLatestMsg", null))
			if ("mwmonitor-master".equals(((HashVO) o).getStringValue("service")))
				warning = ((HashVO) o).getStringValue("message");
		assertTrue(warning, warning.startsWith("thread runs longer than 1000ms") && warning.contains("user=u001"));
	}

	@Test
	public void cacheReadsAreCountedRegionsSizedAndSnapshotAndTheViewerStarts() throws Exception {
		String[] out = ClientRun.run(AppServerScreensRun.class, center.port, "cache", appPort).split("\n");
		// The run's three billtemplate reads of SO01, PO01 and XX99 are expected as 2 objects, 2
		// hits and 1 miss; currency shows 1 object and no reads.
		assertEquals("query: billtemplate 2 2 1 | currency 1 0 0 ", ClientRun.line(out, "query: "));
		assertTrue(ClientRun.line(out, "size: "), ClientRun.line(out, "size: ").matches("size: billtemplate [1-9]\\d* \\| currency [1-9]\\d* "));
		String snapshot = ClientRun.line(out, "snapshot: ");
		// The snapshot path follows the two characters 为: in the message; the file holds a
		// serialized map whose SO01 entry is checked.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(snapshot.substring(snapshot.indexOf("为:") + 2)))) {
			assertEquals("sales order template", ((Map<?, ?>) in.readObject()).get("SO01"));
		}
		assertTrue(ClientRun.line(out, "stopped: ").contains("没有启动缓存监控"));
		String viewer = ClientRun.line(out, "viewer: ");
		// The viewer is a child process of the run, still alive after its 3 s wait, started on the
		// copied lib/monitor.jar with ShowObjectFrame named last.
		assertTrue(viewer, viewer.startsWith("viewer: alive=true") && viewer.endsWith("/lib/monitor.jar nc.monitor.ui.cache.ShowObjectFrame"));
	}

	@Test
	public void aRefusedLockIsListedAndReleased() throws Exception {
		String[] out = ClientRun.run(AppServerScreensRun.class, center.port, "lock").split("\n");
		assertEquals("locks: pk_test_1 u004 u003 design | pk_order_0001 u002 u001 design ", ClientRun.line(out, "locks: "));
		assertEquals("released: pk_order_0001 u002 u001 design ", ClientRun.line(out, "released: "));
	}

	@Test
	public void benchmarkTestsRunOnMasterAndTheCenterServesTheReport() throws Exception {
		File lib = new File(app.home, "modules/bench/META-INF/lib");
		lib.mkdirs();
		// Builds modules/bench/META-INF/lib/bench.jar holding only BenchSample's class file under
		// its package path, the one test the bench screen offers.
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(lib, "bench.jar")));
				InputStream in = BenchSample.class.getResourceAsStream("BenchSample.class")) {
			jar.putNextEntry(new JarEntry("nc/benchtest/ui/BenchSample.class"));
			in.transferTo(jar);
		}
		new File(app.home, "lib").mkdirs();
		// Copies the jar that JUnit's TestCase was loaded from into the app server's lib as
		// junit.jar.
		Files.copy(Paths.get(TestCase.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
				new File(app.home, "lib/junit.jar").toPath());
		String[] out = ClientRun.run(AppServerScreensRun.class, center.port, "bench", app.home.getPath()).split("\n");
		assertEquals("tests: 所有的测试用例 nc.benchtest.ui.BenchSample", ClientRun.line(out, "tests: "));
		assertEquals("selected: nc.benchtest.ui.BenchSample", ClientRun.line(out, "selected: "));
		ClientRun.line(out, "reported");
		// The run waited for the report under NC_HOME; the center serves it over HTTP, and it must
		// list testSleep and testSum without Error.
		String report = get("http://127.0.0.1:" + center.port + "/benchreport/master/index.html");
		assertTrue(report, report.contains("<td>testSleep</td>") && report.contains("<td>testSum</td>") && !report.contains("Error"));
	}
}
