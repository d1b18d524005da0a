/*
 * Shows a block of text in a scrolling text area inside a frame that hides on close, with a search
 * field and buttons below it. Each widget is built on the first call to its getter, reached from
 * initialize, and the same instance is returned after that. setVisible calls reset on both show
 * and hide, which restores the placeholder, clears the text and puts back the size and position.
 * Text must therefore be set after the frame is made visible, as main does. The format button
 * replaces the selected text with SqlFormatter output and selects the result.
 */
package nc.monitor.ui.pub;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;

import nc.monitor.pub.SqlFormatter;
import nc.monitor.pub.Toolkit;
import nc.ui.pub.lang.LangResUtil;

public class ShowDetailFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JPanel jPanel1 = null;
	private JPanel jPanel2 = null;
	private JScrollPane jScrollPane = null;
	/**
	 * The centre text area. It is given a DefaultStyledDocument, and format() edits its text
	 * through getDocument.
	 */
	private JTextArea jEditorPane = null;
	private JTextField jTextFieldSearch = null;
	private JButton jButtonSearch = null;
	private JButton jButtonClose = null;
	private JButton btnFmt;

	/**
	 * This is the default constructor
	 */
	public ShowDetailFrame() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// reset applies the same size and location again each time the frame is shown or hidden.
		this.setSize(527, 438);
		// Hiding instead of disposing lets the same frame be shown again with setVisible(true).
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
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
			// The north panel gets no children here.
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
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			// BOTH fill with weights of 1.0 lets the scroll pane take all of the centre panel's
			// space as the frame is resized.
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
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
			jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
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
	 * This method initializes jTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldSearch() {
		if (jTextFieldSearch == null) {
			jTextFieldSearch = new JTextField();
			// Placeholder text. focusGained clears it when the field starts with the same
			// localized string, and reset and the close button put it back.
			jTextFieldSearch.setText(LangResUtil.getInstance().getRes("输入需要搜索的关键字"));
			jTextFieldSearch.setSize(200, 20);
			// FlowLayout sizes components by their preferred size, so the 300x20 value is what
			// shows and the 200x20 setSize is replaced at layout.
			jTextFieldSearch.setPreferredSize(new Dimension(300, 20));
			jTextFieldSearch.addFocusListener(new FocusAdapter() {

				@Override
				public void focusLost(FocusEvent e) {
					Toolkit.isEmpty(jTextFieldSearch.getText());
				}

				@Override
				public void focusGained(FocusEvent e) {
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
				@Override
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
				@Override
				public void actionPerformed(ActionEvent e) {
					// Restores the placeholder and clears the text before hiding.
					// setVisible(false) then runs reset as well.
					getJTextFieldSearch().setText(LangResUtil.getInstance().getRes("输入需要搜索的关键字"));
					getJEditorPane().setText(null);
					setVisible(false);
				}
			});
		}
		return jButtonClose;
	}

	/**
	 * Demonstrates the frame by showing it and then loading a long SQL string that can be selected
	 * and formatted.
	 */
	public static final void main(String[] args) {
		final ShowDetailFrame frame = new ShowDetailFrame();
		frame.setVisible(true);

		String str = "select configflag, operator, a.classname aclassname, a.returntype areturntype, a.functionnote afunctionnote, a.method amethod, a.parameter aparameter, ysf, value, "
				+ "b.classname bclassname, b.functionnote bfunctionnote, b.method bmethod, b.parameter bparameter, errhintmsg, c.isbefore from pub_actionconstrict c, pub_function a, pub_function b where "
				+ "c.functionid = a.pk_function and c.value = b.pk_function ( + ) and ( ( pk_corp = null or pk_corp = '@@@@' ) and c.pk_billtype = null and actiontype = null and pk_businesstype = null "
				+ "and ( configflag = 1 or ( configflag = 2 and operator = null ) or ( configflag = 3 and operator in ( select pk_role from sm_user_role where cuserid = null and pk_corp = null ) ) ) ) "
				+ "order by c.sysindex";
		frame.repaint();

		// Set after setVisible(true), because the reset inside setVisible would clear text set
		// earlier.
		frame.setText(str);
		frame.update(frame.getGraphics());
	}

	public void setText(String text) {
		getJEditorPane().setText(text);
		// Moves the caret to the start so the view opens at the top of the text.
		getJEditorPane().setCaretPosition(0);

	}

	public void setKeyWords(String keyword) {
		getJTextFieldSearch().setText(keyword);
	}

	/**
	 * Returns the pane's document cast to StyledDocument, and throws IllegalArgumentException for
	 * any other document type.
	 */
	protected final static StyledDocument getStyledDocument(JEditorPane e) {
		Document d = e.getDocument();
		if (d instanceof StyledDocument) {
			return (StyledDocument) d;
		}
		throw new IllegalArgumentException("document must be " + "StyledDocument");
	}

	@Override
	public void setVisible(boolean b) {
		// reset runs before every show or hide, so text set before showing is lost.
		reset();
		super.setVisible(b);
	}

	private void reset() {
		getJTextFieldSearch().setText(LangResUtil.getInstance().getRes("输入需要搜索的关键字"));
		getJEditorPane().setText(null);
		this.setSize(527, 438);
		this.setLocation(250, 100);
		repaint();
	}

	@Override
	public void update(Graphics g) {
		super.update(g);
	}

	private JButton getBtnFmt() {
		if (btnFmt == null) {
			btnFmt = new JButton(LangResUtil.getInstance().getRes("格式化"));
			// The tooltip tells the user to select SQL text first; format() does nothing when the
			// selection is empty.
			btnFmt.setToolTipText(LangResUtil.getInstance().getRes("请先选中需要格式化的SQL字符串再点击格式化"));
			btnFmt.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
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
	 * Replaces the selection in place. For example, if 20 characters are selected at offset 5 and
	 * the formatter returns 30, it removes 5 to 25, inserts the new text at 5, and selects 5 to
	 * 35.
	 */
	private void format() throws BadLocationException {
		String selTxt = jEditorPane.getSelectedText();
		if (Toolkit.isEmpty(selTxt))
			return;
		int start = jEditorPane.getSelectionStart();
		String newTxt = new SqlFormatter().format(selTxt);
		// The end is computed from the formatted length, so the new selection covers exactly the
		// inserted text.
		int end = start + newTxt.length();
		jEditorPane.getDocument().remove(start, selTxt.length());
		jEditorPane.getDocument().insertString(start, newTxt, null);
		// Focus is requested so the new selection is visible as highlighted text.
		jEditorPane.requestFocus();
		jEditorPane.setSelectionStart(start);
		jEditorPane.setSelectionEnd(end);
	}

}
