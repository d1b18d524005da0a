/*
 * Toolbar strip drawn over a background image, with a ButtonBar in the centre and a logo on the
 * right. Its first buttons come from the current state in the StatContext singleton, and the
 * constructor registers the panel there after initialize so other code can swap the buttons later.
 */
package nc.monitor.ui.pub;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;

import nc.ui.pub.ButtonBar;
import nc.ui.pub.ButtonObject;

public class ButtonPanel extends MonitorBgPnl {
	private static final long serialVersionUID = 538542L;
	
	private ButtonBar buttonBar = null;	

	public ButtonPanel() {
		super(ImageLoader.loadImage("workbench/menubar.png").getImage());
		initialize();
		StatContext.getInstance().setButtonPanel(this);
	}
	private void initialize(){
		this.setLayout(new BorderLayout());
		this.setSize(new Dimension(603, 44));
		this.setPreferredSize(new Dimension(603, 53));
		this.add(getButtonBar(), BorderLayout.CENTER);		
		this.add(new JLabel(ImageLoader.loadImage("login/nc_logo.png")), BorderLayout.EAST);
		
	}
	
	public ButtonBar getButtonBar() {
		if (buttonBar == null) {
			buttonBar = new ButtonBar(this);
			buttonBar.setSize(300, 30);
			buttonBar.removeAll();
			buttonBar.setButtons(getButtons());
		}
		return buttonBar;
	}
	
	public ButtonObject[] getButtons(){
		return StatContext.getInstance().getCurStat().getBos();
	}
	public void setButtons(ButtonObject[] bos){
		// Relies on buttonBar having been created by initialize in the constructor.
		buttonBar.setButtons(bos);
	}

}
