/*
 * Swing Icon that draws a 12-pixel blue arrow: a vertical shaft with two short strokes at one end,
 * with the end chosen by the direction flag.
 */
package nc.monitor.pub;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIManager;

public class UpDownArrow implements Icon {
	private int size = 12;
	public static final int UP = 0;
	public static final int DOWN = 1;
	private int direction;

	public UpDownArrow(int direction) {
		this.direction = direction;
	}

	@Override
	public int getIconHeight() {
		return size;
	}

	@Override
	public int getIconWidth() {
		return size;
	}

	@Override
	public void paintIcon(Component component, Graphics g, int x, int y) {
		// After drawing, this UIManager colour is set on the Graphics in place of whatever colour
		// was there before.
		Color color = (Color) UIManager.get("controlDkShadow");
		if (direction == UP) {
			// With size 12 the shaft runs at x+5 from y to y+10. For UP the strokes start at x+3
			// and x+7 on y+7 and meet the shaft's bottom end. For any other value they start on
			// y+2 and meet its top end.
			g.setColor(Color.BLUE);
			g.drawLine(x + 5, y, x + 5, y + size - 2);
			g.drawLine(x + 3, y + size - 5, x + 5, y + size - 2);
			g.drawLine(x + 7, y + size - 5, x + 5, y + size - 2);
			g.setColor(color);
		} else {
			g.setColor(Color.BLUE);
			g.drawLine(x + 5, y, x + 5, y + size - 2);
			g.drawLine(x + 3, y + 2, x + 5, y);
			g.drawLine(x + 7, y + 2, x + 5, y);
			g.setColor(color);
		}
	}

}
