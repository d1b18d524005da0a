/*
 * Builds the analysis tab and answers its buttons. On setup it adds one tab holding a
 * ZoomChartViewerPanel, and sends the filter and export-report buttons to that same panel. Viewing
 * a report only launches an existing HTML file through the Windows shell. Any other button falls
 * back to the base handler.
 */
package nc.monitor.analyzehistory.ui;

import java.io.File;

import javax.swing.JOptionPane;

import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.ButtonEvent;

public class AnalyzeEventHandler extends DefaultEventHandler {

	ZoomChartViewerPanel pnl;

	@Override
	public void setServiceResource(String domain, ServiceResource resource,
			IClientController controller) {
		String title = "数据统计分析";
		// The base title goes through StatContext, which may return a different string; the result
		// serves as both tab title and help message.
		title = StatContext.getInstance().getTitle(title);
		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setHelpMsg(title);
		stat.setController(controller);

		StatContext.getInstance().getWorkPane()
				.addTab(title, getPnl(), controller.getIcon(), stat);
		StatContext.getInstance().refreshStat(stat);
	}

	@Override
	public void buttonClicked(ButtonEvent be) {
		String name = be.getButtonObject().getName();
		if (name.equals("过滤条件")) {
			doCondition();
		} else if (name.equals("导出报告")) {
			exportReport();
		} else if (name.equals("查看报告")) {
			viewReport();
		} else {
			super.buttonClicked(be);
		}
	}

	private void doCondition() {
		getPnl().doCondition();
	}

	private void exportReport() {
		getPnl().doReport();
	}

	private void viewReport() {
		// The relative path resolves against the process working directory; when the file is
		// missing the user gets a message and nothing is launched.
		File file = new File("report/index.html");
		if (!file.exists()) {
			JOptionPane.showMessageDialog(mf, "无监控报告, 请先生成报告!");
			return;
		}

		// cmd /c start opens iexplore.exe with the absolute path; only a failure of exec itself is
		// caught and shown, not errors inside the launched browser.
		String[] cmd = { "cmd", "/c", "start", "iexplore.exe",
				file.getAbsolutePath() };
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(mf, "查看监控报告出错!");
		}
	}

	/**
	 * Created once on first use, so the tab and every button action work on the same panel
	 * instance.
	 */
	private ZoomChartViewerPanel getPnl() {
		if (pnl == null) {
			pnl = new ZoomChartViewerPanel();
		}
		return pnl;
	}
}
