/*
 * Shows task progress as a message line, a progress bar and a log pane of timestamped messages.
 * The log pane is hidden until the Details label is clicked. All updates go through the
 * four-argument updateProgInfo. It moves the bar and sets the label. It appends normal messages in
 * black and errors in red, and drops the oldest lines once the line count passes MAX_LINE. A value
 * of 100 disposes the dialog.
 */
package nc.monitor.ui.loganalyze;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import nc.ui.pub.lang.LangResUtil;

/**
 * 进度条面板
 */
public class ProgressDlg extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Line cap for the log pane; once exceeded, each appended line removes one of the oldest
	 * lines.
	 */
	private static final int MAX_LINE = 30000;

	private JProgressBar progressBar = null;// 进度条
	private JLabel messageLb = null;

	private JTextPane taskInfoText = null;

	private JScrollPane taskInfoPane = null;
	
	private boolean isDetail = false;
	
	private SimpleAttributeSet blackAttrSet = null;
	
	private SimpleAttributeSet redAttrSet = null;
	
	
	/**
	 * Lines currently in the log pane, kept in step with appends and trimming.
	 */
	private int lineNumber;

	public ProgressDlg(Container parent, String title) {
		// The owner is the parent itself if it is a Frame, else its nearest Frame ancestor; a null
		// parent, as in main, gives no owner.
		super(parent instanceof Frame ? (Frame) parent : (Frame) SwingUtilities
				.getAncestorOfClass(Frame.class, parent));
		this.setTitle(title);
		initialize();
		// The default range is 0 to 100, which fits updateProgInfo treating 100 as completion.
		initProgresssBar("", 0, 100);
	
	
	}

	/**
	 * This method initializes this
	 * 
	 */
	public void initialize() {
	    
		this.setResizable(true);

		this.setSize(new Dimension(630, 110));

		Box mainBox = Box.createVerticalBox();

		mainBox.add(getMessageLabel());

		Box centerBox = Box.createHorizontalBox();
		centerBox.add(getProgressBar());
		centerBox.add(Box.createHorizontalStrut(10));
		centerBox.setAlignmentX(Component.LEFT_ALIGNMENT);

		mainBox.add(centerBox);
		mainBox.setBorder(BorderFactory.createEmptyBorder(15, 5, 20, 5));

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(mainBox, BorderLayout.NORTH);
		this.getContentPane().add(getTaskInfoPane(), BorderLayout.CENTER);
		this.getContentPane().add(getBtnPanel(), BorderLayout.SOUTH);

		center();
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				ProgressDlg.this.dispose();
			}
		});
		
		blackAttrSet = new SimpleAttributeSet();// 黑色风格（普通信息）
		redAttrSet = new SimpleAttributeSet();// 红色风格（错误信息）
		StyleConstants.setForeground(redAttrSet, Color.RED);// 将属性设置为红色
		StyleConstants.setForeground(blackAttrSet, Color.BLACK);// 将属性设置为黑色
	}

	public void center() {
		this.setLocationRelativeTo(this.getParent());
	}

	public void initProgresssBar(String initMessage, int min, int max) {
		getMessageLabel().setText(initMessage);
		getProgressBar().setMinimum(min);
		getProgressBar().setMaximum(max);
		getProgressBar().setValue(min);
		getMessageLabel().repaint();
		getProgressBar().repaint();
	}

	private JTextPane getTaskInfoText() {
		if (taskInfoText == null) {

			// Not tracking the viewport width keeps long lines unwrapped, so the scroll pane
			// scrolls horizontally instead.
			taskInfoText = new JTextPane() {
				public boolean getScrollableTracksViewportWidth() {
					return false;
				}
			};
			taskInfoText.setEditable(false);
		}
		return taskInfoText;
	}

	private JScrollPane getTaskInfoPane() {

		if (taskInfoPane == null) {
			taskInfoPane = new JScrollPane();
			taskInfoPane.setViewportView(getTaskInfoText());
			taskInfoPane.setPreferredSize(new Dimension(580, 100));
			// Starts hidden; the Details label in getBtnPanel toggles it, so the first click
			// always shows it.
			taskInfoPane.setVisible(false);
		}
		return taskInfoPane;
	}

	private JPanel getBtnPanel() {
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		final JLabel detailLb = new JLabel(LangResUtil.getInstance().getRes("详细") + ">>");
		detailLb.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (!isDetail) {
					taskInfoPane.setVisible(true);
					detailLb.setText("<<" + LangResUtil.getInstance().getRes("隐藏"));
					// pack resizes the dialog to the preferred sizes of the now-visible
					// components, growing it by the log pane or shrinking it back.
					ProgressDlg.this.pack();
					ProgressDlg.this.repaint();
					ProgressDlg.this.setResizable(true);
					isDetail = true;
				} else {
					taskInfoPane.setVisible(false);
					detailLb.setText(LangResUtil.getInstance().getRes("详细>>"));
					ProgressDlg.this.pack();
					ProgressDlg.this.repaint();
					ProgressDlg.this.setResizable(false);
					isDetail = false;
				}
			}
		});
		btnPanel.add(detailLb);
		return btnPanel;
	}

	public JLabel getMessageLabel() {
		if (messageLb == null) {
			messageLb = new JLabel("");
			messageLb.setPreferredSize(new Dimension(580, 20));
		}
		return messageLb;
	}

	public JProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = new JProgressBar();
			progressBar.setPreferredSize(new Dimension(600, 17));
			progressBar.setStringPainted(true);
			progressBar.setIndeterminate(false);
		}
		return progressBar;
	}

	public void resetAll() {
		getTaskInfoText().setText("");
		getProgressBar().setValue(0);
		getMessageLabel().setText(null);
	}
	
	/**
	 * A value of -1 leaves the bar unchanged, and null arguments skip the label, message or error.
	 */
	public void updateProgInfo(int value) {
		updateProgInfo(value, null, null, null);
	}
	
	public void updateProgInfo(int value, String info) {
		updateProgInfo(value, info, null, null);
	}
	
	public void addMsg(String msg) {
		updateProgInfo(-1, null, msg, null);
	}
	
	public void addErr(String err) {
		updateProgInfo(-1, null, null, err);
	}

	public void updateProgInfo(int value, String info, String msg, String err) {
		
		if (value > -1) {
			getProgressBar().setValue(value);
		}

		if (info != null) {
			getMessageLabel().setText(info);
		}
		
		StyledDocument doc = getTaskInfoText().getStyledDocument();
		try {
			// Before appending, drops as many leading lines as are about to be added by scanning
			// to that many newline characters. For example, with lineNumber 30001 and both msg and
			// err given, it removes through the second newline. The count falls to 29999 and
			// returns to 30001 after both appends.
			if (lineNumber > MAX_LINE) {
				int removeLine = 0;
				if (msg != null) {
					removeLine++;
				}
				
				if (err != null) {
					removeLine++;
				}
				
				lineNumber = lineNumber - removeLine;
				
				int len = doc.getLength();
				int i =  0;
				while (i < len && removeLine > 0) {
					String text = doc.getText(i, 1);
					if ("\n".equals(text)) {
						removeLine -- ;
					}
					
					i ++;
				}
				doc.remove(0, i);
			}

			if (msg != null) {
				msg = getTime() + msg;
				// Every entry ends with a newline, so lineNumber matches the newline count the
				// trimming loop relies on.
				if (!msg.endsWith("\n")) {
					msg += "\n";
				}
				doc.insertString(doc.getLength(), msg, blackAttrSet);
				
				lineNumber ++;
			}

			if (err != null) {
				err = getTime() + err;
				if (!err.endsWith("\n")) {
					err += "\n";
				}
				doc.insertString(doc.getLength(), err, redAttrSet);
				
				lineNumber ++;
			}
			
		} catch (BadLocationException e1) {
			System.out.println("update load data infomation error "
					+ e1.getMessage());
			e1.printStackTrace();
		}

		// Completion is tied to the literal 100, whatever maximum the bar was given.
		if (value == 100) {
			getMessageLabel().setText(LangResUtil.getInstance().getRes("完成"));
			this.dispose();
		}

		getMessageLabel().repaint();
		getProgressBar().repaint();
		getTaskInfoText().repaint();
	}

	private String getTime() {
		Calendar now = Calendar.getInstance();
		// The prefix is the default-locale time format followed by " >> ".
		return DateFormat.getTimeInstance().format(now.getTime()) + " >> ";
	}

	/**
	 * Demo run with four steps at values 25, 50, 75 and 100, errors at steps 0 and 3; the last
	 * step reaches 100 and disposes the dialog.
	 */
	public static void main(String[] args) throws InterruptedException {
		ProgressDlg dlg = new ProgressDlg(null, "progress dlg");
		dlg.setVisible(true);
		int max = 4;
		for (int i = 0; i < max; i++) {
			int value = (i + 1) * 100 / max;
			String info = "info_" + i;
			String msg = "msg_" + i;
			String err = null;
			if(i%3 == 0){
			    err = "err_" + i;
			}
			dlg.updateProgInfo(value, info, msg, err);
			Thread.sleep(1000);
		}
	}

}
