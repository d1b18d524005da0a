package nc.benchtest.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Toggles the check mark of the CheckNode that is clicked in the tree (and of the nodes below
 * it).
 */
public class NodeSelectionListener extends MouseAdapter {
	private JTree tree = null;

	public NodeSelectionListener(JTree tree) {
		this.tree = tree;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		// The click was outside every row.
		if (path == null)
			return;
		CheckNode node = (CheckNode) path.getLastPathComponent();
		node.setSelected(!node.isSelected());
		((DefaultTreeModel) tree.getModel()).nodeChanged(node);
		tree.repaint();
	}
}
