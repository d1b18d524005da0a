/*
 * Serializable holder of one server's memory figures, in megabytes, set and read through plain
 * accessors with no checks that used plus free equals the total.
 */
package nc.monitor.ui.newsystemonitor;

import java.io.Serializable;

/**
 * 服务器内存信息模型, sizes in megabytes
 */
public class SysMemInfo implements Serializable
{
	/**
	 * The fixed version id lets a stream written with these same fields read back after the class
	 * is recompiled.
	 */
	private static final long serialVersionUID = 1L;
	private long memsum;//总内存
	private long memused;//已用内存
	private long memfree;//空闲内存

	public long getMemsum() {
		return memsum;
	}
	public void setMemsum(long memsum) {
		this.memsum = memsum;
	}
	public long getMemused() {
		return memused;
	}
	public void setMemused(long memused) {
		this.memused = memused;
	}
	public long getMemfree() {
		return memfree;
	}
	public void setMemfree(long memfree) {
		this.memfree = memfree;
	}
}
