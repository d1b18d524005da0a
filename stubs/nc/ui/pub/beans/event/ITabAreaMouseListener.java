/*
 * Stand-in for the app server's platform interface nc.ui.pub.beans.event.ITabAreaMouseListener:
 * told when the user double-clicks a tab of an ExtTabbedPane.
 */
package nc.ui.pub.beans.event;

import java.awt.event.MouseEvent;
import java.util.EventListener;

public interface ITabAreaMouseListener extends EventListener {

	void tabAreaDoubleClicked(MouseEvent e);
}
