/*
 * Shows a dialog for a clicked chart hot spot: the constructor keeps the hot spot's attribute
 * table, and initialize places a sorted two-column Parameter/Value table under a caption in the
 * dialog's north area. The class also holds a lazily built, read-only styled text pane inside a
 * hidden scroll pane. Two LogDB queries fill that pane with remote calls and snapshots logged
 * within two seconds either side of the point's "ts" attribute. A clickable label toggles the pane
 * and re-packs the dialog. The text pane's document and five attribute sets are shared fields,
 * written once in getSnapshotText and then used by both insert methods.
 */
package nc.monitor.ui.chartdirector;

import ChartDirector.HotSpotEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.ui.logdb.LogDB;
import nc.ui.pub.lang.LangResUtil;

class PropDlg extends JDialog {

	private static final long serialVersionUID = 479217012906203939L;

	/**
	 * Document of snapshotText; it stays null until getSnapshotText runs, and both insert methods
	 * append to its end.
	 */
	StyledDocument doc = null;

	/**
	 * Toggle state for the snapshot label: true while snapshotPane is shown and the dialog is
	 * resizable.
	 */
	private boolean isShowSnapshot = false;

	private JTextPane snapshotText = null;

	private JScrollPane snapshotPane = null;

	/**
	 * Hot spot attributes from the clicked chart; the keys become parameter names in the table,
	 * and the "ts" value sets the time window for both log queries.
	 */
	Hashtable parameters = null;

	/**
	 * Text styles used by the insert methods: the title style is 16pt bold italic black, and the
	 * other four only set a color.
	 */
	SimpleAttributeSet titleAttrSet = null;

	SimpleAttributeSet blackAttrSet = null;

	SimpleAttributeSet redAttrSet = null;

	SimpleAttributeSet greenAttrSet = null;

	SimpleAttributeSet blueAttrSet = null;

	public PropDlg(HotSpotEvent e) {
		parameters = e.getAttrValues();
		initialize();
	}

	private void initialize() {
		this.setLayout(new BorderLayout());
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setTitle(LangResUtil.getInstance().getRes("选中点的信息"));
		this.add(getNorthPanel(), BorderLayout.NORTH);
	}

	private JPanel getNorthPanel() {
		JPanel northPanel = new JPanel();
		northPanel.setLayout(new BorderLayout());
		northPanel.add(new JLabel(LangResUtil.getInstance()
				.getRes("当前点的属性信息：")), BorderLayout.NORTH);
		northPanel.add(getTablePanel(), BorderLayout.CENTER);
		return northPanel;
	}

