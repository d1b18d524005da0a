package nc.ha.master.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import nc.ha.master.IMasterHAConst;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.servlet.AppServerProcess;
import nc.monitor.servlet.CenterProcess;
import nc.monitor.ui.pub.ClientRun;

/**
 * The MasterHA screen on a center and a second node that watch the app-server stand-in, whose
 * server1 runs on this machine's host name (the wizard offers only servers off the master's host,
 * and a node's scripts restart the servers of its own host). A scheme is added in the wizard beside
 * one saved before; its switch script, run by hand, makes server1 the master; the recovery from
 * the screen puts prop.xml back and restarts server1 (the trap: it runs server1_MasterRecovery.sh);
 * deleting it keeps the other scheme.
 */
public class MasterHAScreenTest {

	private AppServerProcess app;

	private CenterProcess center;

	private CenterProcess node;

	private String name;

	@After
	public void stop() throws Exception {
		// Both schemes are deleted through the center even when the test stopped midway.
		if (center != null)
			center.call("MasterHA", "delete", new Class[] { Boolean.class, HashVO[].class }, false,
					new HashVO[] { scheme("other" + name, null), scheme(name, null) });
		// The node is stopped before the center.
		for (CenterProcess c : new CenterProcess[] { node, center })
			if (c != null)
				c.stop();
		// Both servers are stopped, since the recovery may have restarted server1.
		for (String s : new String[] { "master", "server1" })
			if (app != null)
				app.stop(s);
		// Removes each scheme's script folder, masterha/<name>.
		for (String s : new String[] { name, "other" + name })
			Toolkit.delDir("masterha/" + s);
		// File.delete removes masterha only once it is empty.
		new File("masterha").delete();
	}

	private static HashVO scheme(String name, String profile) throws Exception {
		HashVO vo = new HashVO();
		vo.setAttributeValue(IMasterHAConst.MASTER_HA_SCHEME_NAME, name);
		// The master is server1 on this machine's host name, ending in ';'.
		vo.setAttributeValue(IMasterHAConst.MASTER_HA_SCHEME_MASTER, "server1@" + InetAddress.getLocalHost().getHostName() + ";");
		vo.setAttributeValue(IMasterHAConst.MASTER_HA_SCHEME_PROF, profile);
		return vo;
	}

	@Test
	public void aSchemeIsAddedRecoveredAndDeletedOnTheScreen() throws Exception {
		app = new AppServerProcess(CenterProcess.freePort(), CenterProcess.freePort(), CenterProcess.freePort(), CenterProcess.freePort(), null);
		File prop = app.propFile();
		String host = InetAddress.getLocalHost().getHostName();
		String text = new String(Files.readAllBytes(prop.toPath()), StandardCharsets.UTF_8);
		text = text.substring(0, text.indexOf("<peer>")) + text.substring(text.indexOf("<peer>")).replaceFirst("127.0.0.1", host);
		Files.write(prop.toPath(), text.getBytes(StandardCharsets.UTF_8));
		app.start("master");
		String port = CenterProcess.freePort();
		// The name takes the port, e.g. port 40123 gives ha40123 and otherha40123.
		name = "ha" + port;
		String settings = "masterha\nNC_HOME=" + app.home + "\npropfile=" + prop;
		center = new CenterProcess(port, port, settings);
		node = new CenterProcess(CenterProcess.freePort(), port, settings);
		// Up to 10 s, until the center lists a remote host, i.e. the node has registered.
		for (int i = 0; ((String[]) center.call("serviceregister", "getRemoteHost", null)).length == 0 && i < 100; i++)
			Thread.sleep(100);
		String bin = new File(app.home, "bin").getPath();
		// Saved before the screen run; deleting the new scheme must keep this one.
		center.call("MasterHA", "saveScheme", new Class[] { HashVO.class }, scheme("other" + name, bin));

		String[] out = ClientRun.run(MasterHAScreenRun.class, port, name, bin).split("\n");
		assertEquals("empty name: 请指定一个方案名称", ClientRun.line(out, "empty name: "));
		assertEquals("servers: [server1@" + host + "]", ClientRun.line(out, "servers: "));
		// Both names must be listed, the saved one before the new one.
		assertTrue(ClientRun.line(out, "listed: "), ClientRun.line(out, "listed: ").matches("listed: (.* )?other" + name + " (.* )?" + name + "( .*)?"));
		assertEquals("switched: true", ClientRun.line(out, "switched: "));
		assertEquals("recovered: true, server1 restarted: true", ClientRun.line(out, "recovered: "));
		// substring(14) drops "after delete: "; the padding lets whole names be matched.
		String after = " " + ClientRun.line(out, "after delete: ").substring(14) + " ";
		assertTrue(after, after.contains(" other" + name + " ") && !after.contains(" " + name + " "));
	}
}
