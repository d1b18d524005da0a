/*
 * Sets up the DBPerf view: setServiceResource builds an NcPerfPanel that calls back into this
 * handler, puts it in the shared work pane, adds an empty advice tab to the footer tabbed pane and
 * publishes a Stat so the context refreshes. The footer pane is kept in foottablepane so the panel
 * can later load advice rows into it, while updateMsg writes text into the footer's current tab
 * and scrolls it to the top.
 */
package nc.monitor.ncperf.ui;

import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.clientonline.ClientOnLineController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.WorkTabbedPane;

public class NcPerfEventHandler extends DefaultEventHandler{
	private WorkTabbedPane foottablepane = null;

	public  void setServiceResource(String domain, ServiceResource resource, IClientController controller) {
		String title = "DBPerf";
		title = StatContext.getInstance().getTitle(title);
		graghPanel = new NcPerfPanel(this);
		StatContext.getInstance().getWorkPane().insertPanel(graghPanel, "DBPerf", true);
		//显示数据库优化建议报表		
		this.foottablepane = StatContext.getInstance().getWorkPane().getFootTabbedPane() ;	
		 // The tab starts with no rows; NcPerfPanel fills it after the user presses the confirm
		 // button.
		 StatContext.getInstance().getWorkPane().getFootTabbedPane().insertVOs(null, "优化建议", false,null,controller == null ? null : controller.getIcon());
		StatContext.getInstance().getWorkPane().getSplit().setDividerLocation(200);
				
		
		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setHelpMsg(title);
		stat.setController(controller == null ? new ClientOnLineController() : controller);
		StatContext.getInstance().refreshStat(stat);
		
	}

	public WorkTabbedPane getFoottablepane() {
		return foottablepane;
	}

	public void setFoottablepane(WorkTabbedPane foottablepane) {
		this.foottablepane = foottablepane;
	}

	public void updateMsg(String msg) {
		 StatContext.getInstance().getWorkPane().getFootTabbedPane().updateTextCurIdex(msg);
		 StatContext.getInstance().getWorkPane().getFootTabbedPane().getEditor().getJTextArea().setCaretPosition(0);
	}
	
}
