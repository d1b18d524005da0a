package nc.monitor.ui.pub;

/**
 * One row of the client plugin file: a service, the controller class that opens its screen, the
 * name shown in the tree and its place there.
 */
public class ResourceClientCfg {

	/**
	 * Every field stays null until set.
	 */
	private String serviceName = null;

	private String controller = null;

	private String name = null;

	/**
	 * Kept as the text read from the file, so nothing here checks that it is a number.
	 */
	private String displayorder = null;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getController() {
		return controller;
	}

	public void setController(String controller) {
		this.controller = controller;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayorder() {
		return displayorder;
	}

	public void setDisplayorder(String displayorder) {
		this.displayorder = displayorder;
	}
}
