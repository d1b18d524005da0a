package nc.monitor.ui.chartdirector.portal;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JLabel;

import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.chartdirector.ChartViewerModel;
import nc.monitor.ui.chartdirector.CircleButton;
import nc.monitor.ui.pub.ClientRun;
import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.StatContext;

/**
 * Test helper run in its own JVM: logs in to the center on the port given and opens the overview
 * (Tool ▸ OVERVIEW on the process monitor's screen). It prints the middleware portal's server circles (label and colour), the
 * online-user portal's server and database counts, the database portal's session labels and the
 * throughput portal's online users.
 */
public class OverviewRun {

	public static void main(final String[] args) throws Exception {
		ClientRun.login(args[0], "processmonitor");
		// the client here is started without the overview after login, whose bar has no Tool: a
		// screen's bar has it
		Gui.edt(new Callable<Object>() {
			public Object call() {
				for (ServiceResource r : ResourceManager.getInstance().getResourceBysService("center", "processmonitor"))
					if (r.getDisplayName().startsWith("MW-"))
						StatContext.getInstance().getMf().getButtonHandler()
								.doDoubleclickTree(StatContext.getInstance().getTreePanel().getNode("center", "进程监控", r.getDisplayName()));
				return null;
			}
		});
		Gui.bar("工具", "OVERVIEW");
		Gui.waitFor(CircleButton.class, new Gui.Match<CircleButton>() {
			public boolean is(CircleButton b) {
				return true;
			}
		});
		System.out.println(Gui.edt(new Callable<String>() {
			public String call() throws Exception {
				Map<String, IMonitorPortal> portals = Gui.field(StatContext.getInstance().getCurStat().getEventHandler(), "portals");
				StringBuilder sb = new StringBuilder("mw:");
				for (IMonitorPortal p : portals.values()) {
					if (p instanceof MwPortal) {
						Map<String, CircleButton> buttons = Gui.field(Gui.field(p, "mwPanel"), "buttonMap");
						for (String name : new java.util.TreeSet<String>(buttons.keySet()))
							sb.append(' ').append(name).append('=').append(Gui.<String> field(buttons.get(name), "buttonlable"))
									.append('/').append(Integer.toHexString(Gui.<Color> field(buttons.get(name), "bgColor").getRGB() & 0xffffff));
					}
				}
				for (IMonitorPortal p : portals.values()) {
					if (p instanceof OnlineUserPortal) {
						sb.append("\nservers:");
						for (String f : new String[] { "servernum", "serverrunning", "serveridel", "serverwarning", "serverdown", "dbnum", "dbidle", "dbwarning", "dbdown" })
							sb.append(' ').append(f).append('=').append(Gui.<Integer> field(p, f));
					}
					if (p instanceof DbPortal) {
						Map<String, JLabel> labels = Gui.field(Gui.field(p, "dbpanel"), "map");
						sb.append("\ndb:");
						for (Map.Entry<String, JLabel> e : labels.entrySet())
							sb.append(' ').append(e.getKey()).append('=').append(e.getValue().getText()).append('/')
									.append(Integer.toHexString(e.getValue().getBackground().getRGB() & 0xffffff));
					}
				}
				return sb.toString();
			}
		}));
		// the throughput portal's online users, once a refresh has the center's count
		String online = null;
		for (int i = 0; i < 300 && !"1.0".equals(online); i++) {
			Thread.sleep(100);
			online = Gui.edt(new Callable<String>() {
				public String call() throws Exception {
					Map<String, IMonitorPortal> portals = Gui.field(StatContext.getInstance().getCurStat().getEventHandler(), "portals");
					for (IMonitorPortal p : portals.values()) {
						ChartViewerModel m = p instanceof ThroughputPortal ? ((ThroughputPortal) p).getDefaultModel() : null;
						if (m != null && !m.getPoints("ONLINE_USER").isEmpty())
							return String.valueOf(m.getPoints("ONLINE_USER").getLast().getY());
					}
					return null;
				}
			});
		}
		System.out.println("online users: " + online);
		System.exit(0);
	}
}
