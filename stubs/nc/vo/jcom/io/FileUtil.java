/* Stand-in for the app server's platform class nc.vo.jcom.io.FileUtil: file tree helpers. */
package nc.vo.jcom.io;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	private FileUtil() {
	}

	/**
	 * Deletes a file, or a directory with everything in it. Files that cannot be deleted are left
	 * in place without an error.
	 */
	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * Returns the files and directories anywhere under dir (dir itself excluded) that the filter
	 * accepts. Every subdirectory is searched, whether or not the filter accepts it. A missing dir
	 * gives an empty list.
	 */
	public static List<File> listFiles(File dir, FileFilter filter) {
		List<File> result = new ArrayList<File>();
		addFiles(dir, filter, result);
		return result;
	}

	private static void addFiles(File dir, FileFilter filter, List<File> result) {
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			if (filter.accept(child))
				result.add(child);
			if (child.isDirectory())
				addFiles(child, filter, result);
		}
	}
}
