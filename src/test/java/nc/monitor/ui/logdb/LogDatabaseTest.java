package nc.monitor.ui.logdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import nc.monitor.ui.pub.ClientRun;

/**
 * Tool ▸ 日志数据库 on the shipped SQLite configuration: a folder of CPU monitor logs (one line
 * malformed) imported, the shipped CPU script and a typed query run, a result exported as CSV; an
 * NC log with a record the table refuses imported and queried.
 */
public class LogDatabaseTest {

	@Test
	public void cpuLogsAreImportedQueriedAndExported() throws Exception {
		File dir = Files.createTempDirectory("logdbtest").toFile();
		File logs = new File(dir, "cpu");
		logs.mkdirs();
		// The h1 rows are out of ts order (10:00:30 before 10:00:00) and a cut-off line sits
		// between them; the script output must come sorted by ts, without that line.
		Files.write(new File(logs, "cpu-h1.log").toPath(), ("$$ts=2024-05-01 10:00:30$$host=h1$$cpuid=all$$user=40$$sys=5$$wait=1$$idle=54$$\n"
				+ "a line cut off\n" + "$$ts=2024-05-01 10:00:00$$host=h1$$cpuid=all$$user=16$$sys=2$$wait=0$$idle=80$$\n"
				+ "$$ts=2024-05-01 10:01:00$$host=h2$$cpuid=0$$user=70$$sys=9$$wait=0$$idle=21$$\n").getBytes(StandardCharsets.UTF_8));
		File nclogs = new File(dir, "nclogs/server1");
		nclogs.mkdirs();
		// the second record repeats the first one's id, which the logdetail table refuses
		Files.write(new File(nclogs, "nclog.log").toPath(), ("$$id=1$$callid=a$$ts=2024-05-01 10:00:00$$file=server1/nc-log.log$$msg=open$$\n"
				+ "$$id=1$$callid=b$$ts=2024-05-01 10:00:01$$file=server1/nc-log.log$$msg=open$$\n"
				+ "$$id=2$$callid=c$$ts=2024-05-01 10:00:02$$file=server1/nc-log.log$$msg=save$$\n").getBytes(StandardCharsets.UTF_8));
		// Arguments: the CPU log folder, the export name without ".csv" (the run adds it), and the
		// folder holding server1.
		String[] out = ClientRun.run(LogDatabaseRun.class, logs.getPath(), new File(dir, "cpu").getPath() + "-export", nclogs.getParent())
				.split("\n");
		// Only the prefix is checked, since the costtime after it varies.
		assertTrue(ClientRun.line(out, "import: "), ClientRun.line(out, "import: ").startsWith("import: 导入完毕!costtime="));
		assertEquals("script: 2024-05-01 10:00:00 h1 all 16 2 0 80 | 2024-05-01 10:00:30 h1 all 40 5 1 54 | "
				+ "2024-05-01 10:01:00 h2 0 70 9 0 21 | ", ClientRun.line(out, "script: "));
		// Every CSV line ends with a comma, the header line too.
		assertEquals("csv: ts,host,cpuid,user,sys,wait,idle, | 2024-05-01 10:00:00,h1,all,16,2,0,80, | "
				+ "2024-05-01 10:00:30,h1,all,40,5,1,54, | 2024-05-01 10:01:00,h2,0,70,9,0,21, | ", ClientRun.line(out, "csv: "));
		// h1 has two stored rows and h2 one; the cut-off line is not counted.
		assertEquals("typed: h1 2 | h2 1 | ", ClientRun.line(out, "typed: "));
		// the records the table takes are stored, and a costtime none of them has reads n/a
		assertEquals("nclogs: 1 a n/a | 2 c n/a | ", ClientRun.line(out, "nclogs: "));
	}
}
