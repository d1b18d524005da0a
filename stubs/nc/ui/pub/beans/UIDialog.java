/*
 * Stand-in for the app server's platform class nc.ui.pub.beans.UIDialog: a modal JDialog whose
 * showModal() blocks until closeOK() or closeCancel() and returns ID_OK or ID_CANCEL.
 */
package nc.ui.pub.beans;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class UIDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public static final int ID_OK = 1;

	public static final int ID_CANCEL = 2;

	private volatile int result = ID_CANCEL;

	public UIDialog() {
		super((Frame) null, true);
	}

	public UIDialog(Container parent) {
		super(windowOf(parent), DEFAULT_MODALITY_TYPE);
	}

	public UIDialog(Dialog owner) {
		super(owner, true);
	}

	public UIDialog(Dialog owner, String title) {
		super(owner, title, true);
	}

	public UIDialog(Frame owner) {
		super(owner, true);
	}

	public UIDialog(Frame owner, String title) {
		super(owner, title, true);
	}

	private static Window windowOf(Container parent) {
		if (parent == null || parent instanceof Window)
			return (Window) parent;
		return SwingUtilities.getWindowAncestor(parent);
	}

	/**
	 * Shows the dialog and blocks until it is hidden. The result is ID_OK only after closeOK();
	 * closeCancel() or closing the window gives ID_CANCEL.
	 */
	public int showModal() {
		result = ID_CANCEL;
		setModal(true);
		setVisible(true);
		return result;
	}

	public void closeOK() {
		result = ID_OK;
		setVisible(false);
	}

	public void closeCancel() {
		result = ID_CANCEL;
		setVisible(false);
	}
}
