package nc.monitor.ui.pub;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Single text area in a scroll pane, the text counterpart of TablePanel.
 */
public class EditorPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JTextArea jTextArea = null;

	public EditorPanel() {
		// The one-cell grid makes the scroll pane fill the whole panel.
		super(new GridLayout(1, 1));
		add(new JScrollPane(getJTextArea()));
	}

	public JTextArea getJTextArea() {
		// The area is created once, so every caller edits the same text.
		if (jTextArea == null) {
			jTextArea = new JTextArea();
		}
		return jTextArea;
	}
}
