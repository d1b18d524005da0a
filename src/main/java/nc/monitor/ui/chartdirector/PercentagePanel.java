/*
 * Shows a set of named values as one horizontal stacked bar in a ChartDirector viewer, with a
 * tooltip per segment giving the server, the segment name and its percent. setData swaps in a new
 * set and redraws it. A click on any segment goes from the current statistics context to the
 * server's thread-monitoring tree node and opens it as a double-click would. main builds a small
 * demo window.
 */
package nc.monitor.ui.chartdirector;

import ChartDirector.BarLayer;
import ChartDirector.Chart;
import ChartDirector.ChartViewer;
import ChartDirector.HotSpotAdapter;
import ChartDirector.HotSpotEvent;
import ChartDirector.XYChart;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Comparator;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.JPanel;

import nc.monitor.pub.ExTreeNode;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.TreePanel;
import nc.ui.pub.lang.LangResUtil;

/**
 * <pre>
 * 百分比堆叠条形图
 * 
 * </pre>
 */

public class PercentagePanel extends JPanel {

	private static final long serialVersionUID = 5278860979624283460L;
	private ChartViewer viewer = null;
	/**
	 * Segments in the set's iteration order, which is their stacking order; it starts empty, so
	 * the constructors draw nothing.
	 */
	private TreeSet<PercentageData> datas = new TreeSet<PercentageData>();
	/**
	 * Base chart size in pixels, multiplied by scale: scale 1.5 gives a 240 by 30 image.
	 */
	private int width = 160;
	private int height = 20;
	private double scale = 1;
	/**
	 * Server label shown in the tooltips and matched by prefix against resource names when the
	 * chart is clicked.
	 */
	private String server = null;

	/**
	 * PercentagePanel 的构造子
	 */
	public PercentagePanel() {
		super();
		initialize();
	}

	public PercentagePanel(double scale, String server) {
		super();
		this.server = server;
		this.scale = scale;
		initialize();
	}

	private void initialize() {
		setLayout(new BorderLayout());

		viewer = new ChartViewer();
		viewer.setHotSpotCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		viewer.addHotSpotListener(new HotSpotAdapter() {

			public void hotSpotClicked(HotSpotEvent e) {
				onChartClick(e);
			}
		});
		add(viewer, BorderLayout.CENTER);
		initModel();
	}

	/**
	 * Redraws only for a non-empty set, so setting an empty set leaves the last image in place.
	 */
	private void initModel() {
		if (datas.size() > 0) {
			drawViewerChart(viewer);
		}
	}

	public void setData(TreeSet<PercentageData> datas) {
		this.datas = datas;
		initModel();
	}

	private void drawViewerChart(ChartViewer viewer) {
		XYChart c = new XYChart((int) (width * scale), (int) (height * scale));

		// Transparent background, plot area, axes and labels
		c.setBackground(0xff000000);

		// The plot area covers the whole image, with transparent fill, border and grid, so only
		// the bar is visible.
		c.setPlotArea(0, 0, c.getDrawArea().getWidth(), c.getDrawArea().getHeight(), 0xff000000, -1, 0xff000000,
				0xff000000);

		c.xAxis().setColors(0xff000000);
		c.yAxis().setColors(0xff000000);

		c.yAxis().setLabelStyle("", 0, 0xff000000);

		// Swapping the axes turns the vertical bar into a horizontal one.
		c.swapXY();

		BarLayer layer = c.addBarLayer2(4);

		for (PercentageData data : datas) {
			// Each entry becomes its own data set with a single value, so all entries stack into
			// the same bar.
			layer.addDataSet(new double[] { data.getData() }, data.getColor(), data.getName());
		}

		// Set bar border to transparent and use soft lighting effect
		layer.setBorderColor(0xff000000, Chart.softLighting(Chart.Top));

		// Center the data labels
		layer.setDataLabelStyle().setAlignment(Chart.Center);

		viewer.setImage(c.makeImage());

		// Hot spots carry no query string; the title attribute supplies the tooltip text.
		viewer.setImageMap(c.getHTMLImageMap("clickable", "", "title='" + server + " {dataSetName}:{percent}%'"));

	}

	/**
	 * Ignores which segment was hit, so every click opens the same node. It takes the first
	 * resource of the current domain's "mwmonitor" service whose name is a prefix of server:
	 * resource "srvA" matches server "srvA:8080". Nothing happens when there is no current
	 * statistics object, no match, no tree panel or no node.
	 */
	public void onChartClick(HotSpotEvent e) {

		if (StatContext.getInstance().getCurStat() != null) {
			String domainName = StatContext.getInstance().getCurStat().getDomain();

			String name = null;
			for (ServiceResource resource : ResourceManager.getInstance().getResourceBysService(domainName,
					"mwmonitor")) {
				String resourceName = resource.toString();
				if (server.startsWith(resourceName)) {
					name = resourceName;
					break;
				}
			}

			if (name != null) {
				TreePanel panel = StatContext.getInstance().getTreePanel();
				if (panel != null) {
					ExTreeNode node = panel.getNode(domainName,LangResUtil.getInstance()
							.getRes("线程监控"),name);
					if (node != null) {
						StatContext.getInstance().getMf().getButtonHandler().doDoubleclickTree(node);
					}
				} else {
					return;
				}
			}
		}

	}

	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});

		PercentagePanel demo = new PercentagePanel();

		PercentageData d1 = new PercentageData();
		d1.setColor(MonitorColor.COLORS[0]);
		d1.setData(85);
		d1.setName("jvmUsed");

		PercentageData d2 = new PercentageData();
		d2.setColor(MonitorColor.COLORS[1]);
		d2.setData(97);
		d2.setName("jvmTotal");

		PercentageData d3 = new PercentageData();
		d3.setColor(MonitorColor.COLORS[2]);
		d3.setData(100);
		d3.setName("jvmMax");

		// The comparator puts jvmUsed first and jvmMax last and never returns 0, so no entry is
		// dropped as a duplicate: adding d1, d2 and d3 gives jvmUsed, jvmTotal, jvmMax.
		TreeSet<PercentageData> d = new TreeSet<PercentageData>(new Comparator<PercentageData>() {

			@Override
			public int compare(PercentageData o1, PercentageData o2) {
				if (o1.getName().equals("jvmUsed")) {
					return -1;
				}
				if (o1.getName().equals("jvmMax")) {
					return 1;
				}
				if (o2.getName().equals("jvmUsed")) {
					return 1;
				}
				return -1;
			}
		});

		d.add(d1);
		d.add(d2);
		d.add(d3);
		demo.setData(d);
		frame.getContentPane().add(demo);

		frame.pack();
		frame.setVisible(true);

	}

}
