package nc.monitor.ncperf.ui;

/**
 * What the user entered on the database tuning panel, passed to the advice for the chosen
 * database type.
 */
public class DbParamVo {

	/**
	 * All fields stay null, and dbnum false, until the panel sets them.
	 */
	private String dbtype;

	private String dbversion;

	private String os;

	/** True for a 64-bit database. */
	private boolean dbnum;

	/** Physical memory in GB, as typed; may be empty or non-numeric for SqlServer. */
	private String mem;

	public void setDbtype(String dbtype) {
		this.dbtype = dbtype;
	}

	public String getDbversion() {
		return dbversion;
	}

	public void setDbversion(String dbversion) {
		this.dbversion = dbversion;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setDbnum(boolean dbnum) {
		this.dbnum = dbnum;
	}

	public String getMem() {
		return mem;
	}

	public void setMem(String mem) {
		this.mem = mem;
	}
}
