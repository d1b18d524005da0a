/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Chart with an x and a y axis and line, spline, scatter, bar and inter-line layers. Layers are
 * clipped to the plot area; scatter points are drawn only when their centre lies inside it.
 */
public class XYChart extends BaseChart {
	private final Axis xAxis = new Axis();
	private final Axis yAxis = new Axis();
	private final List<Layer> layers = new ArrayList<Layer>();
	private final List<LineObj[]> fillLines = new ArrayList<LineObj[]>();
	private final List<Integer> fillColors = new ArrayList<Integer>();
	private final List<TextBox> texts = new ArrayList<TextBox>();
	private final List<Point> textPoints = new ArrayList<Point>();
	private final List<Runnable> deferred = new ArrayList<Runnable>();
	private LegendBox legend;
	private int plotX;
	private int plotY;
	private int plotW;
	private int plotH;
	private int plotBg = Chart.Transparent;
	private int plotEdge = Chart.Transparent;
	private int hGrid = Chart.Transparent;
	private int vGrid = Chart.Transparent;
	private boolean swap;
	private boolean laidOut;

	public XYChart(int width, int height) {
		this(width, height, 0xffffff, Chart.Transparent, 0);
	}

	/** The raised border effect is not painted. */
	public XYChart(int width, int height, int bgColor, int edgeColor, int raisedEffect) {
		super(width, height, bgColor, edgeColor);
		plotW = this.width;
		plotH = this.height;
	}

	public Axis xAxis() {
		return xAxis;
	}

	public Axis yAxis() {
		return yAxis;
	}

	public void setPlotArea(int x, int y, int width, int height, int bgColor, int altBgColor, int edgeColor,
			int hGridColor) {
		setPlotArea(x, y, width, height, bgColor, altBgColor, edgeColor, hGridColor, Chart.Transparent);
	}

	/** The alternate background colour is not painted. */
	public void setPlotArea(int x, int y, int width, int height, int bgColor, int altBgColor, int edgeColor,
			int hGridColor, int vGridColor) {
		plotX = x;
		plotY = y;
		plotW = Math.max(1, width);
		plotH = Math.max(1, height);
		plotBg = bgColor;
		plotEdge = edgeColor;
		hGrid = hGridColor;
		vGrid = vGridColor;
	}

	/** Puts the x axis on the left (values running upwards) and the y axis along the bottom. */
	public void swapXY() {
		// Takes no argument here and cannot undo the swap, while ChartDirector's swapXY takes a
		// boolean that says whether to swap.
		swap = true;
	}

	public TextBox addText(int x, int y, String text, String font, double size, int color) {
		return addText(x, y, text, font, size, color, Chart.TopLeft);
	}

	public TextBox addText(int x, int y, String text, String font, double size, int color, int alignment) {
		TextBox t = new TextBox(text, font, size, color, alignment);
		texts.add(t);
		textPoints.add(new Point(x, y));
		return t;
	}

	public LegendBox addLegend(int x, int y, boolean vertical, String font, double size) {
		legend = new LegendBox(x, y, vertical, font, size);
		return legend;
	}

	public LineLayer addLineLayer() {
		return add(new LineLayer());
	}

	public LineLayer addLineLayer2() {
		return add(new LineLayer());
	}

	public SplineLayer addSplineLayer(double[] data, int color, String name) {
		SplineLayer l = add(new SplineLayer());
		l.addDataSet(data, color, name);
		return l;
	}

	public ScatterLayer addScatterLayer(double[] xData, double[] yData) {
		int color = Draw.PALETTE[layers.size() % Draw.PALETTE.length];
		return addScatterLayer(xData, yData, "", 1, 5, color, color);
	}

	public ScatterLayer addScatterLayer(double[] xData, double[] yData, String name, int symbol, int size,
			int fillColor) {
		return addScatterLayer(xData, yData, name, symbol, size, fillColor, Chart.Transparent);
	}

	public ScatterLayer addScatterLayer(double[] xData, double[] yData, String name, int symbol, int size,
			int fillColor, int edgeColor) {
		ScatterLayer l = add(new ScatterLayer());
		l.xData = xData;
		DataSet d = l.addDataSet(yData, fillColor, name);
		d.symbol = symbol;
		d.symbolSize = size;
		d.edgeColor = edgeColor;
		return l;
	}

	public BarLayer addBarLayer(double[] data, int color) {
		BarLayer l = add(new BarLayer(0));
		l.addDataSet(data, color);
		return l;
	}

	public BarLayer addBarLayer2(int combineMethod) {
		return add(new BarLayer(combineMethod));
	}

	/** Fills the area between two lines with color1 (color2, for where line2 is above, is not used). */
	public void addInterLineLayer(LineObj line1, LineObj line2, int color1, int color2) {
		fillLines.add(new LineObj[] { line1, line2 });
		fillColors.add(color1);
	}

