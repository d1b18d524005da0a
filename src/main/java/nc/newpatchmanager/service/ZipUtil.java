package nc.newpatchmanager.service;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;

import nc.monitor.pub.HashVO;
import nc.patchmanager.service.JarUtil;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * Lays a patch zip over NC_HOME as its installpatch.xml says, and packs and restores the backup of
 * the files a patch replaced.
 */
public class ZipUtil {

	private ZipUtil() {
	}

	/**
	 * Installs a patch into NC_HOME. Each copy (an installpatch.xml &lt;copy&gt; element) names a
	 * folder of the zip in "from" (e.g. replacement/modules/) and a folder of NC_HOME in "to" (e.g.
	 * modules/); every file of the zip under "from" is written to NC_HOME/to with the rest of its
	 * path, overwriting what is there.
	 */
	public static void unjar(File zip, HashVO[] copies) throws IOException {
		File base = new File(Env.NC_HOME);
		// Entry names are decoded as UTF-8, so non-ASCII paths stored in UTF-8 come out intact.
		ZipFile file = new ZipFile(zip, "UTF-8");
		try {
			for (HashVO copy : copies) {
				String from = folder(copy.getStringValue("from"));
				String to = folder(copy.getStringValue("to"));
				// The entries are scanned again for each copy, so a file under two "from" folders
				// is written twice and the later copy wins.
				Enumeration<ZipEntry> entries = file.getEntries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					// An empty "from" matches every entry.
					if (entry.isDirectory() || !entry.getName().startsWith(from)) {
						continue;
					}
					// For example, from "replacement/modules/" and to "modules/" send
					// "replacement/modules/a/b.jar" to NC_HOME/modules/a/b.jar.
					File dest = new File(base, to + entry.getName().substring(from.length()));
					// Any entry whose resolved path leaves NC_HOME, for example through "..", is
					// refused before it is written. The trailing separator also stops a sibling
					// folder such as NC_HOME2 from passing.
					if (!dest.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
						throw new IOException("entry outside NC_HOME: " + entry.getName());
					}
					write(file, entry, dest);
				}
			}
		} finally {
			file.close();
		}
	}

	/**
	 * Writes everything under dir into zip. With includeRootDir false the entry names are relative
	 * to dir (a/b.class for dir/a/b.class); with true they start with dir's own name. Each entry
	 * keeps its file's modification time (the old patch manager's JarUtil does the work).
	 */
	public static void jar(File dir, File zip, boolean includeRootDir) throws IOException {
		JarUtil.jar(dir, zip, includeRootDir);
	}

	/**
	 * Puts a backup made by jar back under ncHome: every entry goes to the same path below ncHome,
	 * overwriting what is there, with the modification time it had when it was backed up.
	 */
	public static void unBackJar(File zip, File ncHome) throws IOException {
		ZipFile file = new ZipFile(zip, "UTF-8");
		try {
			Enumeration<ZipEntry> entries = file.getEntries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File dest = new File(ncHome, entry.getName());
				// This is the same containment check as in unjar. An entry that resolves to ncHome
				// itself is refused too.
				if (!dest.getCanonicalPath().startsWith(ncHome.getCanonicalPath() + File.separator)) {
					throw new IOException("entry outside NC_HOME: " + entry.getName());
				}
				if (entry.isDirectory()) {
					dest.mkdirs();
					continue;
				}
				write(file, entry, dest);
				// The time is set after writing, because writing the file sets it to the current
				// time.
				dest.setLastModified(entry.getTime());
			}
		} finally {
			file.close();
		}
	}

	/**
	 * A folder path as a zip entry prefix: "" or "a/b/", without a leading slash.
	 */
	private static String folder(String path) {
		// For example, " \replacement\modules" gives "replacement/modules/". Null or blank gives
		// "", which matches every entry.
		String p = path == null ? "" : path.trim().replace('\\', '/');
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		return p.length() == 0 || p.endsWith("/") ? p : p + "/";
	}

	private static void write(ZipFile file, ZipEntry entry, File dest) throws IOException {
		File parent = dest.getParentFile();
		// A parent folder that cannot be created stops the install, and the files already written
		// stay in place.
		if (!parent.exists() && !parent.mkdirs()) {
			throw new IOException("cannot create " + parent);
		}
		try (InputStream in = file.getInputStream(entry)) {
			// Without REPLACE_EXISTING, an existing file would make Files.copy throw.
			Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
