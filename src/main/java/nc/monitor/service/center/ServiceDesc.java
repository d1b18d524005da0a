package nc.monitor.service.center;

import java.io.Serializable;

/**
 * One row of the server configuration: which class serves a service, whether it is started, a
 * single instance in the domain, checked at login, and what its messages trigger.
 */
public class ServiceDesc implements Serializable {

	/**
	 * Sent between nodes inside ServiceResource by serialization, so SnapShotItem must stay
	 * Serializable too. All nodes must agree on these fields while the id stays 1.
	 */
	private static final long serialVersionUID = 1L;

	private String serviceName = null;

	private String implementClass = null;

	/**
	 * single, start and needSecurityCheck default to false when the configuration does not set
	 * them.
	 */
	private boolean single = false;

	private boolean start = false;

	private boolean needSecurityCheck = false;

	/** "", SNAPSHOT or WARNING */
	private String msgHandler = null;

	/** what a snapshot of this service dumps */
	private SnapShotItem[] dumpItems = null;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getImplementClass() {
		return implementClass;
	}

	public void setImplementClass(String implementClass) {
		this.implementClass = implementClass;
	}

	public boolean isSingle() {
		return single;
	}

	public void setSingle(boolean single) {
		this.single = single;
	}

	public boolean isStart() {
		return start;
	}

	public void setStart(boolean start) {
		this.start = start;
	}

	public boolean isNeedSecurityCheck() {
		return needSecurityCheck;
	}

	public void setNeedSecurityCheck(boolean needSecurityCheck) {
		this.needSecurityCheck = needSecurityCheck;
	}

	public String getMsgHandler() {
		return msgHandler;
	}

	public void setMsgHandler(String msgHandler) {
		this.msgHandler = msgHandler;
	}

	public SnapShotItem[] getDumpItems() {
		return dumpItems;
	}

	public void setDumpItems(SnapShotItem[] dumpItems) {
		this.dumpItems = dumpItems;
	}
}
