/*
 * Serializable holder for one server's CPU description and its usage split, with plain getters and
 * setters and no checks, so callers fill and read each field on its own.
 */
package nc.monitor.ui.newsystemonitor;

import java.io.Serializable;

/**
 * 服务器CPU信息模式
 */
public class SysCpuInfo implements Serializable
{
	/**
	 * Fixed version id, so serialized objects still match this class's id after fields are added
	 * or removed.
	 */
	private static final long serialVersionUID = 1L;
	private String vendor;//生产厂商
	private int socket;//CPU个数
	private int freqency;//CPU主频
	/**
	 * The three percentages are stored exactly as set; nothing here checks their range or that
	 * system, user and idle shares add up to 100.
	 */
	private double sysused;//系统占用百分比
	private double usrused;//用户占用百分比
	private double free;//系统空闲百分比
	private int cores;//核数
	private String model;//型号
		
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public int getCores() {
		return cores;
	}
	public void setCores(int cores) {
		this.cores = cores;
	}
	public String getVendor() {
		return vendor;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	public int getSocket() {
		return socket;
	}
	public void setSocket(int socket) {
		this.socket = socket;
	}
	public int getFreqency() {
		return freqency;
	}
	public void setFreqency(int freqency) {
		this.freqency = freqency;
	}
	public double getSysused() {
		return sysused;
	}
	public void setSysused(double sysused) {
		this.sysused = sysused;
	}
	public double getUsrused() {
		return usrused;
	}
	public void setUsrused(double usrused) {
		this.usrused = usrused;
	}
	public double getFree() {
		return free;
	}
	public void setFree(double free) {
		this.free = free;
	}
}
