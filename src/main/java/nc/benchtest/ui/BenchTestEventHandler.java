/*
 * Opens a bench test panel for a chosen service resource and registers a matching Stat entry under
 * the same title.
 */
package nc.benchtest.ui;

import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;

public class BenchTestEventHandler extends DefaultEventHandler{

	@Override
	public void setServiceResource(String domain, ServiceResource resource,	IClientController controller) {
		String title=resource.getDisplayName()+"-test";
		// The title starts as "<display name>-test" and goes through getTitle; the resulting title
		// is used for both the panel and the stat so that the two stay paired.
		title=StatContext.getInstance().getTitle(title);
		StatContext.getInstance().getWorkPane().insertPanel(new BenchTestPnl(domain, resource), title, false, controller.getIcon());

		Stat stat=new Stat();
		stat.setTitle(title);
		stat.setResource(resource);
		stat.setController(controller);
		stat.setHelpMsg(title);
		stat.setDomain(domain);

		StatContext.getInstance().refreshStat(stat);
	}

}
