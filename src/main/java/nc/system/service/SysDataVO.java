/*
 * Plain mutable holder for one system sample: CPU, memory and network availability ratios, link
 * bandwidth, interface input and output byte counts, and per-device availability. Every field
 * starts at zero or null, so unset values read as 0 rather than failing.
 */
package nc.system.service;

public class SysDataVO {
	
	private double cpuavailability = 0;//cpu可用率
	private double memavailability = 0;//内存可用率
	private long netspeed = 0; // 网卡带宽
	/**
	 * Counters are held as long so values up to the unsigned 32-bit maximum fit without going
	 * negative.
	 */
	private long ifinocts = 0;//网卡输入字节
	private long ifoutocts = 0;//网卡输出字节
	private double netavailability = 0;//网络可用率
	/**
	 * Stays null until set; the setter stores the caller's array reference itself, and the getter
	 * returns that same reference.
	 */
	private int[] handlerava = null;//设备可用率

	
	public long getNetspeed() {
		return netspeed;
	}
	public void setNetspeed(long netspeed) {
		this.netspeed = netspeed;
	}
	public long getIfinocts() {
		return ifinocts;
	}
	public void setIfinocts(long ifinocts) {
		this.ifinocts = ifinocts;
	}
	public long getIfoutocts() {
		return ifoutocts;
	}
	public void setIfoutocts(long ifoutocts) {
		this.ifoutocts = ifoutocts;
	}
	public double getCpuavailability() {
		return cpuavailability;
	}
	public void setCpuavailability(double cpuavailability) {
		this.cpuavailability = cpuavailability;
	}
	public double getMemavailability() {
		return memavailability;
	}
	public void setMemavailability(double memavailability) {
		this.memavailability = memavailability;
	}
	public double getNetavailability() {
		return netavailability;
	}
	public void setNetavailability(double netavailability) {
		this.netavailability = netavailability;
	}
	public int[] getHandlerava() {
		return handlerava;
	}
	public void setHandlerava(int[] handlerava) {
		this.handlerava = handlerava;
	}
}
