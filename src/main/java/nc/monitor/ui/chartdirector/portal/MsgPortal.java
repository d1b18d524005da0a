/*
 * Shows the latest messages for a domain in a table. getPortal records the domain and lazily
 * builds the scroll pane, table and HashVOTableModel, which loads the messages from the
 * messageprocessor service's getLatestMsg on creation. doRefresh repeats the query with retries
 * and swaps the rows into the same model. Results come back newest first after queryMessage
 * reverses the server's order.
 */
package nc.monitor.ui.chartdirector.portal;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.Domain;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.ResourceManager;

public class MsgPortal extends AbstractPortal {

	private JScrollPane msgPanel;
	private HashVOTableModel model;
	private JTable table;

	/**
	 * Volatile, so doRefresh sees the value set by getPortal if it runs on another thread.
	 */
	private volatile String domain = null;

	public JComponent getPortal(String domain) {
		this.domain = domain;
		if (msgPanel == null) {
			msgPanel = new JScrollPane();
			msgPanel.setViewportView(getTable());
		}

		return msgPanel;
	}

	private JTable getTable() {
		if (table == null) {
			table = new JTable();
			table.setForeground(Color.red);
			table.setModel(getModel());
		}
		return table;
	}

	private HashVOTableModel getModel() {
		if (model == null) {
			// A failed first load is only printed; the model stays empty until a refresh succeeds.
			model = new HashVOTableModel(null);
			try {
				model.setVos(queryMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return model;
	}

	public void doRefresh() {
		// Skipped until getPortal has set a domain.
		if (!canRun || domain == null)
			return;
		HashVO[] vos = null;
		// Up to five attempts with 5 second pauses in between; the fifth failure goes to
		// handleException.
		for (int i = 0; i < 5; i++) { // retry 5 times for error
			try {
				vos = queryMessage();
			} catch (Exception e) {
				if (i == 4) {
					handleException(e);
					return;
				}
				try {
					Thread.currentThread();
					Thread.sleep(5000);
				} catch (Exception ue) {
				}
				continue;

			}
			break;
		}

		getModel().setVos(vos);
		// updateUI makes the table repaint with the rows just set in the model.
		getTable().updateUI();
	}

	private HashVO[] queryMessage() {
		Object oIn = null;
		String method = "getLatestMsg";
		Class[] paramTypes = new Class[] {};
		Object[] params = new Object[] {};
		String service = "messageprocessor";
		HashVO[] vos = null;
		oIn = this.callRemoteMethod(method, paramTypes, params, service);

		// A RemoteException or null reply gives null, which doRefresh does not retry.
		if (oIn instanceof RemoteException) {
			return null;
		}
		if (oIn == null) {
			return null;
		}

		// A reply of another type throws ClassCastException, which doRefresh counts as a failed
		// attempt.
		vos = ((HashVO[]) oIn);

		// reverse the order of the messages
		for (int i = 0; i < vos.length / 2; i++) {
			// For five messages a to e, the loop runs for i 0 and 1, swapping a with e and b with
			// d, leaving c in the middle: e d c b a.
			HashVO v = vos[i];
			vos[i] = vos[vos.length - i - 1];
			vos[vos.length - i - 1] = v;
		}
		return vos;
	}

	private Object callRemoteMethod(String method, Class[] paramTypes, Object[] params,
			String service) {
		Object oIn;
		RequestInfo request = new RequestInfo();
		request.setDomain(getDomain());
		request.setServiceName(service);

		request.setMethodName(method);

		request.setParameter(params);

		request.setParametertypes(paramTypes);

		oIn = URLCommuniatcor.remoteCall(request, getDomain().getRequestURL());
		return oIn;

	}

	public Domain getDomain() {

		// The domain comes from the domain passed to getPortal.
		return ResourceManager.getInstance().getDomain(domain);
	}
}
