/*
 * Supplies the analysis module's toolbar buttons, event handler and tab icon to the client
 * framework. The report button carries the export and view entries as children. The handler is
 * built on first request and then reused, so every call returns the same instance.
 */
package nc.monitor.analyzehistory.ui;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.ClientEnv;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;

public class AnalyzeController extends DefaultController {

	private AnalyzeEventHandler eventHandler = null;

	@Override
	public ButtonObject[] getButtons() {
		ButtonObject report = getBtn("监控报告");
		report.addChildButton(getBtn("导出报告"));
		report.addChildButton(getBtn("查看报告"));

		// In the dev environment BOCONFIG is left out; otherwise it leads the toolbar ahead of
		// BOTOOL.
		if (ClientEnv.getInstance().isDev()) {
			return new ButtonObject[] { BOTOOL, getBtn("过滤条件"), report,
					BOEXIT };

		} else {
			return new ButtonObject[] { BOCONFIG, BOTOOL, getBtn("过滤条件"),
					report, BOEXIT };
		}
	}

	@Override
	public DefaultEventHandler getEventHandler() {
		if (eventHandler == null) {
			eventHandler = new AnalyzeEventHandler();
		}
		return eventHandler;
	}

	@Override
	public Icon getIcon() {
		return Toolkit.getIcon("image/analyze.png");
	}
}
