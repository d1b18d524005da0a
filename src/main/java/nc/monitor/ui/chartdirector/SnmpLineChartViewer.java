/*
 * Redraws a line chart from the inherited model: each series becomes a line on a date x axis,
 * alarm thresholds add y-axis marks and a warning banner, area charts are filled band by band, and
 * a single series gets either scatter points or a 3D look. Extra scatter points from the model are
 * pruned to those not earlier than the newest timestamp and drawn on top. The image map encodes
 * name, ts and value for each point, and the ts uses the same layout that PropDlg parses.
 */
package nc.monitor.ui.chartdirector;

import ChartDirector.Chart;
import ChartDirector.DataSet;
import ChartDirector.LineLayer;
import ChartDirector.Mark;
import ChartDirector.SplineLayer;
import ChartDirector.XYChart;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

import nc.monitor.pub.Toolkit;
import nc.ui.pub.lang.LangResUtil;

public class SnmpLineChartViewer extends LineChartViewer {
	private static final long serialVersionUID = 1L;

	/**
	 * Optional names of the model series to draw, in this order; null draws every series in the
	 * model.
	 */
	private String[] dataNames = null;

	public SnmpLineChartViewer() {
		super();
	}

	public SnmpLineChartViewer(ChartType type) {
		super(type);
	}

	public SnmpLineChartViewer(ChartType type, String name) {
		super(type, name);
	}

	public SnmpLineChartViewer(ChartType type, String name, double max) {
		super(type, name, max);
	}

	public SnmpLineChartViewer(ChartType type, String name, double max,
			String[] dataNames) {
		super(type, name, max);
		this.dataNames = dataNames;
	}


