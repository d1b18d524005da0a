/* Stand-in for the app server's platform class nc.ui.pub.beans.UIPanel: a plain JPanel. */
package nc.ui.pub.beans;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class UIPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public UIPanel() {
		super();
	}

	public UIPanel(LayoutManager layout) {
		super(layout);
	}
}
