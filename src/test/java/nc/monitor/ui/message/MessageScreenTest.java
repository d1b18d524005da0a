/*
 * Starts a service center whose system monitor warns every second and polls its message processor
 * until it holds a message. It then runs MessageScreenRun in a JVM of its own and checks the lines
 * it prints. The finally block stops the center even when a check fails.
 */
package nc.monitor.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nc.monitor.servlet.CenterProcess;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.ClientRun;

/**
 * The client's message screen and the overview's message portal against a service center whose
 * system monitor warns every second: sync, manual snapshot, delete on the server.
 */
public class MessageScreenTest {

	@Test
	public void warningsAndAManualSnapshotAreListedAndTheServerDeleteEmptiesTheList() throws Exception {
		String port = CenterProcess.freePort();
		CenterProcess center = new CenterProcess(port, port, "screen\nMESSAGE_QUENE_LENGTH=3\nSYSTEM_CPUMONITOR=0\nSYSTEM_MONITOR_TIME=1");
		try {
			// the system monitor sends its messages once its resource is listed
			RequestInfo r = new RequestInfo();
			r.setServiceName("serviceregister");
			r.setMethodName("getAllResources");
			URLCommuniatcor.remoteCall(r, center.url());
			r.setServiceName("messageprocessor");
			r.setMethodName("getLatestMsg");
			r.setServer2Server(true);
			// Polls at most 200 times, 100 ms apart (about 20 s); if the list is still empty the
			// test goes on, and the screen checks fail instead.
			for (int i = 0; ((Object[]) URLCommuniatcor.remoteCall(r, center.url())).length == 0 && i < 200; i++)
				Thread.sleep(100);
			String[] out = ClientRun.run(MessageScreenRun.class, port).split("\n");
			String first = line(out, "screen: ", 0), second = line(out, "screen: ", 1), last = line(out, "screen: ", 2);
			assertTrue(first, first.startsWith("screen: systemmonitor-") && first.contains("[Warning]cpu"));
			assertTrue(second, second.contains("主动手工快照 是 |"));
			assertEquals("snapshot: 主动手工快照", line(out, "snapshot: ", 0));
			String portal = line(out, "portal: ", 0);
			assertTrue(portal, portal.contains("messageprocessor-") && portal.split("\\|").length == 4);
			assertFalse(last, last.contains("主动手工快照"));
		} finally {
			center.stop();
		}
	}

	/**
	 * Returns the n-th line (counting from 0) with that prefix: n-- compares before it decrements,
	 * so n=1 skips the first match and returns the second. With too few matches it throws an
	 * AssertionError naming the prefix.
	 */
	private static String line(String[] out, String start, int n) {
		for (String line : out) {
			if (line.startsWith(start) && n-- == 0)
				return line;
		}
		throw new AssertionError(start + n);
	}
}
