/*
 * Stand-in for org.eclipse.wb.swing.FocusTraversalOnArray, a helper class that the WindowBuilder
 * designer generates into projects and that no package registry serves: focus moves through the
 * given components in array order, skipping those that cannot take it.
 */
package org.eclipse.wb.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

public class FocusTraversalOnArray extends FocusTraversalPolicy {

	private final Component[] order;

	public FocusTraversalOnArray(Component[] order) {
		this.order = order;
	}

	private Component step(Component from, int dir) {
		int at = 0;
		while (at < order.length && order[at] != from)
			at++;
		for (int i = 1; i <= order.length; i++) {
			Component c = order[((at + dir * i) % order.length + order.length) % order.length];
			if (c.isEnabled() && c.isVisible() && c.isFocusable())
				return c;
		}
		return null;
	}

	public Component getComponentAfter(Container root, Component c) {
		return step(c, 1);
	}

	public Component getComponentBefore(Container root, Component c) {
		return step(c, -1);
	}

	public Component getFirstComponent(Container root) {
		return step(order[order.length - 1], 1);
	}

	public Component getLastComponent(Container root) {
		return step(order[0], -1);
	}

	public Component getDefaultComponent(Container root) {
		return getFirstComponent(root);
	}
}
