/*
 * Turns a tab change into a SWITCH event that carries the newly selected index.
 */
package nc.ubd.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nc.monitor.ui.pub.WorkChangeEvent;
import nc.monitor.ui.pub.WorkTabbedPane;

/**
 * 切页响应
 */

public class UbdWorkTabPane extends WorkTabbedPane implements ChangeListener {

	
	private static final long serialVersionUID = 1L;

	@Override
	public void stateChanged(ChangeEvent e) {
		// The source must be a WorkTabbedPane, or the cast throws ClassCastException.
		WorkTabbedPane pane = (WorkTabbedPane) e.getSource();
		int idx = pane.getSelectedIndex();
		WorkChangeEvent event = new WorkChangeEvent("SWITCH", e, idx, null);
		this.firedChanged("SWITCH", e , idx, null);
	}

	

}
