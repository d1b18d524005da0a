package nc.benchtest.ui;

import java.io.Serializable;
import java.util.Map;

/**
 * One benchmark test class found by the service center: its class name and its test methods,
 * each method name mapped to a description (null when there is none).
 */
public class BenchTestConfig implements Serializable {
	/**
	 * Both fields are null until set; setMethods keeps the given map itself, so later changes to
	 * that map show here.
	 */
	private static final long serialVersionUID = 1L;

	private String name = null;

	private Map<String, String> methods = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, String> getMethods() {
		return methods;
	}

	public void setMethods(Map<String, String> methods) {
		this.methods = methods;
	}
}
