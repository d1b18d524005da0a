package nc.patchmanager.service;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Packs a folder into a jar and unpacks a jar or zip into a folder; the patch manager uses it to
 * lay patches and backups over NC_HOME.
 */
public class JarUtil {

	private static final int BUFFER = 8192;

	private JarUtil() {
	}

	/**
	 * Extracts every entry of a jar or zip under targetDir, creating folders as needed and
	 * overwriting files that exist.
	 */
	public static void unjar(File jarOrZip, File targetDir) throws IOException {
		// The canonical form resolves .. and links, so the check below compares real paths.
		File base = targetDir.getCanonicalFile();
		if (!base.exists() && !base.mkdirs()) {
			throw new IOException("cannot create " + base);
		}
		// The trailing separator stops a sibling such as /opt/nc2 from passing as inside /opt/nc.
		// A root path already ends with one.
		String basePath = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
		ZipFile zip = new ZipFile(jarOrZip);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File dest = new File(base, entry.getName()).getCanonicalFile();
				// An entry such as ../x or an absolute name that lands outside base stops the
				// whole unpack. Entries written before it stay on disk.
				if (!dest.equals(base) && !dest.getPath().startsWith(basePath)) {
					throw new IOException("entry outside target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					if (!dest.exists() && !dest.mkdirs()) {
						throw new IOException("cannot create " + dest);
					}
					continue;
				}
				File parent = dest.getParentFile();
				// Parents are created here because an archive may omit directory entries.
				if (!parent.exists() && !parent.mkdirs()) {
					throw new IOException("cannot create " + parent);
				}
				InputStream in = zip.getInputStream(entry);
				try {
					// FileOutputStream truncates an existing file, so its old bytes are replaced,
					// not merged.
					OutputStream out = new BufferedOutputStream(new FileOutputStream(dest));
					try {
						copy(in, out);
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	/**
	 * Writes everything under srcDir into targetJar. With includeRootDir false the entry names are
	 * relative to srcDir (a/b.class for srcDir/a/b.class), so unjar into another folder lays the
	 * files out as they are under srcDir; with true they start with srcDir's own name.
	 */
	public static void jar(File srcDir, File targetJar, boolean includeRootDir) throws IOException {
		if (!srcDir.exists()) {
			throw new IOException("not found: " + srcDir);
		}
		// With the absolute form, a bare file name still has a parent folder.
		File parent = targetJar.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("cannot create " + parent);
		}
		// Canonical so that addChildren can skip the jar itself when it lies under srcDir.
		// Otherwise the jar would copy its own growing output.
		File target = targetJar.getCanonicalFile();
		// An existing jar is truncated. A failure part-way leaves a partial jar behind.
		JarOutputStream out = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(targetJar)));
		try {
			// A single file becomes one entry under its own name, and includeRootDir has no
			// effect.
			if (srcDir.isFile()) {
				addFile(out, srcDir, srcDir.getName());
			} else {
				// Entry names always use "/", whatever the platform separator.
				String prefix = includeRootDir ? srcDir.getName() + "/" : "";
				if (includeRootDir) {
					addDir(out, srcDir, prefix);
				}
				addChildren(out, srcDir, prefix, target);
			}
		} finally {
			out.close();
		}
	}

	private static void addChildren(JarOutputStream out, File dir, String prefix, File target) throws IOException {
		File[] files = dir.listFiles();
		// Failing here keeps a folder that cannot be read from being left out of the jar without
		// notice.
		if (files == null) {
			throw new IOException("cannot list " + dir);
		}
		for (File f : files) {
			String name = prefix + f.getName();
			if (f.isDirectory()) {
				// A trailing "/" marks the entry as a directory, so empty folders survive the
				// round trip.
				addDir(out, f, name + "/");
				addChildren(out, f, name + "/", target);
			} else if (!f.getCanonicalFile().equals(target)) {
				addFile(out, f, name);
			}
		}
	}

	private static void addDir(JarOutputStream out, File dir, String name) throws IOException {
		JarEntry entry = new JarEntry(name);
		entry.setTime(dir.lastModified());
		out.putNextEntry(entry);
		out.closeEntry();
	}

	private static void addFile(JarOutputStream out, File file, String name) throws IOException {
		JarEntry entry = new JarEntry(name);
		entry.setTime(file.lastModified());
		out.putNextEntry(entry);
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		out.closeEntry();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[BUFFER];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
