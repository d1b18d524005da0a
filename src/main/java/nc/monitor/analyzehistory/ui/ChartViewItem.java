/*
 * Holds one chart series: a name, its values, timestamps, a colour, a chart type code and a shape
 * code. The getters hand back the stored arrays themselves, not copies.
 */
package nc.monitor.analyzehistory.ui;

import java.util.Date;

public class ChartViewItem {

	/**
	 * Type codes are public static but not final, so any code can reassign them; the value 1 is
	 * not used by any of them.
	 */
	public static int TYPE_SCATTER = -1;
	public static int TYPE_LINE = 0;
	public static int TYPE_BAR = 2;
	public static int TYPE_LINE_FILLL = 3;
	private String name = null;
	private double[] data = null;
	private int color = 0;
	private int shap = 0;
	private Date[] ts = null;
	private int chartType = 0;

	/**
	 * Delegates with chartType 0, which equals TYPE_LINE, and shape 0.
	 */
	public ChartViewItem(String name, double[] data, Date[] ts, int color) {
		this(name, data, ts, color, 0, 0);
	}

	public ChartViewItem(String name, double[] data, Date[] ts, int color,
			int chartType, int shap) {
		this.name = name;
		this.data = data;
		this.ts = ts;
		this.color = color;
		this.chartType = chartType;
		this.shap = shap;
	}

	public String getName() {
		return name;
	}

	public double[] getData() {
		return data;
	}

	public int getColor() {
		return color;
	}

	public int getShap() {
		return shap;
	}

	public Date[] getTs() {
		return ts;
	}

	public int getChartType() {
		return chartType;
	}
}
