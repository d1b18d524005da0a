/*
 * Serializable record of one network interface: link speed, received and sent byte counts, IP
 * address, up, down and combined rates, and a usage percentage. Every value is stored exactly as
 * set.
 */
package nc.monitor.ui.newsystemonitor;

import java.io.Serializable;

/**
 * 服务器网络信息模型
 */
public class SysNetInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	private long speed;//网卡链接速度 bps
	private long rx;//接收流量信息 字节数
	private long tx;//发送流量信息 字节数
	private String ip;//IP 地址
	/**
	 * Rates are whole longs, so any fraction of a Mbps is dropped when the caller converts.
	 * sumMbps is not computed from the other two and must be set alongside them.
	 */
	private long upMbps;//上行速率 Mbps (兆/秒)
	private long downMbps;//下行速率  Mbps (兆/秒)
	private long sumMbps;//总流量 上行速率+下行速率 
	/**
	 * Caller-supplied percentage with no range check.
	 */
	private double netperc;//网络占用百分比
	
	public double getNetperc() {
		return netperc;
	}
	public void setNetperc(double netperc) {
		this.netperc = netperc;
	}
	public long getUpMbps() {
		return upMbps;
	}
	public void setUpMbps(long upMbps) {
		this.upMbps = upMbps;
	}
	public long getDownMbps() {
		return downMbps;
	}
	public void setDownMbps(long downMbps) {
		this.downMbps = downMbps;
	}
	public long getSumMbps() {
		return sumMbps;
	}
	public void setSumMbps(long sumMbps) {
		this.sumMbps = sumMbps;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public long getSpeed() {
		return speed;
	}
	public void setSpeed(long speed) {
		this.speed = speed;
	}
	public long getRx() {
		return rx;
	}
	public void setRx(long rx) {
		this.rx = rx;
	}
	public long getTx() {
		return tx;
	}
	public void setTx(long tx) {
		this.tx = tx;
	}
}
