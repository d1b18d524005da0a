/*
 * Writes HashVO rows to a CSV file derived from the given path, using the first VO's attribute
 * names as the header row and the column order.
 */
package nc.monitor.pub;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class HashVO2Csv {
	public static void writeFile(File file, HashVO[] vos) {
		FileWriter fw;
		try {
			// The suffix is appended to the absolute path, so a file named out yields out.csv.
			// When the array is empty the file is still created, left empty. Every field, the last
			// one included, is followed by a comma, and lines end in CRLF. I/O errors are only
			// printed.
			fw = new FileWriter(file.getAbsolutePath() + ".csv");
			if (Toolkit.isEmpty(vos)) {
				fw.close();
				return;
			}

			HashVO vo0 = vos[0];
			String[] headerattrs = vo0.getAttributeNames();
			StringBuilder builder = new StringBuilder();
			for (String header : headerattrs) {
				builder.append(header);
				builder.append(",");
			}

			builder.append("\r\n");
			for (HashVO hashvo : vos) {
				for (String header : headerattrs) {
					builder.append(hashvo.getAttributeValue(header));
					builder.append(",");
				}
				builder.append("\r\n");
			}
			fw.write(builder.toString());

			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
