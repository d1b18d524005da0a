/* Stand-in for the app server's platform class nc.vo.jcom.lang.StringUtil: string helpers. */
package nc.vo.jcom.lang;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

	private StringUtil() {
	}

	/**
	 * Splits text at each occurrence of the literal separator (not a regular expression). Empty
	 * pieces are dropped, so "a;;b;" gives "a", "b": the callers send one mail per piece.
	 * An empty separator leaves the text whole.
	 */
	public static String[] split(String text, String separator) {
		if (separator.length() == 0)
			return new String[] { text };
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int at;
		while ((at = text.indexOf(separator, start)) >= 0) {
			addPart(parts, text.substring(start, at));
			start = at + separator.length();
		}
		addPart(parts, text.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	private static void addPart(List<String> parts, String part) {
		if (part.length() > 0)
			parts.add(part);
	}
}
