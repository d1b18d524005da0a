/*
 * Callback the GlobalViewModel invokes after its server or database arrays change.
 */
package nc.monitor.ui.chartdirector.globalview;

public interface IModelChangeListener {
	void dataChanged();
}
