package nc.monitor.service.center;

import java.io.Serializable;

/**
 * One resource a service registers: the node it runs on and what the client shows for it. For
 * dbmonitor the instance name holds the JDBC URL.
 */
public class ServiceResource implements Serializable {

	/**
	 * Sent back by remote calls together with its ServiceDesc, so every field, passWord included,
	 * is serialized.
	 */
	private static final long serialVersionUID = 1L;

	private String displayName = null;

	private String host = null;

	/**
	 * The port is text, taken from the node's Socket.
	 */
	private String port = null;

	/** http://host:port/remotecall of the node that serves it */
	private String requestUrl = null;

	private String serviceName = null;

	private String instanceName = null;

	private String userName = null;

	private String passWord = null;

	private ServiceDesc serviceDesc = null;

	public String getDisplayName() {
		return displayName;
	}

	/** Lists such as the log query's server chooser show resources by their display name. */
	public String toString() {
		// Gives null when no display name is set.
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public ServiceDesc getServiceDesc() {
		return serviceDesc;
	}

	public void setServiceDesc(ServiceDesc serviceDesc) {
		this.serviceDesc = serviceDesc;
	}
}
