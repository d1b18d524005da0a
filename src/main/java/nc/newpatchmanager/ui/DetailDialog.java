/*
 * Shows a block of text in a scrollable text area, with a bottom bar holding a keyword field, a
 * search button, a close button and a button that reformats the selected text as SQL. Each widget
 * is built lazily by its getter, starting from initialize and going through the content pane, so
 * there is one instance of each that every handler shares. Every setVisible call first runs reset,
 * which clears the text and restores the hint, size and position. Formatting replaces the
 * selection in the document in place and then selects the new text.
 */
package nc.newpatchmanager.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;

import nc.monitor.pub.SqlFormatter;
import nc.monitor.pub.Toolkit;
import nc.ui.pub.lang.LangResUtil;

/**
 * 显示详细信息的Dialog，可格式化选中的SQL
 */
@SuppressWarnings("all")
public class DetailDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel			jContentPane		= null;
	private JPanel			jPanel				= null;
	private JPanel			jPanel1				= null;
	private JPanel			jPanel2				= null;
	private JScrollPane		jScrollPane			= null;
	/**
	 * Holds a JTextArea whose document getJEditorPane replaces with a DefaultStyledDocument;
	 * setText, reset, the close button and format all read or edit this one instance.
	 */
	private JTextArea	jEditorPane			= null;
	private JTextField		jTextFieldSearch	= null;
	private JButton			jButtonSearch		= null;
	private JButton			jButtonClose		= null;
	private JButton btnFmt;

	public DetailDialog(Frame f) {
		super(f);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// These size and location values match the ones reset restores on every setVisible call,
		// so changing one place and not the other makes the dialog jump when it is shown.
		this.setSize(527, 438);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setContentPane(getJContentPane());
		this.setTitle(LangResUtil.getInstance().getRes("详细信息"));
		this.setLocation(250, 100);
		this.getJScrollPane().setAutoscrolls(false);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setSize(new Dimension(640, 394));
			// The north panel gets no children and so takes no height, the south bar holds the
			// controls, and the center panel takes all the remaining space.
			jContentPane.add(getJPanel(), BorderLayout.NORTH);
			jContentPane.add(getJPanel1(), BorderLayout.SOUTH);
			jContentPane.add(getJPanel2(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setLayout(new FlowLayout());
			jPanel1.add(getJTextFieldSearch(), null);
			jPanel1.add(getJButtonSearch(), null);
			jPanel1.add(getJButtonClose(), null);
			jPanel1.add(getBtnFmt());
		}
		return jPanel1;
	}

	/**
	 * This method initializes jPanel2
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			// fill BOTH with weight 1.0 on both axes lets the scroll pane stretch over the whole
			// center panel; without the weights GridBagLayout would keep it at its preferred size
			// in the middle.
			java.awt.GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weightx = 1.0D;
			gridBagConstraints.weighty = 1.0D;
			jPanel2 = new JPanel();
			jPanel2.setLayout(new GridBagLayout());
			jPanel2.add(getJScrollPane(), gridBagConstraints);
		}
		return jPanel2;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane
					.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			jScrollPane
					.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jScrollPane.setAutoscrolls(false);
			jScrollPane.setViewportView(getJEditorPane());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jEditorPane
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJEditorPane() {
		if (jEditorPane == null) {
			jEditorPane = new JTextArea();
			jEditorPane.setBackground(Color.white);
			jEditorPane.setDocument(new DefaultStyledDocument());
		}
		return jEditorPane;
	}

	/**
	 * This method initializes jTextFieldSearch
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldSearch() {
		if (jTextFieldSearch == null) {
			jTextFieldSearch = new JTextField();
			jTextFieldSearch.setText(LangResUtil.getInstance().getRes("输入需要搜索的关键字"));
			jTextFieldSearch.setSize(200, 20);
			jTextFieldSearch.setPreferredSize(new Dimension(300, 20));
			// Clears the hint when the field gains focus; the check uses startsWith, so any text
			// that begins with the hint, such as the hint followed by typed characters, is cleared
			// too.
			jTextFieldSearch.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					Toolkit.isEmpty(jTextFieldSearch.getText());
				}

				@Override
				public void focusGained(FocusEvent e) {
					// 获得焦点时清除提示文字
					if (jTextFieldSearch.getText().startsWith(LangResUtil.getInstance().getRes("输入需要搜索的关键字"))) {
						jTextFieldSearch.setText("");
					}
				}

			});
		}
		return jTextFieldSearch;
	}

	/**
	 * This method initializes jButtonSearch
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonSearch() {
		if (jButtonSearch == null) {
			jButtonSearch = new JButton();
			jButtonSearch.setText(LangResUtil.getInstance().getRes("搜 索"));
			jButtonSearch.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				}
			});
		}
		return jButtonSearch;
	}

	/**
	 * This method initializes jButtonClose
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonClose() {
		if (jButtonClose == null) {
			jButtonClose = new JButton();
			jButtonClose.setText(LangResUtil.getInstance().getRes("关闭"));
			jButtonClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Close restores the hint and empties the text before disposing, matching what
					// reset does.
					getJTextFieldSearch().setText(LangResUtil.getInstance().getRes("输入需要搜索的关键字"));
					getJEditorPane().setText(null);
					DetailDialog.this.dispose();
				}
			});
		}
		return jButtonClose;
	}

	/**
	 * 
	 * @param text
	 *            显示在此窗口中的描述内容
	 */
	public void setText(String text) {
		getJEditorPane().setText(text);
		getJEditorPane().repaint();
		// Moves the caret to the start so the scroll pane shows the top of the text, not wherever
		// the caret was left by the replacement.
		getJEditorPane().setCaretPosition(0);
	}

	/**
	 * 设置查询内容
	 * 
	 * @param keyword
	 *            已经需要查询的关键字
	 */
	public void setKeyWords(String keyword) {
		getJTextFieldSearch().setText(keyword);
	}

	/**
	 * Returns the pane's document only when it is a StyledDocument and throws
	 * IllegalArgumentException for any other document type.
	 */
	protected static final StyledDocument getStyledDocument(JEditorPane e) {
		Document d = e.getDocument();
		if (d instanceof StyledDocument) {
			return (StyledDocument) d;
		}
		throw new IllegalArgumentException("document must be StyledDocument");
	}

	@Override
	public void setVisible(boolean b) {
		// reset runs before the superclass call on both show and hide, so text or a keyword set
		// before setVisible(true) is wiped; call setText and setKeyWords after showing.
		reset();
		super.setVisible(b);
	}

	private void reset() {
		getJTextFieldSearch().setText(LangResUtil.getInstance().getRes("输入需要搜索的关键字"));
		getJEditorPane().setText(null);
		this.setSize(527, 438);
		this.setLocation(250, 100);
		this.repaint();
	}

	@Override
	public void update(Graphics g) {
		super.update(g);
	}

	private JButton getBtnFmt() {
		if (btnFmt == null) {
			btnFmt = new JButton(LangResUtil.getInstance().getRes("格式化"));
			btnFmt.setToolTipText(LangResUtil.getInstance().getRes("请先选中需要格式化的SQL字符串再点击格式化"));
			btnFmt.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// A BadLocationException from format is only printed, so the dialog stays open
					// and the user sees no message.
					try {
						format();
					} catch (BadLocationException e1) {
						e1.printStackTrace();
					}					
				}
			});
		}
		return btnFmt;
	}
	
	/**
	 * 格式化选中SQL字符串
	 * @throws BadLocationException 
	 */
	private void format() throws BadLocationException {
		// JTextArea.getSelectedText gives null when there is no selection, and the method returns
		// without editing when Toolkit.isEmpty reports the selection empty.
		String selTxt = jEditorPane.getSelectedText();
		if (Toolkit.isEmpty(selTxt)) {
			return;
		}
		
		int start = jEditorPane.getSelectionStart();
		String newTxt = new SqlFormatter().format(selTxt);
		// end comes from the formatted length, not the old one: for a selection of 15 characters
		// starting at 10 that formats to 22, remove clears 10 to 25, the insert fills 10 to 32,
		// and the new selection is 10 to 32.
		int end = start + newTxt.length();
				
		// start is read before the edit, and the removal must come before the insertion at that
		// same offset.
		jEditorPane.getDocument().remove(start, selTxt.length());
		jEditorPane.getDocument().insertString(start, newTxt, null);
		// Focus returns to the text area, which the button click had taken, so the new selection
		// shows as highlighted.
		jEditorPane.requestFocus();
		jEditorPane.setSelectionStart(start);
		jEditorPane.setSelectionEnd(end);
	}

}
