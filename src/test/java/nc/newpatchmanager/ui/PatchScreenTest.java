/*
 * Drives the patch screen end to end. Each test starts centers as separate processes with home
 * folders of their own and runs a client helper in another JVM. It then matches the lines the
 * helper printed, and for some steps reads files or calls the services directly. center() builds
 * each center's configuration from the shipped files, and patch() builds the zips. clean() removes
 * the rows a run left in the shared patch database, so ids and rows do not pile up between runs.
 */
package nc.newpatchmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import nc.monitor.licence.Encode;
import nc.monitor.pub.HashVO;
import nc.monitor.service.db.DBExecutor;
import nc.monitor.service.loganalyze.Filter;
import nc.monitor.servlet.AppServerProcess;
import nc.monitor.servlet.CenterProcess;
import nc.monitor.ui.pub.ClientRun;
import nc.newpatchmanager.service.FileVO;

/**
 * 补丁维护 through the client's screen and a center whose NC_HOME is a new folder and whose patch
 * database is the shipped conf/patchdatasource.xml (this machine's PostgreSQL): a zip without
 * packmetadata.xml is refused with the screen's message; a patch is uploaded, listed, shown,
 * downloaded, applied (the NC_HOME file changes and the old one is backed up) and rolled back (restored), and
 * the operation log lists both. The other buttons reach the center (verify, sync to a second center
 * as the production system, version compare, rescan, and with the app-server stand-in as NC_HOME
 * deploy and restart), and the patch site (the stand-in of stubs/patchsite) refuses this
 * client, which has no licence.
 */
public class PatchScreenTest {

	/**
	 * The second test replaces home with the app server's home, so tearDown cleans the rows of
	 * that folder.
	 */
	private File home, prodHome;

	@Before
	public void setUp() throws Exception {
		home = Files.createTempDirectory("nchome").toFile();
		prodHome = Files.createTempDirectory("nchome").toFile();
	}

	@After
	public void tearDown() throws Exception {
		clean(home, prodHome);
	}

	/** deletes the patch rows of these NC_HOMEs */
	public static void clean(File... homes) throws Exception {
		// Opens the local database that holds the patch tables.
		DBExecutor db = new DBExecutor("org.postgresql.Driver", "jdbc:postgresql://127.0.0.1:5432/nc", "nc", "nc");
		for (File h : homes) {
			// the rows of this NC_HOME (nchome is the host name followed by its path)
			List<List<?>> nchome = Collections.<List<?>> singletonList(Collections.singletonList("%" + h.getAbsolutePath()));
			db.executeUpdate("delete from nmc_patch where nchome like ?", nchome);
			db.executeUpdate("delete from nmc_patchsqltext where nchome like ?", nchome);
		}
	}

	/**
	 * a center on a new port with this NC_HOME (and its prop.xml if it has one, else the shipped
	 * one); the shipped patch database, with the production system on prodPort and the patch site on
	 * sitePort when given
	 */
	public static CenterProcess center(String port, String centerPort, File home, String prodPort, String sitePort) throws Exception {
		// (?m) lets ^ and $ match at each line, so only the NC_HOME line is rewritten, to the
		// absolute path of this home.
		String prop = new String(Files.readAllBytes(new File("conf/monitor.properties").toPath()), StandardCharsets.UTF_8)
				.replaceAll("(?m)^NC_HOME=.*$", "NC_HOME=" + home.getAbsolutePath());
		// Only a home that has its own ierp/bin/prop.xml changes propfile; otherwise the shipped
		// value stays.
		if (new File(home, "ierp/bin/prop.xml").exists())
			prop = prop.replaceAll("(?m)^propfile=.*$", "propfile=" + new File(home, "ierp/bin/prop.xml").getAbsolutePath());
		String ds = new String(Files.readAllBytes(new File("conf/patchdatasource.xml").toPath()), StandardCharsets.UTF_8);
		// Fills the empty production fields of the shipped datasource: host, port, admin, and the
		// password encoded with Encode. Each replace matches only an empty element, so a shipped
		// file that already holds values keeps them.
		if (prodPort != null)
			ds = ds.replace("<sysip></sysip>", "<sysip>127.0.0.1</sysip>").replace("<port></port>", "<port>" + prodPort + "</port>")
					.replace("<admin></admin>", "<admin>admin</admin>")
					.replace("<adminpassword></adminpassword>", "<adminpassword>" + new Encode().encode("admin") + "</adminpassword>");
		// Only the exact shipped patchip text is replaced; a different value there would stay as
		// it is.
		if (sitePort != null)
			ds = ds.replace("<patchip>http://127.0.0.1:18100</patchip>", "<patchip>http://127.0.0.1:" + sitePort + "</patchip>");
		// The center gets both configuration files by name with their rewritten contents.
		return new CenterProcess(port, centerPort, "newpatchmanager", "monitor.properties", prop, "patchdatasource.xml", ds);
	}

