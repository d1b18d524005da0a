/*
 * Contract for an overview portal: build its component for a domain, then refresh it repeatedly.
 */
package nc.monitor.ui.chartdirector.portal;

import javax.swing.JComponent;

public interface IMonitorPortal {
     JComponent getPortal(String domain);
     void doRefresh();
}
