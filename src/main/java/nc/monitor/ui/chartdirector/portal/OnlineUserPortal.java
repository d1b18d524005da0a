/*
 * Builds a fixed-layout status panel with two donut charts and count labels, one set for
 * middleware servers and one for databases, and keeps it current from remote queries. setChartData
 * calls getMwInfo and getDbinfo, tallies the results into the int counters, and rebuilds
 * serverData and dbData in the order running, idle, warning, down. getPortal builds the panel from
 * those values once, and doRefresh later recomputes them and pushes them into the existing viewers
 * and labels through updateModel. Every remote call goes to the request URL of the Domain looked
 * up from the stored domain name, so getPortal must run before doRefresh.
 */
package nc.monitor.ui.chartdirector.portal;

import ChartDirector.ChartViewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nc.monitor.pub.Toolkit;
import nc.monitor.service.db.DbSourceInfo;
import nc.monitor.service.process.MwServerInfo;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.chartdirector.Dount;
import nc.monitor.ui.process.ClientStub;
import nc.monitor.ui.pub.Domain;
import nc.monitor.ui.pub.ResourceManager;

public class OnlineUserPortal extends AbstractPortal {

	JPanel onlineUserPnl;

	/**
	 * Counters filled by setChartData, which resets each one to zero before counting, so they hold
	 * only the latest query.
	 */
	private int nodenum = 0;
	private int servernum = 0;
	private int serverrunning = 0;
	private int serveridel = 0;
	private int serverwarning = 0;
	private int serverdown = 0;
	private int dbnum = 0;
	private int dbrunning = 0;
	private int dbidle = 0;
	private int dbdown = 0; 
	private int dbwarning = 0;

	private static final int[] colors = new int[] { 0x78c883, 0xdddde,
			0xfbba46, 0xfb7550 };
	private static final String[] labels = new String[] { "Running", "Idle",
			"Warning", "Down" };
	/**
	 * Chart values in the order running, idle, warning, down; setChartData replaces these arrays
	 * rather than changing them in place.
	 */
	private double[] serverData = new double[] { 0, 0, 0, 0 };
	private double[] dbData = new double[] { 0, 0, 0, 0 };
	/**
	 * The labels and viewers below stay null until getPortal builds the panel, and updateModel
	 * writes into them on every refresh.
	 */
	private JLabel node = null;
	private JLabel dbnode = null;
	private JLabel runninglable = null;
	private JLabel idlelabel = null;
	private JLabel warninglable = null;
	private JLabel downlable = null;
	private JLabel dblable = null;
	private JLabel dbRunninglable = null;
	private JLabel dbidlelable = null;
	private JLabel dbwarninglable = null;
	private JLabel dbdownlable = null;
	private ChartViewer serverviewer = null;
	private ChartViewer dbviewer = null;

	/**
	 * Domain name passed to getPortal; getDomain resolves it again each time a request is built.
	 */
	private volatile String domain = null;

	/**
	 * @return label showing the server count
	 */

	private JLabel getDbNode() {
		// The label shows servernum under the Servers prefix; it is created on the first call and
		// the same instance is returned afterwards.
		if (dbnode == null) {

			Font font = new Font("Arial",Font.BOLD,14);
			dbnode = new JLabel("Servers:" + servernum);
			dbnode.setFont(font);
			dbnode.setBounds(30, 30, 100, 20);
			dbnode.setForeground(new Color(0x646464));

		}
		return dbnode;
	}