	/** Works out the axis scales from the data; getMinValue/getMaxValue read them afterwards. */
	public void layout() {
		if (laidOut) {
			return;
		}
		laidOut = true;
		double xlo = Double.POSITIVE_INFINITY;
		double xhi = Double.NEGATIVE_INFINITY;
		double ylo = Double.POSITIVE_INFINITY;
		double yhi = Double.NEGATIVE_INFINITY;
		boolean indexX = true;
		boolean bars = false;
		boolean percent = false;
		for (Layer l : layers) {
			indexX &= l.xData == null;
			if (l instanceof BarLayer) {
				bars = true;
				percent |= ((BarLayer) l).percentage;
			}
			for (int i = 0; i < l.count(); i++) {
				double x = l.x(i);
				for (DataSet d : l.dataSets) {
					double v = d.value(i);
					if (Draw.valid(x) && Draw.valid(v)) {
						xlo = Math.min(xlo, x);
						xhi = Math.max(xhi, x);
						ylo = Math.min(ylo, v);
						yhi = Math.max(yhi, v);
					}
				}
			}
		}
		int xPixels = swap ? plotH : plotW;
		int yPixels = swap ? plotW : plotH;
		if (indexX && !xAxis.isDate()) {
			if (xlo > xhi) {
				xlo = 0;
				xhi = 0;
			}
			double pad = bars || xlo == xhi ? 0.5 : 0;
			xAxis.fixed(xlo - pad, xhi + pad);
		} else {
			double[] r = autoRange(xlo, xhi, false);
			xAxis.scale(r[0], r[1], xPixels, swap ? 25 : 60, true);
		}
		if (percent) {
			yAxis.scale(0, 100, yPixels, swap ? 60 : 25, false);
		} else {
			double[] r = autoRange(ylo, yhi, true);
			yAxis.scale(r[0], r[1], yPixels, swap ? 60 : 25, true);
		}
	}

	/**
	 * Range for data lo..hi: starts from zero when the data's minimum is under 80% of its maximum,
	 * a single value is centred, and extend adds 5% headroom at the top.
	 */
	private static double[] autoRange(double lo, double hi, boolean extend) {
		if (lo > hi) {
			return new double[] { 0, 1 };
		}
		if (lo == hi) {
			return lo == 0 ? new double[] { 0, 1 } : new double[] { lo - 1, hi + 1 };
		}
		if (lo >= 0 && lo < 0.8 * hi) {
			lo = 0;
		} else if (hi <= 0 && hi > 0.8 * lo) {
			hi = 0;
		}
		return new double[] { lo, extend ? hi + (hi - lo) * 0.05 : hi };
	}

	@Override
	void paint(Graphics2D g) {
		layout();
		Rectangle plot = new Rectangle(plotX, plotY, plotW, plotH);
		Axis vAxis = swap ? xAxis : yAxis;
		Axis hAxis = swap ? yAxis : xAxis;
		if (Draw.visible(plotBg)) {
			g.setColor(Draw.color(plotBg));
			g.fill(plot);
		}
		g.setStroke(new BasicStroke(1));
		if (Draw.visible(hGrid)) {
			g.setColor(Draw.color(hGrid));
			for (double t : vAxis.ticks) {
				int y = (int) Math.round(vPix(vAxis, t));
				g.drawLine(plotX, y, plotX + plotW, y);
			}
		}
		if (Draw.visible(vGrid)) {
			g.setColor(Draw.color(vGrid));
			for (double t : hAxis.ticks) {
				int x = (int) Math.round(hPix(hAxis, t));
				g.drawLine(x, plotY, x, plotY + plotH);
			}
		}
		Shape clip = g.getClip();
		g.clip(plot);
		for (int i = 0; i < fillLines.size(); i++) {
			paintFill(g, fillLines.get(i)[0], fillLines.get(i)[1], fillColors.get(i));
		}
		for (Layer l : layers) {
			if (!(l instanceof ScatterLayer)) {
				l.paint(this, g);
			}
		}
		g.setClip(clip);
		for (Layer l : layers) {
			if (l instanceof ScatterLayer) {
				l.paint(this, g);
			}
		}
		g.setStroke(new BasicStroke(1));
		if (Draw.visible(plotEdge)) {
			g.setColor(Draw.color(plotEdge));
			g.drawRect(plotX, plotY, plotW, plotH);
		}
		paintMarks(g, vAxis, true);
		paintMarks(g, hAxis, false);
		paintAxis(g, hAxis, false);
		paintAxis(g, vAxis, true);
		for (Runnable r : deferred) {
			r.run();
		}
		for (int i = 0; i < texts.size(); i++) {
			TextBox t = texts.get(i);
			t.draw(g, t.text, textPoints.get(i).x, textPoints.get(i).y, Chart.TopLeft);
		}
		if (legend != null) {
			List<DataSet> entries = new ArrayList<DataSet>();
			for (Layer l : layers) {
				for (DataSet d : l.dataSets) {
					if (!d.name.isEmpty()) {
						entries.add(d);
					}
				}
			}
			legend.paint(g, entries);
		}
	}

