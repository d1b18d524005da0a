/*
 * Controller for the client performance analysis page. It supplies the toolbar buttons, one lazily
 * created ClientAnalyzeEventHandler and the page icon.
 */
package nc.monitor.analyzehistory.client.ui;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.ClientEnv;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;

public class ClientAnalyzeController extends DefaultController {

	private ClientAnalyzeEventHandler eventHandler = null;

	@Override
	public ButtonObject[] getButtons() {
		// The two child button names must match the names that
		// ClientAnalyzeEventHandler.buttonClicked compares against.
		ButtonObject report = getBtn("监控报告");
		report.addChildButton(getBtn("导出报告"));
		report.addChildButton(getBtn("查看报告"));
		// In dev mode the config button is left out; otherwise it comes first.
		if (ClientEnv.getInstance().isDev())
			return new ButtonObject[] { BOTOOL, report, BOEXIT };
		return new ButtonObject[] { BOCONFIG, BOTOOL, report, BOEXIT };
	}

	@Override
	public DefaultEventHandler getEventHandler() {
		// Created on first call and reused, so every caller shares one handler and its panel.
		if (eventHandler == null) {
			eventHandler = new ClientAnalyzeEventHandler();
		}
		return eventHandler;
	}

	@Override
	public Icon getIcon() {
		return Toolkit.getIcon("image/analyze.png");
	}
}
