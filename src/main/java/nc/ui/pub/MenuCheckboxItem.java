/*
 * A checkbox menu item that is named by its own counter, such as MenuCheckboxItem0, and has no
 * popup of its own.
 */
package nc.ui.pub;

import javax.swing.JCheckBoxMenuItem;

import nc.ui.pub.beans.UIPopupMenu;

/**
 * 弹出菜单中的复选菜单项。
 */
public class MenuCheckboxItem extends JCheckBoxMenuItem implements IMenuButtonTag {

	private static final long serialVersionUID = 1L;
	private static int tagCount = 0;

	private final String internalTag;

	public MenuCheckboxItem(String text) {
		super(text);
		// The counter is kept per class, so the prefix is what tells this item apart from a
		// MenuItemButton with the same number.
		synchronized (MenuCheckboxItem.class) {
			internalTag = "MenuCheckboxItem" + (tagCount++);
		}
		setName(internalTag);
	}

	public UIPopupMenu getPopupMenu() {
		// Always null, because this item opens no further menu.
		return null;
	}

	public String getInternalTag() {
		return internalTag;
	}
}
