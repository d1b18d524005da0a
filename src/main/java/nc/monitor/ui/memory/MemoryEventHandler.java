/*
 * Shows per-host memory statistics from the remote "memorymonitor" service as a table plus one
 * line chart per host, and refreshes them on a timer. setServiceResource drives setup in order: it
 * opens a work-pane tab, registers a Stat, fetches data, builds the charts and starts a Refresher.
 * Each fetch feeds both the table and chart models, which the superclass keys by host, with free,
 * pi and po series.
 */
package nc.monitor.ui.memory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.chartdirector.ChartType;
import nc.monitor.ui.chartdirector.ChartViewerModel;
import nc.monitor.ui.chartdirector.ChartViewerPanel;
import nc.monitor.ui.chartdirector.LineChartViewer;
import nc.monitor.ui.graph.IDataModel;
import nc.monitor.ui.graph.LineChartPanel;
import nc.monitor.ui.pub.ComponentCreator;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.Refresher;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.TablePanel;
import nc.monitor.ui.pub.WorkTabbedPane;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;

public class MemoryEventHandler extends DefaultEventHandler {
	private ServiceResource resource = null;
	private String domain = null;
	private TablePanel tp = null;
	private WorkTabbedPane workPane = null;
	

	public void setServiceResource(String domain, ServiceResource resource, IClientController controller) {
		this.resource = resource;
		this.domain = domain;
		String title = resource.getDisplayName() + "-memory";
		title = StatContext.getInstance().getTitle(title);
		StatContext.getInstance().getWorkPane().insertVOs(null, title, true, null, controller.getIcon());
		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setResource(resource);
		stat.setController(controller);
		stat.setHelpMsg(title);
		stat.setDomain(domain);
		StatContext.getInstance().refreshStat(stat);
	
		// Captured after the tab is inserted, so tp is the new tab's table. updateData must run
		// before showImage because showImage reads the rows that updateData writes into this
		// table.
		tp = StatContext.getInstance().getWorkPane().getTable();
		workPane = StatContext.getInstance().getWorkPane();
		updateData();
		showImage();
		startRefresh();
	}
	private void startRefresh() {
		// Any refresher already held by the current Stat is stopped first, so two timers never
		// poll the same view.
		Refresher refresher = StatContext.getInstance().getCurStat().getRefresher();
		if (refresher != null) {
			refresher.setRun(false);
		}
		refresher = new Refresher(StatContext.getInstance().getCurStat().getEventHandler());
		Stat stat = new Stat();
		stat.setRefresher(refresher);
		StatContext.getInstance().getCurStat().refreshStat(stat);
		// The refresher is stored on the current Stat before it starts, so a later startRefresh
		// can find and stop it.
		refresher.setInterval(5);
		refresher.setRun(true);
		refresher.start();
	}
	
	private void showImage() {
		HashVOTableModel model = (HashVOTableModel) tp.getJTable().getModel();
		if (Toolkit.isEmpty(model.getData()))
			return;
		HashVO[] vos = model.getData();
		// too many hosts to chart: only show the table
		if (vos.length > 16) {
			workPane.getSplit().setDividerLocation(700);
			return;
		} 
		String chartStyle = System.getProperty("monitor.chartstyle", "default"); 
		graghPanel = ComponentCreator.createGraphPanel(this);
		// Any monitor.chartstyle value other than "default" selects a grid of LineChartPanel
		// components instead.
		if (chartStyle.equals("default")) {
			ChartViewerPanel memViewPanel = new ChartViewerPanel();
			memViewPanel.setViewNum(vos.length);
			for (int i = 0; i < vos.length; i++) {
				String host = vos[i].getStringValue("host").toLowerCase();
				boolean isAdd = super.addModel(host, this.getDefaultModel(host));
				if (isAdd) {
					LineChartViewer linechart = new LineChartViewer(ChartType.LINE_CHART, host, Toolkit
							.getdouble(vos[i].getStringValue("total")));
					linechart.setModel((ChartViewerModel) super.getModel(host));
					memViewPanel.addChartViewer(host, linechart);
				}				
			}
			graghPanel.setLayout(new BorderLayout());
			graghPanel.add(memViewPanel);
		} else {
			// Columns are capped at two and rows round up. For example, 5 hosts give 2 columns and
			// ceil(5/2)=3 rows, while 1 host gives a single 1x1 cell.
			int colnum = vos.length > 2? 2 : vos.length; 
			int rows = Math.round((float)Math.ceil((double)vos.length / colnum));
			graghPanel = ComponentCreator.createGraphPanel(this);
			graghPanel.setLayout(new GridLayout(rows, colnum, 3, 3));
			for (int i = 0; i < vos.length; i++) {
				String host = vos[i].getStringValue("host");
				boolean isAdd = super.addModel(host, this.getDefaultModel(host));
				if (isAdd) {
					LineChartPanel linechart = new LineChartPanel();
					linechart.setDataModel(super.getModel(host));
					graghPanel.add(linechart);
				}						
			}			 
		} 
		workPane.getSplit().setDividerLocation(250);
		workPane.getFootTabbedPane().insertPanel(graghPanel, "MEMORY", false);				
		
		// Seeds the new charts with the rows already fetched, so they are not empty until the next
		// refresh.
		super.updateModel(vos, new String[] { "free", "pi", "po"}, "host");
	}

	public IDataModel getDefaultModel(String title) {
		Map<String, Integer> colors = new HashMap<String, Integer>();
		colors.put("free", 255);
		colors.put("pi", 65280);
		colors.put("po", 16711680);
		ChartViewerModel model = new ChartViewerModel(colors);
		// Every host gets its own model with one integer color per series and a maximum value of
		// 100000.
		model.setMaxValue(100000f);
		model.setTitle(title);
		return model;
	}
    
	public void updateData() {
		RequestInfo request = new RequestInfo();
		request.setDomain(ResourceManager.getInstance().getDomain(domain));
		request.setServiceName("memorymonitor");
		request.setMethodName("getCurStat");
		request.setResource(resource);
		HashVO[] vos = null;
		Object response = URLCommuniatcor.remoteCall(request,
				getDomain(domain).getRequestURL());
		// A remote failure comes back as the response object rather than being thrown. It is shown
		// in a dialog, and neither the table nor the charts change.
		if (response instanceof RemoteException) {
			JOptionPane.showMessageDialog(mf, response.toString());
			return;
		}
		vos = (HashVO[]) response;
		super.updateModel(vos, new String[] { "free", "pi", "po" }, "host");		
		StatContext.getInstance().getWorkPane().updateVosByTp(tp, vos);
	}	
	@Override
	public void buttonClicked(ButtonEvent be) {
		// Buttons are matched by their localized label, so these keys must match those in
		// MemoryController.getButtons.
		if (be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("刷新"))) {
			updateData();
		} else if (be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("清空"))) {
			// Empties only the current tab's rows; the chart models here are left untouched.
			StatContext.getInstance().getWorkPane().updateVosCurIdx(null);
		} else if (be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("自动刷新设置"))) {
			super.doRefreshAutoSet();
		}
	}
	public void doRefresh() {
		updateData();
	}
}
