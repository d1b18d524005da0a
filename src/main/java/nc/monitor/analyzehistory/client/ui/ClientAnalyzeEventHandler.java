/*
 * Event handler for the client analysis page. setServiceResource opens a tab holding the shared
 * chart panel. buttonClicked handles the export and view report buttons itself and passes every
 * other button to the superclass.
 */
package nc.monitor.analyzehistory.client.ui;

import java.io.File;

import javax.swing.JOptionPane;

import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.ButtonEvent;

public class ClientAnalyzeEventHandler extends DefaultEventHandler{

	ClientChartViewerPanel pnl;
	 
	@Override
	public void setServiceResource(String domain,ServiceResource resource,IClientController controller) {
		
		 // StatContext derives the tab title from this fixed base title, and the result also
		 // serves as the help text.
		 String title = "客户端性能分析";
		 title = StatContext.getInstance().getTitle(title);
		 Stat stat = new Stat();
		 stat.setTitle(title);
		 stat.setHelpMsg(title);
		 stat.setController(controller);
		 // getPnl returns the same panel each time, so the tab and exportReport work on one
		 // instance.
		 StatContext.getInstance().getWorkPane().addTab(title, getPnl(), controller.getIcon(), stat);
		 StatContext.getInstance().refreshStat(stat);
	
	}
	
	@Override
	public void buttonClicked(ButtonEvent be){
		String name = be.getButtonObject().getName();
		// Matched by exact button name, so these strings must equal those used in
		// ClientAnalyzeController.getButtons.
		if(name.equals("导出报告")){
			exportReport();
		}else if(name.equals("查看报告")){
			viewReport();
		}else{
			super.buttonClicked(be);
		}
	}


	private void exportReport() {
		getPnl().doReport();
	}

	/**
	 * Looks for the report relative to the working directory. If the file is missing, a dialog
	 * asks the user to generate it first. Otherwise the absolute path is opened through a Windows
	 * cmd start command, and any exec failure shows an error dialog.
	 */
	private void viewReport() {
			File file = new File("report/clientindex.html");
			if(!file.exists()){
				JOptionPane.showMessageDialog(mf, "无监控报告, 请先生成报告!");
				return;
			}
	        String[] cmd = {"cmd", "/c", "start", "iexplore.exe", file.getAbsolutePath()};
	        try {
	            Runtime.getRuntime().exec(cmd);
	        } catch(Exception e) {
	            JOptionPane.showMessageDialog(mf, "查看客户端监控报告出错!");
	        }
	}

	/**
	 * Lazily created once, so later calls return the same panel.
	 */
	private ClientChartViewerPanel getPnl() {
		if (pnl == null)
			pnl = new ClientChartViewerPanel();
		return pnl;
	}

}
