package nc.monitor.ui.pub;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

import nc.monitor.pub.IConfigConst;
import nc.ui.pub.lang.LangResUtil;

/**
 * The client's main window: the button bar on top, the domain tree beside the work tabs, the help
 * strip below. The login dialog opens through its button handler, the only handler that knows
 * the window.
 */
public class MainFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private DefaultEventHandler buttonHandler = null;

	private TreePanel tree = null;

	public MainFrame() {
		super("NMC CLIENT");
		// The frame is registered before the handler and the first Stat. Those may look it up
		// through StatContext.
		StatContext.getInstance().setFrame(this);
		buttonHandler = new DefaultEventHandler(this);
		// The button bar reads its buttons from the current Stat; one without a resource gives
		// Config, Tool and Exit.
		StatContext.getInstance().refreshStat(new Stat());
		tree = new TreePanel();
		tree.setMainFrame(this);
		ButtonPanel buttonPanel = new ButtonPanel();
		buttonPanel.getButtonBar().addButtonListener(buttonHandler);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tree, new WorkPanel());
		split.setDividerLocation(200);
		getContentPane().add(buttonPanel, BorderLayout.NORTH);
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(new HelpPanel(), BorderLayout.SOUTH);
		// The window closes only through exit(), so the user can cancel, and the layout is saved
		// first.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		// The window is only sized here. main makes it visible.
		setSize(1024, 768);
	}

	public DefaultEventHandler getButtonHandler() {
		return buttonHandler;
	}

	public TreePanel getTree() {
		return tree;
	}

	/** saves the overview layout, then asks as Exit does */
	private void exit() {
		// Only OK goes on. No, Cancel or closing the dialog keeps the window open and the layout
		// unsaved.
		if (JOptionPane.showConfirmDialog(this, LangResUtil.getInstance().getRes("是否确定退出?")) != JOptionPane.OK_OPTION)
			return;
		StatContext.getInstance().saveOverviewConfig();
		System.exit(0);
	}

	public static void main(String[] args) {
		IConfigConst.init();
		ResourceManager.getInstance().loadDomainFromlocal();
		MainFrame frame = new MainFrame();
		frame.setVisible(true);
		// The login dialog opens as soon as the window is shown.
		frame.getButtonHandler().doAdd();
		// offline mode changes the buttons
		StatContext.getInstance().refreshStat(null);
	}
}
