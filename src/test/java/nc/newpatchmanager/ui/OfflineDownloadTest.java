/*
 * Starts the patchsite.PatchSite program in a separate JVM before each test, serving a fresh
 * folder that holds the sample demo project. The test runs OfflineDownloadRun in its own JVM
 * against that port and checks the refusal message it printed. The site process is destroyed
 * afterwards.
 */
package nc.newpatchmanager.ui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import nc.monitor.servlet.CenterProcess;
import nc.monitor.ui.pub.ClientRun;

/**
 * Tool ▸ 补丁下载 against the patch-site stand-in (stubs/patchsite) serving the shipped sample
 * project demo: the client here has no licence, so the site refuses its query, and the client
 * shows the reason.
 */
public class OfflineDownloadTest {

	/**
	 * Each test copies this file into its own new site folder.
	 */
	private static final File SAMPLE = new File("stubs/patchsite/site/demo/patch_demo_0001.zip");

	private File site;

	private String port;

	private Process process;

	@Before
	public void startSite() throws Exception {
		site = Files.createTempDirectory("patchsite").toFile();
		new File(site, "demo").mkdir();
		Files.copy(SAMPLE.toPath(), new File(site, "demo/" + SAMPLE.getName()).toPath());
		port = CenterProcess.freePort();
		// The child JVM uses this one's java and class path, with the port and site folder as
		// arguments. Its output goes to site.out.
		process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				"patchsite.PatchSite", port, site.getPath()).redirectErrorStream(true).redirectOutput(new File(site, "site.out")).start();
		// Waits at most ten seconds for the site to report it is listening.
		for (int i = 0; i < 100 && !new String(Files.readAllBytes(new File(site, "site.out").toPath())).contains("listening"); i++)
			Thread.sleep(100);
		// Opening and closing a connection makes setUp fail at once if nothing accepts on the
		// port.
		new Socket("127.0.0.1", Integer.parseInt(port)).close();
	}

	@After
	public void stopSite() {
		process.destroy();
	}

	@Test
	public void theSiteRefusesTheQueryOfAClientWithoutLicence() throws Exception {
		String[] out = ClientRun.run(OfflineDownloadRun.class, port, "demo").split("\n");
		assertEquals("message: 远程服务查询失败，原因：no licence", ClientRun.line(out, "message:"));
	}
}