	private void paintFill(Graphics2D g, LineObj a, LineObj b, int color) {
		List<Point2D.Double> p1 = a.layer.points(this, a.dataSet);
		List<Point2D.Double> p2 = b.layer.points(this, b.dataSet);
		if (p1.isEmpty() || p2.isEmpty() || !Draw.visible(color)) {
			return;
		}
		// Only the stretch of x covered by both lines is filled.
		double lo = Math.max(alongX(p1, true), alongX(p2, true));
		double hi = Math.min(alongX(p1, false), alongX(p2, false));
		p1.removeIf(p -> (swap ? p.y : p.x) < lo - 0.5 || (swap ? p.y : p.x) > hi + 0.5);
		p2.removeIf(p -> (swap ? p.y : p.x) < lo - 0.5 || (swap ? p.y : p.x) > hi + 0.5);
		if (p1.isEmpty() || p2.isEmpty()) {
			return;
		}
		Path2D.Double path = new Path2D.Double();
		path.moveTo(p1.get(0).x, p1.get(0).y);
		for (Point2D.Double p : p1) {
			path.lineTo(p.x, p.y);
		}
		for (int i = p2.size() - 1; i >= 0; i--) {
			path.lineTo(p2.get(i).x, p2.get(i).y);
		}
		path.closePath();
		g.setColor(Draw.color(color));
		g.fill(path);
	}

	/** Smallest (or largest) pixel position of the points along the x axis. */
	private double alongX(List<Point2D.Double> pts, boolean smallest) {
		double r = smallest ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
		for (Point2D.Double p : pts) {
			r = smallest ? Math.min(r, swap ? p.y : p.x) : Math.max(r, swap ? p.y : p.x);
		}
		return r;
	}

	/** Marks of the vertical axis are horizontal lines, those of the horizontal axis vertical. */
	private void paintMarks(Graphics2D g, Axis a, boolean vertical) {
		for (Mark m : a.marks) {
			g.setColor(Draw.color(m.color));
			if (vertical) {
				double y = vPix(a, m.value);
				if (y < plotY || y > plotY + plotH) {
					continue;
				}
				g.drawLine(plotX, (int) Math.round(y), plotX + plotW, (int) Math.round(y));
				int col = m.alignment == 0 ? 0 : (m.alignment - 1) % 3;
				m.draw(g, m.text, plotX + col * plotW / 2.0, y, 4);
			} else {
				double x = hPix(a, m.value);
				if (x < plotX || x > plotX + plotW) {
					continue;
				}
				g.drawLine((int) Math.round(x), plotY, (int) Math.round(x), plotY + plotH);
				m.draw(g, m.text, x, plotY, Chart.Top);
			}
		}
	}

	/** The horizontal axis runs along the bottom of the plot area, the vertical one on its left. */
	private void paintAxis(Graphics2D g, Axis a, boolean vertical) {
		int bottom = plotY + plotH;
		if (Draw.visible(a.color)) {
			g.setColor(Draw.color(a.color));
			if (vertical) {
				g.drawLine(plotX, plotY, plotX, bottom);
			} else {
				g.drawLine(plotX, bottom, plotX + plotW, bottom);
			}
			for (double t : a.ticks) {
				int p = (int) Math.round(vertical ? vPix(a, t) : hPix(a, t));
				if (vertical) {
					g.drawLine(plotX - 3, p, plotX, p);
				} else {
					g.drawLine(p, bottom, p, bottom + 3);
				}
			}
		}
		Font f = Draw.font(a.labelFont, a.labelSize);
		for (double t : a.ticks) {
			if (vertical) {
				Draw.text(g, a.label(t), f, a.labelColor, Chart.Transparent, Chart.Transparent, plotX - 5,
						vPix(a, t), Chart.Right);
			} else {
				Draw.text(g, a.label(t), f, a.labelColor, Chart.Transparent, Chart.Transparent, hPix(a, t),
						bottom + 4, Chart.Top);
			}
		}
	}

	private double hPix(Axis a, double v) {
		return plotX + a.frac(v) * plotW;
	}

	private double vPix(Axis a, double v) {
		return plotY + plotH - a.frac(v) * plotH;
	}

	/** Pixel position of the data point (x, y). */
	Point2D.Double pt(double x, double y) {
		return swap ? new Point2D.Double(hPix(yAxis, y), vPix(xAxis, x))
				: new Point2D.Double(hPix(xAxis, x), vPix(yAxis, y));
	}

	boolean inPlot(Point2D p) {
		return p.getX() >= plotX - 1 && p.getX() <= plotX + plotW + 1 && p.getY() >= plotY - 1
				&& p.getY() <= plotY + plotH + 1;
	}

	/** Runs after the layers are painted, outside the plot clip (used for data labels). */
	void later(Runnable r) {
		deferred.add(r);
	}

	private <L extends Layer> L add(L layer) {
		layers.add(layer);
		return layer;
	}
}
