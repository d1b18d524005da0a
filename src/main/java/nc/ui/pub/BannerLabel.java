/*
 * Label that shows the start text with the banner image on construction and on start(), and on
 * end() removes the image and shows the end text.
 */
package nc.ui.pub;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import nc.monitor.ui.pub.ImageLoader;

/**
 * <b>显示标签类</b>
 */
public class BannerLabel extends JLabel{

	private static final long serialVersionUID = -8501406168072764706L;
	
	private String sStartText = "系统正在运行中,请稍候...";
	private String sEndText = "运行结束";

	public BannerLabel(){
		this.start();
	}
	
	public void start(){
		this.setText(sStartText);
		ImageIcon userIcon = ImageLoader.loadImage("workbench/banner.gif");
		this.setIcon(userIcon);
	}
	
	public void end(){
		this.setIcon(null);
		this.setText(sEndText);
	}
	
	public void setEndText(String endText) {
		this.sEndText = endText;
	}
	
	/**
	 * Takes effect at the next start() only; the constructor has already shown the default text.
	 */
	public void setStartText(String startText) {
		this.sStartText = startText;
	}

}
