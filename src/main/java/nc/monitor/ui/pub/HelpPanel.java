/*
 * Read-only help text area shown over a stretched taskbar image. The panel registers itself with
 * StatContext when built, so other code can change its text through setText.
 */
package nc.monitor.ui.pub;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class HelpPanel extends JPanel {
	private static final long serialVersionUID = 5385423994026138668L;

	private JTextArea jTextArea = null;

	public HelpPanel() {
		super();
		initialize();
		StatContext.getInstance().setHelpMsgPanel(this);
	}

	private void initialize() {
		this.setLayout(new BorderLayout());
		this.setSize(new Dimension(486, 42));
		this.setEnabled(false);
		JScrollPane jsp = new JScrollPane();
		jsp.setPreferredSize(new java.awt.Dimension(486, 42));
		jsp.setViewportView(getJTextArea());
		this.add(jsp, java.awt.BorderLayout.CENTER);
	}

	private JTextArea getJTextArea() {
		if (jTextArea == null) {
			jTextArea = new JTextArea() {
				private static final long serialVersionUID = -955273321976083184L;

				// Draws the image first and then the text on top; setOpaque(false) keeps the text
				// area from painting over the image.
				public void paint(Graphics g) {
					Image img = ImageLoader
							.loadImage("workbench/taskbar.png")
							.getImage();
					g.drawImage(img, 0, 0, getWidth(), getHeight(), this);
					super.paint(g);
				}
			};
			jTextArea.setOpaque(false);
			jTextArea.setColumns(10);
			jTextArea.setLineWrap(true);
			jTextArea.setEditable(false);
			jTextArea.setText("help msg:");
		}
		return jTextArea;
	}

	public void setText(String txt) {
		getJTextArea().setText(txt);
	}
}
