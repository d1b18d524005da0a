package nc.monitor.pub;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * 常用工具方法。
 */
public class Toolkit {

	/**
	 * null, a blank text, an empty array, collection or map, and a HashVO without attributes are
	 * empty; any other object is not.
	 */
	public static boolean isEmpty(Object o) {
		if (o == null)
			return true;
		// A String counts as empty when only whitespace is left. Other CharSequences are checked
		// by length alone, so a StringBuilder holding spaces is not empty.
		if (o instanceof String)
			return ((String) o).trim().length() == 0;
		if (o instanceof CharSequence)
			return ((CharSequence) o).length() == 0;
		// Array.getLength also handles primitive arrays, which a cast to Object[] would not.
		if (o.getClass().isArray())
			return Array.getLength(o) == 0;
		if (o instanceof Collection)
			return ((Collection<?>) o).isEmpty();
		if (o instanceof Map)
			return ((Map<?, ?>) o).isEmpty();
		if (o instanceof HashVO)
			return ((HashVO) o).getAttributeNames().length == 0;
		return false;
	}

	public static boolean isEqual(Object o1, Object o2) {
		// Two nulls are equal, and a null never equals a non-null. Otherwise o1's equals decides.
		return o1 == null ? o2 == null : o1.equals(o2);
	}

