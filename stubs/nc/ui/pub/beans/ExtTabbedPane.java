/*
 * Stand-in for the app server's platform class nc.ui.pub.beans.ExtTabbedPane: a JTabbedPane whose
 * tabs the user can close, by a middle click on the tab or by "关闭" in the tab's right-click
 * menu. Closing only sends CloseTabListener.closeTab; the listeners remove the tab. A double
 * click on a tab goes to the ITabAreaMouseListeners.
 */
package nc.ui.pub.beans;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import nc.ui.pub.beans.event.CloseTabEvent;
import nc.ui.pub.beans.event.CloseTabListener;
import nc.ui.pub.beans.event.ITabAreaMouseListener;

public class ExtTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	/** The tab the right-click menu was opened on. */
	private int popupTabIndex = -1;

	private JPopupMenu tabPopup = null;

	private final MouseAdapter tabMouseHandler = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			showPopupIfTrigger(e);
		}

		public void mouseReleased(MouseEvent e) {
			showPopupIfTrigger(e);
		}

		public void mouseClicked(MouseEvent e) {
			int index = indexAtLocation(e.getX(), e.getY());
			if (index < 0)
				return;
			if (SwingUtilities.isMiddleMouseButton(e)) {
				fireCloseTab(index);
			} else if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
				fireTabAreaDoubleClicked(e);
			}
		}
	};

	public ExtTabbedPane() {
		super();
		addMouseListener(tabMouseHandler);
	}

	public void addCloseTabListener(CloseTabListener l) {
		listenerList.add(CloseTabListener.class, l);
	}

	public void addTabAreaMouseListener(ITabAreaMouseListener l) {
		listenerList.add(ITabAreaMouseListener.class, l);
	}

	protected void fireCloseTab(int index) {
		CloseTabEvent event = new CloseTabEvent(this, index);
		for (CloseTabListener l : listenerList.getListeners(CloseTabListener.class)) {
			l.closeTab(event);
		}
	}

	protected void fireTabAreaDoubleClicked(MouseEvent e) {
		for (ITabAreaMouseListener l : listenerList.getListeners(ITabAreaMouseListener.class)) {
			l.tabAreaDoubleClicked(e);
		}
	}

	private void showPopupIfTrigger(MouseEvent e) {
		if (!e.isPopupTrigger())
			return;
		int index = indexAtLocation(e.getX(), e.getY());
		if (index < 0)
			return;
		popupTabIndex = index;
		getTabPopup().show(this, e.getX(), e.getY());
	}

	private JPopupMenu getTabPopup() {
		if (tabPopup == null) {
			tabPopup = new JPopupMenu();
			JMenuItem close = new JMenuItem("关闭");
			close.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (popupTabIndex >= 0 && popupTabIndex < getTabCount())
						fireCloseTab(popupTabIndex);
					popupTabIndex = -1;
				}
			});
			tabPopup.add(close);
		}
		return tabPopup;
	}
}
