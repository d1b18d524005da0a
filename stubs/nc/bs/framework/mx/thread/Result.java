/*
 * Stand-in for the app server's platform class nc.bs.framework.mx.thread.Result: one row of the
 * cache statistics the server reports.
 */
package nc.bs.framework.mx.thread;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** Named values in the order they were set; every row of one answer has the same names. */
public class Result implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public String[] getAttributeNames() {
		return values.keySet().toArray(new String[values.size()]);
	}

	public Object getAttributeValue(String name) {
		return values.get(name);
	}

	public void setAttributeValue(String name, Object value) {
		values.put(name, value);
	}
}
