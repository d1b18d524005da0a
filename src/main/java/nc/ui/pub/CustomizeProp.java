/*
 * Keeps one lazily created Properties object loaded from conf/customize.properties under the base
 * directory. Callers change it through getProp and write it back to the same file with saveProp.
 */
package nc.ui.pub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import nc.monitor.pub.IConfigConst;

/**
 * 客户端的个人设置（如上次选择补丁的目录），存于 basedir 下的 conf/customize.properties。
 */
public class CustomizeProp {

	private static CustomizeProp instance = null;

	private Properties prop = new Properties();

	/**
	 * A missing file leaves the properties empty; a read error is only printed, so the instance is
	 * still created.
	 */
	private CustomizeProp() {
		File file = getFile();
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				prop.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized so that concurrent first calls build and load only one instance.
	 */
	public static synchronized CustomizeProp getInstance() {
		if (instance == null) {
			instance = new CustomizeProp();
		}
		return instance;
	}

	/**
	 * Returns the live object, so changes made on it are what the next saveProp writes.
	 */
	public Properties getProp() {
		return prop;
	}

	public void saveProp() {
		File file = getFile();
		// Creates the conf directory first so that writing works under a fresh base directory;
		// write errors are only printed.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			prop.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private File getFile() {
		return new File(IConfigConst.BASEDIR + File.separator + "conf" + File.separator + "customize.properties");
	}
}
