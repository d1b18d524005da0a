/*
 * Starts a center on a free port twice. The first time it checks which services are registered
 * with the default data source. The second time it uses a copy of prop.xml rewritten to an Oracle
 * URL, runs AwrScreenRun as the client, and reads the schedule that the center saved.
 */
package nc.awr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.CenterProcess;
import nc.monitor.ui.pub.ClientRun;

/**
 * AWR lists only Oracle data sources: none with the stand-in's PostgreSQL one; with an Oracle
 * one (unreachable here) its screen opens and saves the schedule on the center.
 */
public class AwrScreenTest {

	@Test
	public void onlyAnOracleDataSourceIsListedAndItsScheduleIsSaved() throws Exception {
		String port = CenterProcess.freePort();
		CenterProcess center = new CenterProcess(port, port, "awr");
		StringBuilder resources = new StringBuilder();
		try {
			// The names are gathered into one string so that the assertion message shows every
			// registered service.
			for (ServiceResource r : (ServiceResource[]) center.call("serviceregister", "getAllResources", null))
				resources.append(r.getServiceName()).append(' ');
		} finally {
			// Stopped in finally so that a failing call does not leave the center holding the port
			// that is reused below.
			center.stop();
		}
		assertTrue(resources.toString(), resources.indexOf("dbmonitor") >= 0 && resources.indexOf("awrcentral") < 0);

		File prop = File.createTempFile("prop", ".xml");
		// Both the database type and the JDBC URL are rewritten; the Oracle URL takes another free
		// port, so no database answers there.
		Files.write(prop.toPath(), new String(Files.readAllBytes(new File("stubs/appserver/nchome/ierp/bin/prop.xml").toPath()), StandardCharsets.UTF_8)
				.replace("POSTGRESQL", "ORACLE11G").replace("jdbc:postgresql://127.0.0.1:5432/nc", "jdbc:oracle:thin:@127.0.0.1:" + CenterProcess.freePort() + ":orcl")
				.getBytes(StandardCharsets.UTF_8));
		// Reuses the first port; the added line in the setup text points the center at the
		// rewritten file.
		center = new CenterProcess(port, port, "awr\npropfile=" + prop);
		try {
			ClientRun.run(AwrScreenRun.class, port);
			Properties saved = new Properties();
			try (FileInputStream in = new FileInputStream(new File(center.base, "conf/awr.properties"))) {
				saved.load(in);
			}
			// The enable box that the client clicked must be stored as the text true.
			assertEquals("true", saved.getProperty("AWR_CONFIG_ENABLE"));
		} finally {
			center.stop();
		}
	}
}
