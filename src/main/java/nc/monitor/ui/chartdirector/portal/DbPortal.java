/*
 * Shows database source information for one domain in a DbPanelNew and refreshes it on demand.
 * getPortal records the domain, queries the processmonitor service's queryDBInfo method and builds
 * the panel from the result. doRefresh later repeats the same query with retries and pushes the
 * new array into the existing panel. getDomain resolves the recorded domain name through
 * ResourceManager on every call, so getPortal must run before any query.
 */
package nc.monitor.ui.chartdirector.portal;

import javax.swing.JComponent;
import javax.swing.JPanel;

import nc.monitor.service.db.DbSourceInfo;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.chartdirector.ChartViewerPanel;
import nc.monitor.ui.chartdirector.DbPanelNew;
import nc.monitor.ui.pub.Domain;
import nc.monitor.ui.pub.ResourceManager;
import nc.ui.pub.lang.LangResUtil;

public class DbPortal extends AbstractPortal {

	private ChartViewerPanel dbViewPanel;
	private static final String ACTIVE_SESSION = "DBActiveSessions";
	private static final String DATASOURCE_NAME = LangResUtil.getInstance().getRes("数据源");
	private DbPanelNew dbpanel = new DbPanelNew();

	/**
	 * Volatile, so a domain written by getPortal is seen by doRefresh if that runs on another
	 * thread.
	 */
	private volatile String domain = null;

	public JComponent getPortal(String domain) {
		this.domain = domain;

		JPanel panel = dbpanel.getDb(getDbInfo());
		panel.setName("db");
		return panel;
	}

	public void doRefresh() {
		if (!canRun)
			return;
		DbSourceInfo[] vos = null;
		// Up to five attempts with a 5 second pause after each of the first four failures, about
		// 20 seconds of waiting at most; the fifth failure goes to handleException and the panel
		// is left unchanged.
		for (int i = 0; i < 5; i++) { // retry 5 times for error
			try {
				vos = getDbInfo();
			} catch (Exception e) {
				if (i == 4) {
					handleException(e);
					return;
				}
				try {
					Thread.currentThread();
					Thread.sleep(5000);
				} catch (Exception ue) {
				}
				continue;

			}
			break;
		}

		updatePanel(vos);
	}

	private void updatePanel(DbSourceInfo[] infos) {
		dbpanel.updatePanel(infos);
	}

	private DbSourceInfo[] getDbInfo() {
		RequestInfo entry = new RequestInfo();
		entry.setServiceName("processmonitor");
		entry.setMethodName("queryDBInfo");
		entry.setDomain(getDomain());

		Object oIn = URLCommuniatcor.remoteCall(entry, entry.getDomain().getRequestURL());
		// Any reply that is not a DbSourceInfo array becomes null instead of an exception, so it
		// is not retried and reaches updatePanel as null.
		return oIn instanceof DbSourceInfo[] ? (DbSourceInfo[]) oIn : null;
	}

	public Domain getDomain() {
		return ResourceManager.getInstance().getDomain(domain);
	}
}
