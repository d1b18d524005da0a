/*
 * Contract for a menu button exposing its popup menu and an internal tag.
 */
package nc.ui.pub;

import nc.ui.pub.beans.UIPopupMenu;

public  interface IMenuButtonTag {
	public abstract UIPopupMenu getPopupMenu();
	public abstract String getInternalTag();
}
