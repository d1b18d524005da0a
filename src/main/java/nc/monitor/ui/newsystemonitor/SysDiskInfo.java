/*
 * Serializable record of one disk's name and its total, used and free capacity as longs, with
 * plain accessors.
 */
package nc.monitor.ui.newsystemonitor;

import java.io.Serializable;

/**
 * 服务器磁盘信息模型
 */
public class SysDiskInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String diskname;//盘符纵向名
	/**
	 * Each capacity is set independently; nothing requires used plus free to equal the total, and
	 * the unit is whatever the caller supplies.
	 */
	private long 	disksum;//盘符总容量
	private long    diskused;//已用容量
	private long 	diskfree;//系统空闲容量
	
	public String getDiskname() {
		return diskname;
	}
	public void setDiskname(String diskname) {
		this.diskname = diskname;
	}
	public long getDisksum() {
		return disksum;
	}
	public void setDisksum(long disksum) {
		this.disksum = disksum;
	}
	public long getDiskused() {
		return diskused;
	}
	public void setDiskused(long diskused) {
		this.diskused = diskused;
	}
	public long getDiskfree() {
		return diskfree;
	}
	public void setDiskfree(long diskfree) {
		this.diskfree = diskfree;
	}
	
}
