/*
 * Declares a single close callback that takes a WorkChangeEvent.
 */
package nc.monitor.ui.pub;

public interface StatCloseListener {
    public void close(WorkChangeEvent event);
}
