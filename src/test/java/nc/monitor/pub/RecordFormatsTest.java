/*
 * Writes records through HashVO2XML, HashVO2Text, LogTool and HashVO.toSql, and reads them back
 * with Xml2HashVO and Text2HashVO. Each test checks the exact text or the records a round trip
 * yields, including how null values, markup characters, quotes and malformed lines are handled.
 * Files go under a JUnit temporary folder, except the monitor log, which LogTool writes under
 * ./logs and the test deletes itself.
 */
package nc.monitor.pub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The record formats the jobs store and exchange: xml files, the $$ text lines and the monitor logs.
 */
public class RecordFormatsTest {

	/**
	 * Gives each test a fresh folder that JUnit removes afterwards, so the files written here
	 * never collide between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One record with the two attributes most tests read back, name and value, set in that order.
	 */
	private static HashVO record(String name, Object value) {
		HashVO vo = new HashVO();
		vo.setAttributeValue("name", name);
		vo.setAttributeValue("value", value);
		return vo;
	}

	@Test
	public void xmlWrittenByHashVO2XMLIsReadBackByXml2HashVO() throws Exception {
		File file = new File(tmp.getRoot(), "task/task.xml");
		HashVO[] vos = { record("patch", "a<b & c>d"), record("other", Integer.valueOf(3)) };
		// The null attribute is expected to be dropped, so the record reads back with only name
		// and value.
		vos[1].setAttributeValue("empty", null);
		HashVO2XML.writeToXmlFile(file.getPath(), vos, "task");

		HashVO[] read = Xml2HashVO.convertToVO(file.getPath(), "task");
		assertEquals(2, read.length);
		// The markup characters come back unchanged, so the writer must escape them and the reader
		// must unescape them.
		assertEquals("a<b & c>d", read[0].getStringValue("value"));
		assertEquals(Integer.valueOf(3), read[1].getIntegerValue("value"));
		assertArrayEquals(new String[] { "name", "value" }, read[1].getAttributeNames());
	}

