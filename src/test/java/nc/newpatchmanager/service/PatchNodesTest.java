/*
 * Runs two centers over the shared patch database, each with a home folder of its own. The second
 * center, the node, is pointed at the first as its center. setUp seeds the same file in both
 * homes, starts both, and waits until the node is registered. The tests then call the
 * newpatchmanager service only on the first center and read both homes to see that the effects
 * reach the node. tearDown stops both and deletes their patch rows.
 */
package nc.newpatchmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import nc.monitor.servlet.CenterProcess;
import nc.newpatchmanager.ui.PatchScreenTest;

/**
 * 补丁维护 on a center and a node, each with an NC_HOME of its own: applying and rolling back at
 * the center acts on both; a patch that a later applied patch covers is not rolled back; the code
 * version compare reports the files a node alone has.
 */
public class PatchNodesTest {

	private File home, nodeHome;

	/**
	 * center serves the calls; node is reached only through it.
	 */
	private CenterProcess center, node;

	/**
	 * The node's name as host:port, the form in which the center's messages list it.
	 */
	private String nodeHost;

	@Before
	public void setUp() throws Exception {
		home = Files.createTempDirectory("nchome").toFile();
		nodeHome = Files.createTempDirectory("nchome").toFile();
		for (File h : new File[] { home, nodeHome })
			write(h, "old text").setLastModified(1700000000000L);
		String port = CenterProcess.freePort(), nodePort = CenterProcess.freePort();
		center = PatchScreenTest.center(port, port, home, null, null);
		// The node's center port is the first center's port, which is what ties it to that center.
		node = PatchScreenTest.center(nodePort, port, nodeHome, null, null);
		nodeHost = "127.0.0.1:" + nodePort;
		// Waits at most 100 × 100 ms for the center to list a remote host. Without it, an apply
		// could run before the node is known and reach only the center.
		for (int i = 0; i < 100 && ((String[]) center.call("serviceregister", "getRemoteHost", null)).length == 0; i++)
			Thread.sleep(100);
	}

	@After
	public void tearDown() throws Exception {
		center.stop();
		node.stop();
		PatchScreenTest.clean(home, nodeHome);
	}

	private static File write(File home, String text) throws Exception {
		File f = new File(home, "modules/demo/readme.txt");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private String texts() throws Exception {
		return read(home) + " / " + read(nodeHome);
	}

	private static String read(File home) throws Exception {
		return new String(Files.readAllBytes(new File(home, "modules/demo/readme.txt").toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Every call here passes the patch id and the module demo.
	 */
	private Object call(String method, String id) {
		return center.call("newpatchmanager", method, new Class[] { String.class, String.class }, id, "demo");
	}

	@Test
	public void applyAndRollbackReachTheNodeAndACoveredPatchStays() throws Exception {
		// Ids carry the current time, so rows left in the shared database by earlier runs do not
		// clash.
		String first = "p1-" + System.currentTimeMillis(), second = "p2-" + System.currentTimeMillis();
		FileVO[] patches = new FileVO[2];
		for (int i = 0; i < 2; i++) {
			patches[i] = new FileVO();
			patches[i].setName((i == 0 ? first : second) + ".zip");
			patches[i].setContent(Files.readAllBytes(PatchScreenTest.patch(i == 0 ? first : second, "modules/demo/readme.txt", i == 0 ? "first" : "second").toPath()));
		}
		center.call("newpatchmanager", "upload", new Class[] { FileVO[].class }, (Object) patches);
		assertEquals("以下服务器应用此补丁成功：\n" + nodeHost + ",127.0.0.1\n", call("applyPatch", first));
		assertEquals("first / first", texts());
		// a later apply time: the covering test compares the seconds of ts
		Thread.sleep(1100);
		assertEquals("以下服务器应用此补丁成功：\n" + nodeHost + ",127.0.0.1\n此补丁覆盖了以下补丁，建议回归测试：\n补丁id=" + first + "补丁名称=" + first + ".zip\n",
				call("applyPatch", second));
		assertEquals("second / second", texts());
		// The second patch covers the first, so rolling back the first is refused. The files keep
		// the second text on both sides.
		assertEquals("此补丁已被覆盖，请先回滚以下补丁：\n补丁id=" + second + "补丁名称=" + second + ".zip\n", call("rollback", first));
		assertEquals("second / second", texts());
		// Only the start is checked: the text after the node's name is not pinned here.
		assertTrue(String.valueOf(call("rollback", second)).startsWith("以下服务器回滚此补丁成功：\n" + nodeHost + ","));
		assertEquals("first / first", texts());
		// With the covering patch gone, the first can be rolled back, which brings back the seeded
		// text.
		call("rollback", first);
		assertEquals("old text / old text", texts());
	}

	@Test
	public void theVersionCompareReportsWhatOnlyTheNodeHas() throws Exception {
		new File(nodeHome, "lib").mkdirs();
		Files.write(new File(nodeHome, "lib/only.jar").toPath(), new byte[] { 1 });
		// The jar exists only in the node's home, so it is the one difference reported, named with
		// the node's host:port.
		assertEquals("pckage only exists in " + nodeHost + "--- [lib/only.jar]" + System.getProperty("line.separator"),
				center.call("newpatchmanager", "compareVersion", new Class[0]));
	}
}
