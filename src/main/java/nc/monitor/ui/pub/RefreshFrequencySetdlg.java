/*
 * Lets the user pick a refresh interval in seconds on a slider from 3 to 60, starting at 5, with a
 * label that echoes the current value. The OK button records acceptance and the other button
 * records refusal. Both only hide the dialog, and the caller then reads isOK and getValue. Closing
 * through the window frame disposes the dialog without changing isOK.
 */
package nc.monitor.ui.pub;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nc.ui.pub.lang.LangResUtil;

public class RefreshFrequencySetdlg extends JDialog {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JPanel jPanel = null;

	private JSlider jSlider = null;
	
	private JLabel jLabel = null;
	
	private JButton jButtonOK = null;
	
	/**
	 * Starts false and keeps its last value between showings, so a dialog closed from the title
	 * bar reports the previous outcome.
	 */
	private boolean isOK = false;

	private JButton jButtonCancel = null;
	
	public RefreshFrequencySetdlg(Frame owner) {
		super(owner);
		initialize();
	}
	
	private void initialize(){
		this.setSize(355, 166);
		this.setResizable(false);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setContentPane(getJContentPane());
		this.setLocation(250, 200);
		this.setTitle(LangResUtil.getInstance().getRes("刷新频率设置"));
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
			jLabel = new JLabel();
			jLabel.setBounds(new Rectangle(65, 47, 228, 17));
			// This fixed text matches the slider's initial value of 5 and is replaced on the first
			// slider change.
			jLabel.setText(LangResUtil.getInstance().getRes("刷新时间间隔为 5 秒"));
			jPanel = new JPanel();
			jPanel.setLayout(null);
			jPanel.add(getJSlider(), null);
			jPanel.add(jLabel, null);
			jPanel.add(getJButtonOK(), null);
			jPanel.add(getJButtonCancel(), null);
		}
		return jPanel;
	}

	private JSlider getJSlider() {
		if (jSlider == null) {
			jSlider = new JSlider();
			jSlider.setBounds(new Rectangle(59, 21, 238, 16));
			jSlider.setMaximum(60);
			jSlider.setMinimum(3);
			jSlider.setValue(5);
			jSlider.addChangeListener(new ChangeListener() { 
				public void stateChanged(ChangeEvent e) {
					// Rebuilds the label from two localized pieces around the slider value; a
					// value of 12 gives the prefix resource, then 12, then the suffix resource.
					jLabel.setText(LangResUtil.getInstance().getRes("刷新时间间隔为: ")+jSlider.getValue()+LangResUtil.getInstance().getRes(" 秒"));	
				}
			});
				
		}
		return jSlider;
	}

	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setBounds(new Rectangle(130, 85, 64, 27));
			jButtonOK.setText(LangResUtil.getInstance().getRes("确 定"));
			jButtonOK.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					isOK=true;
					// Hiding rather than disposing lets the caller reuse the same dialog with its
					// slider position.
					setVisible(false);
				}
			});
				
		}
		return jButtonOK;
	}
	/**
	 * Reads the slider directly, so it returns the current position whether or not OK was pressed.
	 */
	public int getValue(){
		return this.jSlider.getValue();
	}
	public boolean isOK(){
		return isOK;
	}

	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setBounds(new Rectangle(209, 84, 68, 28));
			jButtonCancel.setText(LangResUtil.getInstance().getRes("停 止"));
			jButtonCancel.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					isOK=false;
					setVisible(false);					
				}
			});
		}
		return jButtonCancel;
	}

}
