/*
 * Serializable bag of availability figures for one server: CPU, memory, and sent and received
 * network packets, each starting at 0. It also holds a double array, handlerava, that stays null
 * until set.
 */
package nc.monitor.ui.newsystemonitor;

import java.io.Serializable;

/**
 * 服务器的各指标可用率
 */
public class SysDataVO implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * The explicit 0 matches Java's default, so an unset figure reads as zero availability rather
	 * than as missing.
	 */
	private double cpuavailability=0;//cpu可用率
	private double memavailability=0;//内存
	private double netavailability=0;//网络发送包可用率
	private double netavailability1=0;//网络接收包
	
	public double getNetavailability1() {
		return netavailability1;
	}
	public void setNetavailability1(double netavailability1) {
		this.netavailability1 = netavailability1;
	}
	private double[] handlerava=null;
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
	/**
	 * Returns the stored array itself, with no copy, and null when setHandlerava was never called,
	 * so callers must check for null.
	 */
	public double[] getHandlerava() {
		return handlerava;
	}
	public void setHandlerava(double[] handlerava) {
		this.handlerava = handlerava;
	}
}
