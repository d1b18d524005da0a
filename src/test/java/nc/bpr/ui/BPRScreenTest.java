package nc.bpr.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import nc.monitor.service.db.DBExecutor;
import nc.monitor.servlet.CenterProcess;
import nc.monitor.ui.pub.ClientRun;

/**
 * BPR through its screen on a center whose data source (the app-server stand-in's PostgreSQL)
 * holds the app tables of stubs/appserver/nchome/appdb.sql: a report of a module made at once,
 * listed, served under /bpr/ and downloaded; the schedule saved, and a report timed for the
 * current minute run by the center.
 */
public class BPRScreenTest {

	/** the app tables of the stand-in's data source, as its startdb.sh makes them */
	@BeforeClass
	public static void appTables() throws Exception {
		DBExecutor db = new DBExecutor("org.postgresql.Driver", "jdbc:postgresql://127.0.0.1:5432/nc", "nc", "nc");
		String sql = new String(Files.readAllBytes(new File("stubs/appserver/nchome/appdb.sql").toPath()), StandardCharsets.UTF_8);
		// Every ';' ends a statement, so appdb.sql must hold none inside a statement. Blank
		// pieces, such as the one after the last ';', are skipped.
		for (String statement : sql.split(";"))
			if (!statement.trim().isEmpty())
				db.exec(statement);
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void aModulesReportIsListedServedAndDownloaded() throws Exception {
		String port = CenterProcess.freePort();
		CenterProcess center = new CenterProcess(port, port, "bpr");
		File download = Files.createTempDirectory("bpr").toFile();
		try {
			// substring(5) drops the "url: " prefix.
			String url = ClientRun.line(ClientRun.run(BPRScreenRun.class, port, "report", download.getPath()).split("\n"), "url: ").substring(5);
			assertTrue(url, url.matches("http://.+:" + port + "/bpr/BPR\\d{14}/bpr.html"));
			String html = fetch(url);
			// 总账's two items over gl_voucher: vouchers per period, then the sums
			assertTrue(html, html.matches("(?s).*vouchers.*2026.*01.*2.*debit.*350.50.*"));
			// From ".../bpr/BPR20261213020000/bpr.html" this gives "BPR20261213020000". "/BPR" is
			// case-sensitive, so it does not match "/bpr".
			String dir = url.substring(url.indexOf("/BPR") + 1, url.lastIndexOf('/'));
			// The downloaded copy must equal, byte for byte, the file the center serves from
			// webapps/bpr.
			assertArrayEquals(Files.readAllBytes(new File("webapps/bpr/" + dir + "/bpr.html").toPath()),
					Files.readAllBytes(new File(download, dir + "/bpr.html").toPath()));
		} finally {
			center.stop();
		}
	}

	@Test
	public void theScheduleIsSavedAndAReportTimedForNowRuns() throws Exception {
		String port = CenterProcess.freePort();
		// the shipped schedule file: without one the screen reports it lost
		CenterProcess center = new CenterProcess(port, port, "bpr", "bpr.properties",
				new String(Files.readAllBytes(new File("conf/bpr.properties").toPath()), StandardCharsets.UTF_8));
		try {
			String url = ClientRun.line(ClientRun.run(BPRScreenRun.class, port, "schedule").split("\n"), "url: ").substring(5);
			Properties saved = new Properties();
			// The center's own copy under center.base, which the screen's save writes.
			try (FileInputStream in = new FileInputStream(new File(center.base, "conf/bpr.properties"))) {
				saved.load(in);
			}
			// The four values BPRScreenRun typed, in this order and joined by single spaces.
			assertEquals("Y 2026-12-13 02:00 24 ops@example.com", saved.getProperty("BPR_SCHEDULE_ENABLE") + " "
					+ saved.getProperty("BPR_SCHEDULE_FIRST_RUN_TIME") + " " + saved.getProperty("BPR_SCHEDULE_INTERVAL_HOURS") + " "
					+ saved.getProperty("BPR_SCHEDULE_EMAIL_ADDR"));
			// 系统管理's item: the products of sm_product_version
			assertTrue(url, fetch(url).matches("(?s).*productcode.*9801.*"));
		} finally {
			center.stop();
		}
	}
}
