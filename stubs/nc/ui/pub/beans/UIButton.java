/* Stand-in for the app server's platform class nc.ui.pub.beans.UIButton: a plain JButton. */
package nc.ui.pub.beans;

import javax.swing.JButton;

public class UIButton extends JButton {

	private static final long serialVersionUID = 1L;

	public UIButton() {
		super();
	}

	public UIButton(String text) {
		super(text);
	}

	/**
	 * The platform translates button texts; this stand-in does not, so the text is returned as set.
	 */
	public String getUntranslatedText() {
		return getText();
	}
}
