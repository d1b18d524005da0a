package nc.patchmanager.service;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Properties;

import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServerEnv;
import nc.taskschedulermanager.service.TaskSchedulerManager;
import nc.vo.jcom.io.FileUtil;

/**
 * Test helper: points the patch and task classes of this JVM at new temporary folders, the
 * repository and task file under BASE (basedir) and the app server's files under NC_HOME, before
 * they read them at class load; basedir and NC_HOME are put back afterwards.
 */
public class PatchDirs {

	/**
	 * Both folders are created once per JVM, when this class loads.
	 */
	public static final File BASE = temp("patchbase");

	public static final File NC_HOME = temp("nchome");

	static {
		// basedir and NC_HOME are saved here and restored in the finally block.
		String basedir = IConfigConst.BASEDIR;
		Properties prop = ServerEnv.getInstance().getProp();
		String nchome = prop.getProperty("NC_HOME");
		IConfigConst.BASEDIR = BASE.getPath();
		prop.setProperty("NC_HOME", NC_HOME.getPath());
		try {
			// Reading these fields loads Env and TaskSchedulerManager now, while the paths point
			// under BASE. If they were loaded earlier, their paths are elsewhere and this throws.
			if (!Env.PATCH_BASE_DIR.startsWith(BASE.getPath()) || !TaskSchedulerManager.TASK_FILE.startsWith(BASE.getPath()))
				throw new IllegalStateException("the patch classes were loaded before");
		} finally {
			// Restored so that classes loaded later see the original basedir.
			IConfigConst.BASEDIR = basedir;
			// NC_HOME is only put back if it was set before.
			if (nchome != null)
				prop.setProperty("NC_HOME", nchome);
		}
	}

	private static File temp(String prefix) {
		try {
			return Files.createTempDirectory(prefix).toFile();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** empties both folders */
	public static void clear() {
		// Only the contents are deleted; the folders stay, because the patch classes hold their
		// paths.
		for (File dir : new File[] { BASE, NC_HOME })
			for (File f : dir.listFiles())
				FileUtil.delete(f);
	}

	/** writes a file under NC_HOME */
	public static File write(String path, String text) {
		File f = new File(NC_HOME, path);
		// The text is encoded with the platform's default charset.
		Toolkit.writeFile(f.getPath(), text.getBytes());
		return f;
	}

	/** the patch of PatchScreenTest.patch as the client uploads it */
	public static FileVO patch(String id, String text) throws Exception {
		File jar = nc.patchmanager.ui.PatchScreenTest.patch(BASE, id, text);
		FileVO vo = new FileVO();
		vo.setName(jar.getName());
		vo.setContent(Files.readAllBytes(jar.toPath()));
		// The jar is deleted once its bytes are read; the FileVO carries the name and content.
		jar.delete();
		return vo;
	}
}
