/*
 * Shows one data source as a ChartDirector image. The chart is an invisible XY chart whose single
 * scatter point uses a database picture as its symbol, with the name written beneath it. An image
 * map turns that symbol into a clickable hot spot whose tooltip is msg. scale enlarges both the
 * panel and the chart. A click selects the data source's node in the tree and restarts the current
 * stat's refresher; updateMsg changes the tooltip and redraws.
 */
package nc.monitor.ui.chartdirector;

import ChartDirector.ChartViewer;
import ChartDirector.HotSpotAdapter;
import ChartDirector.HotSpotEvent;
import ChartDirector.XYChart;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

import nc.monitor.pub.ExTreeNode;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.pub.Refresher;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.TreePanel;
import nc.ui.pub.lang.LangResUtil;

/**
 * <b> 用于显示漫游图中数据库的 <p>
 */
public class DBImagePanel extends JPanel {

	private static final long serialVersionUID = 4737572020861970511L;
	/**
	 * Base size at scale 1.0. The preferred size is these values times scale, so scale 1.5 gives
	 * 150x180.
	 */
	private int width = 100;
	private int height = 120;
	private double scale = 1.0;
	private ChartViewer viewer = new ChartViewer();
	private String text = null;
	/**
	 * Tooltip for the hot spot. updateMsg falls back to "dbServer" when given an empty string.
	 */
	private String msg = null;


	/**
	 * text must not be null, because drawViewChart reads text.length().
	 */
	public DBImagePanel(String text) {
		this(text, 1.0);
	}

	public DBImagePanel(String text, double scale) {
		msg = "dbServer";
		this.text = text;
		this.scale = scale;
		add(viewer, BorderLayout.CENTER);
		setPreferredSize(new Dimension((int) (width * scale), (int) (height * scale)));
		// The maximum size equals the preferred size, so the box layouts in DBPanel do not stretch
		// this panel.
		setMaximumSize(getPreferredSize());
		drawViewChart();
		viewer.setHotSpotCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		viewer.addHotSpotListener(new HotSpotAdapter() {

			public void hotSpotClicked(HotSpotEvent e) {
				onChartClick(e);
			}

		});
	}


	public void drawViewChart() {
		double[] datax = { 1 };
		double[] datay = { 1 };

		// Width grows by 7 pixels per character times (scale-1), and height by 95*(scale-1). At
		// scale 1 the chart is 100x120; 10 characters at scale 2 give 170x215.
		XYChart c = new XYChart((int) (width + text.length() * 7 * (scale - 1.0)), ((int) (height + 95 * (scale - 1.0))));
		// Background, axes and plot area all use ChartDirector's transparent colour, so only the
		// symbol and the text are visible.
		c.setBackground(0xff000000);
		c.xAxis().setColors(0xff000000);// 设置x轴颜色
		c.yAxis().setColors(0xff000000);// 设置y轴的颜色
		c.setPlotArea(5, -10, (int) (width * scale), (int) (height * scale), 0xff000000, 0xff000000, 0xff000000, 0xff000000);

		// A single point at (1,1) carries the image as its symbol. It is the only hot spot in the
		// image map.
		c.addScatterLayer(datax, datay).getDataSet(0).setDataSymbol2("nc/monitor/ui/resources/overview/dbserver.png");

		// x centres the text by assuming about 7 pixels per character. Six characters give
		// (100-42)/2 = 29 at scale 1. Names over 14 characters make x negative. The font name is a
		// language resource with "bold" appended.
		c.addText((int) (((width - text.length() * 7) / 2) * scale), (int) (95 * scale), text, LangResUtil.getInstance().getRes("仿宋体 ") + "bold", (int) (10 * scale), 0x2d1e69);
		viewer.setImage(c.makeImage());
		// The tooltip attribute is built by wrapping msg in single quotes.
		viewer.setImageMap(c.getHTMLImageMap("clickable", "", "title='" + msg + "'"));

	}

	
	public void onChartClick(HotSpotEvent e) {
		// With no current stat the click does nothing.
		if(StatContext.getInstance().getCurStat() == null){		
		}else{
			//跟踪数据源图标
			String domainName = StatContext.getInstance().getCurStat().getDomain();
			String name = null;
			//定位到需要的节点
			ServiceResource[]  resources = ResourceManager.getInstance().getResourceBysService(domainName, "processmonitor");
			// The first resource whose toString starts with "DB-" is used. If none matches, tree
			// selection is skipped, but the refresh below still runs.
			for(ServiceResource resource:resources){
				String x = resource.toString();
				if(x.startsWith("DB-")){
					name = x;//DB-db
					break;
				}
			}
			if(name != null){
				TreePanel treepanel = StatContext.getInstance().getTreePanel();
				if(treepanel != null){
					// The node is looked up by domain, the localised process-monitor group and the
					// resource name. If found, it is handled as a double-click in the tree.
					ExTreeNode node = treepanel.getNode(domainName,LangResUtil.getInstance().getRes("进程监控"), name);
					if(node != null){
						StatContext.getInstance().getMf().getButtonHandler().doDoubleclickTree(node);
					}
				 }
			}		
			
			//重新刷新图表
			Refresher refresher = StatContext.getInstance().getCurStat().getRefresher();
			if(refresher !=null){
				refresher.setRun(false);
			}
			refresher = new Refresher(StatContext.getInstance().getCurStat().getEventHandler());
			Stat statx = new Stat();
			statx.setRefresher(refresher);
			StatContext.getInstance().getCurStat().refreshStat(statx);
			refresher.setInterval(5);
			refresher.setRun(true);
			refresher.start();			
		}
	}
	
	
	//更新最后一次检测的信息
	public void updateMsg(String str) {
		if (Toolkit.isEmpty(str)) {
			str = "dbServer";
		}
		this.msg = str;
		drawViewChart();
	}


	public static void main(String[] args) {
		final DBImagePanel demo = new DBImagePanel(LangResUtil.getInstance().getRes("数据源") + "design1");
		JFrame frame = new JFrame(demo.toString());
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.getContentPane().add(demo);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
