/*
 * Singleton SQL configuration read from IConfigConst.LOGSQLFILE; both constructors pass 9 to
 * DBConfig whatever dbtype is given.
 */
package nc.monitor.ui.logdb;

import nc.monitor.pub.IConfigConst;
import nc.monitor.ui.db.DBConfig;

public class LogDBSql extends DBConfig {
	private static LogDBSql m_instance = null;

	public String getFileName() {
		return IConfigConst.LOGSQLFILE;
	}

	public static LogDBSql getInstance() {
		if (m_instance == null) {
			m_instance = new LogDBSql(9);
		}

		return m_instance;
	}

	public LogDBSql(int dbtype) {
		super(9);
	}

	public LogDBSql() {
		super(9);
	}
}
