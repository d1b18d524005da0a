/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Map;

/** Data sets drawn as a symbol (or an image) at each point. */
public class ScatterLayer extends Layer {
	ScatterLayer() {
	}

	@Override
	void paint(XYChart c, Graphics2D g) {
		for (DataSet d : dataSets) {
			for (int i = 0; i < d.data.length; i++) {
				double x = x(i);
				if (!Draw.valid(x) || !Draw.valid(d.data[i])) {
					continue;
				}
				Point2D.Double p = c.pt(x, d.data[i]);
				if (!c.inPlot(p)) {
					continue;
				}
				Rectangle area;
				Image img = d.symbolImage;
				if (img != null) {
					int w = img.getWidth(null);
					int h = img.getHeight(null);
					area = new Rectangle((int) Math.round(p.x - w / 2.0), (int) Math.round(p.y - h / 2.0), w, h);
					g.drawImage(img, area.x, area.y, null);
				} else {
					int s = d.symbolSize;
					area = new Rectangle((int) Math.round(p.x - s / 2.0), (int) Math.round(p.y - s / 2.0), s, s);
					Draw.symbol(g, d.symbol, p.x, p.y, s, d.color, d.edgeColor);
				}
				Map<String, Object> f = fields(d, i, x, d.data[i]);
				c.addHotSpot(area, f);
				label(c, g, f, p.x, p.y, area.y, Draw.BOTTOM);
			}
		}
	}
}
