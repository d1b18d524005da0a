/*
 * Renders a time-series line or area chart from the inherited model into the viewer's image, sized
 * to the panel's preferred size. Each call to drawChartViewer builds a new ChartDirector XYChart.
 * It places the title and legend and fits a reversed date axis to the model's timestamp array. It
 * then adds one data set per chosen series, with alarm marks, fills between the lines for area
 * charts and restyles single-series charts. Finally it publishes the image and a clickable image
 * map.
 */
package nc.monitor.ui.chartdirector;

import ChartDirector.Chart;
import ChartDirector.DataSet;
import ChartDirector.LineLayer;
import ChartDirector.Mark;
import ChartDirector.SplineLayer;
import ChartDirector.XYChart;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

import nc.ui.pub.lang.LangResUtil;

/**
 * <pre>
 * 折线图面板
 * 
 * </pre>
 */
public class LineChartViewer extends BaseChartViewer {

    private static final long serialVersionUID = 1L;

    /**
     * Names of the series to plot, in plot order, each looked up through model.getData; when null,
     * every series the model holds is plotted in the model's own order.
     */
    private String[] dataNames = null;

    /**
     * LineChartViewer 的构造子
     */
    public LineChartViewer() {
        super();
    }

    /**
     * LineChartViewer 的构造子
     * 
     * @param type
     */
    public LineChartViewer(ChartType type) {
        super(type);
        
    }

    /**
     * LineChartViewer 的构造子
     * 
     * @param type
     * @param name
     */
    public LineChartViewer(ChartType type, String name) {
        super(type, name);

    }

    /**
     * LineChartViewer 的构造子
     * 
     * @param type
     * @param name
     * @param max
     */
    public LineChartViewer(ChartType type, String name, double max) {
        super(type, name, max);

    }

    public LineChartViewer(ChartType type, String name, double max, String[] dataNames) {
        super(type, name, max);
        this.dataNames = dataNames;
    }

