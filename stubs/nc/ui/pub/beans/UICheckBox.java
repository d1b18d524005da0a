/* Stand-in for the app server's platform class nc.ui.pub.beans.UICheckBox: a plain JCheckBox. */
package nc.ui.pub.beans;

import javax.swing.JCheckBox;

public class UICheckBox extends JCheckBox {

	private static final long serialVersionUID = 1L;

	public UICheckBox() {
		super();
	}
}
