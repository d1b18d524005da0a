/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;

/** Bars, one slot per x value; with the Percentage method (4) the data sets stack to 100%. */
public class BarLayer extends Layer {
	final boolean percentage;

	/** Combine methods other than Percentage are drawn overlaid. */
	BarLayer(int combineMethod) {
		percentage = combineMethod == 4;
	}

	@Override
	void paint(XYChart c, Graphics2D g) {
		g.setStroke(new BasicStroke(1));
		for (int i = 0; i < count(); i++) {
			double x = x(i);
			if (!Draw.valid(x)) {
				continue;
			}
			double total = 0;
			for (DataSet d : dataSets) {
				double v = d.value(i);
				if (Draw.valid(v) && v > 0) {
					total += v;
				}
			}
			double base = 0;
			for (DataSet d : dataSets) {
				double v = d.value(i);
				if (!Draw.valid(v) || (percentage && total <= 0)) {
					continue;
				}
				double lo = 0;
				double hi = v;
				if (percentage) {
					lo = base;
					hi = base + Math.max(0, v) / total * 100;
					base = hi;
				}
				Point2D.Double a = c.pt(x - 0.4, lo);
				Point2D.Double b = c.pt(x + 0.4, hi);
				Rectangle2D.Double r = new Rectangle2D.Double(Math.min(a.x, b.x), Math.min(a.y, b.y),
						Math.abs(a.x - b.x), Math.abs(a.y - b.y));
				if (Draw.visible(d.color)) {
					g.setColor(Draw.color(d.color));
					g.fill(r);
				}
				if (Draw.visible(borderColor)) {
					g.setColor(Draw.color(borderColor));
					g.draw(r);
				}
				Map<String, Object> f = fields(d, i, x, v);
				f.put("percent", total > 0 ? Math.round(v / total * 10000) / 100.0 : 0.0);
				c.addHotSpot(r.getBounds(), f);
				label(c, g, f, r.getCenterX(), r.getCenterY(), r.getCenterY(), Chart.Center);
			}
		}
	}
}
