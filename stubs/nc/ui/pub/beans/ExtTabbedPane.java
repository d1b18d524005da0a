/*
 * Stand-in for the app server's platform class nc.ui.pub.beans.ExtTabbedPane: a JTabbedPane whose
 * tabs the user can close, by a middle click on the tab or by "关闭" in the tab's right-click
 * menu. Closing only sends CloseTabListener.closeTab; the listeners remove the tab. A double
 * click on a tab goes to the ITabAreaMouseListeners.
 */
package nc.ui.pub.beans;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.plaf.UIResource;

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
			showPopupIfTrigger(toPane(e));
		}

		public void mouseReleased(MouseEvent e) {
			showPopupIfTrigger(toPane(e));
		}

		public void mouseClicked(MouseEvent e) {
			MouseEvent pe = toPane(e);
			int index = indexAtLocation(pe.getX(), pe.getY());
			if (index < 0)
				return;
			if (SwingUtilities.isMiddleMouseButton(pe)) {
				fireCloseTab(index);
			} else if (SwingUtilities.isLeftMouseButton(pe) && pe.getClickCount() == 2) {
				fireTabAreaDoubleClicked(pe);
			}
		}
	};

	public ExtTabbedPane() {
		super();
		addMouseListener(tabMouseHandler);
		// With SCROLL_TAB_LAYOUT the look and feel puts the tabs in a viewport of its own, and
		// mouse events on them reach that viewport's view instead of this pane.
		addContainerListener(new ContainerAdapter() {
			public void componentAdded(ContainerEvent e) {
				listenToTabStrip(e.getChild());
			}
		});
		for (Component c : getComponents()) {
			listenToTabStrip(c);
		}
	}

	private void listenToTabStrip(Component c) {
		if (c instanceof JViewport && c instanceof UIResource) {
			Component view = ((JViewport) c).getView();
			if (view != null)
				view.addMouseListener(tabMouseHandler);
		}
	}

	private MouseEvent toPane(MouseEvent e) {
		return SwingUtilities.convertMouseEvent((Component) e.getSource(), e, this);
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
