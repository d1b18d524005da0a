/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** An axis: its colours, label style, scale (automatic, linear or date) and marks. */
public class Axis {
	private static final double[] DATE_STEPS = { 1, 2, 5, 10, 15, 30, 60, 120, 300, 600, 900, 1800, 3600, 7200,
			10800, 21600, 43200, 86400, 172800, 604800 };

	int color = 0x000000;
	String labelFont = "Arial";
	double labelSize = 8;
	int labelColor = 0x000000;
	private int tickDensity;
	private boolean reverse;
	private double dateLo = Double.NaN;
	private double dateHi = Double.NaN;
	private String labelFormat;
	final List<Mark> marks = new ArrayList<Mark>();
	private boolean linear;
	private double linearLo;
	private double linearHi;
	private boolean roundLo = true;
	private boolean roundHi = true;
	private double min = 0;
	private double max = 1;
	private double step = 1;
	double[] ticks = new double[0];

	Axis() {
	}

	public void setColors(int axisColor) {
		color = axisColor;
	}

	public void setLabelStyle(String font, double size, int color) {
		labelFont = font;
		labelSize = size;
		labelColor = color;
	}

	/** Minimum pixel spacing between ticks. */
	public void setTickDensity(int spacing) {
		tickDensity = spacing;
	}

	public void setReverse(boolean b) {
		reverse = b;
	}

	public void setDateScale(Date lower, Date upper) {
		dateLo = lower.getTime() / 1000.0;
		dateHi = upper.getTime() / 1000.0;
	}

	/** Label template, e.g. "{value|hh:nn:ss}". */
	public void setLabelFormat(String format) {
		labelFormat = format;
	}

	public Mark addMark(double value, int lineColor, String text) {
		Mark m = new Mark(value, lineColor, text);
		marks.add(m);
		return m;
	}

	public void setLinearScale(double lower, double upper) {
		linear = true;
		linearLo = lower;
		linearHi = upper;
	}

	public void setRounding(boolean roundMin, boolean roundMax) {
		roundLo = roundMin;
		roundHi = roundMax;
	}

	public double getMinValue() {
		return min;
	}

	public double getMaxValue() {
		return max;
	}

	boolean isDate() {
		return !Double.isNaN(dateLo);
	}

	/** An axis whose x values are indexes: fixed range, no labels. */
	void fixed(double lo, double hi) {
		min = lo;
		max = hi;
	}

	/**
	 * Sets the range (a linear or date scale set by the caller wins over lo..hi), picks a tick step
	 * so ticks are at least minSpacing pixels apart, and rounds the ends to it when asked.
	 */
	void scale(double lo, double hi, int pixels, int minSpacing, boolean round) {
		if (linear) {
			lo = linearLo;
			hi = linearHi;
			round = false;
		} else if (isDate()) {
			lo = dateLo;
			hi = dateHi;
			round = false;
		}
		if (lo == hi || Double.isNaN(hi)) {
			hi = lo + 1;
		}
		int n = Math.max(1, Math.abs(pixels) / Math.max(tickDensity, minSpacing));
		step = isDate() ? dateStep(Math.abs(hi - lo) / n) : niceStep(Math.abs(hi - lo) / n);
		if (round && roundLo) {
			lo = Math.floor(lo / step) * step;
		}
		if (round && roundHi) {
			hi = Math.ceil(hi / step) * step;
		}
		// A lower limit above the upper one (allowed for linear and date scales) runs the axis backwards.
		min = lo;
		max = hi;
		double from = Math.min(lo, hi);
		double to = Math.max(lo, hi);
		double offset = isDate() ? TimeZone.getDefault().getOffset(Math.round(from * 1000)) / 1000.0 : 0;
		double first = Math.ceil((from + offset) / step - 1e-9) * step - offset;
		List<Double> t = new ArrayList<Double>();
		for (int k = 0; first + k * step <= to + step * 1e-9 && k < 500; k++) {
			t.add(first + k * step);
		}
		ticks = new double[t.size()];
		for (int k = 0; k < ticks.length; k++) {
			ticks[k] = t.get(k);
		}
	}

	private static double niceStep(double raw) {
		if (!(raw > 0) || Double.isInfinite(raw)) {
			return 1;
		}
		double p = Math.pow(10, Math.floor(Math.log10(raw)));
		double f = raw / p;
		return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * p;
	}

	private static double dateStep(double raw) {
		for (double s : DATE_STEPS) {
			if (s >= raw) {
				return s;
			}
		}
		return niceStep(raw / 86400) * 86400;
	}

	/** Position of v along the axis, 0 at the start and 1 at the end. */
	double frac(double v) {
		double f = (v - min) / (max - min);
		return reverse ? 1 - f : f;
	}

	String label(double t) {
		if (labelFormat != null) {
			return Draw.format(labelFormat, Collections.<String, Object>singletonMap("value", t), false);
		}
		if (isDate()) {
			return Draw.date(t, step < 60 ? "hh:nn:ss" : step < 86400 ? (Math.abs(max - min) < 86400 ? "hh:nn" : "mm-dd hh:nn")
					: "yyyy-mm-dd");
		}
		return Draw.number(t);
	}
}
