/*
 * Shows a block of text in a styled text pane inside a frame and lets the user find a keyword in
 * it. Each widget is built by its getter on the first call and cached. initialize starts that
 * chain through the content pane, which holds an empty top panel, the scrolling text pane in the
 * centre, and a search field with search and close buttons at the bottom. search colours every
 * match red and then scrolls to an estimated line. Every setVisible call first runs reset, which
 * clears the text and restores the prompt, size and location. Each update call reruns search while
 * the frame is visible.
 */
package nc.monitor.ui.pub;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import nc.monitor.pub.Toolkit;
import nc.ui.pub.lang.LangResUtil;

public class ShowDetailFramebak extends JFrame{
	
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JPanel jPanel1 = null;
	private JPanel jPanel2 = null;
	private JScrollPane jScrollPane = null;
	private JTextPane jEditorPane = null;
	private JTextField jTextFieldSearch = null;
	private JButton jButtonSearch = null;
	private JButton jButtonClose = null;

	public ShowDetailFramebak() {
		super();
		initialize();
	}

	/**
	 * Builds the whole widget tree through getJContentPane, so later getter calls return the
	 * cached widgets rather than new ones.
	 */
	private void initialize() {
        this.setSize(527, 438);
        this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        this.setContentPane(getJContentPane());
        this.setTitle(LangResUtil.getInstance().getRes("详细信息"));
        setLocation(250,100);
        
        getJScrollPane().setAutoscrolls(false);
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setSize(new Dimension(640, 394));
			jContentPane.add(getJPanel(), BorderLayout.NORTH);
			jContentPane.add(getJPanel1(), BorderLayout.SOUTH);
			jContentPane.add(getJPanel2(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
		}
		return jPanel;
	}

	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setLayout(new FlowLayout());
			jPanel1.add(getJTextFieldSearch(), null);
			jPanel1.add(getJButtonSearch(), null);
			jPanel1.add(getJButtonClose(), null);
		}
		return jPanel1;
	}

	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			jPanel2 = new JPanel();
			jPanel2.setLayout(new GridBagLayout());
			// Fill BOTH with weights of 1.0 lets the scroll pane take all the space of the centre
			// panel as the frame is resized.
			jPanel2.add(getJScrollPane(), gridBagConstraints);
		}
		return jPanel2;
	}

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

	private JTextPane getJEditorPane() {
		if (jEditorPane == null) {
			jEditorPane = new JTextPane();
			
	        // Giving the pane a DefaultStyledDocument lets getStyledDocument return it, so search
	        // can set character attributes on it.
	        jEditorPane.setDocument(new DefaultStyledDocument());
		}
		return jEditorPane;
	}

	private JTextField getJTextFieldSearch() {
		if (jTextFieldSearch == null) {
			jTextFieldSearch = new JTextField();
			jTextFieldSearch.setText(LangResUtil.getInstance().getRes("输入需要搜索的关键字"));
			jTextFieldSearch.setSize(200, 20);
			jTextFieldSearch.setPreferredSize(new Dimension(300, 20));
			jTextFieldSearch.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					Toolkit.isEmpty(jTextFieldSearch.getText());
				}
				// The field is cleared only while it still starts with the localized prompt, so a
				// keyword the user typed survives losing and regaining focus.
				public void focusGained(FocusEvent e) {
					if (jTextFieldSearch.getText().startsWith(LangResUtil.getInstance().getRes("输入需要搜索的关键字"))){
						jTextFieldSearch.setText("");
					}
				}
			});
		}
		return jTextFieldSearch;
	}

	private JButton getJButtonSearch() {
		if (jButtonSearch == null) {
			jButtonSearch = new JButton();
			jButtonSearch.setText(LangResUtil.getInstance().getRes("搜 索"));
			jButtonSearch.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					search();
				}
			});
		}
		return jButtonSearch;
	}

	/**
	 * Empty pane text ends the search at once, without highlighting or scrolling.
	 */
	public void search() {
		String keyWords = jTextFieldSearch.getText();
		String text = getJEditorPane().getText();
		if (Toolkit.isEmpty(text)){
			return;
		}
		
		JScrollBar bar = getJScrollPane().getVerticalScrollBar();
		int value = -1;
		// A keyword that is empty, or that still begins with the prompt, skips highlighting and
		// leaves value at -1.
		if (!Toolkit.isEmpty(keyWords) && !keyWords.startsWith(LangResUtil.getInstance().getRes("输入需要搜索的关键字"))){
            // 点击搜索时,相应的地方变为红色
            MutableAttributeSet attr = new SimpleAttributeSet();
            StyleConstants.setForeground(attr, Color.red);
            StyleConstants.setFontSize(attr, 14);
            StyledDocument doc = getStyledDocument(getJEditorPane());
			// Each search resumes after the end of the previous match, so matches never overlap;
			// for example, "aa" in "aaa" is marked only at 0.
			for(int pos=text.indexOf(keyWords) ; pos>-1; pos = text.indexOf(keyWords,pos+keyWords.length())){
				// With replace set to false, red and size 14 are merged into the existing
				// attributes of the matched characters rather than replacing them.
				doc.setCharacterAttributes(pos,keyWords.length(), attr, false);
			}
			
			int iLineAt = Toolkit.getLineAt(text, keyWords);
			int iLineCount = Toolkit.getTotalLine(text);	
			value = iLineAt*bar.getMaximum() ;
			value = value/iLineCount;
		}
		// 滚动至相应位置,该值可根据内容稍微调整
		if (value>50)
			value = value*8/10;
		// When the keyword does not occur in the text, the bar returns to the top.
		if (text.indexOf(keyWords)<0)
			value = 0;
		bar.setValue(value);
	}

	private JButton getJButtonClose() {
		if (jButtonClose == null) {
			jButtonClose = new JButton();
			jButtonClose.setText(LangResUtil.getInstance().getRes("关闭"));
			jButtonClose.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Restores the prompt, clears the text and hides the frame; setVisible also
					// runs reset, so these steps run twice.
					getJTextFieldSearch().setText(LangResUtil.getInstance().getRes("输入需要搜索的关键字"));
					getJEditorPane().setText(null);
					setVisible(false);
				}
			});
		}
		return jButtonClose;
	}
	
	public static final void main(String[] args){
		ShowDetailFrame f = new ShowDetailFrame();
		f.setVisible(true);
	}
	/**
	 * setVisible clears the pane through reset, so text set before showing the frame is lost
	 * unless it is set again afterwards.
	 */
	public void setText(String text){
		getJEditorPane().setText(text);
	}
	
	public void setKeyWords(String keyword){
		getJTextFieldSearch().setText(keyword);
	}
	
	/**
	 * Returns the editor's document cast to StyledDocument, or throws IllegalArgumentException for
	 * any other document type.
	 */
	protected final static StyledDocument getStyledDocument(JEditorPane editor) {
		Document document = editor.getDocument();
		if (document instanceof StyledDocument)
			return (StyledDocument)document;

		throw new IllegalArgumentException("document must be StyledDocument");
	}
	
	/**
	 * reset runs before the superclass call, so both showing and hiding start from cleared text
	 * and the default size and location.
	 */
	public void setVisible(boolean b){
		reset();
		super.setVisible(b);
	}
	
	private void reset(){
		getJTextFieldSearch().setText(LangResUtil.getInstance().getRes("输入需要搜索的关键字"));
		getJEditorPane().setText(null);
		setSize(527, 438);
		setLocation(250,100);
		repaint();
	}
	
	/**
	 * Rerunning search after each update reapplies the match colouring and scroll position while
	 * the frame is shown.
	 */
	public void update(Graphics g){
		super.update(g);
		if (this.isVisible()){
			search();
		}
	}
}
