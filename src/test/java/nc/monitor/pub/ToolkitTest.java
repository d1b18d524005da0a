/*
 * Pins down what Toolkit's helpers and HashVO's typed getters return for the values callers pass:
 * empty and null checks, equality, numbers parsed from text, hex round trips, IN clauses over keys
 * and SQL formatting.
 */
package nc.monitor.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

public class ToolkitTest {

	@Test
	public void isEmptyOverTheTypesCallersPass() {
		assertTrue(Toolkit.isEmpty(null));
		assertTrue(Toolkit.isEmpty("  "));
		assertFalse(Toolkit.isEmpty(" x "));
		// An array counts as empty only with no elements; one zero element is enough to make it
		// not empty.
		assertTrue(Toolkit.isEmpty(new HashVO[0]));
		assertFalse(Toolkit.isEmpty(new int[] { 0 }));
		assertTrue(Toolkit.isEmpty(new ArrayList<String>()));
		assertTrue(Toolkit.isEmpty(new HashMap<String, String>()));
		assertTrue(Toolkit.isEmpty(new StringBuffer()));
		// A HashVO with no attributes is empty, but one attribute is enough, even with an empty
		// string as its value.
		assertTrue(Toolkit.isEmpty(new HashVO()));
		HashVO vo = new HashVO();
		vo.setAttributeValue("a", "");
		assertFalse(Toolkit.isEmpty(vo));
		// A File is never empty, whether or not it exists, and neither is the number zero.
		assertFalse(Toolkit.isEmpty(new File("does-not-exist")));
		assertFalse(Toolkit.isEmpty(Integer.valueOf(0)));
	}

	@Test
	public void isEqualTreatsTwoNullsAsEqual() {
		assertTrue(Toolkit.isEqual(null, null));
		assertFalse(Toolkit.isEqual(null, "a"));
		assertFalse(Toolkit.isEqual("a", null));
		assertTrue(Toolkit.isEqual("6.3", "6.3"));
		// No conversion is made: Integer 1 and the text 1 are unequal.
		assertFalse(Toolkit.isEqual(Integer.valueOf(1), "1"));
	}

	@Test
	public void numbersFromText() {
		// Surrounding spaces and a leading zero are accepted, but a unit suffix is not.
		assertTrue(Toolkit.isNum(" 0.50 "));
		assertFalse(Toolkit.isNum("12ms"));
		assertEquals(0.0, Toolkit.getdouble(null), 0);
		assertEquals(1024.5, Toolkit.getdouble("1024.5"), 0);
		// The fraction is cut off, not rounded: 12.9 gives 12.
		assertEquals(Integer.valueOf(12), vo("12.9").getIntegerValue("v"));
		assertEquals(null, vo("").getIntegerValue("v"));
		assertTrue(vo("Y").getBooleanValue("v"));
		assertFalse(vo("N").getBooleanValue("v"));
		// A null value gives null, not false.
		assertEquals(null, vo(null).getBooleanValue("v"));
	}

	private static HashVO vo(String v) {
		HashVO vo = new HashVO();
		vo.setAttributeValue("v", v);
		return vo;
	}

	@Test
	public void hexOfTheSqlServerContextRoundTrips() {
		String hex = Toolkit.byte2hex("server1#Thread-7");
		// The hex is read back with a 0x prefix and trailing zero pairs added, and must still give
		// the same text.
		assertEquals("server1#Thread-7", Toolkit.hex2String("0x" + hex + "0000"));
	}

	@Test
	public void whereOnKeysQuotesEachKey() {
		// The null key is skipped and o'b has its quote doubled.
		assertEquals("cuserid in ('a','o''b')", Toolkit.getWherePartByKeys("cuserid", new String[] { "a", null, "o'b" }));
		// With no keys, 1=2 matches no row, so the query still parses.
		assertEquals("1=2", Toolkit.getWherePartByKeys("cuserid", new String[0]));
	}

	@Test
	public void sqlFormatterBreaksOnKeywordsOutsideQuotes() {
		// Runs of spaces collapse and from, where and and start new lines outside quotes, with and
		// indented two spaces; inside quotes nothing changes.
		assertEquals("select a\nfrom t\nwhere a = 'x  from y'\n  and b = 1",
				SqlFormatter.format("select a  from t where a = 'x  from y' and b = 1"));
	}
}
