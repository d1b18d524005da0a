/*
 * Stand-in for the app server's platform class nc.ui.pub.beans.UIManager: javax.swing.UIManager
 * itself, whose static members (getBorder and the like) callers use through this name.
 */
package nc.ui.pub.beans;

public class UIManager extends javax.swing.UIManager {

	private static final long serialVersionUID = 1L;
}
