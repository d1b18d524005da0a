/*
 * Exercises the log query path. SampleParser turns query text into a list whose first item is the
 * log path and whose third item is the filter array. TextQueryEngine applies those filters to
 * records in memory or to a $$-separated log file, and XmlQueryEngine must find the same records
 * in XML. Records are compared through toString0 after their file attribute is cleared.
 */
package nc.monitor.service.loganalyze;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2Text;
import nc.monitor.pub.HashVO2XML;

/**
 * The log query's rules: the conditions of a parsed query, and the text and xml engines reading
 * the same records.
 */
public class LogQueryRulesTest {

	/**
	 * Reads the arguments as alternating names and values; an odd count throws
	 * ArrayIndexOutOfBoundsException at the last name.
	 */
	private static HashVO vo(String... kv) {
		HashVO vo = new HashVO();
		for (int i = 0; i < kv.length; i += 2)
			vo.setAttributeValue(kv[i], kv[i + 1]);
		return vo;
	}

	/**
	 * Clears the file attribute that the text engine adds, so records read back from a file
	 * compare equal to the ones written; the records passed in are changed.
	 */
	private static String[] text(HashVO[] vos) {
		String[] s = new String[vos.length];
		for (int i = 0; i < vos.length; i++) {
			vos[i].setAttributeValue("file", null);
			s[i] = vos[i].toString0();
		}
		return s;
	}

	/** the query text is lower-cased; numbers compare as numbers, text regardless of case */
	@Test
	public void parsedConditionsKeepTheRecordsMatchingEveryOne() {
		// The table name cpu becomes ./logs/cpu. The values differ in case from the records: All
		// against ALL, %Web%1 against webserver1.
		ArrayList<Object> q = new SampleParser().parse("select record from cpu where ts>=\"2014-09-01 10:00:00\" and "
				+ "ts<\"2014-09-01 11:00:00\" and user>9 and cpuid=All and host like \"%Web%1\"");
		assertEquals("./logs/cpu", q.get(0));
		// Only the first record passes. The second has user 9, which is not above 9. The third is
		// not before 11:00. The fourth's host ends in 2. The fifth has no host.
		HashVO[] vos = { vo("ts", "2014-09-01 10:00:00", "user", "12", "cpuid", "ALL", "host", "webserver1"),
				vo("ts", "2014-09-01 10:30:00", "user", "9", "cpuid", "all", "host", "webserver1"),
				vo("ts", "2014-09-01 11:00:00", "user", "50", "cpuid", "all", "host", "webserver1"),
				vo("ts", "2014-09-01 10:30:00", "user", "50", "cpuid", "all", "host", "webserver2"),
				vo("ts", "2014-09-01 10:30:00", "user", "50", "cpuid", "all") };
		assertArrayEquals(new String[] { vos[0].toString0() }, text(new TextQueryEngine().filter(vos, (Filter[]) q.get(2))));
	}

	/** the text engine skips lines that are no $$ record and tells each record's file */
	@Test
	public void textAndXmlEnginesFindTheSameRecords() throws Exception {
		HashVO[] vos = { vo("ts", "2014-09-01 10:00:00", "usercount", "3"), vo("ts", "2014-09-01 10:05:00", "usercount", "12"),
				vo("ts", "2014-09-01 10:10:00", "usercount", "7") };
		File dir = Files.createTempDirectory("logquery").toFile();
		File txt = new File(dir, "usercount.log");
		// Splits the records into lines so two bad lines fit between the first and second: one
		// with text before the first $$, and one with no name=value pair.
		String[] lines = HashVO2Text.getText(vos, "$$").split("\n");
		Files.write(txt.toPath(), (lines[0] + "\ncrash$$ts=2014-09-01 10:20:00$$usercount=1$$\n$$cut off$$\n" + lines[1] + "\n" + lines[2] + "\n")
				.getBytes(StandardCharsets.UTF_8));
		File xml = new File(dir, "usercount.xml");
		HashVO2XML.writeToXmlFile(xml, vos, "record");
		// The quoted 7 still excludes 12, so usercount compares as a number. The record at 10:00
		// fails ts>, 12 fails <=7, and only the third remains. The crash line's usercount=1 would
		// match, so its absence shows the line is skipped.
		Filter[] filters = { new Filter("ts", ">", "2014-09-01 10:00:00"), new Filter("usercount", "<=", "\"7\"") };
		HashVO[] fromText = new TextQueryEngine().query(txt, filters);
		// The text engine sets file to the canonical path of the log it read.
		assertEquals(txt.getCanonicalPath(), fromText[0].getStringValue("file"));
		String[] expected = { vos[2].toString0() };
		assertArrayEquals(expected, text(fromText));
		assertArrayEquals(expected, text(new XmlQueryEngine().query(xml, filters)));
	}
}
