package nc.patchmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nc.monitor.servlet.AppServerProcess;
import nc.monitor.servlet.CenterProcess;
import nc.monitor.ui.pub.ClientRun;

/**
 * The old patch manager's screen on a center whose NC_HOME is a copy of the app-server stand-in's:
 * a patch made here is uploaded, listed, applied (the file it carries replaces NC_HOME's) and
 * rolled back (the file is back), the operation log lists both, and a file that is not a patch is
 * refused with the screen's message.
 */
public class PatchScreenTest {

	private static AppServerProcess app;

	private static CenterProcess center;

	@BeforeClass
	public static void start() throws Exception {
		String p = CenterProcess.freePort();
		// One free port serves all four of the app server's ports.
		app = new AppServerProcess(p, p, p, p, null);
		String port = CenterProcess.freePort();
		// The center's NC_HOME is the app server's home, so applying a patch changes files there.
		center = new CenterProcess(port, port, "patch\nNC_HOME=" + app.home + "\npropfile=" + app.propFile());
	}

	@AfterClass
	public static void stop() {
		center.stop();
	}

	/**
	 * a patch jar: META-INF/packmetadata.xml with this id, a new class and modules/demo/lib/demo.properties
	 * holding the text given
	 */
	public static File patch(File dir, String id, String text) throws Exception {
		// The jar is named after the id, as the upload expects.
		File jar = new File(dir, id + ".jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			String[][] entries = { { "META-INF/packmetadata.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<packmetadata><id>" + id
					+ "</id><provider>test</provider><department>monitor</department><applyversion>V63</applyversion>"
					+ "<time>2026-12-01 10:00:00</time><description>demo &amp; more</description><needdeploy>false</needdeploy>"
					+ "<needrecreatedloginjar>false</needrecreatedloginjar></packmetadata>" },
					{ "modules/demo/classes/nc/demo/Hello.class", "new class" }, { "modules/demo/lib/demo.properties", text } };
			for (String[] e : entries) {
				// putNextEntry closes the previous entry, so no closeEntry is needed.
				out.putNextEntry(new JarEntry(e[0]));
				out.write(e[1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return jar;
	}

	@Test
	public void aPatchIsUploadedAppliedAndRolledBack() throws Exception {
		File demo = new File(app.home, "modules/demo/lib/demo.properties");
		demo.getParentFile().mkdirs();
		Files.write(demo.toPath(), "version=1".getBytes());
		// A time-based id keeps this upload from being refused with "same id!".
		String id = "OLD" + System.currentTimeMillis();
		File jar = patch(center.base, id, "version=2");
		File notPatch = new File(center.base, "notapatch.jar");
		// Not a zip, so it cannot be read as a patch.
		Files.write(notPatch.toPath(), "not a zip".getBytes());
		String[] out = ClientRun.run(PatchScreenRun.class, center.port, jar.getPath(), notPatch.getPath(), demo.getPath()).split("\n");
		assertEquals("uploaded: (1)补丁" + id + ".jar上传成功", ClientRun.line(out, "uploaded: "));
		assertEquals("rows: " + id + " " + id + ".jar false | ", ClientRun.line(out, "rows: "));
		// An applied row shows '*' before the id, and the file now holds the patch's text.
		assertEquals("applied: *" + id + " " + id + ".jar true |  file: version=2", ClientRun.line(out, "applied: "));
		assertEquals("rolled back: " + id + " " + id + ".jar false |  file: version=1", ClientRun.line(out, "rolled back: "));
		// Rollback removes the added class, leaving its folder empty.
		assertTrue(new File(app.home, "modules/demo/classes/nc/demo").list().length == 0);
		String log = ClientRun.line(out, "log: ");
		assertTrue(log, log.contains("rollback delete file: " + demo.getPath() + " |") && log.contains("rollback a patch:  |")
				&& log.contains("ayyly a patch:  |") && log.contains("add a patch  |"));
		assertTrue(ClientRun.line(out, "refused: "), ClientRun.line(out, "refused: ").startsWith("refused: 试图检查补丁文件信息出错！ "));
		// a click on a tab selects it
		assertTrue(ClientRun.line(out, "tab: "), ClientRun.line(out, "tab: ").endsWith("-patch"));
	}
}
