/*
 * Marks an object that can be told to refresh itself through doRefresh.
 */
package nc.monitor.ui.pub;

public interface INeedRefreshObj {

	public void doRefresh();
}
