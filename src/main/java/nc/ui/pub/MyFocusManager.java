/*
 * Returns the keyboard focus owner, limited to the window that holds the given panel.
 */
package nc.ui.pub;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * 取得窗口内当前有焦点的组件。
 */
public class MyFocusManager {

	public Component getFocusComponent(JPanel panel) {
		Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		// With no focus owner or no panel, the global owner is returned as it is, which may be
		// null.
		if (c == null || panel == null)
			return c;
		Window w = SwingUtilities.getWindowAncestor(panel);
		// A panel that is not yet in a window filters nothing; focus in another window gives null.
		return w == null || SwingUtilities.getWindowAncestor(c) == w ? c : null;
	}
}
