/* Stand-in for the app server's platform class nc.ui.pub.beans.UIPopupMenu: a plain JPopupMenu. */
package nc.ui.pub.beans;

import javax.swing.JPopupMenu;

public class UIPopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	public UIPopupMenu() {
		super();
	}
}
