/*
 * Base for the monitor portals: a RuntimeException handed to handleException prints its trace and
 * turns canRun off, so later refreshes are skipped for good.
 */
package nc.monitor.ui.chartdirector.portal;

abstract class AbstractPortal implements IMonitorPortal {
    protected boolean canRun = true;

    public void handleException(Exception e) {
        e.printStackTrace();
        if (e instanceof RuntimeException)
            canRun = false;
    }

    public boolean canRun() {
        return canRun;
    }
}
