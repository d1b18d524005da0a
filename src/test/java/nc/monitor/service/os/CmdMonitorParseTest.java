/*
 * Gives fixed mpstat and vmstat text to CPUUNIX and MEMUNIX by overriding getCmd with a cat of a
 * temporary file, so parsing runs without the real tools. The header names to look for are first
 * set on the static fields of CPUMonitor and MemMonitor. They are then passed to each monitor
 * through setFlds or setFields.
 */
package nc.monitor.service.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * How the CPU and memory samplers read mpstat's and vmstat's tables: columns are found by their
 * header names wherever they stand, decimal figures are read, and a configured column missing from
 * the header ends the sample.
 */
public class CmdMonitorParseTest {

	/**
	 * Writes the text in the platform's default charset to a file that is deleted when the JVM
	 * exits, and returns a shell command that prints it.
	 */
	private static String output(String text) throws Exception {
		File f = File.createTempFile("cmd", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), text.getBytes());
		return "cat " + f.getPath();
	}

	/**
	 * The static names are set before the fields array is built from them, and they stay set for
	 * any later CPUMonitor in this JVM.
	 */
	private static CPUUNIX cpu(final String cmd) {
		CPUMonitor.USERSTR = "%usr";
		CPUMonitor.SYSSTR = "%sys";
		CPUMonitor.WAITSTR = "%iowait";
		CPUMonitor.IDLESTR = "%idle";
		CPUMonitor.CPUIDSTR = "cpu";
		// getCmd is package-private, so this override works only while the test stays in
		// nc.monitor.service.os.
		CPUUNIX monitor = new CPUUNIX() {
			String getCmd() {
				return cmd;
			}
		};
		monitor.setFlds(new String[] { CPUMonitor.USERSTR, CPUMonitor.SYSSTR, CPUMonitor.WAITSTR, CPUMonitor.IDLESTR, CPUMonitor.CPUIDSTR });
		return monitor;
	}

	@Test
	public void mpstatColumnsAreFoundByHeaderAndReadAsDecimals() throws Exception {
		// The header order differs from the fields order (%idle comes before %usr), and a banner
		// line and a blank line come before the header.
		CPUUNIX monitor = cpu(output("Linux 6.1.0 (host) \t12/12/2026 \t_x86_64_\t(2 CPU)\n\n"
				+ "02:30:01 PM  CPU   %idle    %usr   %nice    %sys %iowait\n"
				+ "02:30:01 PM  all   80.75   16.46    0.00    2.68    0.11\n"
				+ "02:30:01 PM    0    1.50   97.00    0.00    1.25    0.25\n"));
		monitor.begin();
		assertTrue(monitor.next());
		assertEquals("all", monitor.getCPUID());
		// 16.46 gives 16 and 80.75 gives 80, and later 1.50 gives 1, so decimals are truncated,
		// not rounded.
		assertEquals(16, monitor.getUsertime());
		assertEquals(2, monitor.getSystime());
		assertEquals(0, monitor.getWaitTime());
		assertEquals(80, monitor.getIdleTime());
		assertTrue(monitor.next());
		assertEquals("0", monitor.getCPUID());
		assertEquals(1, monitor.getIdleTime());
		// There are two data rows, so the third next() returns false.
		assertFalse(monitor.next());
	}

	@Test
	public void aConfiguredColumnMissingFromTheHeaderEndsTheSample() throws Exception {
		// The header lacks %iowait, which the fields array asks for, so next() returns false even
		// though a data row follows.
		CPUUNIX monitor = cpu(output("14:30:01     CPU    %usr    %sys   %idle\n14:30:01     all    1.00    2.00   97.00\n"));
		monitor.begin();
		assertFalse(monitor.next());
	}

	@Test
	public void vmstatGivesFreeAndPagingOfTheFirstRow() throws Exception {
		// Only the first data row is read: free 241093, si 3, so 7; the second row's 100000 is
		// never used.
		final String cmd = output("procs -----------memory---------- ---swap-- -----io----\n"
				+ " r  b   swpd   free   buff  cache   si   so    bi    bo\n"
				+ " 1  0      0 241093  12220 422940    3    7   414   757\n"
				+ " 0  0      0 100000  12220 422940    0    0     0     0\n");
		MemMonitor.FREESTR = "free";
		MemMonitor.PISTR = "si";
		MemMonitor.POSTR = "so";
		MEMUNIX monitor = new MEMUNIX() {
			String getCmd() {
				return cmd;
			}
		};
		monitor.setFields(new String[] { MemMonitor.FREESTR, MemMonitor.PISTR, MemMonitor.POSTR });
		// The memory monitor samples once through init, with no begin and next loop.
		monitor.init();
		assertEquals(241093d, monitor.getFreeMemory(), 0);
		assertEquals(3d, monitor.getPi(), 0);
		assertEquals(7d, monitor.getPo(), 0);
	}
}
