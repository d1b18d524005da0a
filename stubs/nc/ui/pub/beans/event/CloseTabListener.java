/*
 * Stand-in for the app server's platform interface nc.ui.pub.beans.event.CloseTabListener: told
 * when the user asks an ExtTabbedPane to close a tab; the listener removes it.
 */
package nc.ui.pub.beans.event;

import java.util.EventListener;

public interface CloseTabListener extends EventListener {

	void closeTab(CloseTabEvent e);
}
