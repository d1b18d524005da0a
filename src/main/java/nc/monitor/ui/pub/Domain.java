package nc.monitor.ui.pub;

import java.io.Serializable;

/**
 * A monitored domain: the service center's address and the login used there. It travels with
 * every request, so the center can check the login.
 */
public class Domain implements Serializable {

	/**
	 * The password is serialized along with the rest, on every request that carries this domain.
	 */
	private static final long serialVersionUID = 1L;

	private String name = null;

	private String host = null;

	private String port = null;

	private String username = null;

	private String password = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** the service center's remote call address */
	public String getRequestURL() {
		return "http://" + host + ":" + port + "/remotecall";
	}
}