	/** a patch zip: packmetadata.xml, installpatch.xml copying replacement/ into NC_HOME, readme, oracle SQL */
	public static File patch(String id, String... replacements) throws Exception {
		File zip = File.createTempFile("patch", ".zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		put(out, "packmetadata.xml", "<packmetadata><id>" + id + "</id><patchName>" + id + ".zip</patchName><modules>demo</modules>"
				+ "<modifiedJavaClasses>modules/demo/readme.txt</modifiedJavaClasses><needDeploy>false</needDeploy>"
				+ "<needRecreatedLoginJar>false</needRecreatedLoginJar><time>2026-12-01 10:00:00</time></packmetadata>");
		put(out, "installpatch.xml", "<installpatch><copy><from>replacement/</from><to>/</to></copy></installpatch>");
		put(out, "readme.txt", "readme of " + id);
		put(out, "sql/oracle/a.sql", "update t set a=1;");
		// Replacements come in path and text pairs under replacement/; an odd last element is
		// skipped by i + 1 < length. For example ("modules/demo/readme.txt", "new text") makes the
		// single entry replacement/modules/demo/readme.txt.
		for (int i = 0; i + 1 < replacements.length; i += 2)
			put(out, "replacement/" + replacements[i], replacements[i + 1]);
		out.close();
		return zip;
	}

	static void put(ZipOutputStream out, String name, String text) throws Exception {
		out.putNextEntry(new ZipEntry(name));
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.closeEntry();
	}

