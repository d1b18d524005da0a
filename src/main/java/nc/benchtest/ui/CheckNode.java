package nc.benchtest.ui;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node with a check mark; checking or unchecking a node does the same to all nodes below
 * it.
 */
public class CheckNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;

	private boolean selected = false;

	public CheckNode() {
		super();
	}

	public CheckNode(Object userObject) {
		super(userObject);
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Children take this node's new state rather than each toggling its own, and every child must
	 * be a CheckNode or the cast fails.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		Enumeration<?> e = children();
		while (e.hasMoreElements()) {
			((CheckNode) e.nextElement()).setSelected(selected);
		}
	}
}
