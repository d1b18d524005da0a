/*
 * Builds every configuration path from one base directory, taken from the system property basedir
 * or "." when it is unset. The static block fills the fields the first time the class is used, and
 * init() rebuilds all of them from the current property value. A caller that copied a path before
 * init runs again keeps the old string.
 */
package nc.monitor.pub;

import java.io.File;

/**
 * 配置文件位置。BASEDIR 取系统属性 basedir（默认当前目录），其余文件都在它下面；改了 basedir 后调用 init()。
 */
public class IConfigConst {

	public static String BASEDIR;

	/** 服务端配置 */
	public static String SERVERCONFIGFILE;
	public static String PROPCONFIGFILE;
	public static String MAILCONFIGFILE;
	public static String AWRFILE;
	public static String BPRCFGFILE;

	/** 客户端配置 */
	public static String CLIENTPLUGINFILE;
	public static String CLIENTDOMAINFILE;
	public static String RES_FILE;
	public static String INTERFRAME_FILE;
	public static String PATCH_CLIENT_INFO;
	public static String PATCH_CLIENT_PROJECT;

	/** 日志数据库 */
	public static String LOGDBCFGFILE;
	public static String LOGDBRESFILE;
	public static String LOGDBFILE;
	public static String LOGSQLFILE;

	/** 索引导出文件及其字段名 */
	public static String INDEXFILE;
	/**
	 * These are fixed column names of the index export, unlike the paths that init reassigns.
	 */
	public static final String INDEXTABLE = "table_name";
	public static final String INDEXNAME = "index_name";
	public static final String INDEXCOLUMNS = "column_names";

	static {
		init();
	}

	public static void init() {
		BASEDIR = System.getProperty("basedir", ".");
		// Most files sit in BASEDIR/conf. For example, with basedir set to /opt/mon on Unix,
		// MAILCONFIGFILE is /opt/mon/conf/mail.properties.
		String conf = BASEDIR + File.separator + "conf" + File.separator;
		SERVERCONFIGFILE = conf + "serverconfig.xml";
		PROPCONFIGFILE = conf + "monitor.properties";
		MAILCONFIGFILE = conf + "mail.properties";
		AWRFILE = conf + "awr.properties";
		BPRCFGFILE = conf + "bpr.properties";
		CLIENTPLUGINFILE = conf + "clientplugin.xml";
		CLIENTDOMAINFILE = conf + "domain.xml";
		RES_FILE = conf + "res.properties";
		INTERFRAME_FILE = conf + "interframe.xml";
		PATCH_CLIENT_INFO = conf + "patchclient.xml";
		PATCH_CLIENT_PROJECT = conf + "patchproject.txt";
		LOGDBCFGFILE = conf + "logdb.xml";
		LOGDBRESFILE = conf + "logdb.db";
		// LOGDBFILE and INDEXFILE are the exceptions: they sit under BASEDIR/logdb and
		// BASEDIR/temp rather than conf. LOGSQLFILE sits one level deeper, in conf/sql.
		LOGDBFILE = BASEDIR + File.separator + "logdb" + File.separator + "logdb.db";
		LOGSQLFILE = conf + "sql" + File.separator + "LogDBSql.cfg";
		INDEXFILE = BASEDIR + File.separator + "temp" + File.separator + "index.txt";
	}
}
