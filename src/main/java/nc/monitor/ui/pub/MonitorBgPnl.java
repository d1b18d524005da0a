/*
 * Paints its image stretched to the panel's current size on top of the normal background. setImg
 * changes the image used on the next repaint.
 */
package nc.monitor.ui.pub;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public class MonitorBgPnl extends JPanel {

	private static final long serialVersionUID = 1L;
	private Image img = null;

	public MonitorBgPnl(Image img) {
		super();
		this.img = img;
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(img, 0, 0, this.getWidth(), this.getHeight(), this);
	}

	public void setImg(Image img) {
		this.img = img;
	}
}