	private JScrollPane getTablePanel() {
		// Keys are sorted so the rows come out in alphabetical order; Arrays.sort needs mutually
		// comparable keys, which holds when every key is a String, and throws ClassCastException
		// otherwise.
		Object[] attributes = parameters.keySet().toArray();
		Arrays.sort(attributes);
		List<Object> useAttributes = new ArrayList<Object>();
		for (Object attrib : attributes) {
			// These two keys get no row; for example, keys {coords, name, ts, value} produce three
			// rows.
			if (!attrib.equals("coords") && !attrib.equals("path")) {
				useAttributes.add(attrib);
			}
		}
		// Row i comes from the i-th kept key, so the table has exactly as many rows as kept keys.
		Object[][] rows = new Object[useAttributes.size()][2];
		for (int i = 0; i < useAttributes.size(); i++) {
			rows[i][0] = useAttributes.get(i);
			rows[i][1] = parameters.get(useAttributes.get(i));
		}
		JTable table = new JTable(rows, new Object[] { "Parameter", "Value" });
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(380, 100));
		return scrollPane;
	}

	private JPanel getCenterPanel() {
		JPanel sourthPanel = new JPanel();
		sourthPanel.setLayout(new BorderLayout());
		sourthPanel.add(getSnapshotPane(), BorderLayout.CENTER);
		return sourthPanel;
	}

	private JPanel getSnapshotLb() {
		JPanel lbPnl = new JPanel();
		lbPnl.setLayout(new FlowLayout(FlowLayout.RIGHT));
		final JLabel showSnapshotLb = new JLabel(LangResUtil.getInstance()
				.getRes("显示快照") + ">>");
		// Each click flips isShowSnapshot; pack recomputes the dialog size for the pane's new
		// visibility, and resizing is allowed only while the pane is shown.
		showSnapshotLb.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (!isShowSnapshot) {
					snapshotPane.setVisible(true);
					showSnapshotLb.setText("<<"
							+ LangResUtil.getInstance().getRes("隐藏快照"));
					PropDlg.this.pack();
					PropDlg.this.repaint();
					PropDlg.this.setResizable(true);
					isShowSnapshot = true;
				} else {
					snapshotPane.setVisible(false);
					showSnapshotLb.setText(LangResUtil.getInstance().getRes(
							"显示快照>>"));
					PropDlg.this.pack();
					PropDlg.this.repaint();
					PropDlg.this.setResizable(false);
					isShowSnapshot = false;
				}
			}
		});
		lbPnl.add(showSnapshotLb);
		return lbPnl;
	}

	private JTextPane getSnapshotText() {
		if (snapshotText == null) {
			// Returning false keeps the pane from being squeezed to the viewport width, so long
			// lines are not wrapped and the scroll pane scrolls horizontally instead.
			snapshotText = new JTextPane() {
				@Override
				public boolean getScrollableTracksViewportWidth() {
					return false;
				}
			};
			snapshotText.setEditable(false);
			// doc and the attribute sets must exist before insertRemoteCall and insertSnapshot
			// run, since both append to doc using these styles.
			doc = snapshotText.getStyledDocument();
			titleAttrSet = new SimpleAttributeSet();
			blackAttrSet = new SimpleAttributeSet();
			redAttrSet = new SimpleAttributeSet();
			greenAttrSet = new SimpleAttributeSet();
			blueAttrSet = new SimpleAttributeSet();
			StyleConstants.setForeground(titleAttrSet, Color.BLACK);
			StyleConstants.setBold(titleAttrSet, true);
			StyleConstants.setFontSize(titleAttrSet, 16);
			StyleConstants.setItalic(titleAttrSet, true);
			StyleConstants.setForeground(redAttrSet, Color.RED);
			StyleConstants.setForeground(blackAttrSet, Color.BLACK);
			StyleConstants.setForeground(greenAttrSet, Color.GREEN);
			StyleConstants.setForeground(blueAttrSet, Color.BLUE);
			// Remote calls are appended before snapshots, so they come first in the text.
			insertRemoteCall();
			insertSnapshot();
			// After the appends the caret sits at the end; moving it to 0 scrolls the view back to
			// the top.
			snapshotText.setCaretPosition(0);
		}
		return snapshotText;
	}

	private JScrollPane getSnapshotPane() {
		if (snapshotPane == null) {
			snapshotPane = new JScrollPane();
			snapshotPane.setViewportView(getSnapshotText());
			snapshotPane.setPreferredSize(new Dimension(580, 200));
			// Starts hidden; the snapshot label's click handler makes it visible.
			snapshotPane.setVisible(false);
		}
		return snapshotPane;
	}

	private void insertRemoteCall() {
		HashVO[] res = null;
		try {
			// A "ts" of 10:00:05 on some day gives bounds of 10:00:03 and 10:00:07, a four-second
			// window; a missing or unparsable "ts" throws, the trace is printed, and nothing is
			// appended.
			String ts = (String) parameters.get("ts");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long time = sdf.parse(ts).getTime();
			Date date1 = new Date(time - 2000L);
			Date date2 = new Date(time + 2000L);
			String ts1 = sdf.format(date1);
			String ts2 = sdf.format(date2);
			// Fetches at most 10 summary rows in the window, slowest (highest costtime) first,
			// leaving out getServerTime and getMasterName calls.
			res = LogDB
					.getLogDB()
					.queryVOBySql(
							"select top 10 * from summary where remotecallmethod not like '%getServerTime' "
									+ "and remotecallmethod not like '%getMasterName' "
									+ "and begintime >= '"
									+ ts1
									+ "' and begintime <= '"
									+ ts2
									+ "' order by costtime desc");
			// With no rows, nothing is written, not even the heading.
			if (!Toolkit.isEmpty(res)) {
				doc
						.insertString(doc.getLength(), LangResUtil.getInstance()
								.getRes("当前点前后4秒钟内发生的远程调用")
								+ ":\n", titleAttrSet);
				doc.insertString(doc.getLength(), System
						.getProperty("line.separator"), blackAttrSet);
				// Each call becomes one line: the begin time in red, a blue arrow, then the method
				// name in green.
				for (HashVO vo : res) {
					doc.insertString(doc.getLength(), vo
							.getStringValue("begintime"), redAttrSet);
					doc.insertString(doc.getLength(), "--->", blueAttrSet);
					doc.insertString(doc.getLength(), vo
							.getStringValue("remoteCallMethod"), greenAttrSet);
					doc.insertString(doc.getLength(), System
							.getProperty("line.separator"), blackAttrSet);
				}
				doc.insertString(doc.getLength(), System
						.getProperty("line.separator"), blackAttrSet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void insertSnapshot() {
		HashVO[] res = null;
		try {
			String ts = (String) parameters.get("ts");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long time = sdf.parse(ts).getTime();
			Date date1 = new Date(time - 2000L);
			Date date2 = new Date(time + 2000L);
			String ts1 = sdf.format(date1);
			String ts2 = sdf.format(date2);
			// Fetches at most 10 message rows in the same window whose snapshotfile is not 'N/A'.
			res = LogDB
					.getLogDB()
					.queryVOBySql(
							"select top 10 * from message where snapshotfile not like 'N/A' and ts >= '"
									+ ts1 + "' and ts <= '" + ts2 + "'");
			if (!Toolkit.isEmpty(res)) {
				doc.insertString(doc.getLength(), LangResUtil.getInstance()
						.getRes("当前点前后4秒钟内产生的快照")
						+ ":\n", titleAttrSet);
				doc.insertString(doc.getLength(), System
						.getProperty("line.separator"), blackAttrSet);
				for (HashVO vo : res) {
					doc.insertString(doc.getLength(), vo.getStringValue("ts"),
							redAttrSet);
					doc.insertString(doc.getLength(), "--->", greenAttrSet);
					doc.insertString(doc.getLength(), System
							.getProperty("line.separator"), blackAttrSet);
					// For each message, the snapshot rows with its snapshotid are fetched and only
					// the first row's content is printed, in blue, under the message line; a
					// message with no snapshot row gets just its timestamp line.
					HashVO[] snapshots = LogDB
							.getLogDB()
							.queryVOBySql(
									"select * from snapshot where snapshotid = '"
											+ vo.getStringValue("snapshotid")
											+ "'");
					if (!Toolkit.isEmpty(snapshots)) {
						HashVO snapshotVO = snapshots[0];
						doc.insertString(doc.getLength(), snapshotVO
								.getStringValue("content"), blueAttrSet);
						doc.insertString(doc.getLength(), System
								.getProperty("line.separator"), blackAttrSet);
					}
				}
			}
		} catch (Exception e) {
			// An exception from any query or insert stops the remaining appends and leaves
			// whatever text was already written in place.
			e.printStackTrace();
		}
	}

}
