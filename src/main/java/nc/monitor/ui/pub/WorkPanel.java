/*
 * Hosts the single WorkTabbedPane that fills the panel. It wires StatContext in as the pane's stat
 * listener and registers the panel with StatContext.
 */
package nc.monitor.ui.pub;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class WorkPanel extends JPanel {


	private static final long serialVersionUID = 5385423994026138664L;

	private WorkTabbedPane jTabbedPane = null;

	public WorkPanel() {
		super();
		initialize();
		StatContext.getInstance().setWorkPane(this);
	}
	private void initialize() {
        GridLayout gridLayout = new GridLayout();
        gridLayout.setRows(1);
        this.setLayout(gridLayout);
        this.setSize(new Dimension(456, 199));
        this.add(getTabbedPane(), null);
	}

	public WorkTabbedPane getTabbedPane() {
		if (jTabbedPane == null) {
			jTabbedPane = new WorkTabbedPane();
			jTabbedPane.setTabPlacement(JTabbedPane.TOP);
            jTabbedPane.addStatChangeListener(StatContext.getInstance());
            // The pane listens to its own selection changes, which is how its stateChanged sends
            // SWITCH events.
            jTabbedPane.addChangeListener(jTabbedPane);
            jTabbedPane.setFocusable(false);
		}
		return jTabbedPane;
	}

}
