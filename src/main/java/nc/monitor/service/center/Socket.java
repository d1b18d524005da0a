package nc.monitor.service.center;

import java.io.Serializable;

/**
 * Host and port of a node of the service center.
 */
public class Socket implements Serializable {

	/**
	 * Not java.net.Socket but a serializable pair of texts. Ports are compared as text in
	 * ServerEnv.
	 */
	private static final long serialVersionUID = 1L;

	private String host = null;

	private String port = null;

	public Socket(String host, String port) {
		this.host = host;
		this.port = port;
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

	/** host:port, as the client puts it in a URL */
	@Override
	public String toString() {
		return host + ":" + port;
	}
}
