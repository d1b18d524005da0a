/*
 * A top-level bar button that names itself from a class-wide counter and can hold a popup menu
 * that is set later.
 */
package nc.ui.pub;

import nc.ui.pub.beans.UIButton;
import nc.ui.pub.beans.UIPopupMenu;

/**
 * 按钮栏上的顶层按钮，有子按钮时带弹出菜单。
 */
public class MenuButton extends UIButton implements IMenuButtonTag {

	private static final long serialVersionUID = 1L;
	private static int tagCount = 0;

	private final String internalTag;
	private UIPopupMenu popupMenu = null;

	public MenuButton(String text) {
		this(text, false);
	}

	public MenuButton(String text, boolean hasMenu) {
		super(text);
		// The lock guards the shared counter, so buttons built on different threads get distinct
		// tags, such as MenuButton0 and then MenuButton1.
		synchronized (MenuButton.class) {
			internalTag = "MenuButton" + (tagCount++);
		}
		// The tag doubles as the component name, so getName returns the same unique value.
		setName(internalTag);
	}

	public UIPopupMenu getPopupMenu() {
		return popupMenu;
	}

	public void setPopupMenu(UIPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

	public String getInternalTag() {
		return internalTag;
	}
}
