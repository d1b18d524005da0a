/*
 * Drives ProcessMonitor.checkSchedule with chosen times instead of the clock. Restarts are
 * recorded through a MwAdmin whose restart only appends the server name.
 */
package nc.monitor.service.process;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The scheduled restart: at its time on the first day, then again once its days have passed; 0
 * days restarts only once.
 */
public class ScheduledRestartTest {

	/**
	 * Server names passed to restart, in call order.
	 */
	private final List<String> restarts = new ArrayList<String>();

	private void at(ProcessMonitor pm, String time) throws Exception {
		pm.checkSchedule(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time));
	}

	@Test
	public void aServerRestartsAtItsTimeEveryDaysDaysAndOnceWithZeroDays() throws Exception {
		File prop = File.createTempFile("prop", ".xml");
		Files.write(prop.toPath(), ("<root><cluster><mgr><name>master</name><address>127.0.0.1</address><port>1</port></mgr>"
				+ "<peer><name>server1</name><address>127.0.0.1</address><port>1</port></peer></cluster></root>")
				.getBytes(StandardCharsets.UTF_8));
		MonitorEnv.getInstance().init(prop.getPath(), new MwAdmin() {
			public void restart(String serverName) {
				restarts.add(serverName);
			}
		});
		ProcessMonitor pm = new ProcessMonitor();
		// Each schedule is a time and a day count after $: server1 every 2 days, master with 0.
		pm.scheduleRestart("server1", "02:30$2");
		pm.scheduleRestart("master", "02:30$0");
		// 02:29 is before the time, so nothing happens. The first 02:30 restarts both servers, and
		// the repeat that day does nothing. On the 2nd only one day has passed. On the 3rd server1
		// restarts again, and master never repeats.
		at(pm, "2026-01-01 02:29");
		at(pm, "2026-01-01 02:30");
		at(pm, "2026-01-01 02:30");
		at(pm, "2026-01-02 02:30");
		at(pm, "2026-01-03 02:30");
		assertEquals("[master, server1, server1]", restarts.toString());
		// server1 was restarted twice, and its last schedule date is that of the later restart.
		assertEquals(2, MonitorEnv.getInstance().getServerInfo("server1").getRestartTimes());
		assertEquals("2026-01-03", MonitorEnv.getInstance().getServerInfo("server1").getLastScheduleWorkDate());
	}
}