    @Override
    public void drawChartViewer() {

        int xLength = getPreferredSize().width;
        int yLength = getPreferredSize().height;

        // Create a XYChart object of the preferred size
        XYChart c = new XYChart(xLength, yLength);

        c.setBackground(0xff000000);

        c.setPlotArea(40, 10, xLength - 50, yLength - 30, chartBgColor, -1, -1, gridColor, gridColor);

        // Hands over the previous chart so ChartDirector can reuse its resources for the new one.
        c.recycle(getChart());

        c.xAxis().setTickDensity(10);
        c.yAxis().setTickDensity(10);

        // Slot 0 of the timestamp array is read as the newest time, so reversing the axis puts the
        // newest point on the right.
        c.xAxis().setReverse(true);
        int nLen = 0;
        
         if(name!=null){
        	 // The title's pixel width, measured with a bold 10-point font, shifts the legend
        	 // right so the two do not overlap: a 100-pixel title puts the legend at x = 160.
        	 nLen = new JLabel().getFontMetrics(new Font(LangResUtil.getInstance().getRes("仿宋体"),Font.BOLD,10)).stringWidth(name);
			c.addText(40, 10, name,LangResUtil.getInstance().getRes("仿宋体 Bold Italic"), 10, 0, Chart.TopLeft).setBackground(
					0xff000000);
         }
		c.addLegend(60+nLen, 2, false, "Arial Bold", 9).setBackground(0xff000000);

		Date lastTime = (model.getTimeStamps())[0];

		if (lastTime != null) {
			// The last slot of the timestamp array holds the oldest time once it is filled, so the
			// scale runs from that time to the newest.
			Date d = (model.getTimeStamps())[model.maxCount - 1];
			if (d != null) {
				c.xAxis().setDateScale(d, lastTime);
			} else {
				// While the last slot is still empty, the span is taken as 5 seconds per slot:
				// with maxCount 60 the window is 300000 ms ending at lastTime.
				c.xAxis().setDateScale(new Date(lastTime.getTime() - 5000 * model.maxCount), lastTime);
			}
			c.xAxis().setLabelFormat("{value|hh:nn:ss}");

			// Maps each added data set to its line color so the area fills below can reuse that
			// color.
			Map<DataSet, Integer> colors = new HashMap<>();
			/**
			 * 抽象出来的统一数据处理层
			 */
			LineLayer dataLayer = c.addLineLayer2();
			dataLayer.setXData(model.getTimeStamps());
			final List<ChartData> result = new ArrayList<>();

			if (this.dataNames == null) {
				for (ChartData data : model.getDatas()) {
					result.add(data);
				}
			} else {
				for (String dataName : this.dataNames) {
					result.add(model.getData(dataName));
				}
			}
			// area图根据最新数据从大到小排序
			if (type == ChartType.AREA_CHART) {
				// Sorts by each series' latest value, largest first, so the area fills stack from
				// the top line down; a series with no values compares equal to any other.
				Collections.sort(result, new Comparator<ChartData>() {

					@Override
					public int compare(ChartData o1, ChartData o2) {
						if (o2.getViewDatas().size() > 0 && o1.getViewDatas().size() > 0) {
							return (int) (o2.getViewDatas().get(o2.getViewDatas().size() - 1)
									- o1.getViewDatas().get(o1.getViewDatas().size() - 1));
						}
						return 0;
					}
				});
			}
			for (ChartData data : result) {
				LinkedList<Double> viewDatas = data.getViewDatas();
				// An empty series returns from drawChartViewer at once, so this call sets no new
				// image or image map.
				if (viewDatas.size() <= 0) {
					return;
				}
				double[] viewdata = new double[viewDatas.size()];
				for (int i = 0; i < viewDatas.size(); i++) {
					viewdata[i] = viewDatas.get(i);
				}
				int color = data.getColor();
				DataSet dataSet = dataLayer.addDataSet(viewdata, color,
						c.formatValue(viewdata[viewdata.length - 1], " {value|2} "));
				colors.put(dataSet, color);

				// A series with alarms enabled gets a red horizontal mark at its threshold; the
				// red banner is added only while data.alarm() is true.
				if (data.isAlarm()) {
					Mark m = c
							.yAxis()
							.addMark(data.getAlarmValue(), 0xff0000,
									new StringBuilder("Alarm = ").append(data.getAlarmValue()).toString());

					m.setAlignment(Chart.Right);

					m.setBackground(0xffcccc);

					if (data.alarm()) {
						c.addText(xLength - 10, 110,
								new StringBuilder("Alarm - Latest Value Exceeded ").append(data.getAlarmValue())
										.toString(), "Arial Bold Italic", 10, 0, Chart.TopRight).setBackground(
								0xdd0000);
					}
				}
			}

			if (max != 0) {
				// A single transparent point at max stretches the y axis to reach at least that
				// value.
				dataLayer.addDataSet(new double[] { max }, 0xff000000);
			}
			if (type == ChartType.AREA_CHART) {
				int size = result.size();
				for (int i = 0; i < size - 1; i++) {
					c.addInterLineLayer(dataLayer.getLine(i), dataLayer.getLine(i + 1), colors.get(dataLayer
							.getDataSet(i)), colors.get(dataLayer.getDataSet(i)));
				}
				// Baseline of zeros to fill the area below the last line
				double[] data = new double[model.maxCount];
				// A zero-filled spline of maxCount points on the same timestamps, used as the
				// floor for filling under the last series.
				SplineLayer splineLayer = c.addSplineLayer(data, 0xff000000, "");
				splineLayer.setXData(model.getTimeStamps());

				c.addInterLineLayer(dataLayer.getLine(size - 1), splineLayer.getLine(0), colors.get(dataLayer
						.getDataSet(size - 1)), colors.get(dataLayer.getDataSet(size - 1)));
			}

			// With exactly one series, scatter mode draws markers of scatterSize on every point;
			// otherwise the line gets a 3D depth of 8 and the plot area is reset to white with
			// grey grid lines.
			if (result.size() == 1) {
				if (scatter) {
					Double[] data = result.get(0).getViewDatas().toArray(new Double[0]);
					double[] dd = new double[data.length];
					for (int i = 0; i < dd.length; i++) {
						dd[i] = data[i];
					}
					dataLayer.setLineWidth(lineWidth);
					c.addScatterLayer(Chart.CTime(model.getTimeStamps()), dd, "", 7, scatterSize,
							result.get(0).getColor(), result.get(0).getColor());
				} else {
					dataLayer.set3D(8);
					c.setPlotArea(30, 10, xLength - 40, yLength - 30, 0xffffff, -1, -1, 0xcccccc, 0xcccccc);
				}
			}
		}

		// Also reached when the newest timestamp is null, which gives a chart with only the title
		// and legend.
		setImage(c.makeImage());

		// 图像热点:name 为曲线名字,ts 为时间,value 为数值
		setImageMap(c.getHTMLImageMap("clickable", "name={dataSetName}&ts={x|yyyy-mm-dd hh:nn:ss}&value={value}",
				"title=monitor {dataSetName}"));

	}
}
