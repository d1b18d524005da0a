/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/** Text with font, colour, optional background box, keypad alignment and pixel offset. */
public class TextBox {
	final String text;
	final String font;
	final double size;
	final int color;
	/** 0 means "not set": the place that draws the box picks its own default. */
	int alignment;
	int bg = Chart.Transparent;
	int edge = Chart.Transparent;
	private int posX;
	private int posY;

	TextBox(String text, String font, double size, int color, int alignment) {
		this.text = text;
		this.font = font;
		this.size = size;
		this.color = color;
		this.alignment = alignment;
	}

	public void setBackground(int color) {
		bg = color;
	}

	public void setBackground(int color, int edgeColor) {
		bg = color;
		edge = edgeColor;
	}

	/** The raised (3D) border effect is not painted. */
	public void setBackground(int color, int edgeColor, int raisedEffect) {
		setBackground(color, edgeColor);
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setPos(int x, int y) {
		posX = x;
		posY = y;
	}

	/** Draws s anchored at (x, y) plus the offset, using defaultAlign when no alignment was set. */
	Rectangle draw(Graphics2D g, String s, double x, double y, int defaultAlign) {
		return Draw.text(g, s, Draw.font(font, size), color, bg, edge, x + posX, y + posY,
				alignment != 0 ? alignment : defaultAlign);
	}
}
