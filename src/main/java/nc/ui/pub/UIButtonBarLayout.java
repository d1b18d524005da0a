/*
 * Lays the visible children out in one row at their preferred widths, with left and right margins
 * and a gap between neighbours. The preferred size and the minimum size are the same sum.
 */
package nc.ui.pub;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * 按钮栏布局：可见组件按首选宽度从左到右排成一行。
 */
public class UIButtonBarLayout implements LayoutManager {

	private int left = 0;
	private int right = 0;
	private int gap = 0;

	public void setLeft(int left) {
		this.left = left;
	}

	public void setRight(int right) {
		this.right = right;
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	/**
	 * Children are read from the parent at each layout, so nothing is tracked here.
	 */
	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		int w = left + right, h = 0, n = 0;
		for (Component c : parent.getComponents()) {
			if (!c.isVisible())
				continue;
			Dimension d = c.getPreferredSize();
			// The gap is added only before the second and later visible components. For example,
			// widths 50 and 60 with gap 4 and margins 2 and 3 give 2+3+50+4+60 = 119.
			w += d.width + (n++ > 0 ? gap : 0);
			h = Math.max(h, d.height);
		}
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int x = in.left + left;
		// Each child fills the inner height; when that is zero or less, as before the parent has
		// been sized, the child's preferred height is used instead.
		int h = parent.getHeight() - in.top - in.bottom;
		for (Component c : parent.getComponents()) {
			if (!c.isVisible())
				continue;
			Dimension d = c.getPreferredSize();
			c.setBounds(x, in.top, d.width, h > 0 ? h : d.height);
			// Hidden children are skipped, so they take up neither width nor a gap.
			x += d.width + gap;
		}
	}
}
