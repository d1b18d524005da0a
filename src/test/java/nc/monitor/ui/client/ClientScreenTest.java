/*
 * Starts one service center for the whole class over a client log seeded with one record and one
 * line that is no record, then checks what agents' posts do to it. Records are posted by saveData,
 * either straight to the center or through a node that passes them on, and the screen is read by
 * running ClientScreenRun in its own JVM and taking its last output line. The tests share that
 * center, so records saved by one test stay kept for the others. The session count test starts its
 * own app server and center instead.
 */
package nc.monitor.ui.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.servlet.AppServerProcess;
import nc.monitor.servlet.CenterProcess;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.ClientRun;

/**
 * The client monitor: records the clients' agents post to a service center (clientmonitor.saveData)
 * and the client's screen that lists them, and the count of users on the watched app server. The center keeps ./logs/client/client.log in its
 * working directory, which starts here with a record and a malformed line.
 */
public class ClientScreenTest {

	private static final File LOG = new File("logs/client/client.log");

	private static CenterProcess center;

	@BeforeClass
	public static void start() throws Exception {
		// The log is written before the center starts, so the seeded u0 record at 09:00 is there
		// from the start; it is the oldest record, so it lists last.
		LOG.getParentFile().mkdirs();
		Files.write(LOG.toPath(), "$$userid=u0$$usercode=c0$$clientip=10.0.0.100$$ts=2024-05-01 09:00:00$$\nnot a record\n"
				.getBytes(StandardCharsets.UTF_8));
		String port = CenterProcess.freePort();
		// The same port given twice makes this process the center; the node below gives this port
		// second, which makes it pass records on to this center.
		center = new CenterProcess(port, port, "client screen");
	}

	@AfterClass
	public static void stop() {
		center.stop();
		LOG.delete();
	}

	@Test
	public void agentRecordsAreKeptOnePerUserAndTheScreenListsThemNewestFirst() throws Exception {
		// A null reply means the center took the record.
		assertEquals(null, save(record("u1", "10.0.0.1", "2024-05-01 10:00:00")));
		// an agent may post to any node, which passes the record on to the center
		CenterProcess node = new CenterProcess(CenterProcess.freePort(), center.port, "client node");
		try {
			RequestInfo r = new RequestInfo();
			r.setServiceName("clientmonitor");
			r.setMethodName("saveData");
			r.setParametertypes(new Class[] { Map.class });
			r.setParameter(new Object[] { record("u2", "10.0.0.2", "2024-05-01 10:05:00") });
			r.setServer2Server(true);
			URLCommuniatcor.remoteCall(r, node.url());
		} finally {
			node.stop();
		}
		save(record("u1", "10.0.0.9", "2024-05-01 10:10:00"));
		save(record("u3", "10.0.0.3", "2024-05-01 10:20:00"));
		// The leaf is picked by the "client-" prefix, and the columns by their header text; u1 was
		// posted twice but lists once, with its later ip and ts.
		String[] out = ClientRun.run(ClientScreenRun.class, center.port, "client-", "用户id", "ip地址", "ts").split("\n");
		assertEquals("rows: u3 10.0.0.3 2024-05-01 10:20:00 | u1 10.0.0.9 2024-05-01 10:10:00 | "
				+ "u2 10.0.0.2 2024-05-01 10:05:00 | u0 10.0.0.100 2024-05-01 09:00:00 | ", out[out.length - 1]);
	}

	@Test
	public void aRecordWithAValueThatIsNoTextIsRefusedAndNotKept() throws Exception {
		Map<String, Object> bad = new HashMap<String, Object>(record("u9", "10.0.0.99", "2024-05-01 11:00:00"));
		// A value that is no String, here an Integer, is refused: center.call hands back the
		// RemoteException rather than throwing it.
		bad.put("cpu", Integer.valueOf(5));
		assertTrue(save(bad) instanceof RemoteException);
		for (HashVO vo : (HashVO[]) call("queryClientData", null, null))
			assertTrue(vo.toString0(), !"u9".equals(vo.getStringValue("userid")));
	}

	@Test
	public void theUserLeafShowsTheCountOfSessionsOnTheMaster() throws Exception {
		AppServerProcess app = new AppServerProcess(CenterProcess.freePort(), CenterProcess.freePort(), CenterProcess.freePort(),
				CenterProcess.freePort(), "session.u001=GL\nsession.u002=SO\nsession.u003=PO\n");
		app.start("master");
		String port = CenterProcess.freePort();
		CenterProcess withApp = new CenterProcess(port, port, "online users\nNC_HOME=" + app.home + "\npropfile=" + app.propFile()
				+ "\nUSER_COUNT_INTERVAL=1");
		try {
			RequestInfo r = new RequestInfo();
			r.setServiceName("clientmonitor");
			r.setMethodName("getOnlineUsers");
			r.setServer2Server(true);
			// With USER_COUNT_INTERVAL=1 the count appears once the center has polled the app
			// server; this waits up to 100 × 100 ms until getOnlineUsers answers non-null.
			for (int i = 0; URLCommuniatcor.remoteCall(r, withApp.url()) == null && i < 100; i++)
				Thread.sleep(100);
			String[] out = ClientRun.run(ClientScreenRun.class, port, "user-", "服务器", "在线用户数").split("\n");
			// The three sessions configured on the master show as one summed row.
			assertEquals("rows: allServer 3 | ", out[out.length - 1]);
		} finally {
			withApp.stop();
			app.stop();
		}
	}

	private static Map<String, String> record(String userid, String ip, String ts) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("userid", userid);
		// usercode follows userid, for example "u1" gives "c1".
		m.put("usercode", "c" + userid.substring(1));
		m.put("clientip", ip);
		m.put("ts", ts);
		return m;
	}

	/** an agent's post of one record */
	private static Object save(Map<String, ?> record) {
		return call("saveData", new Class[] { Map.class }, new Object[] { record });
	}

	private static Object call(String method, Class<?>[] types, Object[] params) {
		return center.call("clientmonitor", method, types, params);
	}
}
