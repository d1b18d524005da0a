package nc.monitor.service.privilege;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A monitor administrator: login name, password and the names of the services it may use.
 */
public class UserVO implements Serializable {

	/**
	 * Fixed id, so users serialized before a compatible change of this class can still be read.
	 */
	private static final long serialVersionUID = 4520916643015077291L;

	private String user = null;

	private String password = null;

	/**
	 * A LinkedHashSet keeps the order names were added in and keeps a name added twice only once.
	 */
	private Set<String> resources = new LinkedHashSet<String>();

	public UserVO(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The service names, in the order they were added; the set itself is returned, so clearing
	 * it clears the user's rights.
	 */
	public Set<String> getResources() {
		return resources;
	}

	public void addResource(String serviceName) {
		resources.add(serviceName);
	}
}
