package nc.monitor.ui.distcache;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import distcache.CacheServer;
import nc.monitor.servlet.CenterProcess;
import nc.monitor.ui.pub.ClientRun;
import nc.monitor.ui.pub.LeafRun;

/**
 * The distributed cache monitor: a center whose discache file names a cache server that listens
 * (the stand-in) and one that does not; the client's screen shows the first running, the second
 * down.
 */
public class DistCacheScreenTest {

	@Test
	public void theScreenShowsTheListeningServerRunningAndTheOtherDown() throws Exception {
		// Three separate ports: a cache server listens on up, and nothing in this test listens on
		// down.
		String up = CenterProcess.freePort(), down = CenterProcess.freePort(), port = CenterProcess.freePort();
		CacheServer cache = new CacheServer(Integer.parseInt(up));
		cache.start();
		File groups = File.createTempFile("discache", ".xml");
		// Both servers sit in group g1 of one file, listed up first and down second.
		Files.write(groups.toPath(), ("<root><servegroups><group><name>g1</name><cachePolicy>1</cachePolicy><expireTime>600</expireTime>"
				+ "<cacheserver>127.0.0.1:" + up + "</cacheserver><cacheserver>127.0.0.1:" + down + "</cacheserver>"
				+ "</group></servegroups></root>").getBytes(StandardCharsets.UTF_8));
		CenterProcess center = new CenterProcess(port, port, "distcache\ndiscache=" + groups);
		try {
			String[] out = ClientRun.run(LeafRun.class, port, "distcache", DistCacheController.class.getName(), "cacheserver",
					"groupname", "status").split("\n");
			// Only the last printed line holds the rows, expected in the order the file lists the
			// servers.
			assertEquals("rows: 127.0.0.1:" + up + " g1 running | 127.0.0.1:" + down + " g1 down | ", out[out.length - 1]);
		} finally {
			center.stop();
			cache.close();
			groups.delete();
		}
	}
}
