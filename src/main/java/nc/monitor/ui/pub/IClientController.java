/*
 * Supplies the buttons, event handler and icon of one monitoring function.
 */
package nc.monitor.ui.pub;

import javax.swing.Icon;

import nc.ui.pub.ButtonObject;

public interface IClientController {

	public ButtonObject[] getButtons();

	public DefaultEventHandler getEventHandler();

	public Icon getIcon();
}
