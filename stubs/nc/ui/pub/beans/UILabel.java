/* Stand-in for the app server's platform class nc.ui.pub.beans.UILabel: a plain JLabel. */
package nc.ui.pub.beans;

import javax.swing.JLabel;

public class UILabel extends JLabel {

	private static final long serialVersionUID = 1L;

	public UILabel() {
		super();
	}

	public UILabel(String text) {
		super(text);
	}

	/**
	 * The platform picks a label style by type; this stand-in keeps the plain JLabel look, so the
	 * type is ignored.
	 */
	public void setILabelType(int type) {
	}
}
