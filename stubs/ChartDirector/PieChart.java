/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;

/** Pie or donut chart; sectors run clockwise from 12 o'clock. */
public class PieChart extends BaseChart {
	private double[] data = new double[0];
	private String[] labels = new String[0];
	private int cx;
	private int cy;
	private int radius;
	private int innerRadius;
	private int[] colors = Draw.PALETTE;
	private int frameColor = Chart.Transparent;
	private int frameRadius;
	private String labelFont = "Arial";
	private double labelSize = 8;
	private int labelColor = 0x000000;

	public PieChart(int width, int height) {
		super(width, height, 0xffffff, Chart.Transparent);
		cx = this.width / 2;
		cy = this.height / 2;
		radius = Math.min(this.width, this.height) / 3;
	}

	/** Rounds the chart's corners; outside them the image shows extColor. */
	public void setRoundedFrame(int extColor, int radius) {
		frameColor = extColor;
		frameRadius = radius;
	}

	public void setData(double[] data, String[] labels) {
		this.data = data;
		this.labels = labels;
	}

	public void setDonutSize(int x, int y, int r, int r2) {
		cx = x;
		cy = y;
		radius = r;
		innerRadius = r2;
	}

	/** Only the data colours (from Chart.DataColor) are used. */
	public void setColors2(int paletteEntry, int[] colors) {
		// Colours for any palette entry other than Chart.DataColor are ignored here, while
		// ChartDirector writes the array into its palette starting at that entry.
		if (paletteEntry == Chart.DataColor && colors.length > 0) {
			this.colors = colors.clone();
		}
	}

	/** Sector shading is not painted. */
	public void setSectorStyle(int style) {
	}

	/**
	 * Returns nothing in this stub, while ChartDirector returns the label's TextBox so it can be
	 * styled further.
	 */
	public void setLabelStyle(String font, double size, int color) {
		labelFont = font;
		labelSize = size;
		labelColor = color;
	}

	@Override
	void paintBackground(Graphics2D g) {
		if (frameRadius <= 0) {
			super.paintBackground(g);
			return;
		}
		if (Draw.visible(frameColor)) {
			g.setColor(Draw.color(frameColor));
			g.fillRect(0, 0, width, height);
		}
		if (Draw.visible(bgColor)) {
			g.setColor(Draw.color(bgColor));
			g.fill(new RoundRectangle2D.Double(0, 0, width, height, 2 * frameRadius, 2 * frameRadius));
		}
	}

	@Override
	void paint(Graphics2D g) {
		double total = 0;
		for (double v : data) {
			total += Draw.valid(v) && v > 0 ? v : 0;
		}
		if (total <= 0) {
			return;
		}
		Area ring = new Area(new Ellipse2D.Double(cx - radius, cy - radius, 2 * radius, 2 * radius));
		ring.subtract(new Area(new Ellipse2D.Double(cx - innerRadius, cy - innerRadius, 2 * innerRadius,
				2 * innerRadius)));
		double start = 90;
		for (int i = 0; i < data.length; i++) {
			if (!Draw.valid(data[i]) || data[i] <= 0) {
				continue;
			}
			double extent = -data[i] / total * 360;
			Area sector = new Area(new Arc2D.Double(cx - radius, cy - radius, 2 * radius, 2 * radius, start, extent,
					Arc2D.PIE));
			sector.intersect(ring);
			int c = colors[i % colors.length];
			if (Draw.visible(c)) {
				g.setColor(Draw.color(c));
				g.fill(sector);
			}
			double mid = Math.toRadians(start + extent / 2);
			String text = (i < labels.length ? labels[i] + " " : "") + "(" + Draw.number(Math.round(data[i] / total * 1000) / 10.0) + "%)";
			Draw.text(g, text, Draw.font(labelFont, labelSize), labelColor, Chart.Transparent, Chart.Transparent,
					cx + (radius + 12) * Math.cos(mid), cy - (radius + 12) * Math.sin(mid), Chart.Center);
			start += extent;
		}
	}
}
