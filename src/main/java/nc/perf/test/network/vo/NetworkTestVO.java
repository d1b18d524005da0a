/*
 * Serializable holder for one network test: a zero-filled payload of a chosen size plus a measured
 * cost time.
 */
package nc.perf.test.network.vo;

import java.io.Serializable;

public class NetworkTestVO implements Serializable {
	
	private static final long serialVersionUID = 1513711607905176511L;
	
	/**
	 * -1 marks no size set; the payload stays null until setPacketSize receives a positive value.
	 */
	private int packetSize = -1;
	private byte[] packet = null;
	private long costtime = 0;
	
	/**
	 * A positive size allocates a fresh byte array of that length, e.g. 1024 gives 1024 zero
	 * bytes; zero or negative sizes drop the payload to null.
	 */
	public void setPacketSize(int packetSize) {
		this.packetSize = packetSize;
		if (this.packetSize > 0) {
			packet = new byte[packetSize];
			for (int i = 0; i < packetSize; i++) {
				packet[i] = 0;
			}
		} else {
			packet = null;
		}
	}
	
	public long getCosttime() {
		return costtime;
	}

	public void setCosttime(long cpucost) {
		this.costtime = cpucost;
	}
	
	
	
}
