package nc.npr.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Text2HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.service.db.DBMonitor;
import nc.monitor.service.db.DBSourceInfoHolder;
import nc.monitor.service.db.DbSourceInfo;
import nc.npr.service.plugin.AbsNPRPlugin;

/**
 * What the NPR service and its plugins share: where snapshots, reports and their index files lie,
 * the schedule settings (conf/npr.properties), the plugins of conf/npr/nprplugin.xml and the
 * operators of the watched app's data source.
 */
public class NPRGlobalControl {

	/**
	 * These paths are relative to the process's working directory, not to BASEDIR.
	 */
	public static final String SNAPSHOT_DIR = "./npr/snapshot/";

	public static final String REPORT_DIR = "./webapps/gpr/";

	public static final String SNAPSHOT_LOG = "./logs/npr/snapshotlog.idx.log";

	public static final String REPORT_LOG = "./logs/npr/reportlog.idx.log";

	/**
	 * Only these keys are read and saved. saveConfig drops any other key in the file.
	 */
	private static final String[] CFG_KEYS = { "NPR_CONFIG_SCHEDULE_ENABLE", "NPR_CONFIG_FIRST_RUN_TIME",
			"NPR_CONFIG_INTERVAL_HOURS", "NPR_CONFIG_EMAIL_ADDR", "NPR_CONFIG_CLEAR_TIMEING_ENABLE",
			"NPR_CONFIG_CLEAR_TIME", "NPR_CONFIG_CLEAR_SAVE_DAYS", "NPR_CONFIG_CLEAR_RESTART_ENABLE" };

	/**
	 * The instance is created when the class loads.
	 */
	private static NPRGlobalControl instance = new NPRGlobalControl();

	/**
	 * Null means the operators are not loaded yet. The first getUserCodeByPK fills this and
	 * clearUserCache resets it.
	 */
	private Map<String, String> userCodes = null;

	public static NPRGlobalControl getInstance() {
		return instance;
	}

	private String getCfgFile() {
		return IConfigConst.BASEDIR + File.separator + "conf" + File.separator + "npr.properties";
	}

	/**
	 * The saved settings; keys not saved yet are absent (never null).
	 */
	public synchronized HashVO getCurrNprCfg() {
		// This is synchronized with saveConfig, so on this instance a read never overlaps a write
		// of the file.
		Properties prop = new Properties();
		File f = new File(getCfgFile());
		if (f.exists()) {
			try (FileInputStream in = new FileInputStream(f)) {
				prop.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		HashVO vo = new HashVO();
		for (String key : CFG_KEYS)
			vo.setAttributeValue(key, prop.getProperty(key));
		return vo;
	}

	/**
	 * Every setting is replaced by the given one; one not given is removed.
	 */
	public synchronized void saveConfig(HashVO cfgVO) throws RemoteException {
		Properties prop = new Properties();
		for (String key : CFG_KEYS) {
			// Null or empty values are left out, so getCurrNprCfg later returns such a setting as
			// absent.
			if (!Toolkit.isEmpty(cfgVO.getStringValue(key)))
				prop.setProperty(key, cfgVO.getStringValue(key));
		}
		// The whole file is overwritten. A missing conf folder fails here and is reported as
		// RemoteException.
		try (FileOutputStream out = new FileOutputStream(getCfgFile())) {
			prop.store(out, "NPR Config");
		} catch (IOException e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * New instances of the plugins named in conf/npr/nprplugin.xml, in the file's order, each
	 * with its row (class, caption, file, and what the plugin reads).
	 */
	public AbsNPRPlugin[] createPlugins() throws RemoteException {
		List<AbsNPRPlugin> list = new ArrayList<AbsNPRPlugin>();
		try {
			HashVO[] rows = Xml2HashVO.convertToVO(IConfigConst.BASEDIR + "/conf/npr/nprplugin.xml", "plugin");
			for (int i = 0; rows != null && i < rows.length; i++) {
				// Each class needs a no-argument constructor that is accessible here. One bad row
				// fails the whole call, and no plugins are returned.
				AbsNPRPlugin plugin = (AbsNPRPlugin) Class.forName(rows[i].getStringValue("class").trim())
						.getDeclaredConstructor().newInstance();
				plugin.setPluginInfo(rows[i]);
				list.add(plugin);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("NPR插件配置错误：" + e.getMessage());
		}
		return list.toArray(new AbsNPRPlugin[list.size()]);
	}

	/**
	 * Forgets the operators read before, so the next lookup reads them again.
	 */
	public synchronized void clearUserCache() {
		userCodes = null;
	}

	/**
	 * "code(name)" of the operator with the primary key, read from sm_user of the first data
	 * source of the watched app server; an unknown key gives the key.
	 */
	public synchronized String getUserCodeByPK(String pk) throws Exception {
		// Operators are loaded once per cache lifetime. NprCentral clears the cache before each
		// report, so changes show up in the next one.
		if (userCodes == null) {
			DbSourceInfo[] infos = DBSourceInfoHolder.getInstance().getAllServerInfo();
			if (Toolkit.isEmpty(infos))
				throw new RemoteException("no data source");
			// Only the first data source is queried.
			HashVO[] vos = (HashVO[]) new DBMonitor().exec(infos[0].getDatasourcename(),
					"select cuserid,user_code,user_name from sm_user");
			Map<String, String> map = new HashMap<String, String>();
			// For example, user_code 001 and user_name test give "001(test)". A repeated cuserid
			// keeps the last row.
			for (int i = 0; vos != null && i < vos.length; i++)
				map.put(vos[i].getStringValue("cuserid"),
						vos[i].getStringValue("user_code") + "(" + vos[i].getStringValue("user_name") + ")");
			userCodes = map;
		}
		String code = userCodes.get(pk);
		return code == null ? pk : code;
	}

	public synchronized HashVO[] readLog(String file) {
		if (!new File(file).exists())
			return new HashVO[0];
		// Rows come back in file order. A missing file gives no rows rather than an error.
		return new Text2HashVO().convertToVO(file, "$$");
	}

	public synchronized void appendLog(String file, HashVO vo) {
		// The whole file is read and rewritten, so the cost grows with the log. Being synchronized
		// means two appends on this instance cannot lose a row.
		List<HashVO> rows = new ArrayList<HashVO>();
		for (HashVO row : readLog(file))
			rows.add(row);
		rows.add(vo);
		writeLog(file, rows);
	}

	public synchronized void writeLog(String file, List<HashVO> rows) {
		StringBuilder sb = new StringBuilder();
		for (HashVO row : rows)
			sb.append(row.toString0()).append("\n");
		// Parent folders are created so that the first write under ./logs/npr succeeds. The file
		// is replaced, one row per line.
		new File(file).getParentFile().mkdirs();
		Toolkit.writeFile(file, sb.toString().getBytes(StandardCharsets.UTF_8));
	}
}