	@Test
	public void xmlReadsNestedRecordsAndAttributesAndLeavesAJarStreamOpen() throws Exception {
		// The pool element nests a further element, so it is not read as a plain text attribute.
		String prop = "<root><dataSource name=\"design\"><databaseUrl>jdbc:postgresql://localhost/nc</databaseUrl>"
				+ "<pool><max>5</max></pool></dataSource></root>";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JarOutputStream jar = new JarOutputStream(bytes);
		jar.putNextEntry(new JarEntry("prop.xml"));
		jar.write(prop.getBytes("UTF-8"));
		jar.putNextEntry(new JarEntry("next.txt"));
		// Closing the jar stream finishes both entries, so next.txt exists for the check at the
		// end.
		jar.close();

		JarInputStream in = new JarInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()));
		in.getNextJarEntry();
		// Reading prop.xml must stop at the end of its entry and leave the jar stream open, or
		// getNextJarEntry below would fail.
		HashVO[] vos = Xml2HashVO.convertToVO(in, "dataSource");
		assertEquals("design", vos[0].getStringValue("name"));
		assertEquals("jdbc:postgresql://localhost/nc", vos[0].getStringValue("databaseUrl"));
		// The nested pool element gives no attribute value, while the dataSource's XML attribute
		// name is read like a child element.
		assertNull(vos[0].getAttributeValue("pool"));
		assertEquals("next.txt", in.getNextJarEntry().getName());
	}

	@Test
	public void textLinesRoundTripAndSkipMalformedLines() throws Exception {
		File file = new File(tmp.getRoot(), "index.txt");
		HashVO vo = record("idx=1", "x");
		vo.setAttributeValue("skip", null);
		// The null skip attribute is left out, and the first name keeps its own equals sign, as
		// the expected text shows.
		HashVO2Text.writeToFile(file, new HashVO[] { vo, record("b", "2") }, "$$");
		assertEquals("$$name=idx=1$$value=x$$\n$$name=b$$value=2$$\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		// Four lines: a good record, a line with no delimiter, a blank line, and a line in
		// toString0's format; only the first and last become records.
		Files.write(file.toPath(), ("$$name=a$$value=1$$\nno pairs here\n\n" + record("c", "3").toString0() + "\n").getBytes("UTF-8"));
		HashVO[] vos = new Text2HashVO().convertToVO(file.getPath(), "$$");
		assertEquals(2, vos.length);
		assertEquals("1", vos[0].getStringValue("value"));
		assertEquals("c", vos[1].getStringValue("name"));

		// A missing file yields an empty array rather than an exception.
		assertEquals(0, new Text2HashVO().convertToVO(new File(tmp.getRoot(), "missing").getPath(), "$").length);
	}

	@Test
	public void textLoaderWithListenerSendsEachRecordThenEnd() throws Exception {
		File file = new File(tmp.getRoot(), "cpu.log");
		HashVO2Text.writeToFile(file, new HashVO[] { record("a", "1"), record("b", "2") }, "$$");
		final ArrayList<String> events = new ArrayList<String>();
		Text2HashVO loader = new Text2HashVO();
		loader.addListener(new IDataLoaderListener() {
			public void processEvent(DataloaderEvent event) {
				events.add(event.getEvent() + (event.getVo() == null ? "" : ":" + event.getVo().getStringValue("name")));
			}
		});
		// With a listener added, each record goes to it as an add event and the returned array
		// stays empty.
		assertEquals(0, loader.convertToVO(file.getPath(), "$$").length);
		assertEquals("[add:a, add:b, end]", events.toString());
	}

	@Test
	public void monitorLogLinesAreReadBackAsRecords() throws Exception {
		HashVO vo = record("cpu0", "12.5");
		vo.setAttributeValue("ts", "2026-12-12 10:00:00");
		String dir = "test-" + System.nanoTime();
		// Two loggers made with the same arguments must append to the same file, or the read below
		// would find fewer than two records.
		LogTool.createLogger(dir, "cpu", "cpu-host").info(vo.toString0());
		LogTool.createLogger(dir, "cpu", "cpu-host").info(record("cpu1", "3").toString0());

		File log = new File("./logs/" + dir + "/cpu-host.log");
		try {
			HashVO[] vos = new Text2HashVO().convertToVO(log.getPath(), "$$");
			assertEquals(2, vos.length);
			assertEquals("2026-12-12 10:00:00", vos[0].getStringValue("ts"));
			// The value is written as the text 12.5 and read back as a Double.
			assertEquals(Double.valueOf(12.5), vos[0].getDoubleValue("value"));
		} finally {
			Toolkit.delDir(log.getParent());
		}
	}

	@Test
	public void sqlInsertQuotesTextOnlyAndANullValueRemovesTheColumn() {
		// The apostrophe is doubled and the Integer 7 is written without quotes.
		HashVO vo = record("it's", Integer.valueOf(7));
		vo.setAttributeValue("msg", "m");
		// Setting msg to null removes the column altogether instead of writing a null.
		vo.setAttributeValue("msg", null);
		assertEquals("insert into cpulog (name,value) values ('it''s',7)", vo.toSql("cpulog"));
	}

	@Test
	public void trimFldKeepsTheTableColumns() {
		HashVO vo = record("a", "1");
		vo.setAttributeValue("file", "x.log");
		vo.setAttributeValue("msg", "m");
		// Keeps the DDL's columns, matched regardless of case (NAME matches name), plus the extra
		// msg; file is dropped.
		vo.trimFld(Toolkit.getFldsByDDL("create table #tablename(NAME varchar(20), value decimal(10,2), primary key (name))"), "msg");
		assertArrayEquals(new String[] { "name", "value", "msg" }, vo.getAttributeNames());
	}

	@Test
	public void aNameNotSetAsGivenIsReadRegardlessOfCase() {
		HashVO vo = record("a", "1");
		vo.setAttributeValue("cpuid", "all");
		vo.setAttributeValue("CPUID", "0");
		// Each exact-case name keeps its own value.
		assertEquals("all", vo.getStringValue("cpuid"));
		assertEquals("0", vo.getStringValue("CPUID"));
		// A name that is not set in the given case falls back to a match regardless of case.
		assertEquals("a", record("a", "1").getStringValue("NAME"));
		assertEquals(null, vo.getStringValue("idle"));
	}
}
