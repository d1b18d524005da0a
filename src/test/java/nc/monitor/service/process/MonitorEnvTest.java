/*
 * Tests MonitorEnv, a singleton that reads the cluster from a prop.xml and gives each server's
 * status by connecting to its port. Each test calls init again on the same instance, replacing the
 * servers the previous test loaded. The statuses checked are 1 when the port accepts, 0 when it is
 * closed, and 2 when it accepts but closes without an answer.
 */
package nc.monitor.service.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The cluster read from the app server's prop.xml (its mgr first, then its peers; none from a
 * missing file) and each server's status: up while its port accepts, down once it is closed,
 * abnormal when the port accepts but the monitor servlet does not answer.
 */
public class MonitorEnvTest {

	/**
	 * The mgr entry sits between two peers, so the master must be put first because of its tag,
	 * not its position. Both peers share peerPort.
	 */
	private static File prop(int masterPort, int peerPort) throws Exception {
		File f = File.createTempFile("prop", ".xml");
		String server = "<name>%s</name><address>127.0.0.1</address><port>%d</port>";
		Files.write(f.toPath(), ("<root><cluster><peer>" + String.format(server, "server1", peerPort) + "</peer><mgr>"
				+ String.format(server, "master", masterPort) + "</mgr><peer>" + String.format(server, "server2", peerPort)
				+ "</peer></cluster></root>").getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void theMasterComesFirstThenThePeersAndAMissingFileGivesNoServer() throws Exception {
		// Returns the server list straight from the file; nothing has to listen on 18080 or 18081.
		MwServerInfo[] infos = MonitorEnv.getInstance().initServerForSystemMonitor(prop(18080, 18081).getPath());
		assertEquals(3, infos.length);
		assertEquals("master", infos[0].getServerName());
		assertTrue(infos[0].isMaster());
		assertEquals("server1 127.0.0.1 18081 false", infos[1].getServerName() + " " + infos[1].getHost() + " "
				+ infos[1].getPort() + " " + infos[1].isMaster());
		assertEquals("server2", infos[2].getServerName());

		// A path that does not exist still marks the environment as inited, with no servers and a
		// null master.
		MonitorEnv.getInstance().init(new File("no/such/prop.xml").getPath(), new MwAdmin());
		assertTrue(MonitorEnv.getInstance().isInited());
		assertEquals(0, MonitorEnv.getInstance().getAllServerInfo().length);
		assertNull(MonitorEnv.getInstance().getMaster());
	}

	@Test
	public void aServerIsUpWhileItsPortAcceptsAndDownOnceClosed() throws Exception {
		// Port 0 takes a free port. The second socket is closed at once, so its port is known to
		// refuse connections.
		ServerSocket master = new ServerSocket(0);
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		MonitorEnv.getInstance().init(prop(master.getLocalPort(), closed.getLocalPort()).getPath(), new MwAdmin());
		MwServerInfo[] infos = MonitorEnv.getInstance().getAllServerInfo();
		assertEquals("master=1 server1=0 server2=0", infos[0].getServerName() + "=" + infos[0].getStatus() + " "
				+ infos[1].getServerName() + "=" + infos[1].getStatus() + " " + infos[2].getServerName() + "=" + infos[2].getStatus());
		assertEquals(1, MonitorEnv.getInstance().getMaster().getStatus());
		// Without another init, the master reads 0 once its socket closes, so status is checked
		// when asked, not kept from init.
		master.close();
		assertEquals(0, MonitorEnv.getInstance().getServerInfo("master").getStatus());
	}

	@Test
	public void aServerWhosePortAnswersButNotItsMonitorServletIsAbnormal() throws Exception {
		final ServerSocket master = new ServerSocket(0);
		// Accepts and closes each connection at once. When master is closed, accept throws and the
		// loop ends. Both cluster entries point at this port.
		new Thread() {
			public void run() {
				try {
					while (true)
						master.accept().close();
				} catch (Exception e) {
				}
			}
		}.start();
		MonitorEnv.getInstance().init(prop(master.getLocalPort(), master.getLocalPort()).getPath(), new MwAdmin());
		// Read while the socket still accepts; entry 0 is the master.
		MwServerInfo info = new ProcessMonitor().queryServerInfo()[0];
		master.close();
		assertEquals(2, info.getStatus());
		// With no answer from the servlet, the thread pool range is the text 0.
		assertEquals("0", info.getTreadPoolRange());
	}
}
