/*
 * Declares a single no-argument closeMe callback.
 */
package nc.monitor.ui.pub;

public interface StatContextListener {

	public void closeMe();


}