	@Override
	public JComponent getPortal(String domain) {
		// The data is recomputed on every call, but the labels and charts take it in only when the
		// panel is first built; later calls return the existing panel unchanged and leave updates
		// to doRefresh. An exception from setChartData propagates to the caller here, since only
		// doRefresh retries.
		this.domain = domain;
		setChartData();
		
		if (onlineUserPnl == null) {
			Font font = new Font("Arial",Font.BOLD,14);
			onlineUserPnl = new JPanel();
			onlineUserPnl.setPreferredSize(new Dimension(400, 400));
			onlineUserPnl.setOpaque(true);
			onlineUserPnl.setBackground(new Color(0xffffff));
			// With no layout manager, each child is placed by its setBounds rectangle, and all of
			// them lie within the preferred 400 by 400 area.
			onlineUserPnl.setLayout(null);

			//Node lebal
			node = new JLabel("Node:" + nodenum);
			node.setFont(font);
			node.setBounds(30, 10, 100, 20);
			node.setForeground(new Color(0x646464));
			onlineUserPnl.add(node);
			//server label
            
			onlineUserPnl.add(getDbNode());
			//Middleware panel
			JPanel serverpanel = new JPanel();
			// The server chart sits in a 95 by 95 panel to the left of the four server count
			// labels at x 148, which step down by 20 pixels from y 50.
			serverpanel.setBounds(30, 50, 95, 95);
			serverviewer = new ChartViewer();
			Dount serverDount = new Dount();
			// Drawn once here from serverData; updateModel redraws the same viewer with a new
			// Dount on each refresh.
			serverDount.createChart(serverviewer, serverData);

			serverpanel.setOpaque(true);
			serverpanel.setBackground(new Color(0xffffff));

			serverpanel.add(serverviewer);
			onlineUserPnl.add(serverpanel);
			//runninglabel
			runninglable = new JLabel("Running:" + serverrunning);
			runninglable.setFont(font);
			runninglable.setOpaque(true);
			runninglable.setForeground(new Color(0x78c883));
			runninglable.setBackground(new Color(0xffffff));
			runninglable.setBounds(148, 50, 100, 20);
			onlineUserPnl.add(runninglable);
			
			idlelabel = new JLabel("Idle:" + serveridel);
			idlelabel.setFont(font);
			idlelabel.setBounds(148, 70, 100, 20);
			idlelabel.setOpaque(true);
			idlelabel.setForeground(new Color(0xdddde));
			idlelabel.setBackground(new Color(0xffffff));
			onlineUserPnl.add(idlelabel);
			
			warninglable = new JLabel("Warning:" + serverwarning);
			warninglable.setFont(font);
			warninglable.setBounds(148, 90, 100, 20);
			warninglable.setOpaque(true);
			warninglable.setForeground(new Color(0xd7af50));
			warninglable.setBackground(new Color(0xffffff));
			onlineUserPnl.add(warninglable);
			
			downlable = new JLabel("Down:" + serverdown);
			downlable.setFont(font);
			downlable.setBounds(148, 110, 100, 20);
			downlable.setOpaque(true);
			downlable.setBackground((new Color(0xffffff)));
			downlable.setForeground(new Color(0xfb7550));
			onlineUserPnl.add(downlable);
			
			// The database block repeats the server layout lower down: heading at y 165, then
			// chart and count labels from y 185.
			dblable = new JLabel("Database:" + dbnum);
			dblable.setFont(font);
			dblable.setBounds(30, 165, 100, 20);
			dblable.setForeground(new Color(0x646464));
			onlineUserPnl.add(dblable);
			
			//dbPanel
			JPanel dbpanel = new JPanel();
			dbpanel.setBounds(30, 185, 95, 95);
			dbpanel.setOpaque(true);
			dbpanel.setBackground(new Color(0xffffff));
			dbviewer = new ChartViewer();
			Dount dbdount = new Dount();
			dbdount.createChart(dbviewer, dbData);

			dbpanel.add(dbviewer);
			onlineUserPnl.add(dbpanel);
			//dbRunninglable
			dbRunninglable = new JLabel("Running:" + dbrunning);
			dbRunninglable.setFont(font);
			dbRunninglable.setBounds(148, 185, 100, 20);
			dbRunninglable.setOpaque(true);
			dbRunninglable.setBackground(new Color(0xffffff));
			dbRunninglable.setForeground(new Color(0x78c883));
			onlineUserPnl.add(dbRunninglable);
			
			dbidlelable = new JLabel("Idle:" + dbidle);
			dbidlelable.setFont(font);
			dbidlelable.setBounds(148, 205, 100, 20);
			dbidlelable.setOpaque(true);
			dbidlelable.setBackground(new Color(0xffffff));
			dbidlelable.setForeground(new Color(0xdddde));
			onlineUserPnl.add(dbidlelable);
			
			dbwarninglable = new JLabel("Warning:" + dbwarning);
			dbwarninglable.setFont(font);
			dbwarninglable.setBounds(148, 225, 100, 20);
			dbwarninglable.setOpaque(true);
			dbwarninglable.setBackground(new Color(0xffffff));
			dbwarninglable.setForeground(new Color(0xd7af50));
			onlineUserPnl.add(dbwarninglable);
			
			dbdownlable = new JLabel("Down:" + dbdown);
			dbdownlable.setFont(font);
			dbdownlable.setBounds(148, 245, 100, 20);
			dbdownlable.setOpaque(true);
			dbdownlable.setBackground(new Color(0xffffff));
			dbdownlable.setForeground(new Color(0xfb7550));
			onlineUserPnl.add(dbdownlable);
			
			//legend
			//lebal1
			JButton running = new JButton();
			running.setPreferredSize(new Dimension(10, 10));	
			running.setBounds(55, 300, 10, 10);
			running.setOpaque(true);
			running.setBackground(new Color(0x78c883));
			onlineUserPnl.add(running);
			Font font1 = new Font("Arial",Font.BOLD,13);
			JLabel runninglabel = new JLabel("running");
			runninglabel.setFont(font1);
			runninglabel.setBounds(75, 295, 60, 15);
			onlineUserPnl.add(runninglabel);
			//lebal2
			JButton warning = new JButton();
			warning.setPreferredSize(new Dimension(10, 10));  
			warning.setBounds(150, 300, 10, 10);
			warning.setOpaque(true);
			warning.setBackground(new Color(0xd7af50));
			onlineUserPnl.add(warning);
			JLabel warningfont = new JLabel("warning");
			warningfont.setFont(font1);
			warningfont.setBounds(170, 295, 60, 15);
			onlineUserPnl.add(warningfont);
			//lebal3
			JButton idle = new JButton();
			idle.setPreferredSize(new Dimension(10, 10));
			idle.setBounds(55, 330, 10, 10);
			idle.setOpaque(true);
			idle.setBackground(new Color(0xdddde));
			onlineUserPnl.add(idle);
			JLabel idlefont = new JLabel("idle");
			idlefont.setFont(font1);
			idlefont.setBounds(75, 325, 60, 15);
			onlineUserPnl.add(idlefont);
			//lebal4
			JButton down = new JButton();
			down.setPreferredSize(new Dimension(10, 10));	
			down.setOpaque(true);
			down.setBackground(new Color(0xfb7550));
			down.setBounds(150, 330, 10, 10);
			onlineUserPnl.add(down);
			JLabel downfont = new JLabel("down");
			downfont.setFont(font1);
			downfont.setBounds(170,325, 60, 15);
			onlineUserPnl.add(downfont);
			onlineUserPnl.setName("onlineuser");
		
		}
		return onlineUserPnl;

	}
  
