/*
 * Gathers chart points from every log file the engine feeds to process, then draws them once in
 * getResults. Each point copies only the ts and valuecol values of a record whose time is in range
 * and parses, and whose value is numeric. Points pile up across files. getResults sorts them by
 * time, plots a line chart, saves it as a PNG in the report folder and turns the single base
 * section into a chart.
 */
package nc.npr.service.plugin;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import ChartDirector.Chart;
import ChartDirector.LineLayer;
import ChartDirector.XYChart;
import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.npr.vo.XPRPluginResult;
import nc.vo.pub.lang.UFDateTime;

/**
 * Draws the plugin's "valuecol" over time (the records' ts) as a line chart, written as
 * &lt;image&gt; (default chart.png) beside the report. Without points the section has no rows.
 */
public class ChartPluginDefultImpl extends AbsNPRPlugin {

	private final List<HashVO> points = new ArrayList<HashVO>();

	@Override
	public void process(File nprfile, HashVO[] vos) throws RemoteException {
		if (!checkProc(nprfile, vos))
			return;
		String col = getPluginInfo().getStringValue("valuecol");
		for (HashVO vo : vos) {
			if (inRange(vo) && Toolkit.isNum(vo.getStringValue(col))) {
				try {
					// inRange parses ts only when a begin or end time is set, so this parse drops
					// malformed times and getResults can parse every point.
					new UFDateTime(vo.getStringValue("ts"));
				} catch (IllegalArgumentException e) {
					continue;
				}
				HashVO point = new HashVO();
				point.setAttributeValue("ts", vo.getStringValue("ts"));
				point.setAttributeValue(col, vo.getStringValue(col));
				points.add(point);
			}
		}
	}

	@Override
	public XPRPluginResult[] getResults() throws RemoteException {
		XPRPluginResult[] results = super.getResults();
		if (points.isEmpty())
			return results;
		// ts values in yyyy-MM-dd HH:mm:ss form sort in time order when compared as text.
		Toolkit.sort(points, (a, b) -> a.getStringValue("ts").compareTo(b.getStringValue("ts")));
		String col = getPluginInfo().getStringValue("valuecol");
		double[] values = new double[points.size()];
		Date[] dates = new Date[points.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = Double.parseDouble(points.get(i).getStringValue(col).trim());
			dates[i] = new Date(new UFDateTime(points.get(i).getStringValue("ts")).getMillis());
		}
		XYChart c = new XYChart(700, 300);
		// The 620×240 plot at (50,20) leaves 50 pixels on the left and 40 below for axis labels in
		// the 700×300 image.
		c.setPlotArea(50, 20, 620, 240, 0xffffff, Chart.Transparent, 0xc0c0c0, 0xc0c0c0, Chart.Transparent);
		c.xAxis().setLabelFormat("{value|hh:nn}");
		LineLayer layer = c.addLineLayer();
		layer.setXData(dates);
		layer.addDataSet(values, 0x3366cc, col);
		String image = getPluginInfo().getStringValue("image");
		image = Toolkit.isEmpty(image) ? "chart.png" : image;
		try {
			ImageIO.write((BufferedImage) c.makeImage(), "png", new File(getReportDir(), image));
		} catch (IOException e) {
			throw new RemoteException("chart " + image + ": " + e.getMessage());
		}
		results[0].setFormat("chart");
		results[0].setImage(image);
		return results;
	}
}
