package nc.monitor.pub;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * HashVO[] 写成文本：每条记录一行 sep名=值sep名=值sep，Text2HashVO 可读回。
 */
public class HashVO2Text {

	public static String getText(HashVO[] vos, String sep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; vos != null && i < vos.length; i++) {
			// Every record ends with a line break; a null or empty array gives an empty text.
			sb.append(vos[i].toText(sep)).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Creates the missing folders and replaces the file, in UTF-8; an error is printed, not thrown.
	 */
	public static void writeToFile(String filename, HashVO[] vos, String sep) {
		Toolkit.writeFile(filename, getText(vos, sep).getBytes(StandardCharsets.UTF_8));
	}

	public static void writeToFile(File file, HashVO[] vos, String sep) {
		writeToFile(file.getPath(), vos, sep);
	}
}
