/*
 * Gives each NC installation one lasting random identifier. The first call reads it from
 * bin/systemUUID under NC_HOME, or creates and writes a new one if the file is absent, then keeps
 * it in memory for the rest of the process. getSystemUUIDStr is synchronized, so concurrent first
 * calls cannot both make an id.
 */
package nc.newpatchmanager.service;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.UUID;

/**
 * 服务中心创建的每个NC节点的唯一标志
 * 该类用来读取本地NC文件生成的唯一标识ID
 */
public class SystemUUIDCache {
	private static SystemUUIDCache instance = new SystemUUIDCache();
	private static final String SYS_UUID_FILE_PATH = "bin/systemUUID";
	private static final String csn = "UTF-8";
	private String uuidStr = null;

	private SystemUUIDCache() {

	}

	public static SystemUUIDCache getInstance() {
		return instance;
	}

	/**
	 * 每个NC部署环境都会在$NC_HOME/bin/下放一个生成好的随机的唯一管理 获取NC部署环境的系统唯一标识
	 * 
	 * @return
	 * @throws Exception
	 */
	public synchronized String getSystemUUIDStr() throws Exception {
		if (uuidStr == null) {
			// NC_HOME comes from nc.patchmanager.service.Env, not from the Env class in this
			// package.
			String ncHome = nc.patchmanager.service.Env.NC_HOME;
			File file = new File(ncHome, SYS_UUID_FILE_PATH);
			if (file.exists()) {
				this.uuidStr = loadSystemUUID(file);
			} else {
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				UUID uuid = genNewUUID();
				// A write failure is only printed, so the new id is still returned, but a later
				// process will create a different one.
				serializeSystemUUID(uuid, file);
				this.uuidStr = uuid.toString();
			}
		}
		// If the file holds only blank lines, null is returned and nothing is cached, so the file
		// is read again on the next call.
		return this.uuidStr;
	}

	/**
	 * 生成唯一的ID
	 * 
	 * @return
	 */
	private UUID genNewUUID() {
		return UUID.randomUUID();
	}

	/**
	 * 读取配置文件中的唯一ID
	 * 
	 * @param file
	 * @return
	 * @throws Exception
	 */
	private String loadSystemUUID(File file) throws Exception {
		String uuidStr = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), csn));
			String line = null;
			// Returns the first non-blank line, trimmed; later lines are ignored.
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0) {
					uuidStr = line;
					break;
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return uuidStr;
	}

	/**
	 * 把NC部署环境的唯一ID写入配置文件$NC_HOME/bin 目录下
	 * 
	 * @param uuid
	 * @param file
	 * @throws Exception
	 */
	private void serializeSystemUUID(UUID uuid, File file) throws Exception {
		String uuidStr = uuid.toString();
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(file, csn);
			pw.println(uuidStr.trim());
			pw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}

}
