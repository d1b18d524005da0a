/*
 * Stand-in for the app server's platform class nc.ui.pub.beans.MessageDialog: static message and
 * question boxes built on JOptionPane, returning the platform's result codes.
 */
package nc.ui.pub.beans;

import java.awt.Container;

import javax.swing.JOptionPane;

public class MessageDialog {

	public static final int ID_OK = 1;

	public static final int ID_CANCEL = 2;

	public static final int ID_YES = 4;

	public static final int ID_NO = 8;

	private MessageDialog() {
	}

	public static int showErrorDlg(Container parent, String title, String msg) {
		JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
		return ID_OK;
	}

	public static int showHintDlg(Container parent, String title, String msg) {
		JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.INFORMATION_MESSAGE);
		return ID_OK;
	}

	/**
	 * Returns ID_OK, or ID_CANCEL when the user cancels or closes the box.
	 */
	public static int showOkCancelDlg(Container parent, String title, String msg) {
		int choice = JOptionPane.showConfirmDialog(parent, msg, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		return choice == JOptionPane.OK_OPTION ? ID_OK : ID_CANCEL;
	}

	/**
	 * Returns ID_YES, or ID_NO when the user says no or closes the box.
	 */
	public static int showYesNoDlg(Container parent, String title, String msg) {
		int choice = JOptionPane.showConfirmDialog(parent, msg, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		return choice == JOptionPane.YES_OPTION ? ID_YES : ID_NO;
	}
}
