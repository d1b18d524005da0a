/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Painting and formatting helpers shared by the stand-in classes. */
final class Draw {
	/** Values at or above this are "no value" and are not plotted. */
	static final double NO_VALUE = 1.7E308;
	static final int BOTTOM = 2;
	static final int[] PALETTE = { 0xff3333, 0x33ff33, 0x6666ff, 0xffff00, 0xff66ff, 0x99ffff, 0xffcc33, 0xcccccc };

	private static final Pattern FIELD = Pattern.compile("\\{([^|}]+)(?:\\|([^}]*))?\\}");

	private Draw() {
	}

	static boolean visible(int c) {
		return (c >>> 24) != 0xff;
	}

	static Color color(int c) {
		return new Color((c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff, 255 - (c >>> 24));
	}

	static boolean valid(double v) {
		return !Double.isNaN(v) && Math.abs(v) < NO_VALUE;
	}

	/** Parses a font name such as "Arial Bold Italic"; "bold" and "italic" words set the style. */
	static Font font(String spec, double size) {
		int style = Font.PLAIN;
		StringBuilder family = new StringBuilder();
		for (String t : (spec == null ? "" : spec).trim().split("\\s+")) {
			if (t.equalsIgnoreCase("bold")) {
				style |= Font.BOLD;
			} else if (t.equalsIgnoreCase("italic")) {
				style |= Font.ITALIC;
			} else if (!t.isEmpty()) {
				family.append(family.length() > 0 ? " " : "").append(t);
			}
		}
		String name = family.length() == 0 ? Font.SANS_SERIF : family.toString();
		return new Font(name, style, 1).deriveFont((float) size);
	}

	/**
	 * Draws text so that the point of its box named by the keypad alignment sits at (x, y), with an
	 * optional background and edge. Returns the box, or null when nothing is drawn.
	 */
	static Rectangle text(Graphics2D g, String s, Font f, int color, int bg, int edge, double x, double y,
			int align) {
		if (s == null || s.isEmpty() || f.getSize2D() <= 0) {
			return null;
		}
		if (align < 1 || align > 9) {
			align = Chart.TopLeft;
		}
		FontMetrics fm = g.getFontMetrics(f);
		int pad = visible(bg) || visible(edge) ? 2 : 0;
		int w = fm.stringWidth(s) + 2 * pad;
		int h = fm.getHeight() + 2 * pad;
		int col = (align - 1) % 3;
		int row = (align - 1) / 3;
		Rectangle box = new Rectangle((int) Math.round(x - col * w / 2.0), (int) Math.round(y - (2 - row) * h / 2.0),
				w, h);
		if (visible(bg)) {
			g.setColor(color(bg));
			g.fill(box);
		}
		if (visible(edge)) {
			g.setColor(color(edge));
			g.drawRect(box.x, box.y, box.width - 1, box.height - 1);
		}
		if (visible(color)) {
			g.setFont(f);
			g.setColor(color(color));
			g.drawString(s, box.x + pad, box.y + pad + fm.getAscent());
		}
		return box;
	}

	/** Paints a data symbol centred at (x, y): 1 square, 2 diamond, anything else a circle. */
	static void symbol(Graphics2D g, int type, double x, double y, int size, int fill, int edge) {
		double r = size / 2.0;
		Shape s;
		if (type == 1) {
			s = new Rectangle2D.Double(x - r, y - r, size, size);
		} else if (type == 2) {
			Path2D.Double p = new Path2D.Double();
			p.moveTo(x, y - r);
			p.lineTo(x + r, y);
			p.lineTo(x, y + r);
			p.lineTo(x - r, y);
			p.closePath();
			s = p;
		} else {
			s = new Ellipse2D.Double(x - r, y - r, size, size);
		}
		if (visible(fill)) {
			g.setColor(color(fill));
			g.fill(s);
		}
		if (visible(edge)) {
			g.setColor(color(edge));
			g.setStroke(new BasicStroke(1));
			g.draw(s);
		}
	}

	/**
	 * Fills a template such as "name={dataSetName}&ts={x|yyyy-mm-dd hh:nn:ss}&value={value|2}".
	 * Unknown fields become empty; with encode set, the inserted values are URL-encoded.
	 */
	static String format(String template, Map<String, Object> fields, boolean encode) {
		if (template == null) {
			return "";
		}
		Matcher m = FIELD.matcher(template);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String v = value(fields.get(m.group(1)), m.group(2));
			m.appendReplacement(sb, Matcher.quoteReplacement(encode ? URLEncoder.encode(v, StandardCharsets.UTF_8) : v));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static String value(Object v, String spec) {
		if (!(v instanceof Double)) {
			return v == null ? "" : v.toString();
		}
		double d = (Double) v;
		if (spec != null && spec.matches(".*[A-Za-z].*")) {
			return date(d, spec);
		}
		if (spec != null && spec.matches("\\d+")) {
			return String.format(Locale.ROOT, "%." + spec + "f", d);
		}
		return number(d);
	}

	static String number(double d) {
		if (!valid(d)) {
			return "";
		}
		if (d == Math.rint(d) && Math.abs(d) < 1e15) {
			return Long.toString((long) d);
		}
		return new BigDecimal(d).round(new MathContext(10)).stripTrailingZeros().toPlainString();
	}

	/** Formats a chart time with a ChartDirector pattern: yyyy mm dd hh nn ss. */
	static String date(double chartTime, String spec) {
		StringBuilder p = new StringBuilder();
		for (char ch : spec.toCharArray()) {
			switch (ch) {
			case 'y':
			case 'd':
			case 's':
				p.append(ch);
				break;
			case 'm':
				p.append('M');
				break;
			case 'h':
				p.append('H');
				break;
			case 'n':
				p.append('m');
				break;
			case '\'':
				p.append("''");
				break;
			default:
				if (Character.isLetter(ch)) {
					p.append('\'').append(ch).append('\'');
				} else {
					p.append(ch);
				}
			}
		}
		if (!valid(chartTime)) {
			return "";
		}
		// This stub reads a chart time as seconds since 1970, unlike ChartDirector, which counts
		// chart time in seconds from the start of year 1.
		return new SimpleDateFormat(p.toString()).format(new Date(Math.round(chartTime * 1000)));
	}
}