	/**
	 * Counts nodes, servers and databases by state for the charts.
	 */

	private void setChartData() {
		MwServerInfo[] infos = getMwInfo();
		// Hosts already seen; a host running several servers adds only one node, so two servers on
		// one host and one on another give nodenum 2 and servernum 3.
		List<String> hostlist = new ArrayList<String>();
		// A null result from the remote call is counted as no servers.
		if (infos == null) {
			infos = new MwServerInfo[0];
		}
		servernum = infos.length;
		// Resetting before counting keeps a refresh from adding onto the previous totals.
		nodenum = 0;
		serverdown = 0;
		serverrunning = 0;
		serveridel = 0;
		serverwarning = 0;
		dbnum = 0;
		dbrunning = 0;
		dbwarning = 0;
		dbidle = 0;
		dbdown = 0;
		for (MwServerInfo info : infos) {
			//each distinct host is one node
			String host = info.getHost();
			if (!hostlist.contains(host)) {
				nodenum++;
				hostlist.add(host);
			}
			int state = info.getStatus();
			// Status 0 counts as down whatever the thread pool value is.
			if (state == 0) {
				serverdown++;
			}
			
			else {
				//state derived from the used thread pool count
				String threadpoolused = info.getThreadPoolUsed();
				// A server that is not down but has an empty thread pool value counts in servernum
				// and in none of the four states, so the chart total can be below servernum.
				if (!Toolkit.isEmpty(threadpoolused)) {
					// Thread pool values map as 1 to idle, 2 through 16 to running, and anything
					// else, such as 0 or 20, to warning; a non-numeric value makes parseInt throw
					// out of setChartData.
					if (Integer.parseInt(threadpoolused) == 1) {
						serveridel++;
					} 
                    else if(1< Integer.parseInt(threadpoolused) && Integer.parseInt(threadpoolused)<17) {
						serverrunning++;
					}  else {
						serverwarning++;
					}
				}

			}
		}
		DbSourceInfo[] vos = getDbinfo();
		// An empty database result leaves dbnum and every database counter at zero.
		if (!Toolkit.isEmpty(vos)) {
             dbnum = vos.length;
			for (DbSourceInfo vo : vos) {
				int dbsession = vo.getActiveSession();
                // A session count that Toolkit.isEmpty reports as empty counts as down; otherwise
                // 0 is idle, and any other count is warning when the last check left a message and
                // running when it did not.
                if (Toolkit.isEmpty(dbsession)) {
                	dbdown++;
                }else if (dbsession == 0) {
					dbidle++;
				    } else {
					        if (!Toolkit.isEmpty(vo.getLastcheckMsg())) {
						          dbwarning++;
					               } else {
						                    dbrunning++;
					                     }
				       }
				
			}

		}
		// Each array follows the running, idle, warning, down order of the labels, so
		// serverrunning becomes the first value of the server chart.
		double[] data1 = new double[] { serverrunning, serveridel,
				serverwarning, serverdown };
		serverData = data1;
		double[] data2 = new double[] { dbrunning, dbidle, dbwarning, dbdown };
		dbData = data2;
	}

	/**
	 * Queries all middleware servers; master servers get "(P)" appended to their name.
	 * 
	 * @return MwServerInfo
	 */

