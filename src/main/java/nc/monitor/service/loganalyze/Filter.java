/*
 * One field-operator-value condition tested against a record: match reads the field, then checks a
 * like pattern, a numeric comparison or a case-insensitive text comparison.
 */
package nc.monitor.service.loganalyze;

import java.io.Serializable;
import java.util.regex.Pattern;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;

/**
 * 查询条件：字段 操作符 值，如 ts >= "2014-08-31 09:03:38"（值两端的双引号去掉）。
 * 操作符为 >=、<=、>、<、= 和 like。两边都是数字时按数值比较，否则按字符串比较，不分大小写
 * （查询语句整句转成了小写）；like 为包含，其中的 % 匹配任意串。记录没有该字段时不满足。
 */
public class Filter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fld = null;

	private String oper = null;

	private String value = null;

	public Filter(String fld, String oper, String value) {
		this.fld = fld;
		this.oper = oper;
		// A value written as "abc" is stored as abc, while a lone " is kept unchanged because the
		// length must exceed 1.
		if (value != null && value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
			value = value.substring(1, value.length() - 1);
		this.value = value;
	}

	public String getFld() {
		return fld;
	}

	public String getOper() {
		return oper;
	}

	public String getValue() {
		return value;
	}

	public boolean match(HashVO vo) {
		String v = vo.getStringValue(fld);
		if (v == null || value == null)
			return false;
		if (oper.equals("like"))
			return Pattern.compile(Pattern.quote(value).replace("%", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE).matcher(v).find();
		// Numbers compare by value, so 9 comes before 10, whereas as text "9" would sort after
		// "10".
		int c = Toolkit.isNum(v) && Toolkit.isNum(value) ? Double.compare(Double.parseDouble(v.trim()), Double.parseDouble(value.trim()))
				: v.compareToIgnoreCase(value);
		if (oper.equals(">="))
			return c >= 0;
		if (oper.equals("<="))
			return c <= 0;
		if (oper.equals(">"))
			return c > 0;
		if (oper.equals("<"))
			return c < 0;
		// Any operator other than the four comparisons, such as =, means equality.
		return c == 0;
	}
}
