/* Stand-in for the app server's platform class nc.vo.jcom.io.FileFilterFactory: ready-made file filters. */
package nc.vo.jcom.io;

import java.io.File;
import java.io.FileFilter;

public class FileFilterFactory {

	private FileFilterFactory() {
	}

	/**
	 * Accepts plain files, not directories.
	 */
	public static FileFilter fileFileFilter() {
		return new FileFilter() {
			public boolean accept(File file) {
				return file.isFile();
			}
		};
	}
}
