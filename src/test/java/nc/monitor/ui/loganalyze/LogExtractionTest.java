/*
 * Starts one center whose NC_LOG_DIR points at a temporary folder of app-server logs, shared by
 * the first two tests. The screen test writes a JVM log under ./logs/mw, runs LogScreenRun in its
 * own JVM and checks its printed lines. The direct-query test posts a serialized RequestInfo over
 * HTTP and reads the streamed reply. The clock test starts its own center plus a node run under
 * faketime.
 */
package nc.monitor.ui.loganalyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nc.bs.framework.comn.NetObjectInputStream;
import nc.monitor.servlet.CenterProcess;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.ui.pub.ClientRun;

/**
 * Log extraction against a service center: the screen's JVM query (./logs/mw) and NC log query
 * into the log database, and the direct query streaming the app server's log (NC_LOG_DIR) as $$
 * lines. Each log holds a malformed line. A node whose clock is behind stops an extraction over
 * both nodes.
 */
public class LogExtractionTest {

	private static CenterProcess center;

	private static File nclogs;

	@BeforeClass
	public static void start() throws Exception {
		nclogs = Files.createTempDirectory("nclogs").toFile();
		// Two records fall on 2001-01-01, the first closed by "|" and the second not; the
		// exception line is no record, and callid 3 lies on 2001-01-02, outside every range
		// queried here.
		write(new File(nclogs, "server1/nc-log.log"), "$$callid=1$$ts=2001-01-01 10:00:00$$userid=admin$$msg=query|costtime=23ms|",
				"java.lang.NullPointerException at Foo.bar(Foo.java:12)",
				"$$callid=2$$ts=2001-01-01 10:00:05$$userid=zhang$$msg=save|costtime=5ms", "$$callid=3$$ts=2001-01-02 10:00:00$$userid=admin$$msg=late");
		String port = CenterProcess.freePort();
		center = new CenterProcess(port, port, "log extraction\nNC_LOG_DIR=" + nclogs);
	}

	@AfterClass
	public static void stop() {
		center.stop();
	}

	private static void write(File f, String... lines) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void theScreenExtractsJvmAndNcLogsIntoTheLogDatabaseAndAnEmptyResultSaysSo() throws Exception {
		// The nanoTime suffix keeps this run's log name in ./logs/mw apart from any other file
		// there.
		String server = "logtest" + System.nanoTime();
		File log = new File("logs/mw/" + server + ".log");
		try {
			// Only the first and third lines should reach jvmlog: "other" names another server,
			// the cut-off line is no record, and 2001-01-02 lies outside the day typed; the
			// upper-case name still matches.
			write(log, "$$ts=2001-01-01 10:00:00$$servername=" + server + "$$total=512$$free=200$$",
					"$$ts=2001-01-01 10:00:00$$servername=other$$total=600$$free=100$$", "jvm line cut off",
					"$$ts=2001-01-01 10:01:00$$servername=" + server.toUpperCase() + "$$total=512$$free=150$$",
					"$$ts=2001-01-02 10:00:00$$servername=" + server + "$$total=512$$free=50$$");
			// The second extraction asks for server+"x", which logged nothing, so its jvmlog line
			// (index 1) is empty and the screen reports an empty result.
			String[] out = ClientRun.run(LogScreenRun.class, center.port, server).split("\n");
			assertEquals("jvmlog: 2001-01-01 10:00:00 " + server + " 200 | 2001-01-01 10:01:00 " + server.toUpperCase() + " 150 | ",
					line(out, "jvmlog: ", 0));
			assertTrue(line(out, "screen: ", 0).startsWith("screen: 抽取结束!共耗时:"));
			assertEquals("jvmlog: ", line(out, "jvmlog: ", 1));
			assertEquals("screen: 抽取结束!查询结果为空!", line(out, "screen: ", 1));
			// the costtime of a message is read whether or not a "|" closes it
			assertEquals("logdetail: 1 23 | 2 5 | ", line(out, "logdetail: ", 0));
		} finally {
			// The log lies in the working directory, so it is removed even when an assertion
			// fails.
			log.delete();
		}
	}

	@Test
	public void theDirectQueryStreamsTheMatchingRecordsOfTheAppServerLog() throws Exception {
		RequestInfo r = CenterProcess.request("directlogquery", "query", new Class[] { String.class },
				"select record from nclogs where ts>=\"2001-01-01 00:00:00\" and ts<\"2001-01-02 00:00:00\"");
		HttpURLConnection c = (HttpURLConnection) new URL(center.url()).openConnection();
		c.setDoOutput(true);
		ObjectOutputStream o = new ObjectOutputStream(c.getOutputStream());
		o.writeObject(r);
		o.flush();
		NetObjectInputStream in = new NetObjectInputStream(c.getInputStream());
		// The reply starts with a long of 1, then one string of the matching records, each given a
		// $$file= field with its log's canonical path, then "0x99".
		assertEquals(1, in.readLong());
		String file = new File(nclogs, "server1/nc-log.log").getCanonicalPath();
		assertEquals("$$callid=1$$ts=2001-01-01 10:00:00$$userid=admin$$msg=query|costtime=23ms|$$file=" + file + "$$\n"
				+ "$$callid=2$$ts=2001-01-01 10:00:05$$userid=zhang$$msg=save|costtime=5ms$$file=" + file + "$$\n", in.readObject());
		assertEquals("0x99", in.readObject());
	}

	@Test
	public void aNodeWhoseClockIsAnHourBehindStopsTheExtraction() throws Exception {
		String port = CenterProcess.freePort();
		CenterProcess withNode = new CenterProcess(port, port, "time check");
		CenterProcess node = new CenterProcess(new String[] { "faketime", "-f", "-1h" }, CenterProcess.freePort(), port, "late node");
		try {
			// Polls up to 100 times at 100 ms for the late node to register; without it the
			// extraction would span one node only.
			for (int i = 0; i < 100 && ((String[]) withNode.call("serviceregister", "getRemoteHost", null)).length == 0; i++)
				Thread.sleep(100);
			String check = ClientRun.line(ClientRun.run(LogScreenRun.class, port, "timecheck").split("\n"), "time check: ");
			// An hour is 3600000 ms; 3[56]\d{5} accepts 3500000 to 3699999, leaving slack for the
			// check's own timing.
			assertTrue(check, check.matches(".* 服务器时间相差3[56]\\d{5}ms .*"));
		} finally {
			node.stop();
			withNode.stop();
		}
	}

	/**
	 * n counts down only on lines with the prefix, so n=1 returns the second such line; with too
	 * few, an AssertionError names the prefix.
	 */
	private static String line(String[] out, String start, int n) {
		for (String line : out) {
			if (line.startsWith(start) && n-- == 0)
				return line;
		}
		throw new AssertionError(start + n);
	}
}
