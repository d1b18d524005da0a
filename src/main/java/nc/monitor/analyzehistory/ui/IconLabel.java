package nc.monitor.analyzehistory.ui;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * A list entry that is its own renderer: a label with text and an optional icon that shows
 * whether its row is selected, in the list's selection colours.
 */
public class IconLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	public IconLabel() {
		super();
		// Without an opaque label, the background colour set below would not be painted.
		setOpaque(true);
		setSelected(false);
	}

	/**
	 * @param text the entry's text, read back with getText
	 * @param horizontalAlignment as for JLabel, e.g. JLabel.CENTER
	 */
	public IconLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
		setOpaque(true);
		setSelected(false);
	}

	public void setSelected(boolean selected) {
		if (selected) {
			// These fallbacks apply when the look and feel defines no such key.
			setBackground(color("List.selectionBackground", new Color(0x3875D7)));
			setForeground(color("List.selectionForeground", Color.WHITE));
		} else {
			setBackground(color("List.background", Color.WHITE));
			setForeground(color("List.foreground", Color.BLACK));
		}
	}

	private static Color color(String key, Color fallback) {
		Color c = UIManager.getColor(key);
		return c == null ? fallback : c;
	}
}
