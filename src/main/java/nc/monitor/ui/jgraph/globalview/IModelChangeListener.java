/*
 * Callback GlobalViewModel invokes after its database or application server array is replaced.
 */
package nc.monitor.ui.jgraph.globalview;

public interface IModelChangeListener {
  public void dataChanged();
}