	public static boolean isNum(String s) {
		if (isEmpty(s))
			return false;
		try {
			// Accepts anything Double.parseDouble accepts, such as " 1e3 ", "NaN" or "Infinity",
			// not only plain digits.
			Double.parseDouble(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static int getInt(String s) {
		// Throws NumberFormatException on non-integer text and NullPointerException on null.
		// Unlike getdouble, there is no default of 0.
		return Integer.parseInt(s.trim());
	}

	/**
	 * A missing or non-numeric text gives 0.
	 */
	public static double getdouble(String s) {
		return isNum(s) ? Double.parseDouble(s.trim()) : 0;
	}

	public static String getString(int i) {
		return String.valueOf(i);
	}

	public static String getCurTime() {
		// Uses a new formatter on each call, because SimpleDateFormat is not thread-safe and
		// cannot be shared.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * An icon from the class path root (image/... or a full package path); null when it is missing.
	 */
	public static ImageIcon getIcon(String name) {
		// The name is resolved by the class loader, so it must not start with a slash.
		URL url = Toolkit.class.getClassLoader().getResource(name);
		return url == null ? null : new ImageIcon(url);
	}

	/**
	 * null when the file cannot be read.
	 */
	public static byte[] getFileBytes(String filename) {
		try {
			return Files.readAllBytes(new File(filename).toPath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getFileContent(String filename) {
		byte[] bytes = getFileBytes(filename);
		return bytes == null ? null : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
	}

	/**
	 * Creates the missing folders and replaces the file; a null content writes nothing.
	 */
	public static void writeFile(String filename, byte[] bytes) {
		if (bytes == null)
			return;
		try {
			File file = new File(filename);
			// A bare file name has no parent folder to create.
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			Files.write(file.toPath(), bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the file or folder and everything under it. Children go first because File.delete
	 * fails on a non-empty folder. Failures are ignored.
	 */
	public static void delDir(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delDir(children[i].getPath());
		}
		file.delete();
	}

	/**
	 * Copies a file, or every file of a folder, into dir; a failed copy throws UncheckedIOException.
	 */
	public static void copyFiles2Dir(String src, String dir) {
		File file = new File(src);
		// listFiles gives null for an unreadable folder, and the loop's null check covers that.
		// Subfolders are skipped, not copied.
		File[] files = file.isDirectory() ? file.listFiles() : new File[] { file };
		new File(dir).mkdirs();
		try {
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].isFile())
					Files.copy(files[i].toPath(), new File(dir, files[i].getName()).toPath(),
							StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static <T> void sort(T[] array, Comparator<? super T> c) {
		Arrays.sort(array, c);
	}

	public static <T> void sort(List<T> list, Comparator<? super T> c) {
		Collections.sort(list, c);
	}

	/**
	 * Column names of a "create table name(col type, ...)" statement; constraint lines are skipped.
	 */
	public static String[] getFldsByDDL(String ddl) {
		ArrayList<String> flds = new ArrayList<String>();
		if (ddl == null || ddl.indexOf('(') < 0)
			return new String[0];
		// The body runs from the first '(' to the last ')', or to the end if there is no closing
		// one. For example, "create table t(id char(20), amt number(28,8), primary key(id))" gives
		// "id char(20), amt number(28,8), primary key(id)".
		String body = ddl.substring(ddl.indexOf('(') + 1, ddl.lastIndexOf(')') > ddl.indexOf('(') ? ddl.lastIndexOf(')') : ddl.length());
		int depth = 0, start = 0;
		// The step one past the end acts as a closing comma, so the last column is taken.
		for (int i = 0; i <= body.length(); i++) {
			char c = i < body.length() ? body.charAt(i) : ',';
			// Commas inside parentheses, as in number(28,8), do not split columns. The example
			// yields id and amt.
			if (c == '(')
				depth++;
			else if (c == ')')
				depth--;
			else if (c == ',' && depth == 0) {
				String[] words = body.substring(start, i).trim().split("\\s+");
				String name = words[0].toLowerCase();
				// Only the first word is tested, in lower case, but the name is added with its
				// case unchanged.
				if (name.length() > 0 && !name.equals("primary") && !name.equals("constraint") && !name.equals("unique")
						&& !name.equals("foreign") && !name.equals("key"))
					flds.add(words[0]);
				start = i + 1;
			}
		}
		return flds.toArray(new String[flds.size()]);
	}

	/**
	 * "fld in ('k1','k2')", quotes in the keys doubled; no key gives a condition that is never true.
	 */
	public static String getWherePartByKeys(String fld, String[] keys) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; keys != null && i < keys.length; i++) {
			if (keys[i] == null)
				continue;
			sb.append(sb.length() == 0 ? "" : ",").append('\'').append(keys[i].replace("'", "''")).append('\'');
		}
		// 1=2 keeps the caller's SQL valid when the array is null, empty, or holds only nulls.
		return sb.length() == 0 ? "1=2" : fld + " in (" + sb + ")";
	}

	public static String byte2hex(String s) {
		StringBuilder sb = new StringBuilder();
		// getBytes uses the platform charset. %02x prints a negative byte as two unsigned digits,
		// so "A1" gives "4131".
		for (byte b : s.getBytes()) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * The reverse of byte2hex; a leading 0x and trailing zero bytes are dropped.
	 */
	public static String hex2String(String hex) {
		String s = hex.trim();
		if (s.startsWith("0x") || s.startsWith("0X"))
			s = s.substring(2);
		// An odd last digit is ignored. Only bytes up to the last non-zero one are kept, so
		// "0x414200" gives "AB".
		byte[] bytes = new byte[s.length() / 2];
		int len = 0;
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
			if (bytes[i] != 0)
				len = i + 1;
		}
		return new String(bytes, 0, len);
	}

	/**
	 * Line number (from 0) of the first line holding keyWords, or 0.
	 */
	public static int getLineAt(String text, String keyWords) {
		// Counts the newlines before the match. A missing key word also gives 0, the same as a
		// match on the first line.
		int pos = text.indexOf(keyWords);
		if (pos < 0)
			return 0;
		int line = 0;
		for (int i = 0; i < pos; i++) {
			if (text.charAt(i) == '\n')
				line++;
		}
		return line;
	}

	public static int getTotalLine(String text) {
		// The limit -1 keeps trailing empty parts, so "a\n" counts 2 lines and "" counts 1.
		return text.split("\n", -1).length;
	}

	public static String getOracleUrl(String ip, String port, String dbname) {
		return "jdbc:oracle:thin:@" + ip + ":" + port + ":" + dbname;
	}

	public static String getSqlserverUrl(String ip, String port, String dbname) {
		return "jdbc:sqlserver://" + ip + ":" + port + ";database=" + dbname;
	}

	public static String getDB2Url(String ip, String port, String dbname) {
		return "jdbc:db2://" + ip + ":" + port + "/" + dbname;
	}
}
