/*
 * Marks a reply result for a mail that carried no object.
 */
package nc.monitor.servlet;

public class EmptyObject {
	public EmptyObject() {
		super();
	}
}
