/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A layer of an XYChart: data sets sharing x values, plus optional data labels. */
public abstract class Layer {
	final List<DataSet> dataSets = new ArrayList<DataSet>();
	/** Chart times or other x values; null means the x value is the index. */
	double[] xData;
	int lineWidth = 1;
	int borderColor = Chart.Transparent;
	TextBox dataLabelStyle;
	String dataLabelFormat = "{value}";
	private final List<String[]> extraFields = new ArrayList<String[]>();

	Layer() {
	}

	public DataSet addDataSet(double[] data, int color, String name) {
		DataSet d = new DataSet(data, color, name);
		dataSets.add(d);
		return d;
	}

	public DataSet addDataSet(double[] data, int color) {
		return addDataSet(data, color, null);
	}

	public DataSet getDataSet(int i) {
		return dataSets.get(i);
	}

	public void setXData(Date[] dates) {
		xData = Chart.CTime(dates);
	}

	public void setLineWidth(int width) {
		lineWidth = width;
	}

	/** The 3D depth is not painted. */
	public void set3D(int depth) {
	}

	/** The lighting effect is not painted. */
	public void setBorderColor(int color, int effect) {
		borderColor = color;
	}

	/** Turns data labels on, in the default font. */
	public TextBox setDataLabelStyle() {
		return setDataLabelStyle("Arial", 8);
	}

	public TextBox setDataLabelStyle(String font, double size) {
		dataLabelStyle = new TextBox(null, font, size, 0x000000, 0);
		return dataLabelStyle;
	}

	public void setDataLabelFormat(String format) {
		dataLabelFormat = format;
	}

	/** Texts for the {field0}, {field1}, ... fields, one per data point. */
	public void addExtraField(String[] texts) {
		extraFields.add(texts);
	}

	abstract void paint(XYChart c, Graphics2D g);

	int count() {
		int n = 0;
		for (DataSet d : dataSets) {
			n = Math.max(n, d.data.length);
		}
		return n;
	}

	double x(int i) {
		return xData == null ? i : i < xData.length ? xData[i] : Double.NaN;
	}

	Map<String, Object> fields(DataSet d, int i, double x, double value) {
		Map<String, Object> f = new HashMap<String, Object>();
		f.put("dataSetName", d.name);
		f.put("x", x);
		f.put("value", value);
		for (int k = 0; k < extraFields.size(); k++) {
			String[] texts = extraFields.get(k);
			f.put("field" + k, i < texts.length ? texts[i] : "");
		}
		return f;
	}

	/**
	 * Queues the data label of a point, if labels are on: anchored at (x, y) when an alignment was
	 * set, else at (x, defaultY) with defaultAlign.
	 */
	void label(XYChart c, Graphics2D g, Map<String, Object> fields, double x, double y, double defaultY,
			int defaultAlign) {
		final TextBox style = dataLabelStyle;
		if (style != null) {
			final String s = Draw.format(dataLabelFormat, fields, false);
			final double ay = style.alignment != 0 ? y : defaultY;
			c.later(() -> style.draw(g, s, x, ay, defaultAlign));
		}
	}
}
