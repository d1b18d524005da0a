/*
 * A dialog that shows a 0–100 progress bar under a scrolling log of text lines. Callers push each
 * update through updateProgressValue, which sets the bar and appends one message line. Both
 * constructors set a localized title and then run init, which builds the layout and centres the
 * window. The text area and bar are created lazily by their getters, so init and
 * updateProgressValue share the same single instances. main drives the dialog as a demonstration.
 */
package nc.newpatchmanager.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import nc.ui.pub.lang.LangResUtil;

public class ProgressBarDialog extends JDialog {

	private JProgressBar bar = null;

	private JTextArea area = null;

	private SimpleAttributeSet black = null;

	private SimpleAttributeSet red = null;

	public ProgressBarDialog(Frame frame, boolean modal) {
		super(frame, modal);
		this.setTitle(LangResUtil.getInstance().getRes("下载详细信息"));
		this.init();
	}

	public ProgressBarDialog() {
		this.setTitle(LangResUtil.getInstance().getRes("下载详细信息"));
		this.init();
	}

	private void init() {
		this.setSize(new Dimension(600, 200));
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JScrollPane scrollpane = new JScrollPane(getTextArea());

		this.add(scrollpane, BorderLayout.CENTER);
		this.add(getProgressBar(), BorderLayout.SOUTH);

		black = new SimpleAttributeSet();
		red = new SimpleAttributeSet();
		StyleConstants.setForeground(red, Color.RED);
		StyleConstants.setForeground(black, Color.BLACK);

		// Runs after setSize so the centring uses the final 600x200 size.
		this.setLocationRelativeTo(this.getParent());
	}

	private JTextArea getTextArea() {
		if (area == null) {
			area = new JTextArea();

		}
		return area;
	}

	private JProgressBar getProgressBar() {
		if (bar == null) {
			bar = new JProgressBar();
			bar.setStringPainted(true);
			bar.setMaximum(100);
			bar.setMinimum(0);
			bar.setPreferredSize(new Dimension(600, 20));
		}
		return bar;
	}

	public void updateProgressValue(int value, String msg) {
		getProgressBar().setValue(value);
		getTextArea().append(msg);
		getTextArea().append("\n");
		getTextArea().repaint();
		getProgressBar().repaint();
	}

	public static void main(String[] args) {
		String msg = null;
		Thread thread = null;
		int allpatch = 100000;
		ProgressBarDialog dialog = new ProgressBarDialog();
		dialog.setVisible(true);
		for (int i = 0; i < allpatch; i++) {
			msg = "正在下载补丁"+i;
			if(i==2){
				msg="下载错误,请重新下载";
			}
			// percentage done once patch i+1 is processed
			int value = (i + 1) * 100 / allpatch;
			// With allpatch = 100000, integer division keeps value at 0 until i = 999, where 1000
			// * 100 / 100000 = 1; the largest product, 10,000,000, stays within int.
			dialog.updateProgressValue(value, msg);
			msg = "正在上传补丁"+i;
			dialog.updateProgressValue(value, msg);
			try {
				thread = new Thread();
				// sleep is static, so this pauses the running thread for one second; the new
				// Thread object is never started.
				thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
	}

}
