/*
 * A progress dialog with a message label above a progress bar, placed at a fixed screen position
 * and titled through LangResUtil. The constructor builds every component, so setmsg, setValue,
 * setRange and setProgressBarvisible can report progress right after construction. Closing the
 * window disposes the dialog.
 */
package nc.monitor.ui.pub;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import nc.ui.pub.lang.LangResUtil;

public class ProgressBarDlg extends JDialog {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JPanel jPanel = null;

	private JProgressBar jProgressBar = null;
	
	private JLabel jLabelMsg = null;

	public ProgressBarDlg(Frame f) {
		super(f);
		initialize();
		setLocation(250, 100);
		setTitle(LangResUtil.getInstance().getRes("执行进度"));
	}

	private void initialize() {
		this.setSize(486, 126);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setContentPane(getJContentPane());
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJPanel(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	private JPanel getJPanel() {
		if (jPanel == null) {
			// The label is created here rather than in its own getter, so it exists only after
			// initialize has run this method; setmsg depends on that.
			jLabelMsg = new JLabel();
			jLabelMsg.setBounds(new Rectangle(30, 29, 433, 17));
			jLabelMsg.setText("begin");
			jPanel = new JPanel();
			jPanel.setLayout(null);
			jPanel.add(getJProgressBar(), null);
			jPanel.add(jLabelMsg, null);
		}
		return jPanel;
	}

	private JProgressBar getJProgressBar() {
		if (jProgressBar == null) {
			jProgressBar = new JProgressBar();
			jProgressBar.setBounds(new Rectangle(27, 51, 437, 14));

		}
		return jProgressBar;
	}

	public void setmsg(String msg) {
		this.jLabelMsg.setText(msg);
	}
	public void setValue(int value) {
		this.jProgressBar.setValue(value);
	}

	/**
	 * Sets the minimum first and then the maximum; the bar's model keeps its current value within
	 * the new range.
	 */
	public void setRange(int min, int max) {
		jProgressBar.setMinimum(min);
		jProgressBar.setMaximum(max);
	}
	
	public void setProgressBarvisible(boolean visible){

		jProgressBar.setVisible(visible);
	}
	
}
