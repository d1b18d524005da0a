/*
 * Shows a host icon as a clickable ChartDirector image whose tooltip names the host. A click opens
 * the process-monitor tree node of the current domain and restarts that view's refresher. The
 * constructor installs the hot-spot listener and then calls drawChartViewer to render the icon and
 * image map. Each hot-spot click goes to onChartClick, which reads shared state from the
 * StatContext singleton.
 */
package nc.monitor.ui.chartdirector;

import ChartDirector.Chart;
import ChartDirector.ChartViewer;
import ChartDirector.DataSet;
import ChartDirector.HotSpotAdapter;
import ChartDirector.HotSpotEvent;
import ChartDirector.ScatterLayer;
import ChartDirector.XYChart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;

import nc.monitor.pub.ExTreeNode;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.pub.Refresher;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.TreePanel;
import nc.ui.pub.lang.LangResUtil;

public class HostImagePanel extends JPanel{
	
	private static final long serialVersionUID = -3891190565684105676L;
	private int width = 90;
	private int height = 110;
	private String text = null;

	public HostImagePanel(String text){
		this(text,1.0);
	}
	
	public HostImagePanel(String text,double scale){
		super();
		// Must be assigned before drawChartViewer below, which builds the tooltip in the image map
		// from text.
		this.text = text;
		
		final ChartViewer viewer = new ChartViewer();
		viewer.setHotSpotCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		viewer.addHotSpotListener(new HotSpotAdapter(){
			 public void hotSpotClicked(HotSpotEvent e){
				 onChartClick(e);
			 }
		 });
		
		setLayout(new BorderLayout());
		this.add(viewer,BorderLayout.CENTER);
		this.setPreferredSize(new Dimension(width,height));
		// Caps the panel at 90x110, so a layout that honours maximum size does not stretch it
		// beyond the chart image.
		this.setMaximumSize(this.getPreferredSize());
		
		
		
		drawChartViewer(viewer);
		
		

	}
	 public  void  drawChartViewer(ChartViewer viewer){
		 // A single scatter point at (1,1) only anchors the PNG data symbol; background, axes and
		 // plot area are transparent, so just the icon is visible.
		 double[] datax={1},datay={1};
		    XYChart chart = new XYChart(width,height);
	    	chart.setBackground(Chart.Transparent);
	    	chart.xAxis().setColors(Chart.Transparent);
			chart.yAxis().setColors(Chart.Transparent);
			chart.setPlotArea(5, 0, width, height,Chart.Transparent,Chart.Transparent,Chart.Transparent,Chart.Transparent);		
			ScatterLayer layer = chart.addScatterLayer(datax, datay);
			String symbol ="nc/monitor/ui/resources/overview/hostserver.png";
			DataSet ds = layer.getDataSet(0);
			ds.setDataSymbol2(symbol);

			viewer.setImage(chart.makeImage());
			// The image map turns that one point into a hot spot; the "clickable" URL makes the
			// viewer fire hotSpotClicked, and the title attribute becomes the hover text.
			viewer.setImageMap(chart.getHTMLImageMap("clickable", "", "title='host: "+text+"'"));
	 }
	 
	 public void onChartClick(HotSpotEvent e){
		 // With no current Stat there is no domain to search, so the click does nothing.
		 if(StatContext.getInstance().getCurStat()==null){
			 return;
		 }
		String domainName = StatContext.getInstance().getCurStat().getDomain();
		String processName = null;
		ServiceResource [] ress = ResourceManager.getInstance().getResourceBysService(domainName, "processmonitor");
		// Takes the first processmonitor resource whose name starts with MW-; if none matches,
		// processName stays null and no tree node is opened.
		for(ServiceResource res:ress){
			String resource = res.toString();
			if(resource.startsWith("MW-")){
				processName = resource;
				break;
			}			
		}
		if(processName!=null){
			TreePanel tree = StatContext.getInstance().getTreePanel();
			if(tree!=null){
				// The node is looked up by domain, then by the localized process-monitor branch
				// label from LangResUtil, then by resource name; if no node is found, navigation
				// is skipped without notice.
				ExTreeNode node = tree.getNode(domainName, LangResUtil.getInstance().getRes("进程监控"), processName);
				if(node!=null){
					StatContext.getInstance().getMf().getButtonHandler().doDoubleclickTree(node);
				}
			}
		}
		
		
		//要重置刷新器
		Refresher refresher = StatContext.getInstance().getCurStat().getRefresher();
		// This reset runs even when no node was opened: the old refresher is stopped first, then a
		// new one bound to the current Stat's event handler is installed through refreshStat,
		// given interval 5, switched on and started, in that order.
		if(refresher!=null)
			refresher.setRun(false);
		refresher = new Refresher(StatContext.getInstance().getCurStat().getEventHandler());
		Stat stat = new Stat();
		stat.setRefresher(refresher);
		StatContext.getInstance().getCurStat().refreshStat(stat);
		refresher.setInterval(5);
		refresher.setRun(true);
		refresher.start();
		 
		
	 }
	 
	 public static void main(String[] args){
		 HostImagePanel demo = new HostImagePanel("localhost");

			// Create and set up the window.
			JFrame frame = new JFrame();
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.getContentPane().setBackground(Color.white);

			frame.getContentPane().add(demo);
			
			// Display the window.
			frame.pack();
			frame.setVisible(true);
	 }
	



}
