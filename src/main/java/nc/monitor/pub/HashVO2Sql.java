/*
 * Turns HashVO arrays into SQL text through each VO's toSql and writes that text to a file,
 * replacing any previous content.
 */
package nc.monitor.pub;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class HashVO2Sql {

	public static String getText(HashVO[] vos) {
		StringBuffer sb = new StringBuffer();
		// Every statement is generated for the literal table name #tablename and followed by a
		// newline.
		for (int i = 0; i < vos.length; i++) {
			sb.append(vos[i].toSql("#tablename"));
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Returns silently when the name or the array is empty. Otherwise it delegates to the File
	 * overload.
	 */
	public static void writeToFile(String filename, HashVO[] vos, String sqlPrefix) {
		if (Toolkit.isEmpty(filename)) {
			return;
		}
		if (Toolkit.isEmpty(vos)) {
			return;
		}

		File file = new File(filename);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			writeToFile(file, vos);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void writeToFile(File file, HashVO[] vos) {
		if (Toolkit.isEmpty(vos)) {
			return;
		}
		DataOutputStream out = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}

			out = new DataOutputStream(new FileOutputStream(file));
			// getBytes uses the platform default charset, so the file's encoding follows the JVM
			// that runs it. Exceptions are printed, and the stream is closed in finally.
			out.write(getText(vos).getBytes());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					;
				}
			}
		}

	}
}
