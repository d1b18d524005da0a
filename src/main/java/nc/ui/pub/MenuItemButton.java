/*
 * A plain popup menu item that takes a unique name, MenuItemButton followed by a per-class
 * counter, and has no popup of its own.
 */
package nc.ui.pub;

import javax.swing.JMenuItem;

import nc.ui.pub.beans.UIPopupMenu;

/**
 * 弹出菜单中的菜单项。
 */
public class MenuItemButton extends JMenuItem implements IMenuButtonTag {

	private static final long serialVersionUID = 1L;
	private static int tagCount = 0;

	private final String internalTag;

	public MenuItemButton(String text) {
		super(text);
		synchronized (MenuItemButton.class) {
			// Incremented under the class lock so that items made on different threads get
			// distinct numbers.
			internalTag = "MenuItemButton" + (tagCount++);
		}
		setName(internalTag);
	}

	public UIPopupMenu getPopupMenu() {
		return null;
	}

	public String getInternalTag() {
		return internalTag;
	}
}