	private MwServerInfo[] getMwInfo() {
		MwServerInfo[] vosMw = null;
		String method = "queryServerInfo";
		Class[] paramTypes = new Class[] {};
		Object[] params = new Object[] {};
		String service = "processmonitor";
		// Any result that is not a MwServerInfo array, null included, leaves vosMw null, and that
		// null is returned; setChartData turns it into an empty array.
		Object result = callRemoteMethod(method, paramTypes, params, service);
		if (result instanceof MwServerInfo[])
			vosMw = (MwServerInfo[]) result;
		if (!Toolkit.isEmpty(vosMw)) {
			for (int i = 0; i < vosMw.length; i++) {
				// The suffix is added to the server name of each master entry in the returned
				// array.
				if (vosMw[i].isMaster()) {
					vosMw[i].setServerName(vosMw[i].getServerName() + "(P)");
				}
			}
			return vosMw;
		} else {
			return vosMw;
		}
	}


	/**
	 * Reloads the data, retrying up to five times with a 5 second pause.
	 */

	@Override
	public void doRefresh() {
		// canRun comes from AbstractPortal; when it is false nothing is queried or redrawn.
		if (!canRun)
			return;

		// Up to five attempts with a 5 second sleep between them, so a lasting failure blocks the
		// calling thread for about 20 seconds before handleException gets the fifth exception and
		// the display keeps its previous values.
		for (int i = 0; i < 5; i++) {
			try {
				setChartData();
				break;
			} catch (Exception e) {
				if (i == 4) {
					handleException(e);
					return;
				}
				try {
					Thread.currentThread();
					// An interrupted sleep is ignored and the next attempt follows at once.
					Thread.sleep(5000);
				} catch (Exception e1) {
				}
			}
		}
		// Reached only after an attempt completes, so counters left half-counted by a failed
		// attempt are never displayed.
		updateModel();
	}

	/**
	 * Redraws the charts and labels from the current data.
	 */

	private void updateModel() {

		// New Dount objects draw the fresh arrays into the viewers built by getPortal; these calls
		// and the label updates throw NullPointerException if getPortal has not run yet.
		Dount serverdDount = new Dount();
		serverdDount.createChart(serverviewer, serverData);
		Dount dbdount = new Dount();
		dbdount.createChart(dbviewer, dbData);
		//mw
		node.setText("Node:" + nodenum);
		// dbnode holds the server count, the same Servers text that getDbNode first gave it.
		dbnode.setText("Servers:" + servernum);
		dbnode.repaint();
		runninglable.setText("Running:" + serverrunning);
		idlelabel.setText("Idle:" + serveridel);
		warninglable.setText("Warning:" + serverwarning);
		downlable.setText("Down:" + serverdown);
		//Db
		dblable.setText("Database:" + dbnum);
		dbRunninglable.setText("Running:" + dbrunning);
		dbidlelable.setText("Idle:" + dbidle);
		dbwarninglable.setText("Warning:" + dbwarning);
		dbdownlable.setText("Down:" + dbdown);
	}

	/**
	 * @return DbSourceInfo[]
	 */

	private DbSourceInfo[] getDbinfo() {
		 
		// Unlike getMwInfo, this builds the request directly, with no parameters or parameter
		// types, and sends it to the URL of the domain set on the request.
		RequestInfo entry = new RequestInfo();
		entry.setServiceName("processmonitor");
		entry.setMethodName("queryDBInfo");
		entry.setDomain(getDomain());
		Object result = URLCommuniatcor.remoteCall(entry,
				entry.getDomain().getRequestURL());
		// Anything other than a DbSourceInfo array, null included, becomes null.
		return result instanceof DbSourceInfo[] ? (DbSourceInfo[]) result : null;
	}


	public ClientStub getClient() {
		// A fresh ClientStub is built on each call from the resolved domain's request URL and
		// name.
		ClientStub client = new ClientStub();
		client.setUrl(getDomain().getRequestURL());
		client.setDomain(getDomain().getName());
		return client;
	}


	private Object callRemoteMethod(String method, Class[] paramTypes,
			Object[] params, String service) {
		// getDomain is resolved twice, once for the request and once for the URL; both lookups use
		// the same stored domain name.
		RequestInfo request = new RequestInfo();
		request.setDomain(getDomain());
		request.setServiceName(service);
		request.setMethodName(method);
		request.setParameter(params);
		request.setParametertypes(paramTypes);
		return URLCommuniatcor.remoteCall(request, getDomain().getRequestURL());
	}

	

	public Domain getDomain() {
		// Looks the Domain up through the ResourceManager singleton by the name stored in
		// getPortal; before getPortal runs, that name is null.
		return ResourceManager.getInstance().getDomain(domain);
	}

}
