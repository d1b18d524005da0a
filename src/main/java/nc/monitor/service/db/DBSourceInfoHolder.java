package nc.monitor.service.db;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.service.center.ServerEnv;

/**
 * The data sources of the watched app server, read once from the {@code <dataSource>} elements of
 * its prop.xml (the property propfile): dataSourceName, databaseType, databaseUrl,
 * driverClassName, user, password and the pool limits minCon and maxCon.
 */
public class DBSourceInfoHolder {

	private static final DBSourceInfoHolder m_inst = new DBSourceInfoHolder();

	private DbSourceInfo[] infos = null;

	public static DBSourceInfoHolder getInstance() {
		return m_inst;
	}

	/**
	 * Null when prop.xml cannot be read.
	 */
	public synchronized DbSourceInfo[] getAllServerInfo() {
		// A failed read leaves infos null, so the next call reads the file again.
		if (infos == null) {
			String propFile = ServerEnv.getInstance().getProperty("propfile");
			try {
				// Without the propfile property, a path relative to the working directory is used.
				HashVO[] vos = Xml2HashVO.convertToVO(propFile == null ? "../../ierp/bin/prop.xml" : propFile, "dataSource");
				DbSourceInfo[] list = new DbSourceInfo[vos.length];
				for (int i = 0; i < vos.length; i++) {
					list[i] = new DbSourceInfo();
					list[i].setDatasourcename(vos[i].getStringValue("dataSourceName"));
					list[i].setDbtype(vos[i].getStringValue("databaseType"));
					list[i].setUrl(vos[i].getStringValue("databaseUrl"));
					list[i].setDriverClassName(vos[i].getStringValue("driverClassName"));
					list[i].setUsername(vos[i].getStringValue("user"));
					list[i].setPassword(vos[i].getStringValue("password"));
					// The pool limits go through getdouble, so a missing or non-numeric value
					// gives 0 and "5.9" is cut to 5.
					list[i].setMinCon((int) Toolkit.getdouble(vos[i].getStringValue("minCon")));
					list[i].setMaxCon((int) Toolkit.getdouble(vos[i].getStringValue("maxCon")));
				}
				// Set only after every entry is filled, so a failure midway leaves infos null.
				infos = list;
			} catch (Exception e) {
				System.out.println("no data source: " + e.getMessage());
			}
		}
		return infos;
	}

	/** The data source of that name; null when prop.xml has none. */
	public DbSourceInfo getDBserverInfo(String dataSourceName) {
		DbSourceInfo[] all = getAllServerInfo();
		// A data source without a name never matches. With duplicate names, the first one wins.
		for (int i = 0; all != null && i < all.length; i++)
			if (all[i].getDatasourcename() != null && all[i].getDatasourcename().equals(dataSourceName))
				return all[i];
		return null;
	}
}
