package nc.newpatchmanager.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import nc.monitor.servlet.CenterProcess;
import nc.monitor.ui.pub.ClientRun;

/**
 * Tool ▸ 补丁下载 against the patch-site stand-in (stubs/patchsite) serving the shipped sample
 * project demo: the query lists its patch, the download writes it into the folder chosen and the
 * site records the download; the site's refusal and a site that is down show their reasons.
 */
public class OfflineDownloadTest {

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
		process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				"patchsite.PatchSite", port, site.getPath()).redirectErrorStream(true).redirectOutput(new File(site, "site.out")).start();
		for (int i = 0; i < 100 && !new String(Files.readAllBytes(new File(site, "site.out").toPath())).contains("listening"); i++)
			Thread.sleep(100);
		new Socket("127.0.0.1", Integer.parseInt(port)).close();
	}

	@After
	public void stopSite() {
		process.destroy();
	}

	@Test
	public void downloadsTheQueriedPatchIntoTheChosenFolderAndTheSiteRecordsIt() throws Exception {
		File to = Files.createTempDirectory("patches").toFile();
		String[] out = ClientRun.run(OfflineDownloadRun.class, port, "query:demo", "download:" + to).split("\n");
		assertEquals("rows: true|false|demo-0001|patch_demo_0001", ClientRun.line(out, "rows:"));
		assertEquals("补丁已经下载到" + to + "/patch_demo_0001", ClientRun.line(out, "补丁已经下载到"));
		assertEquals("回写补丁demo-0001成功", ClientRun.line(out, "回写补丁"));
		assertArrayEquals(Files.readAllBytes(SAMPLE.toPath()), Files.readAllBytes(new File(to, "patch_demo_0001.zip").toPath()));
		String record = new String(Files.readAllBytes(new File(site, "logs/download.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(record, record.startsWith("demo\tdemo-0001\t"));
	}

	@Test
	public void showsTheSitesRefusalOfAnUnknownProjectAndADownloadFromASiteThatIsDown() throws Exception {
		String[] out = ClientRun.run(OfflineDownloadRun.class, port, "query:nosuch", "query:demo", "address:http://127.0.0.1:" + CenterProcess.freePort(),
				"download").split("\n");
		assertEquals("message: 远程服务查询失败，原因：no project nosuch on the patch site", ClientRun.line(out, "message:"));
		assertEquals("下载 补丁demo-0001失败,原因：Connection refused", ClientRun.line(out, "下载 补丁"));
		assertFalse(new File(site, "logs/download.log").exists());
	}
}
