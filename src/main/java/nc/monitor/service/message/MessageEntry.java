package nc.monitor.service.message;

import java.io.Serializable;

import nc.monitor.pub.HashVO;
import nc.monitor.service.center.ServiceResource;

/**
 * One message of a monitoring service: its text, the resource it is about, when it happened,
 * whether it asks for a snapshot (the default) and optional key figures. It travels from a node
 * to the service center, hence Serializable.
 */
public class MessageEntry implements Serializable {

	/**
	 * Changing this value makes instances serialized with the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String msg = null;

	private ServiceResource msgResource = null;

	/** yyyy-MM-dd HH:mm:ss */
	private String ts = null;

	/**
	 * True by default. A SNAPSHOT handler writes a snapshot only while this stays true.
	 */
	private boolean needDump = true;

	/**
	 * Written into the snapshot's message item as name=value lines. Null adds none.
	 */
	private HashVO voKeyInfo = null;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public ServiceResource getMsgResource() {
		return msgResource;
	}

	public void setMsgResource(ServiceResource msgResource) {
		this.msgResource = msgResource;
	}

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public boolean isNeedDump() {
		return needDump;
	}

	public void setNeedDump(boolean needDump) {
		this.needDump = needDump;
	}

	public HashVO getVoKeyInfo() {
		return voKeyInfo;
	}

	public void setVoKeyInfo(HashVO voKeyInfo) {
		this.voKeyInfo = voKeyInfo;
	}
}
