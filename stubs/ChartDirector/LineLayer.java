/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/** Data sets drawn as lines through their points. */
public class LineLayer extends Layer {
	LineLayer() {
	}

	public LineObj getLine(int dataSet) {
		return new LineObj(this, dataSet);
	}

	/** The plottable points of one data set, in order. */
	List<Point2D.Double> points(XYChart c, int dataSet) {
		List<Point2D.Double> pts = new ArrayList<Point2D.Double>();
		if (dataSet < dataSets.size()) {
			double[] data = dataSets.get(dataSet).data;
			for (int i = 0; i < data.length; i++) {
				if (Draw.valid(x(i)) && Draw.valid(data[i])) {
					pts.add(c.pt(x(i), data[i]));
				}
			}
		}
		return pts;
	}

	@Override
	void paint(XYChart c, Graphics2D g) {
		g.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		for (DataSet d : dataSets) {
			if (!Draw.visible(d.color)) {
				continue;
			}
			Path2D.Double path = new Path2D.Double();
			boolean pen = false;
			for (int i = 0; i < d.data.length; i++) {
				double x = x(i);
				if (!Draw.valid(x) || !Draw.valid(d.data[i])) {
					pen = false;
					continue;
				}
				Point2D.Double p = c.pt(x, d.data[i]);
				if (pen) {
					path.lineTo(p.x, p.y);
				} else {
					path.moveTo(p.x, p.y);
				}
				pen = true;
				if (c.inPlot(p)) {
					c.addHotSpot(new Rectangle((int) p.x - 3, (int) p.y - 3, 7, 7), fields(d, i, x, d.data[i]));
					label(c, g, fields(d, i, x, d.data[i]), p.x, p.y, p.y - 3, Draw.BOTTOM);
				}
			}
			g.setColor(Draw.color(d.color));
			g.draw(path);
		}
	}
}
