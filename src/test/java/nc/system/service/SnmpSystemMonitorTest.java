package nc.system.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.snmp4j.smi.VariableBinding;

import nc.monitor.pub.HashVO;
import nc.monitor.servlet.CenterProcess;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.Domain;

/**
 * The SNMP system monitor named in the service center's configuration, polling Debian's snmpd on
 * 127.0.0.1:161 (the port the code uses, so the test needs root) for the host of prop.xml's
 * cluster and data source, and answering the client's getSysData.
 */
public class SnmpSystemMonitorTest {

	private Process snmpd;

	private CenterProcess center;

	@After
	public void stop() {
		if (center != null)
			center.stop();
		if (snmpd != null)
			snmpd.destroy();
	}

	@Test
	public void getSysDataGivesTheFiguresOfTheHostsInPropXml() throws Exception {
		// Without snmpd or root the test is skipped, not failed.
		Assume.assumeTrue(new File("/usr/sbin/snmpd").canExecute() && "root".equals(System.getProperty("user.name")));
		File base = Files.createTempDirectory("snmp").toFile();
		Files.write(new File(base, "snmpd.conf").toPath(), "rocommunity public 127.0.0.1\n".getBytes(StandardCharsets.UTF_8));
		// -f keeps snmpd in the foreground so destroy stops it, -Lo logs to stdout (redirected to
		// snmpd.log), and -C skips the default config files.
		ProcessBuilder pb = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-Lo", "-C", "-c", base + "/snmpd.conf", "udp:127.0.0.1:161");
		// snmpd keeps its persistent files in the temp folder.
		pb.environment().put("SNMP_PERSISTENT_DIR", base.getPath());
		snmpd = pb.redirectErrorStream(true).redirectOutput(new File(base, "snmpd.log")).start();
		// snmpd gives the processor loads once it has a minute of history
		VariableBinding[] cpus = null;
		// Waits up to 120 s, one try a second.
		for (int i = 0; i < 120 && cpus == null; i++) {
			Thread.sleep(1000);
			cpus = SysDataHandler.getInstance().getSNMP("127.0.0.1", "161", SnmpOidConst.CPU_ONE_MINITER_RENT, -96);
		}
		assertNotNull("snmpd gives hrProcessorLoad, see " + base + "/snmpd.log", cpus);

		// One cluster server and one data source, both on 127.0.0.1.
		Files.write(new File(base, "prop.xml").toPath(), ("<root><cluster><mgr><name>server1</name><address>127.0.0.1</address>"
				+ "<port>8080</port></mgr></cluster><dataSource><dataSourceName>design</dataSourceName>"
				+ "<databaseType>POSTGRESQL</databaseType><databaseUrl>jdbc:postgresql://127.0.0.1:5432/nc</databaseUrl>"
				+ "</dataSource></root>").getBytes(StandardCharsets.UTF_8));
		String port = CenterProcess.freePort();
		String cfg = new String(Files.readAllBytes(new File("conf/serverconfig.xml").toPath()), StandardCharsets.UTF_8)
				.replace("nc.monitor.service.systemmonitor.SysDataHandler", SysDataHandler.class.getName());
		center = new CenterProcess(port, port, "snmp\nSYSTEM_MONITOR_TIME=1\npropfile=" + base + "/prop.xml", "serverconfig.xml", cfg);

		Domain admin = new Domain();
		admin.setUsername("admin");
		admin.setPassword("admin");
		RequestInfo request = new RequestInfo();
		request.setDomain(admin);
		request.setServiceName("systemmonitor");
		request.setMethodName("getSysData");
		HashVO[] rows = null;
		// the first answers are null, then one row of zeros per host before snmpd is asked
		for (int i = 0; i < 60 && !(rows != null && rows[0].getAttributeValue("cpuload%") instanceof Double); i++) {
			Thread.sleep(500);
			Object answer = URLCommuniatcor.remoteCall(request, center.url());
			// Any answer that is not a HashVO[] counts as no rows.
			rows = answer instanceof HashVO[] ? (HashVO[]) answer : null;
		}
		assertNotNull("see " + center.base + "/server.log", rows);
		// the cluster's server and the data source share one host
		assertEquals(1, rows.length);
		assertEquals("127.0.0.1", rows[0].getStringValue("host"));
		// The port comes from prop.xml's mgr entry.
		assertEquals(8080, rows[0].getAttributeValue("port"));
		// One load per processor, the same count as the hrProcessorLoad bindings read above.
		int[] cores = (int[]) rows[0].getAttributeValue("handler");
		assertEquals(cpus.length, cores.length);
		double sum = 0;
		for (int load : cores)
			sum += load;
		// cpuload% is the mean of the processor loads: 10 and 30 give 20.0.
		assertEquals(sum / cores.length, (Double) rows[0].getAttributeValue("cpuload%"), 0.001);
		double memory = (Double) rows[0].getAttributeValue("memoryused%");
		// A percentage, strictly between 0 and 100.
		assertTrue("memory used " + memory, memory > 0 && memory < 100);
	}
}
