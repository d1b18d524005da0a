/*
 * Keeps a record's attributes in insertion order and offers typed reads, hidden attributes for
 * tables, and output as one text line, multi-line text, XML or an SQL insert. Reads first try the
 * exact name, then fall back to a case-insensitive match, and convert a Number or trimmed text.
 * HashVO2Text shares the line form toText, and HashVO2XML shares the XML form toXml and supplies
 * its escaping. A rootName set by setRoot only changes the element name used by toXml0.
 */
package nc.monitor.pub;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用数据对象：按加入顺序保存的属性名和值。
 * <p>
 * 文本形式（toString0）是一行 $$名=值$$名=值$$，日志文件和导出文件都用它；空值不写。
 */
public class HashVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Insertion order fixes the order of getAttributeNames and of every text, XML and SQL output.
	 */
	private LinkedHashMap<String, Object> attributes = new LinkedHashMap<String, Object>();

	private String rootName = null;

	/** 隐藏属性：有值，但不在表格中显示 */
	private HashSet<String> hideNames = new HashSet<String>();

	/**
	 * A null value removes the attribute, as callers do when they rename one.
	 */
	public void setAttributeValue(String name, Object value) {
		// Values set here are never stored as null, but setHideAttributeValue can store null; the
		// output methods deal with that case.
		if (value == null)
			attributes.remove(name);
		else
			attributes.put(name, value);
	}

	/**
	 * A name that is not set as given is looked up regardless of case, so "CPUID" reads "cpuid".
	 */
	public Object getAttributeValue(String name) {
		if (name == null || attributes.containsKey(name))
			return attributes.get(name);
		// This scan is reached only when the exact name is absent. It runs in insertion order, so
		// when two keys differ only in case, the first one added wins.
		for (String key : attributes.keySet())
			if (key != null && key.equalsIgnoreCase(name))
				return attributes.get(key);
		return null;
	}

	public String getStringValue(String name) {
		Object value = getAttributeValue(name);
		return value == null ? null : value.toString();
	}

	/**
	 * A missing or empty value gives null; a decimal text is cut to its integer part.
	 */
	public Integer getIntegerValue(String name) {
		Object value = getAttributeValue(name);
		// intValue truncates, so a Double 12.7 gives 12.
		if (value instanceof Number)
			return Integer.valueOf(((Number) value).intValue());
		String s = numberText(value);
		if (s == null)
			return null;
		try {
			return Integer.valueOf(s);
		} catch (NumberFormatException e) {
			// Text such as "12.7" fails Integer.valueOf, so it is parsed as a double and cast,
			// giving 12. Text that is no number at all throws NumberFormatException from
			// parseDouble.
			return Integer.valueOf((int) Double.parseDouble(s));
		}
	}

	public Double getDoubleValue(String name) {
		Object value = getAttributeValue(name);
		if (value instanceof Number)
			return Double.valueOf(((Number) value).doubleValue());
		String s = numberText(value);
		return s == null ? null : Double.valueOf(s);
	}

	private static String numberText(Object value) {
		String s = value == null ? "" : value.toString().trim();
		return s.length() == 0 ? null : s;
	}

	/**
	 * null when there is no value; true for Boolean.TRUE and for the texts "true" and "Y" in any
	 * case.
	 */
	public Boolean getBooleanValue(String name) {
		Object value = getAttributeValue(name);
		// Any text other than "true" or "Y" gives false, for example "N" or "1".
		if (value == null || value instanceof Boolean)
			return (Boolean) value;
		String s = value.toString().trim();
		return Boolean.valueOf(s.equalsIgnoreCase("true") || s.equalsIgnoreCase("Y"));
	}

	public String[] getAttributeNames() {
		return attributes.keySet().toArray(new String[attributes.size()]);
	}

	/**
	 * 日志 msg 中的一项（remoteCallMethod=x|sqlnum=3|，sep 为空时按 | 分隔）；没有时为 null。
	 */
	public String getMsgStringValueByField(String field, String sep) {
		String msg = getStringValue("msg");
		if (msg == null)
			return null;
		// The separator is quoted so that "|" is taken literally, not as regex alternation. For a
		// msg of "remoteCallMethod=x|sqlnum=3|" and a field of "SQLNUM", the element "sqlnum=3"
		// matches regardless of case and gives "3".
		for (String ele : msg.split(java.util.regex.Pattern.quote(sep == null ? "|" : sep))) {
			int pos = ele.indexOf('=');
			if (pos > 0 && ele.substring(0, pos).trim().equalsIgnoreCase(field))
				return ele.substring(pos + 1).trim();
		}
		return null;
	}

	/**
	 * 没有或不是整数时抛 NumberFormatException。
	 */
	public int getMsgIntValueByField(String field, String sep) {
		return Integer.parseInt(getMsgStringValueByField(field, sep));
	}

	/**
	 * msql 日志的 msg（sql|costtime=12ms|rownum=3|）拆到 vo 的 sql_text、costtime、sqlrownum；
	 * 不是整数的值不取。
	 */
	public void convertMsqlVo(HashVO vo, String msg) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\|(costtime|rownum)=([^|]*)").matcher(msg);
		int end = msg.length();
		while (m.find()) {
			// end keeps the earliest match start, so sql_text is everything before the first
			// |costtime= or |rownum=, or the whole msg when neither appears. For example, "select
			// 1|costtime=12ms|rownum=3|" gives sql_text "select 1", costtime 12 and sqlrownum 3.
			end = Math.min(end, m.start());
			// Only a trailing "ms" is stripped: "12ms" becomes 12, but "1.5ms" fails \d+ and is
			// left out.
			String value = m.group(2).trim().replaceFirst("ms$", "");
			if (value.matches("\\d+"))
				vo.setAttributeValue(m.group(1).equals("rownum") ? "sqlrownum" : "costtime", Integer.valueOf(value));
		}
		vo.setAttributeValue("sql_text", msg.substring(0, end).trim());
	}

	public void setHideAttributeValue(String name, Object value) {
		// A hidden name still appears in getAttributeNames and in every text, XML and SQL output;
		// only getShowAttributeNames leaves it out.
		attributes.put(name, value);
		hideNames.add(name);
	}

	public String[] getShowAttributeNames() {
		List<String> names = new ArrayList<String>();
		for (String name : attributes.keySet()) {
			if (!hideNames.contains(name))
				names.add(name);
		}
		return names.toArray(new String[names.size()]);
	}

	public void removeAttributeValues(String[] names) {
		for (int i = 0; names != null && i < names.length; i++) {
			attributes.remove(names[i]);
		}
	}

	/**
	 * Keeps only the attributes named in flds (case-insensitive) and the one named keepFld.
	 */
	public void trimFld(String[] flds, String keepFld) {
		// A null list keeps every attribute rather than removing them all.
		if (flds == null)
			return;
		List<String> keep = new ArrayList<String>();
		for (String f : flds) {
			keep.add(f.toLowerCase());
		}
		// The loop runs over the array copy from getAttributeNames, so removing from the map
		// inside it does not disturb the iteration.
		for (String name : getAttributeNames()) {
			if (!keep.contains(name.toLowerCase()) && !name.equalsIgnoreCase(keepFld))
				attributes.remove(name);
		}
	}

	public void setRoot(String rootName) {
		this.rootName = rootName;
	}

	public String getRootName() {
		return rootName;
	}

	/**
	 * 一行文本：sep名=值sep名=值sep，空值不写。
	 */
	String toText(String sep) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : attributes.entrySet()) {
			if (e.getValue() == null)
				continue;
			// With sep "$$" and attributes a=1 and b=x, the result is "$$a=1$$b=x$$"; a record
			// with no values gives just sep.
			sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.append(sep).toString();
	}

	public String toString0() {
		return toText("$$");
	}

	/**
	 * 多行文本：每个属性一行 名=值，空值不写（补丁维护的明细页）。
	 */
	public String toString1() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : attributes.entrySet()) {
			if (e.getValue() != null)
				sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		}
		return sb.toString();
	}

	/**
	 * 一条记录的 xml 文本，元素名是 root（未设置时为 record），每个属性一个子元素。
	 */
	public String toXml0() {
		// toXml0 uses the element name record unless setRoot gave another name.
		return toXml(rootName == null ? "record" : rootName);
	}

	String toXml(String tag) {
		StringBuilder sb = new StringBuilder();
		sb.append('<').append(tag).append(">\n");
		for (Map.Entry<String, Object> e : attributes.entrySet()) {
			if (e.getValue() == null)
				continue;
			sb.append("  <").append(e.getKey()).append('>').append(HashVO2XML.escape(e.getValue().toString()))
					.append("</").append(e.getKey()).append(">\n");
		}
		return sb.append("</").append(tag).append(">\n").toString();
	}

	/**
	 * insert 语句，数值不加引号，空值写 null，字符串中的单引号成对写出。
	 */
	public String toSql(String tablename) {
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (Map.Entry<String, Object> e : attributes.entrySet()) {
			if (names.length() > 0) {
				names.append(',');
				values.append(',');
			}
			names.append(e.getKey());
			Object v = e.getValue();
			// Unlike the text and XML forms, a null value keeps its column here and is written as
			// null. For example, id=5 and note=it's give values (5,'it''s').
			if (v == null)
				values.append("null");
			else if (v instanceof Number)
				values.append(v);
			else
				values.append('\'').append(v.toString().replace("'", "''")).append('\'');
		}
		return "insert into " + tablename + " (" + names + ") values (" + values + ")";
	}

}
