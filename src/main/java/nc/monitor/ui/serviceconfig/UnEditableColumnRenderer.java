package nc.monitor.ui.serviceconfig;

import java.awt.Color;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for a read-only column: unselected cells get the same grey as the read-only cells of
 * ServiceTableCellRenderer.
 */
public class UnEditableColumnRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 6082391768251408257L;

	public UnEditableColumnRenderer() {
		// The background is set once. DefaultTableCellRenderer uses an explicitly set background
		// for unselected cells only.
		setBackground(new Color(238, 238, 238));
	}
}
