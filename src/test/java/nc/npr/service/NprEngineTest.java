/*
 * Feeds hand-built log records to two plugins and checks the rows each one reports. The helpers
 * build a record, attach the log name both plugins get, and flatten a result table into one string
 * so a single assertEquals checks every row in order. The range test writes three log folders,
 * lets LogExtract pick and read the files, then runs the plugin over the same range.
 */
package nc.npr.service;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import nc.monitor.pub.HashVO;
import nc.npr.service.log.resolve.LogExtract;
import nc.npr.service.plugin.AbsNPRPlugin;
import nc.npr.service.plugin.RemoteCallConnNotClosePluginImpl;
import nc.npr.service.plugin.RemoteCallSQLNumsTop10;
import nc.vo.pub.lang.UFDateTime;

/**
 * The GPR engine's rules: a top-10 section sums per call and keeps the ten largest; a time range
 * takes the records from its begin to its end (both included) and skips the files outside it.
 */
public class NprEngineTest {

	/**
	 * A record holds a call id, its timestamp text and a message made of key=value pairs separated
	 * by "|".
	 */
	private static HashVO call(String callid, String ts, String msg) {
		HashVO vo = new HashVO();
		vo.setAttributeValue("callid", callid);
		vo.setAttributeValue("ts", ts);
		vo.setAttributeValue("msg", msg);
		return vo;
	}

	/**
	 * Gives the plugin the log name "nc-log"; the first test expects the record from other.log to
	 * add nothing.
	 */
	private static <T extends AbsNPRPlugin> T plugin(T p) {
		HashVO info = new HashVO();
		info.setAttributeValue("file", "nc-log");
		p.setPluginInfo(info);
		return p;
	}

	/**
	 * Each row becomes its named values separated by spaces and closed by "| ".
	 */
	private static String column(HashVO[] rows, String... names) {
		StringBuilder sb = new StringBuilder();
		for (HashVO row : rows) {
			for (String name : names)
				sb.append(row.getStringValue(name)).append(' ');
			sb.append("| ");
		}
		return sb.toString();
	}

	@Test
	public void topTenSumsEachCallOverItsRecordsAndKeepsTheTenLargestLargestFirst() throws Exception {
		RemoteCallSQLNumsTop10 p = plugin(new RemoteCallSQLNumsTop10());
		List<HashVO> vos = new ArrayList<HashVO>();
		for (int i = 0; i < 12; i++)
			vos.add(call("c" + i, "2026-01-05 10:00:00", "remoteCallMethod=m" + i + "|sqlnum=" + i + "|"));
		// c12 ties c7 at 7; the expected text lists c7 first, the record added earlier.
		vos.add(call("c12", "2026-01-05 10:00:00", "remoteCallMethod=m12|sqlnum=7|"));
		// not a remote call, and a count that is no number
		vos.add(call("x", "2026-01-05 10:00:00", "sqlnum=1000|"));
		vos.add(call("y", "2026-01-05 10:00:00", "remoteCallMethod=my|sqlnum=many|"));
		p.process(new File("server1/nc-log.log"), vos.toArray(new HashVO[0]));
		// c0 gets 100 more from a second server on top of its 0, which puts it first and pushes c1
		// to c3 out of the ten.
		p.process(new File("server2/nc-log.log"), new HashVO[] { call("c0", "2026-01-05 10:00:00", "remoteCallMethod=m0|sqlnum=100|") });
		p.process(new File("server2/other.log"), new HashVO[] { call("z", "2026-01-05 10:00:00", "remoteCallMethod=mz|sqlnum=500|") });
		assertEquals("c0 100 | c11 11 | c10 10 | c9 9 | c8 8 | c7 7 | c12 7 | c6 6 | c5 5 | c4 4 | ",
				column(p.getResults()[0].getContentVos(), "callid", "SQL数量"));
	}

	@Test
	public void aRangeTakesItsRecordsFromBeginToEndAndSkipsTheFilesOutsideIt() throws Exception {
		File dir = Files.createTempDirectory("nprrange").toFile();
		UFDateTime begin = new UFDateTime("2026-01-05 09:00:00"), end = new UFDateTime("2026-01-05 11:00:00");
		// Appended to every message so that each record reports one unclosed connection and can
		// show as a row.
		String leak = "|notclosedconnectioncount=1|$$";
		File old = write(new File(dir, "a/nc-log.log"), "$$ts=2026-01-05 08:00:00$$msg=remoteCallMethod=old" + leak);
		// The file was last changed at 08:30 and its one record is at 08:00, both before begin.
		old.setLastModified(new UFDateTime("2026-01-05 08:30:00").getMillis());
		// Its only record is at 12:00, after end, so this file is expected to be skipped as well.
		write(new File(dir, "b/nc-log.log"), "$$ts=2026-01-05 12:00:00$$msg=remoteCallMethod=late" + leak);
		// Only the records at 09:00:00 and 11:00:00 are expected to count, so both ends are
		// included; "yesterday" cannot be read as a time.
		File cur = write(new File(dir, "c/nc-log.log"), "$$ts=yesterday$$msg=remoteCallMethod=bad" + leak,
				"$$ts=2026-01-05 08:59:59$$msg=remoteCallMethod=before" + leak, "$$ts=2026-01-05 09:00:00$$msg=remoteCallMethod=first" + leak,
				"$$ts=2026-01-05 11:00:00$$msg=remoteCallMethod=last" + leak, "$$ts=2026-01-05 11:00:01$$msg=remoteCallMethod=after" + leak);
		LogExtract extract = new LogExtract();
		File[] files = extract.getFiles(dir.getPath(), "nc-log", begin, end);
		assertEquals(1, files.length);
		assertEquals(cur.getPath(), files[0].getPath());
		RemoteCallConnNotClosePluginImpl p = plugin(new RemoteCallConnNotClosePluginImpl());
		p.setTimeRange(begin, end);
		p.process(files[0], extract.getVOs(files[0]));
		assertEquals("first | last | ", column(p.getResults()[0].getContentVos(), "方法名称"));
	}

	private static File write(File f, String... lines) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
		return f;
	}
}
