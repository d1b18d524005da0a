/*
 * Builds a two-list chooser panel with absolute positioning, whose buttons move items between the
 * lists or shift the right list's selection up or down. Clicks go through one shared listener to
 * wrapper methods that call ItemChooserModel. The model notifies this panel as an Observer, and
 * update reloads both lists from it. Components are created lazily by getters and cached in
 * fields, so later calls return the same instance. Any Throwable on these paths is passed to
 * handleException.
 */
package nc.monitor.ui.pub;

import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ItemChooserPanel extends JPanel implements Observer {
	private static final long serialVersionUID = 1L;

	/**
	 * This stays null unless the four-argument constructor ran, and the button handlers call it
	 * directly.
	 */
	ItemChooserModel model = null;
	
	String LeftTitle = null;

	String RightTitle = null;

	private   JButton ivjAllLToR = null;

	private  JButton ivjAllRToL = null;

	private  JButton ivjDown = null;

	private  JList ivjLList = null;

	private  JScrollPane ivjLScroll = null;

	private  JButton ivjLToR = null;

	private  JList ivjRList = null;

	private  JScrollPane ivjRScroll = null;

	private  JButton ivjRToL = null;

	private  JButton ivjUp = null;

	private  JLabel ivjLLable = null;

	private  JLabel ivjRLabel = null;

	/**
	 * Dispatches by comparing the event source with each cached button, so the getters must keep
	 * returning the instances that initConnections registered.
	 */
	class IvjEventHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == ItemChooserPanel.this.getLToR())
				ItemChooserPanel.this.connEtoC1(e);
			if (e.getSource() == ItemChooserPanel.this.getAllLToR())
				ItemChooserPanel.this.connEtoC2(e);
			if (e.getSource() == ItemChooserPanel.this.getRToL())
				ItemChooserPanel.this.connEtoC3(e);
			if (e.getSource() == ItemChooserPanel.this.getAllRToL())
				ItemChooserPanel.this.connEtoC4(e);
			if (e.getSource() == ItemChooserPanel.this.getUp())
				ItemChooserPanel.this.connEtoC5(e);
			if (e.getSource() == ItemChooserPanel.this.getDown())
				ItemChooserPanel.this.connEtoC6(e);
		}
	}
	IvjEventHandler ivjEventHandler = new IvjEventHandler();

	/**
	 * Builds the components with a null model and no titles, so a button action reaches a null
	 * model and the exception goes to handleException.
	 */
	public ItemChooserPanel() {
		super();
		initialize();
	}

	/**
	 * The protected constructors only pass their arguments to JPanel and never call initialize, so
	 * no child components or listeners exist.
	 */
	protected ItemChooserPanel(LayoutManager layout) {
		super(layout);
	}

	protected ItemChooserPanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}

	public ItemChooserPanel(String leftTitle, Object[] leftdata,
			String rightTitle, Object[] rightdata) {
		super();
		LeftTitle = leftTitle;
		RightTitle = rightTitle;
		// The model must exist before initialize wires the buttons. The lists are then filled
		// straight from the arrays, and the observer is added last so later model changes redraw
		// them.
		model = new ItemChooserModel(leftdata, rightdata);
		initialize();
		if (leftdata != null)
			getLList().setListData(leftdata);
		if (rightdata != null)
			getRList().setListData(rightdata);
		model.addObserver(this);
	}

	protected ItemChooserPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}

	public void allLToR_ActionPerformed(ActionEvent actionEvent) {
		model.allLeftToRight();
	}

	public void allRToL_ActionPerformed(ActionEvent actionEvent) {
		model.allRightToLeft();
	}

	/**
	 * Each connEtoC wrapper calls one action method and routes any Throwable to handleException,
	 * so a failure never propagates out of the listener.
	 */
	private void connEtoC1(ActionEvent e) {
		try {
			lToR_ActionPerformed(e);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC2(ActionEvent e) {
		try {
			allLToR_ActionPerformed(e);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC3(ActionEvent e) {
		try {
			rToL_ActionPerformed(e);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC4(ActionEvent e) {
		try {
			allRToL_ActionPerformed(e);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC5(ActionEvent e) {
		try {
			up_ActionPerformed(e);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC6(ActionEvent e) {
		try {
			down_ActionPerformed(e);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * backward notifies observers first, and update replaces the list data, which clears the
	 * selection. Setting the returned indices afterwards reselects the moved items at their new
	 * positions.
	 */
	public void down_ActionPerformed(ActionEvent actionEvent) {
		int[] indics = model.backward(getRList().getSelectedValues());
		getRList().setSelectedIndices(indics);
	}

	private JButton getAllLToR() {
		if (ivjAllLToR == null) {
			try {
				ivjAllLToR = new JButton();
				ivjAllLToR.setName("AllLToR");
				ivjAllLToR.setText(">>");
				// Bounds are absolute pixel positions because initialize sets a null layout.
				ivjAllLToR.setBounds(140, 76, 48, 22);
				ivjAllLToR.setActionCommand("AllLToR");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjAllLToR;
	}

	private JButton getAllRToL() {
		if (ivjAllRToL == null) {
			try {
				ivjAllRToL = new JButton();
				ivjAllRToL.setName("AllRToL");
				ivjAllRToL.setText("<<");
				ivjAllRToL.setBounds(140, 150, 48, 22);
				ivjAllRToL.setActionCommand("AllRToL");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjAllRToL;
	}

	private JButton getDown() {
		if (ivjDown == null) {
			try {
				ivjDown = new JButton();
				ivjDown.setName("Down");
				ivjDown.setText("▼");
				ivjDown.setBounds(338, 116, 49, 22);
				ivjDown.setActionCommand("Down");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjDown;
	}

	public Object[] getLeftData() {
		return this.model.getLeftData();
	}

	private JLabel getLLable() {
		if (ivjLLable == null) {
			try {
				ivjLLable = new JLabel();
				ivjLLable.setName("LLable");
				ivjLLable.setText(LeftTitle);
				ivjLLable.setBounds(5, 5, 134, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjLLable;
	}

	private JList getLList() {
		if (ivjLList == null) {
			try {
				ivjLList = new JList();
				ivjLList.setName("LList");
				ivjLList.setBounds(0, 0, 160, 120);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjLList;
	}

	private JScrollPane getLScroll() {
		if (ivjLScroll == null) {
			try {
				ivjLScroll = new JScrollPane();
				ivjLScroll.setName("LScroll");
				ivjLScroll.setBounds(5, 30, 120, 150);
				// ivjLScroll is already assigned at this point, so this nested getter call returns
				// the same pane instead of recursing.
				getLScroll().setViewportView(getLList());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjLScroll;
	}

	private JButton getLToR() {
		if (ivjLToR == null) {
			try {
				ivjLToR = new JButton();
				ivjLToR.setName("LToR");
				ivjLToR.setText(">");
				ivjLToR.setBounds(140, 39, 48, 26);
				ivjLToR.setActionCommand("LToR");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjLToR;
	}

	public Object[] getRightData() {
		return this.model.getRightData();
	}

	private JLabel getRLabel() {
		if (ivjRLabel == null) {
			try {
				ivjRLabel = new JLabel();
				ivjRLabel.setName("RLabel");
				ivjRLabel.setText(RightTitle);
				ivjRLabel.setBounds(203, 5, 140, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjRLabel;
	}

	private JList getRList() {
		if (ivjRList == null) {
			try {
				ivjRList = new JList();
				ivjRList.setName("RList");
				ivjRList.setBounds(0, 0, 120, 200);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjRList;
	}

	private JScrollPane getRScroll() {
		if (ivjRScroll == null) {
			try {
				ivjRScroll = new JScrollPane();
				ivjRScroll.setName("RScroll");
				ivjRScroll.setBounds(203, 30, 120, 150);
				getRScroll().setViewportView(getRList());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjRScroll;
	}

	private JButton getRToL() {
		if (ivjRToL == null) {
			try {
				ivjRToL = new JButton();
				ivjRToL.setName("RToL");
				ivjRToL.setText("<");
				ivjRToL.setBounds(140, 113, 48, 22);
				ivjRToL.setActionCommand("RToL");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjRToL;
	}

	private JButton getUp() {
		if (ivjUp == null) {
			try {
				ivjUp = new JButton();
				ivjUp.setName("Up");
				ivjUp.setText("▲");
				ivjUp.setBounds(336, 58, 49, 22);
				ivjUp.setActionCommand("Up");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjUp;
	}

	/**
	 * The body is empty, so every exception passed here is discarded without logging.
	 */
	private void handleException(java.lang.Throwable exception) {

	}

	/**
	 * Calling the getters here creates the Up and Down buttons if needed, so their listeners are
	 * registered too.
	 */
	private void initConnections() throws Exception {
		getLToR().addActionListener(ivjEventHandler);
		getAllLToR().addActionListener(ivjEventHandler);
		getRToL().addActionListener(ivjEventHandler);
		getAllRToL().addActionListener(ivjEventHandler);
		getUp().addActionListener(ivjEventHandler);
		getDown().addActionListener(ivjEventHandler);
	}

	/**
	 * The getters run before initConnections so that the listeners attach to the same cached
	 * buttons that were added.
	 */
	private void initialize() {
		try {
			setName("ItemChooserPanel");
			setLayout(null);
			setSize(200, 100);
			this.add(getLLable(), getLLable().getName());
			this.add(getLScroll(), getLScroll().getName());
			this.add(getLToR(), getLToR().getName());
			this.add(getAllLToR(), getAllLToR().getName());
			this.add(getRToL(), getRToL().getName());
			this.add(getAllRToL(), getAllRToL().getName());
			this.add(getRScroll(), getRScroll().getName());
			this.add(getRLabel(), getRLabel().getName());
			initConnections();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	public void lToR_ActionPerformed(ActionEvent actionEvent) {
		model.leftToRight(getLList().getSelectedValues());
	}

	/**
	 * Demo entry point that shows the panel in a frame with six letters on each side and exits the
	 * JVM when the window closes.
	 */
	public static void main(java.lang.String[] args) {
		try {
			JFrame frame = new JFrame();
			String[] left = new String[] { "a", "b", "c", "d", "e", "f" };
			String[] right = new String[] { "A", "B", "C", "D", "E", "F" };
			ItemChooserPanel aUIPanel = new ItemChooserPanel("left", left,
					"Right", right);
			frame.setContentPane(aUIPanel);
			frame.setSize(aUIPanel.getSize());
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					System.exit(0);
				}
			});
			frame.show();
			// Insets are reliable only once the frame is shown, so the frame is first sized to the
			// panel and then enlarged by its borders to give the panel its full 200 by 100 content
			// area.
			Insets insets = frame.getInsets();
			frame.setSize(frame.getWidth() + insets.left + insets.right, frame
					.getHeight()
					+ insets.top + insets.bottom);
			frame.setVisible(true);
		} catch (Throwable exception) {
			System.err.println("nc.ui.pub.beans.UIPanel 的 main() 中发生异常");
			exception.printStackTrace(System.out);
		}
	}

	public void rToL_ActionPerformed(ActionEvent actionEvent) {
		model.rightToLeft(getRList().getSelectedValues());
	}

	/**
	 * Follows the same order as down: forward reorders and triggers update, then the returned
	 * sorted indices reselect the moved items. For example, moving C in [A,B,C,D] reselects index
	 * 1.
	 */
	public void up_ActionPerformed(ActionEvent actionEvent) {
		int[] indics = model.forward(getRList().getSelectedValues());
		getRList().setSelectedIndices(indics);
	}

	/**
	 * Ignores which observable fired and its argument, and reloads both lists from model
	 * snapshots; replacing the data clears each list's selection.
	 */
	public void update(Observable o, Object arg) {
		this.getLList().setListData(model.getLeftData());
		this.getRList().setListData(model.getRightData());
	}
}
