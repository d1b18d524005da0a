/*
 * Renders each CheckNode of a JTree with one panel that is reused for every row: a check box on
 * the west shows the node's check mark, and a label in the centre shows the node's text and an
 * icon chosen by the node's depth. The tree calls getTreeCellRendererComponent for each row it
 * paints, and the call refills this same panel and returns it.
 */
package nc.benchtest.ui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws a CheckNode as a check box followed by its icon and text: the root, a test class and a
 * test method each have their own icon.
 */
public class CheckRenderer extends JPanel implements TreeCellRenderer {
	private static final long serialVersionUID = 1L;

	private JCheckBox check = new JCheckBox();

	private JLabel label = new JLabel();

	private Icon rootIcon = null;

	private Icon testIcon = null;

	private Icon methodIcon = null;

	public CheckRenderer(Icon rootIcon, Icon testIcon, Icon methodIcon) {
		super(new BorderLayout());
		this.rootIcon = rootIcon;
		this.testIcon = testIcon;
		this.methodIcon = methodIcon;
		// The check box and the panel stay transparent, so only the label paints a background, and
		// that background carries the selection colour.
		check.setOpaque(false);
		label.setOpaque(true);
		setOpaque(false);
		add(check, BorderLayout.WEST);
		add(label, BorderLayout.CENTER);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean isSelected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// Every node of a tree that uses this renderer must be a CheckNode, or this cast throws
		// ClassCastException.
		CheckNode node = (CheckNode) value;
		check.setSelected(node.isSelected());
		label.setText(String.valueOf(node.getUserObject()));
		int level = node.getLevel();
		// Depth picks the icon: level 0 gets rootIcon, level 1 gets testIcon, and level 2 or
		// deeper gets methodIcon. For example, a node two steps below the root gets methodIcon.
		label.setIcon(level == 0 ? rootIcon : (level == 1 ? testIcon : methodIcon));
		label.setBackground(UIManager.getColor(isSelected ? "Tree.selectionBackground"
				: "Tree.textBackground"));
		label.setForeground(UIManager.getColor(isSelected ? "Tree.selectionForeground"
				: "Tree.textForeground"));
		return this;
	}
}
