package nc.monitor.analyzehistory.ui;

import java.awt.Component;
import java.net.URLDecoder;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;

import ChartDirector.ChartViewer;
import nc.monitor.analyzehistory.client.ui.ClientChartViewerPanel;
import nc.monitor.ui.logdb.LogDB;
import nc.monitor.ui.logdb.LogDBCfg;
import nc.monitor.ui.pub.ClientRun;
import nc.monitor.ui.pub.Gui;

/**
 * Test helper run in its own JVM: logs in offline and opens Tool ▸ 在线用户图表 and Tool ▸
 * 历史性能图表 on the new, empty log database and asks each for its report; then fills the
 * database's jvmlog and onlineuserlog tables, opens both again, picks the server and the first
 * date, and prints the points each chart drew (series name, time and value of its hot spots).
 */
public class HistoryChartsRun {

	public static void main(final String[] args) throws Exception {
		// the Tool menu, as an offline login has it (ClientRun starts clients without it)
		System.setProperty("isPatchVersion", "false");
		ClientRun.offline(ClientRun.start());
		Gui.bar("工具", "在线用户图表");
		// The new database has no onlineuserlog table yet, so the online chart reports an error.
		say("online empty: ", Gui.message("onlineuserlog"));
		// Kept so the later panel can be told apart from this one.
		final ClientChartViewerPanel emptyOnline = Gui.waitFor(ClientChartViewerPanel.class, other(null));
		Gui.bar("监控报告", "导出报告");
		say("online report: ", Gui.message("没有数据"));
		Gui.bar("工具", "历史性能图表");
		final ZoomChartViewerPanel emptyHistory = Gui.waitFor(ZoomChartViewerPanel.class, other(null));
		Gui.bar("监控报告", "导出报告");
		say("history report: ", Gui.message("没有数据"));

		LogDB db = LogDB.getLogDB();
		// The tables are made only after the empty checks.
		db.exec(LogDBCfg.getInstance().getDdlJVM("jvmlog"));
		db.exec(LogDBCfg.getInstance().getDdlONLINEUSER("onlineuserlog"));
		// The chart's jvmused is total minus free: 512-200=312, 600-150=450, 700-100=600. The
		// master row adds a second server.
		for (String row : new String[] { "'2024-05-01 10:00:00','server1','1024','512','200','10','30','120'",
				"'2024-05-01 10:02:00','server1','1024','600','150','14','42','200'",
				"'2024-05-01 10:04:00','server1','1024','700','100','20','55','350'",
				"'2024-05-01 10:05:00','master','2048','1024','500','5','10','60'" })
			db.exec("insert into jvmlog (ts,servername,max,total,free,servicethreadnum,throughput,respcost) values (" + row + ")");
		// Three rows on 2024-05-01 and one on 05-02 give two dates. Picking the first shows three
		// points.
		for (String row : new String[] { "'2024-05-01 09:00:00',3", "'2024-05-01 10:00:00',7", "'2024-05-01 11:00:00',12",
				"'2024-05-02 09:00:00',2" })
			db.exec("insert into onlineuserlog (ts,usercount) values (" + row + ")");

		Gui.bar("工具", "历史性能图表");
		// Waits for a panel other than the one from the empty run, which may still show.
		final ZoomChartViewerPanel history = Gui.waitFor(ZoomChartViewerPanel.class, other(emptyHistory));
		Gui.edt(new Callable<Object>() {
			public Object call() throws Exception {
				JComboBox servers = Gui.field(history, "serverCbx");
				System.out.println("servers: " + servers.getItemCount() + " " + servers.getItemAt(1) + " " + servers.getItemAt(2));
				// Choosing server1 leaves master's 10:05 row out of the chart.
				servers.setSelectedItem("server1");
				Gui.<JList> field(history, "list").setSelectedIndex(0);
				return null;
			}
		});
		System.out.println("history: " + points(history, "jvmused"));

		Gui.bar("工具", "在线用户图表");
		final ClientChartViewerPanel online = Gui.waitFor(ClientChartViewerPanel.class, other(emptyOnline));
		Gui.edt(new Callable<Object>() {
			public Object call() throws Exception {
				JList dates = Gui.field(online, "list");
				System.out.println("dates: " + dates.getModel().getSize());
				dates.setSelectedIndex(0);
				return null;
			}
		});
		System.out.println("online: " + points(online, "usercount"));
		System.exit(0);
	}

	private static void say(String what, JOptionPane message) throws Exception {
		System.out.println(what + message.getMessage());
		Gui.answer(message, JOptionPane.OK_OPTION);
	}

	/** a chart panel other than the one given, which may still show until the new tab opens */
	private static <T extends Component> Gui.Match<T> other(final T old) {
		return new Gui.Match<T>() {
			public boolean is(T c) {
				return c != old;
			}
		};
	}

	/** "time=value" of the series' hot spots, once the chart has drawn them */
	private static String points(Component panel, String series) throws Exception {
		// Sorted set, so the points come out in time order, since the timestamps share one format.
		TreeSet<String> points = new TreeSet<String>();
		for (int i = 0; points.isEmpty() && i < 100; i++) {
			Thread.sleep(100);
			String map = Gui.<ChartViewer> field(panel, "allViewer").getImageMap();
			// A map still null before drawing counts as no points. ts is URL-encoded in the map,
			// so it is decoded.
			Matcher m = Pattern.compile("name=" + series + "&ts=([^&]*)&value=([^\"&]*)").matcher(map == null ? "" : map);
			while (m.find())
				points.add(URLDecoder.decode(m.group(1), "UTF-8") + "=" + m.group(2));
		}
		return points.toString();
	}
}
