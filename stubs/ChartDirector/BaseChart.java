/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Common part of the charts: size, background, the painted image (made once, on first use) and
 * the hot spots recorded while painting, which getHTMLImageMap turns into &lt;area&gt; tags.
 */
public abstract class BaseChart {
	final int width;
	final int height;
	int bgColor;
	private final int edgeColor;
	private BufferedImage image;
	private final List<Rectangle> hotSpotAreas = new ArrayList<Rectangle>();
	private final List<Map<String, Object>> hotSpotFields = new ArrayList<Map<String, Object>>();
	private final DrawArea drawArea = new DrawArea(this);

	BaseChart(int width, int height, int bgColor, int edgeColor) {
		this.width = Math.max(1, width);
		this.height = Math.max(1, height);
		this.bgColor = bgColor;
		this.edgeColor = edgeColor;
	}

	public void setBackground(int color) {
		bgColor = color;
	}

	public DrawArea getDrawArea() {
		return drawArea;
	}

	public Image makeImage() {
		return render();
	}

	/**
	 * One &lt;area&gt; tag per hot spot. The url, query and extra attributes may hold fields such
	 * as {dataSetName}, {x|yyyy-mm-dd hh:nn:ss}, {value}, {percent} or {field0}.
	 */
	public String getHTMLImageMap(String url, String queryFormat, String extraAttr) {
		render();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hotSpotAreas.size(); i++) {
			Rectangle r = hotSpotAreas.get(i);
			Map<String, Object> f = hotSpotFields.get(i);
			String href = Draw.format(url, f, true);
			String query = Draw.format(queryFormat, f, true);
			if (!query.isEmpty()) {
				href += (href.indexOf('?') < 0 ? "?" : "&") + query;
			}
			sb.append("<area shape=\"rect\" coords=\"").append(r.x).append(',').append(r.y).append(',')
					.append(r.x + r.width).append(',').append(r.y + r.height).append("\" href=\"").append(href)
					.append("\" ").append(Draw.format(extraAttr, f, false)).append(">\n");
		}
		return sb.toString();
	}

	/** Nothing to reuse in the stand-in. */
	public void recycle(BaseChart old) {
	}

	public String formatValue(double value, String format) {
		return Draw.format(format, Collections.<String, Object>singletonMap("value", value), false);
	}

	BufferedImage render() {
		if (image == null) {
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			paintBackground(g);
			paint(g);
			g.dispose();
		}
		return image;
	}

	void paintBackground(Graphics2D g) {
		if (Draw.visible(bgColor)) {
			g.setColor(Draw.color(bgColor));
			g.fillRect(0, 0, width, height);
		}
		if (Draw.visible(edgeColor)) {
			g.setColor(Draw.color(edgeColor));
			g.drawRect(0, 0, width - 1, height - 1);
		}
	}

	abstract void paint(Graphics2D g);

	void addHotSpot(Rectangle area, Map<String, Object> fields) {
		hotSpotAreas.add(area);
		hotSpotFields.add(fields);
	}
}
