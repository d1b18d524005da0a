/*
 * Shows a borderless 320×60 dialog centred on its parent that holds one BannerLabel; setStartText
 * sets the label's text and then starts it.
 */
package nc.ui.pub;

import java.awt.BorderLayout;
import java.awt.Container;

import nc.ui.pub.beans.UIDialog;

/**
 * 长时间操作时显示的提示对话框。
 */
public class BannerDialog extends UIDialog {

	private static final long serialVersionUID = 1L;

	private BannerLabel label = new BannerLabel();

	public BannerDialog(Container parent) {
		super(parent);
		// With no title bar or border, only the label shows.
		setUndecorated(true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(label, BorderLayout.CENTER);
		setSize(320, 60);
		setLocationRelativeTo(parent);
	}

	public void setStartText(String text) {
		label.setStartText(text);
		label.start();
	}
}
