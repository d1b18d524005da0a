/*
 * Callback a graph data model invokes after its points change; LineChartPanel repaints on it.
 */
package nc.monitor.ui.graph;

public interface IModelChangeListener {
  public void dataChanged();
}
