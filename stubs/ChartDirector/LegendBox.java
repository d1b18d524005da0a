/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.List;

/** Legend: a colour swatch and the name of every named data set, in a row or a column. */
public class LegendBox extends TextBox {
	private final int x;
	private final int y;
	private final boolean vertical;

	LegendBox(int x, int y, boolean vertical, String font, double size) {
		super(null, font, size, 0x000000, Chart.TopLeft);
		this.x = x;
		this.y = y;
		this.vertical = vertical;
	}

	void paint(Graphics2D g, List<DataSet> entries) {
		if (entries.isEmpty()) {
			return;
		}
		Font f = Draw.font(font, size);
		FontMetrics fm = g.getFontMetrics(f);
		int rowH = Math.max(fm.getHeight(), 12);
		int w = 0;
		int h = 0;
		for (DataSet d : entries) {
			int itemW = 14 + fm.stringWidth(d.name) + 8;
			w = vertical ? Math.max(w, itemW) : w + itemW;
			h = vertical ? h + rowH : rowH;
		}
		if (Draw.visible(bg)) {
			g.setColor(Draw.color(bg));
			g.fillRect(x, y, w + 4, h + 4);
		}
		if (Draw.visible(edge)) {
			g.setColor(Draw.color(edge));
			g.drawRect(x, y, w + 3, h + 3);
		}
		int cx = x + 2;
		int cy = y + 2;
		for (DataSet d : entries) {
			if (d.symbol != 0) {
				Draw.symbol(g, d.symbol, cx + 5, cy + rowH / 2.0, 8, d.color, d.edgeColor);
			} else if (Draw.visible(d.color)) {
				g.setColor(Draw.color(d.color));
				g.fillRect(cx, cy + rowH / 2 - 5, 10, 10);
			}
			Draw.text(g, d.name, f, color, Chart.Transparent, Chart.Transparent, cx + 14, cy + rowH / 2.0, 4);
			if (vertical) {
				cy += rowH;
			} else {
				cx += 14 + fm.stringWidth(d.name) + 8;
			}
		}
	}
}
