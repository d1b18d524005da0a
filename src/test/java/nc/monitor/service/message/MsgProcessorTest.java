/*
 * Runs a service center in its own JVM with a message queue length of 3 and calls the
 * messageprocessor service remotely. The center starts once for the class. Tests run in name order
 * because b_ uses the four messages that a_ created.
 */
package nc.monitor.service.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import nc.monitor.pub.HashVO;
import nc.monitor.servlet.CenterProcess;

/**
 * The messageprocessor service's rules, on a service center that keeps the latest three
 * messages: the latest are the end of the list, and a delete takes the snapshot files too.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MsgProcessorTest {

	private static CenterProcess center;

	@BeforeClass
	public static void start() throws Exception {
		String port = CenterProcess.freePort();
		center = new CenterProcess(port, port, "messages\nMESSAGE_QUENE_LENGTH=3");
	}

	@AfterClass
	public static void stop() {
		center.stop();
	}

	/**
	 * Chooses parameter types from the argument count: two strings or one string; any other count
	 * gets null.
	 */
	private static Object call(String service, String method, String... params) {
		return center.call(service, method, params.length == 2 ? new Class[] { String.class, String.class }
				: params.length == 1 ? new Class[] { String.class } : null, (Object[]) params);
	}

	private static HashVO[] all() {
		// A range wide enough to return every message the center holds.
		return (HashVO[]) call("messageprocessor", "getMsg", "2000-01-01 00:00:00", "2100-01-01 00:00:00");
	}

	@Test
	public void a_theLatestMessagesAreTheLastThree() {
		// Four manual snapshots against a queue of three, so one message drops out of the latest
		// list.
		for (int i = 0; i < 4; i++)
			call("messageprocessor", "doSnapManully");
		HashVO[] latest = (HashVO[]) call("messageprocessor", "getLatestMsg");
		HashVO[] all = all();
		assertEquals(4, all.length);
		assertEquals(3, latest.length);
		// The latest three equal entries 1 to 3 of the full list, in the same order, so entry 0 is
		// the one left out.
		for (int i = 0; i < 3; i++)
			assertEquals(all[i + 1].getStringValue("snapshotid"), latest[i].getStringValue("snapshotid"));
	}

	@Test
	public void b_deleteAlsoRemovesTheSnapshotFiles() {
		// Takes the snapshot file of entry 0, then queries it before and after delMsg.
		String snapshot = all()[0].getStringValue("snapshotfile");
		assertEquals("message", ((HashVO[]) call("messageprocessor", "querySnapshot", snapshot))[0].getStringValue("filename"));
		call("messageprocessor", "delMsg");
		// After the delete, the snapshot query gives null, not an empty array.
		assertNull(call("messageprocessor", "querySnapshot", snapshot));
	}
}
