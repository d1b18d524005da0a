package nc.monitor.service.db;

import java.io.Serializable;

/**
 * One data source of the watched application server: how to connect to it, its pool limits and
 * the result of the last check, including a few database statistics.
 */
public class DbSourceInfo implements Serializable {

	/**
	 * Changing this value makes instances serialized with the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String datasourcename;

	/** Database type as named in prop.xml, e.g. ORACLE11G or POSTGRESQL. */
	private String dbtype;

	/** The JDBC URL. */
	private String url;

	private String driverClassName;

	private String username;

	private String password;

	/**
	 * Pool limits are stored as given. Nothing here checks minCon against maxCon.
	 */
	private int minCon;

	private int maxCon;

	private int activeSession;

	/** Time of the last check; null until the first check. */
	private String lastcheckts;

	/** Warning from the last check; null or empty when there was none. */
	private String lastcheckMsg;

	/** Counters from the database statistics (Oracle), 0 when not read. */
	private long redo_size;

	/**
	 * This and the other counters below redo_size are set only through setStat and have no setter
	 * of their own.
	 */
	private long user_commits;

	private long user_calls;

	private long physical_write;

	private long physical_reads;

	private long db_block_gets;

	private long sorts;

	public String getDatasourcename() {
		return datasourcename;
	}

	public void setDatasourcename(String datasourcename) {
		this.datasourcename = datasourcename;
	}

	public String getDbtype() {
		return dbtype;
	}

	public void setDbtype(String dbtype) {
		this.dbtype = dbtype;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getMinCon() {
		return minCon;
	}

	public void setMinCon(int minCon) {
		this.minCon = minCon;
	}

	public int getMaxCon() {
		return maxCon;
	}

	public void setMaxCon(int maxCon) {
		this.maxCon = maxCon;
	}

	public int getActiveSession() {
		return activeSession;
	}

	public void setActiveSession(int activeSession) {
		this.activeSession = activeSession;
	}

	public String getLastcheckts() {
		return lastcheckts;
	}

	public void setLastcheckts(String lastcheckts) {
		this.lastcheckts = lastcheckts;
	}

	public String getLastcheckMsg() {
		return lastcheckMsg;
	}

	public void setLastcheckMsg(String lastcheckMsg) {
		this.lastcheckMsg = lastcheckMsg;
	}

	/** Sets the counter of that Oracle statistic name (v$sysstat); other names are ignored. */
	public void setStat(String name, long value) {
		// Names match exactly and are case-sensitive, as v$sysstat spells them. For example,
		// "physical writes" fills physical_write, while "sorts (memory)" or "Redo Size" change
		// nothing and leave the counter at its old value.
		if ("redo size".equals(name))
			redo_size = value;
		else if ("user commits".equals(name))
			user_commits = value;
		else if ("user calls".equals(name))
			user_calls = value;
		else if ("physical writes".equals(name))
			physical_write = value;
		else if ("physical reads".equals(name))
			physical_reads = value;
		else if ("db block gets".equals(name))
			db_block_gets = value;
		else if ("sorts (disk)".equals(name))
			sorts = value;
	}

	public long getRedo_size() {
		return redo_size;
	}

	public long getUser_commits() {
		return user_commits;
	}

	public long getUser_calls() {
		return user_calls;
	}

	public long getPhysical_write() {
		return physical_write;
	}

	public long getPhysical_reads() {
		return physical_reads;
	}

	public long getDb_block_gets() {
		return db_block_gets;
	}

	public long getSorts() {
		return sorts;
	}

}
