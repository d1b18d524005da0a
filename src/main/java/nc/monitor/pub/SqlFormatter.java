/*
 * Formats SQL in two passes. The first pass collapses each run of whitespace outside single quotes
 * to one space. The second pass starts a new line at each keyword from NEWLINE_WORDS found at a
 * word start outside quotes, and an indented line at each and/or. match compares keywords without
 * regard to case and requires a word boundary after them.
 */
package nc.monitor.pub;

/**
 * sql 排版：主要关键字另起一行，and/or 缩进，引号内不动。
 */
public class SqlFormatter {

	private static final String[] NEWLINE_WORDS = { "select", "from", "where", "group by", "order by", "having",
			"union", "insert into", "values", "update", "set", "delete from", "left join", "right join",
			"inner join", "join" };

	private static final String[] INDENT_WORDS = { "and", "or" };

	public static String format(String sql) {
		if (sql == null)
			return null;
		StringBuilder flat = new StringBuilder();
		boolean quoted = false;
		for (char c : sql.trim().toCharArray()) {
			if (c == '\'')
				quoted = !quoted;
			// The text is trimmed, so its first character is never whitespace and flat is never
			// empty when charAt looks back.
			if (quoted || !Character.isWhitespace(c))
				flat.append(c);
			else if (flat.charAt(flat.length() - 1) != ' ')
				flat.append(' ');
		}
		String text = flat.toString();
		StringBuilder sb = new StringBuilder();
		quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\'')
				quoted = !quoted;
			if (!quoted && (i == 0 || text.charAt(i - 1) == ' ')) {
				String word = match(text, i, NEWLINE_WORDS);
				if (word == null && match(text, i, INDENT_WORDS) != null)
					word = "  ";
				else if (word != null)
					word = "";
				if (word != null && sb.length() > 0) {
					// The space before a keyword is dropped, so "select a from b" becomes "select
					// a" and "from b" on two lines.
					if (sb.charAt(sb.length() - 1) == ' ')
						sb.setLength(sb.length() - 1);
					sb.append('\n').append(word);
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private static String match(String text, int pos, String[] words) {
		for (String w : words) {
			int end = pos + w.length();
			// The boundary test stops "selected" from matching select and "order_id" from matching
			// or.
			if (text.regionMatches(true, pos, w, 0, w.length())
					&& (end == text.length() || !Character.isLetterOrDigit(text.charAt(end)) && text.charAt(end) != '_'))
				return w;
		}
		return null;
	}
}
