/* Stand-in for the app server's platform class nc.ui.pub.beans.event.CloseTabEvent: asks to close one tab. */
package nc.ui.pub.beans.event;

import java.util.EventObject;

public class CloseTabEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int tabIndex;

	public CloseTabEvent(Object source, int tabIndex) {
		super(source);
		this.tabIndex = tabIndex;
	}

	public int getTabIndex() {
		return tabIndex;
	}
}