	@Override
	public void drawChartViewer() {
		int xLength = this.getPreferredSize().width;
		int yLength = this.getPreferredSize().height;

		XYChart c = new XYChart(xLength, yLength);
		c.setBackground(0xff000000);
		c.setPlotArea(40, 10, xLength - 50,
				yLength - 30, chartBgColor, -1, -1, gridColor, gridColor);
		c.recycle(getChart());
		c.xAxis().setTickDensity(10);
		c.yAxis().setTickDensity(10);
		// 设置是否是反转坐标
		c.xAxis().setReverse(true);
		JLabel label = new JLabel();
		int nLen = 0;
		if (name != null) {
			Font font = new Font(LangResUtil.getInstance()
					.getRes("仿宋体"), Font.BOLD, 10);
			FontMetrics fm = label.getFontMetrics(font);
			// The title's width in pixels decides where the legend starts, at 60 plus that width,
			// so the legend sits to the right of the title.
			nLen = fm.stringWidth(name);
			c
					.addText(40, 10, name,
							LangResUtil.getInstance()
									.getRes(
											"仿宋体 Bold Italic"), 10, 0,
							Chart.TopLeft).setBackground(0xff000000);
		}

		c.addLegend(60 + nLen, 2, false, "Arial Bold", 9).setBackground(
				0xff000000);

		// Index 0 is the upper end of the date scale and index maxCount-1 the lower end; with no
		// lower timestamp yet, the axis spans maxCount 5-second steps back, so a maxCount of 60
		// gives five minutes.
		Date lastTime = model.getTimeStamps()[0];
		if (lastTime != null) {
			Date d = model.getTimeStamps()[model.maxCount - 1];
			if (d != null)
				c.xAxis().setDateScale(d, lastTime);
			else
				c.xAxis().setDateScale(
						new Date(lastTime.getTime()
								- 5000
								* model.maxCount), lastTime);
			c.xAxis().setLabelFormat("{value|hh:nn:ss}");

			Map<DataSet, Integer> colors = new HashMap<DataSet, Integer>();
			LineLayer dataLayer = c.addLineLayer2();
			dataLayer.setXData(model.getTimeStamps());
			dataLayer.setLineWidth(lineWidth);
			List<ChartData> result = new ArrayList<ChartData>();
			if (dataNames == null) {
				for (ChartData data : model.getDatas()) {
					result.add(data);
				}
			} else {
				for (String dataName : dataNames) {
					result.add(model.getData(dataName));
				}
			}
			if (type == ChartType.AREA_CHART) {
				// Area charts sort series by latest value, largest first, so each band lies
				// between a line and the next lower one; the difference is cast to int, so 5.7 and
				// 5.2 compare equal and keep their order.
				Collections.sort(result, new Comparator<ChartData>() {
					public int compare(ChartData o1, ChartData o2) {
						if (o2.getViewDatas().size() > 0
								&& o1.getViewDatas().size() > 0)
							return (int) (o2.getViewDatas().get(
									o2.getViewDatas().size() - 1) - o1
									.getViewDatas().get(
											o1.getViewDatas().size() - 1));
						else
							return 0;
					}
				});
			}
			for (ChartData data : result) {
				String name = data.getName();
				// Series whose name contains "core" are added without a name, so they are drawn
				// but get no legend entry.
				boolean iscoreinfo = name.indexOf("core") != -1;
				LinkedList<Double> viewDatas = data.getViewDatas();
				// A series with no data ends the whole redraw here, so no new image or image map
				// is set.
				if (viewDatas.size() <= 0)
					return;
				double[] viewdata = new double[viewDatas.size()];
				for (int i = 0; i < viewDatas.size(); i++) {
					viewdata[i] = viewDatas.get(i);
				}
				int color = data.getColor();
				DataSet dataSet = null;
				if (!iscoreinfo) {
					dataSet = dataLayer.addDataSet(viewdata, color, name);
				} else {
					dataSet = dataLayer.addDataSet(viewdata, color);
				}
				// Records each data set's color so the area fills can reuse it.
				colors.put(dataSet, color);
				if (data.isAlarm()) {
					Mark m = c.yAxis().addMark(data.getAlarmValue(), 0xff0000,
							"Alarm = " + data.getAlarmValue());
					m.setAlignment(Chart.Right);
					m.setBackground(0xffcccc);
					if (data.alarm()) {
						// The banner appears only while data.alarm() holds, at a fixed 110-pixel
						// offset from the top.
						c
								.addText(xLength - 10, 110,
										"Alarm - Latest Value Exceeded "
												+ data.getAlarmValue(),
										"Arial Bold Italic", 10, 0,
										Chart.TopRight).setBackground(0xdd0000);
					}
				}
			}
			// A one-point data set in transparent color makes the y axis include max without
			// drawing anything visible.
			if (max != 0)
				dataLayer.addDataSet(new double[] { max }, 0xff000000);

			if (type == ChartType.AREA_CHART) {
				int size = result.size();
				// Band i spans line i to line i+1 and takes line i's color; the last line is
				// filled down to a transparent spline of maxCount zeros, so n series give n fills.
				for (int i = 0; i < size - 1; i++) {
					c.addInterLineLayer(dataLayer.getLine(i), dataLayer
							.getLine(i + 1), colors
							.get(dataLayer.getDataSet(i)), colors
							.get(dataLayer.getDataSet(i)));
				}
				double[] data0 = new double[model.maxCount];
				SplineLayer splineLayer = c.addSplineLayer(data0, 0xff000000, "");
				splineLayer.setXData(model.getTimeStamps());
				c.addInterLineLayer(dataLayer.getLine(size - 1), splineLayer
						.getLine(0), colors.get(dataLayer.getDataSet(size - 1)),
						colors.get(dataLayer.getDataSet(size - 1)));
			}
			// With a single series, scatter mode overlays its points in the series color;
			// otherwise the line is drawn in 3D and the plot area is replaced by a white one with
			// a light grid.
			if (result.size() == 1) {
				if (this.scatter) {
					Double[] data = result.get(0).getViewDatas().toArray(
							new Double[0]);
					double[] dd = new double[data.length];
					for (int i = 0; i < dd.length; i++)
						dd[i] = data[i];
					dataLayer.setLineWidth(lineWidth);
					c.addScatterLayer(Chart.CTime(model.getTimeStamps()), dd,
							"", 7, scatterSize, result.get(0)
									.getColor(), result.get(0).getColor());
				} else {
					dataLayer.set3D(8);
					c.setPlotArea(30, 10, xLength - 40, yLength
							- 30, 0xffffff, -1, -1, 0xcccccc, 0xcccccc);
				}

			}
		}
		// 画散点，只保留不早于最新时间点的数据
		if (!Toolkit.isEmpty(model.getScatterX())
				&& !Toolkit.isEmpty(model.getScatterY())) {
			List<Date> dateliat = model.getScatterX();
			List<Double> scattery = model.getScatterY();
			List<Date> validdate = new ArrayList<Date>();
			List<Double> validscattery = new ArrayList<Double>();
			// Points dated before lastTime are dropped; any exception, such as a null lastTime or
			// a shorter y list, silently drops that point too.
			for (int i = 0; i < dateliat.size(); i++) {
				try {
					Date date1 = dateliat.get(i);
					if (date1.before(lastTime)) {
						continue;
					}
					validdate.add(date1);
					validscattery.add(scattery.get(i));
				} catch (Exception e) {
				}
			}
			// The model keeps the pruned lists, so dropped points stay gone in later redraws.
			model.setScatterX(validdate);
			model.setScatterY(validscattery);
			Double[] data = validscattery.toArray(new Double[0]);
			double[] y = new double[data.length];
			for (int i = 0; i < data.length; i++)
				y[i] = data[i];
			c.addScatterLayer(Chart.CTime(validdate.toArray(new Date[0])), y,
					"", 2, 13, 0xFB7550);
		}
		this.setImage(c.makeImage());
		// Each hot spot's query string carries the series name, the x value as a timestamp, and
		// the y value.
		this
				.setImageMap(c
						.getHTMLImageMap("clickable",
								"name={dataSetName}&ts={x|yyyy-mm-dd hh:nn:ss}&value={value}",
								"title=monitor {dataSetName}"));
	}
}
