/*
 * Stand-in for JBuilder's com.borland.jbcl.layout.VerticalFlowLayout: lays the components out top
 * to bottom, each at its preferred height and the container's full width, 5 pixels apart, starting
 * at the top (alignment 0), the middle (1) or the bottom (2).
 */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

public class VerticalFlowLayout implements LayoutManager, Serializable {

	private static final long serialVersionUID = 1L;

	private final int alignment;

	private final int gap = 5;

	public VerticalFlowLayout(int alignment) {
		this.alignment = alignment;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, false);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int width = parent.getWidth() - in.left - in.right - 2 * gap;
		int y = in.top + gap;
		int free = Math.max(0, parent.getHeight() - size(parent, true).height);
		if (alignment == 1)
			y += free / 2;
		else if (alignment == 2)
			y += free;
		for (Component c : parent.getComponents()) {
			if (!c.isVisible())
				continue;
			int h = c.getPreferredSize().height;
			c.setBounds(in.left + gap, y, width, h);
			y += h + gap;
		}
	}

	private Dimension size(Container parent, boolean preferred) {
		Insets in = parent.getInsets();
		int w = 0;
		int h = gap;
		for (Component c : parent.getComponents()) {
			if (!c.isVisible())
				continue;
			Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
			w = Math.max(w, d.width);
			h += d.height + gap;
		}
		return new Dimension(w + 2 * gap + in.left + in.right, h + in.top + in.bottom);
	}
}
