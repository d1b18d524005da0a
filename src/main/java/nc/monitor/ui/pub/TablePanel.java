/*
 * Wraps a JTable in a scroll pane that fills a single-cell grid, and routes mouse presses on the
 * table either to a popup menu or to the event handler of the current Stat in StatContext. Column
 * auto-resizing is off, so wide tables scroll sideways. isColWidthInit is a flag kept only for
 * callers.
 */
package nc.monitor.ui.pub;

import java.awt.GridLayout;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

public class TablePanel extends JPanel {

	private static final long serialVersionUID = 5385423994026138669L;

	private javax.swing.JScrollPane jScrollPane = null;

	private JTable jTable = null;

	private JPopupMenu popMenu = null;
	
	private boolean isColWidthInit = false;

	public TablePanel() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.setRows(1);
		this.setLayout(gridLayout);
		this.setSize(new java.awt.Dimension(164, 154));
		this.add(getJScrollPane(), null);

	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private javax.swing.JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new javax.swing.JScrollPane();
			jScrollPane.setViewportView(getJTable());
			jScrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		}
		return jScrollPane;
	}

	public JTable getJTable() {
		if (jTable == null) {
			jTable = new JTable();
			// With auto-resize off, columns keep their widths and the always-shown horizontal
			// scrollbar handles any overflow.
			jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			jTable.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mousePressed(MouseEvent evt) {
					int mods = evt.getModifiers();
					// A right-button press shows the popup at the press point, or does nothing
					// when no popup menu has been set.
					if ((mods & InputEvent.BUTTON3_MASK) != 0) {
						if (popMenu == null){
							return;
						}
						popMenu.show(evt.getComponent(), evt.getX(), evt.getY());						
					} else if (evt.getClickCount() == 2) {
						// These handler calls need a current Stat whose controller supplies an
						// event handler.
						StatContext.getInstance().getCurStat().getEventHandler().doRowDoubleClick(evt, jTable);
					} else {
						StatContext.getInstance().getCurStat().getEventHandler().doRowSelected(evt);
					}
				}
			});
		}
		return jTable;
	}

	public void setPopMenu(JPopupMenu popMenu) {
		this.popMenu = popMenu;
	}

	public boolean isColWidthInit() {
		return isColWidthInit;
	}

	public void setColWidthInit(boolean isColWidthInit) {
		this.isColWidthInit = isColWidthInit;
	}

}
