/*
 * Standalone window that edits the fixed configuration file directly. It places an 800x600
 * MonitorPanel at one eighth of the screen width and one fifth of its height and installs the
 * panel's save/exit menu bar.
 */
package nc.monitor.ui.conf;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;

import nc.monitor.pub.IConfigConst;

 /**
  * 配置文件编辑前端
  * 
  */
public class PropertyFrame extends JFrame {
	private static final long serialVersionUID = -8902491455054105706L;

	public PropertyFrame() {
		setSize(new Dimension(800,600));
		Dimension screen =Toolkit.getDefaultToolkit().getScreenSize();
		// For a 1920x1080 screen the window's top-left corner lands at (240, 216).
		setLocation((int)screen.getWidth()/8,(int)screen.getHeight()/5);
		MonitorPanel contentPanel = new MonitorPanel(
				IConfigConst.PROPCONFIGFILE);
		getContentPane().add(contentPanel);
		this.setJMenuBar(contentPanel.getJJMenuBar());
	}

	public static void main(String[] args) {
		JFrame frame = new PropertyFrame();
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setVisible(true);
	}

}
