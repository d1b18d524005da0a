/*
 * Callback interface that receives a ButtonEvent when a button is clicked.
 */
package nc.ui.pub;

import java.util.EventListener;

/**
 * 按钮监听器。
 */
public interface IButtonListener extends EventListener {
	public void buttonClicked(ButtonEvent e);
}
