package nc.monitor.pub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * HashVO[] 写成文本：每条记录一行 sep名=值sep名=值sep，Text2HashVO 可读回。
 */
public class HashVO2Text {

	public static String getText(HashVO[] vos, String sep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; vos != null && i < vos.length; i++) {
			sb.append(vos[i].toText(sep)).append('\n');
		}
		return sb.toString();
	}

	public static void writeToFile(String filename, HashVO[] vos, String sep) throws Exception {
		writeToFile(new File(filename), vos, sep);
	}

	public static void writeToFile(File file, HashVO[] vos, String sep) throws Exception {
		write(file, getText(vos, sep));
	}

	/**
	 * Writes the text in UTF-8, creating the missing folders.
	 */
	static void write(File file, String text) throws Exception {
		if (file.getParentFile() != null && !file.getParentFile().exists())
			file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
