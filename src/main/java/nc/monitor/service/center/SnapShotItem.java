package nc.monitor.service.center;

import java.io.Serializable;

/**
 * One item of a service's snapshot: the service to dump and the scope of the dump.
 */
public class SnapShotItem implements Serializable {

	/**
	 * Serialized as part of ServiceDesc, so it must stay Serializable.
	 */
	private static final long serialVersionUID = 1L;

	private String service = null;

	private String scope = null;

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}
}
