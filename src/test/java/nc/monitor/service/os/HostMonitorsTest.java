package nc.monitor.service.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nc.monitor.pub.HashVO;
import nc.monitor.servlet.CenterProcess;
import nc.monitor.ui.newsystemonitor.SysMemInfo;

/**
 * The CPU, memory and system monitors of a service center started with the shipped configuration,
 * sampling every second, called as the client's screens call them: each gives this machine's
 * figures and renews them, and a CPU load at the configured threshold sends its warning. The CPU
 * and memory monitors also start on their own, from their mains.
 */
public class HostMonitorsTest {

	private static CenterProcess center;

	@BeforeClass
	public static void start() throws Exception {
		String port = CenterProcess.freePort();
		center = new CenterProcess(port, port,
				"host monitors\nCPU_CHECK_DURATION=1\nCPU_LOG_THREDTHOLD=0\nMEM_CHECK_DURATION=1\nSYSTEM_MONITOR_TIME=1\nSYSTEM_CPUMONITOR=0");
	}

	@AfterClass
	public static void stop() {
		center.stop();
	}

	private static Object call(String service, String method) {
		return center.call(service, method, null);
	}

	/** the first sample, then a later one */
	private static HashVO[] twoSamples(String service) throws Exception {
		HashVO[] first = null;
		for (int i = 0; i < 100 && first == null; i++, Thread.sleep(100))
			first = (HashVO[]) call(service, "getCurStat");
		Thread.sleep(2100);
		return new HashVO[] { first[0], ((HashVO[]) call(service, "getCurStat"))[0] };
	}

	@Test
	public void cpuMonitorReadsMpstat() throws Exception {
		HashVO[] vos = twoSamples("cpumonitor");
		assertEquals("all", vos[1].getStringValue("cpuid"));
		int sum = vos[1].getIntegerValue("user") + vos[1].getIntegerValue("sys") + vos[1].getIntegerValue("wait") + vos[1].getIntegerValue("idle");
		assertTrue(String.valueOf(sum), sum > 90 && sum <= 100);
		assertNotEquals(vos[0].getStringValue("ts"), vos[1].getStringValue("ts"));
	}

	@Test
	public void memoryMonitorReadsVmstat() throws Exception {
		HashVO[] vos = twoSamples("memorymonitor");
		assertTrue(vos[1].getStringValue("total").startsWith("MemTotal:"));
		assertTrue(vos[1].getDoubleValue("free") > 0);
		assertNotEquals(vos[0].getStringValue("ts"), vos[1].getStringValue("ts"));
	}

	@Test
	public void systemMonitorReadsThisMachine() throws Exception {
		HashVO vo = (HashVO) call("systemmonitor", "getSysData");
		SysMemInfo mem = (SysMemInfo) vo.getAttributeValue("meminfo");
		double cpu = (Double) vo.getAttributeValue("cpuload%");
		assertTrue(mem.getMemsum() > 0 && mem.getMemused() + mem.getMemfree() <= mem.getMemsum());
		assertTrue(cpu >= 0 && cpu <= 100);
		assertEquals(vo.getStringValue("hostname"), java.net.InetAddress.getLocalHost().getHostName());
	}

	@Test
	public void aMonitorStartedOnItsOwnSamplesAtTheIntervalItIsGiven() throws Exception {
		File dir = Files.createTempDirectory("standalone").toFile();
		Process mem = standalone(dir, MemMonitor.class, "-DFreeStr=free", "-DPiStr=si", "-DPoStr=so");
		Process cpu = standalone(dir, CPUMonitor.class, "-DUserStr=%usr", "-DSysStr=%sys", "-DWaitStr=%iowait",
				"-DIdleStr=%idle", "-DCpuIdStr=CPU");
		try {
			Thread.sleep(5000);
		} finally {
			mem.destroy();
			cpu.destroy();
		}
		// with no configuration here, each logs every second as its argument says
		for (String name : new String[] { "memory", "cpu" }) {
			File[] logs = new File(dir, "logs/" + name).listFiles();
			assertTrue(name, logs != null && Files.readAllLines(logs[0].toPath()).size() >= 2);
		}
	}

	/** a monitor's own main run with an interval of 1 in an empty folder */
	private static Process standalone(File dir, Class<?> monitor, String... props) throws Exception {
		java.util.List<String> cmd = new java.util.ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.addAll(java.util.Arrays.asList(props));
		cmd.addAll(java.util.Arrays.asList("-cp", System.getProperty("java.class.path"), monitor.getName(), "1"));
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, monitor.getSimpleName() + ".out")).start();
	}

	@Test
	public void cpuLoadAtTheThresholdSendsAWarning() throws Exception {
		HashVO[] msgs = new HashVO[0];
		for (int i = 0; i < 150 && msgs.length == 0; i++, Thread.sleep(100))
			msgs = (HashVO[]) call("messageprocessor", "getLatestMsg");
		assertTrue(msgs[0].getStringValue("message"), msgs[0].getStringValue("message").startsWith("[Warning]cpu"));
		assertTrue(msgs[0].getStringValue("service").startsWith("systemmonitor-"));
	}
}
