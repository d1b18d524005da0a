package nc.monitor.ui.conf;

/**
 * One key of monitor.properties with what PropPersistence read above it: the "#@" service name,
 * the "#!" group memo and the "#" memo of the key itself.
 */
public class ItemVO {

	/**
	 * processName holds the "#@" service name, parentMemo the "#!" group memo and memo the "#"
	 * memo.
	 */
	private String key = null;

	private String value = null;

	private String memo = null;

	/**
	 * Every field stays null when its comment line was absent.
	 */
	private String parentMemo = null;

	private String processName = null;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getParentMemo() {
		return parentMemo;
	}

	public void setParentMemo(String parentMemo) {
		this.parentMemo = parentMemo;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}
}