	@Test
	public void uploadListApplyRollbackAndTheOperationLog() throws Exception {
		File file = new File(home, "modules/demo/readme.txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "old text".getBytes(StandardCharsets.UTF_8));
		String id = "pn-" + System.currentTimeMillis();
		File patch = patch(id, "modules/demo/readme.txt", "new text");
		// This zip holds only readme.txt, so it lacks the metadata the upload checks for.
		File notPatch = File.createTempFile("notpatch", ".zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(notPatch));
		put(out, "readme.txt", "no packmetadata.xml");
		out.close();
		String port = CenterProcess.freePort();
		CenterProcess center = center(port, port, home, null, null);
		try {
			// The argument order is the helper's: port, patch, the other zip, then the home file
			// the patch replaces.
			String[] lines = ClientRun.run(PatchScreenRun.class, port, patch.getPath(), notPatch.getPath(), file.getPath()).split("\n");
			assertEquals("upload: 补丁格式不对", ClientRun.line(lines, "upload: 补丁格式"));
			assertEquals("upload: (1)补丁" + patch.getName() + "上传成功", ClientRun.line(lines, "upload: (1)").trim());
			assertEquals("rows: " + id + " " + id + ".zip false 本地上传 | ", ClientRun.line(lines, "rows: "));
			assertTrue(ClientRun.line(lines, "detail: ").contains("|id=" + id + "|"));
			assertEquals("readme: readme of " + id, ClientRun.line(lines, "readme: "));
			assertEquals("oracle: update t set a=1", ClientRun.line(lines, "oracle: "));
			assertEquals("downloaded: true", ClientRun.line(lines, "downloaded: "));
			assertEquals("补丁应用: 以下服务器应用此补丁成功：|127.0.0.1|", ClientRun.line(lines, "补丁应用: "));
			// Two file lines in order: the text after apply, then after rollback.
			assertEquals(Arrays.asList("file: new text", "file: old text"), files(lines));
			// The applied row's id is shown with a leading *.
			assertEquals("applied: *" + id + " true true | ", ClientRun.line(lines, "applied: "));
			assertEquals("补丁回滚: 以下服务器回滚此补丁成功：|127.0.0.1|", ClientRun.line(lines, "补丁回滚: "));
			String log = ClientRun.line(lines, "log: ");
			assertTrue(log, log.contains("ayyly a patch: " + id + " |") && log.contains("roolback a patch: " + id + " |"));
			// The backup under the center's base folder still holds the old text after the
			// rollback.
			assertEquals("old text", new String(Files.readAllBytes(new File(center.base, "patch/backup/" + id + "/modules/demo/readme.txt").toPath()),
					StandardCharsets.UTF_8));
		} finally {
			center.stop();
		}
	}

	@Test
	public void verifySyncCompareRescanDeployAndRestartReachTheServer() throws Exception {
		// Four free ports for the app server process. Its home becomes this test's home, so deploy
		// and restart act on it.
		AppServerProcess app = new AppServerProcess(CenterProcess.freePort(), CenterProcess.freePort(), CenterProcess.freePort(),
				CenterProcess.freePort(), null);
		home = app.home;
		String prodPort = CenterProcess.freePort(), port = CenterProcess.freePort();
		// The production center starts first, and this center is given its port as the production
		// system.
		CenterProcess prod = center(prodPort, prodPort, prodHome, null, null);
		CenterProcess center = center(port, port, home, prodPort, null);
		try {
			app.start();
			// The pid is read before the restart, to tell afterwards whether the process was
			// replaced.
			String pid = new String(Files.readAllBytes(new File(home, "logs/master.pid").toPath()));
			String id = "pb-" + System.currentTimeMillis();
			FileVO patch = new FileVO();
			patch.setName(id + ".zip");
			patch.setContent(Files.readAllBytes(patch(id, "modules/demo/readme.txt", "new text").toPath()));
			// The patch is uploaded by a direct service call, so the helper starts with one listed
			// patch.
			center.call("newpatchmanager", "upload", new Class[] { FileVO[].class }, (Object) new FileVO[] { patch });
			String[] lines = ClientRun.run(PatchButtonsRun.class, port).split("\n");
			assertEquals("message: 补丁验证状态更新成功！", ClientRun.line(lines, "message: 补丁验证"));
			assertEquals("message: 同步成功", ClientRun.line(lines, "message: 同步"));
			assertEquals("rows: 验证通过 true | ", ClientRun.line(lines, "rows: "));
			// Null filters and a count of −1 are passed, and the first row is read back from the
			// production center.
			HashVO synced = ((HashVO[]) prod.call("newpatchmanager", "queryPatchByCount", new Class[] { Filter[].class, int.class }, null, -1))[0];
			assertEquals(id + " 测试系统 true", synced.getStringValue("id") + " " + synced.getStringValue("datasource") + " " + synced.getStringValue("issyn"));
			assertTrue(ClientRun.line(lines, "detail: <record>|  <比较结果>").contains("所有版本与服务中心相同！"));
			assertTrue(ClientRun.line(lines, "detail: <record>|  <结果>完成</结果>|  <日志>deploy").contains("deploy done"));
			assertEquals("message: 已经执行重启命令，请通过监控信息查看服务器状态!", ClientRun.line(lines, "message: 已经"));
			// The rescan is checked only through the request it left in the center's server.log.
			String log = new String(Files.readAllBytes(new File(center.base, "server.log").toPath()), StandardCharsets.UTF_8);
			assertTrue(log, log.contains("/provision?command=rescan"));
			File pidFile = new File(home, "logs/master.pid");
			// Waits at most ten seconds for the pid file to exist with new content.
			for (int i = 0; i < 100 && (!pidFile.exists() || pid.equals(new String(Files.readAllBytes(pidFile.toPath())))); i++)
				Thread.sleep(100);
			assertNotEquals(pid, new String(Files.readAllBytes(pidFile.toPath())));
		} finally {
			center.stop();
			prod.stop();
			app.stop();
		}
	}

	@Test
	public void thePatchSiteRefusesAClientWithoutLicence() throws Exception {
		File site = Files.createTempDirectory("site").toFile();
		new File(site, "demo").mkdirs();
		Files.copy(new File("stubs/patchsite/site/demo/patch_demo_0001.zip").toPath(), new File(site, "demo/patch_demo_0001.zip").toPath());
		String sitePort = CenterProcess.freePort(), port = CenterProcess.freePort();
		Process patchSite = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "patchsite.PatchSite", sitePort, site.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(site, "site.log")).start();
		// This center's patch site is the process started above.
		CenterProcess center = center(port, port, home, null, sitePort);
		try {
			String[] lines = ClientRun.run(PatchSiteRun.class, port).split("\n");
			assertEquals("message: 远程服务查询失败，原因：no licence", ClientRun.line(lines, "message: "));
		} finally {
			center.stop();
			patchSite.destroy();
		}
	}

	/**
	 * Keeps the file lines in the order printed.
	 */
	private static List<String> files(String[] lines) {
		List<String> files = new java.util.ArrayList<String>();
		for (String line : lines)
			if (line.startsWith("file: "))
				files.add(line);
		return files;
	}
}
