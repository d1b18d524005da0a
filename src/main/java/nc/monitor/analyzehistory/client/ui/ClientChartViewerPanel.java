/*
 * Swing panel that lists the log dates found in the onlineuserlog table and, when one is selected,
 * loads that date's user-count samples and draws them as a ChartDirector line chart in a zoomable,
 * scrollable viewport. Data flows from LogDB queries into ChartViewItem objects kept in items.
 * drawChart cuts each item to the viewport's time window, and chartviewPortChanged keeps the two
 * scroll bars and the chart in step whenever the viewport moves. Chart loading runs on worker
 * threads behind a wait dialog. doReport instead loops over chosen dates, renders an offscreen
 * chart image and an XML record for each, then builds HTML report pages under the report
 * directory.
 */
package nc.monitor.analyzehistory.client.ui;

import ChartDirector.Chart;
import ChartDirector.ChartViewer;
import ChartDirector.HotSpotAdapter;
import ChartDirector.HotSpotEvent;
import ChartDirector.LineLayer;
import ChartDirector.SplineLayer;
import ChartDirector.ViewPortAdapter;
import ChartDirector.ViewPortChangedEvent;
import ChartDirector.XYChart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nc.monitor.analyzehistory.ui.ChartViewItem;
import nc.monitor.analyzehistory.ui.FiltReportDlg;
import nc.monitor.analyzehistory.ui.IconLabel;
import nc.monitor.analyzehistory.ui.WaitDlg;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2XML;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.ui.logdb.LogDB;
import nc.monitor.ui.pub.ImageLoader;
import nc.monitor.ui.pub.ProgressBarDlg;
import nc.monitor.ui.pub.WorkTabbedPane;

public class ClientChartViewerPanel extends JPanel implements ActionListener {

	/**
	 * Earliest and latest sample times of the loaded data; while minDate is null, drawChart
	 * returns without drawing.
	 */
	private Date minDate;
	private Date maxDate;

	/**
	 * Span from minDate to maxDate in seconds; viewport fractions are multiplied by it to get
	 * visible durations and dates.
	 */
	private double dateRange;
	/**
	 * Y-axis bounds captured from an auto-scaled layout in drawChart, later reused to map the
	 * viewport's top and height onto a fixed y scale.
	 */
	private double maxValue;
	private double minValue;
	/**
	 * Visible time span in seconds, recomputed from the viewport width on each viewport change;
	 * minDuration over dateRange gives the zoom-in width limit.
	 */
	private double currentDuration = 0;
	private double minDuration = 0;

	/**
	 * Set once a chart has been drawn from loaded data; the scroll bar callbacks ignore changes
	 * until then.
	 */
	private boolean hasFinishedInitialization;

	private ChartViewer allViewer;
	private JScrollBar hScrollBar;
	private JScrollBar vScrollBar;
	private JPanel viewPanel;

	/**
	 * Multiplier on viewWidth and viewHeight that gives the viewer's preferred size;
	 * updateViewSize resets it to 1.
	 */
	private double scale = 1.1;

	private JList list = new JList();
	private DefaultListModel model = null;

	private JScrollPane scrollPanel = new JScrollPane();
	private WorkTabbedPane foot = null;

	private Frame mf = null;

	/**
	 * Keyed by series name; loadData fills it through loadOnlineData with the "usercount" series.
	 */
	private Map<String, ChartViewItem> items = new HashMap<String, ChartViewItem>();// 主表缓存

	// 根据viewport显示的数据
	private List<ChartViewItem> viewItems = new ArrayList<ChartViewItem>();
	// 所有的表
	private Set<String> tableNames = new HashSet<String>();

	/**
	 * Parses ts column values and formats report start and end times; values in any other layout
	 * raise ParseException and are skipped.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Base chart size in pixels before scale is applied; replaced by the scroll pane size minus
	 * margins on every resize.
	 */
	private double viewWidth = 600;
	private double viewHeight = 200;
	private Color bg = new Color(0xe8f1fa);

	public ClientChartViewerPanel() {
		super();
		initialize();
	}

	/**
	 * 初始化类。
	 */
	private void initialize() {
		// The guard only matters on a repeated call, because the flag is still false during
		// construction; the background colour is set before it either way.
		this.setBackground(bg);
		if (this.hasFinishedInitialization)
			return;
		// The viewer and scroll bars must exist before viewPanel places them.
		initViewer();
		initScrollBar();

		viewPanel = new JPanel(new BorderLayout());
		viewPanel.setAlignmentY(0f);
		viewPanel.setBorder(BorderFactory.createEtchedBorder());
		viewPanel.add(allViewer, BorderLayout.NORTH);
		viewPanel.add(hScrollBar, BorderLayout.SOUTH);

		setLayout(new BorderLayout());
		add(createToolBar(), BorderLayout.NORTH);
		scrollPanel.setViewportView(viewPanel);
		add(getCenterPane(), BorderLayout.CENTER);
		// Each resize of the scroll pane refits the chart to the new size through updateViewSize.
		this.scrollPanel.addComponentListener(new ComponentAdapter() {

			public void componentResized(ComponentEvent e) {
				updateViewSize();
			}

		});
		add(this.getCtl(), BorderLayout.WEST);

		// loadTs fills the date list on a worker thread while the wait dialog shows; the thread
		// stops the dialog once the query returns, whether or not rows came back.
		final WaitDlg dlg = new WaitDlg();
		new Thread(new Runnable() {
			public void run() {
				loadTs();
				dlg.stop();
			}
		}).start();
		dlg.start();
		dlg.setVisible(true);

		try {
			// Arrow keys zoom (up/down) and scroll (left/right) the viewport
			InputMap imap = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
			ActionMap amap = this.getActionMap();
			// These bindings fire on key release (the true flag) and work anywhere in the focused
			// window, so neither the list nor the toolbar needs focus.
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true), "up");
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), "down");
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, true), "left");
			imap
					.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, true),
							"right");

			Action upAction = new AbstractAction() {
				private static final long serialVersionUID = 8745275836518298549L;

				public void actionPerformed(ActionEvent e) {
					// Multiplying by 1/1.1 narrows the viewport by about 9 percent, which zooms in
					// on time.
					updateViewPortWidth(1 / 1.1);
				}
			};
			Action downAction = new AbstractAction() {
				private static final long serialVersionUID = 8030055552545726009L;

				public void actionPerformed(ActionEvent e) {
					updateViewPortWidth(1.1);
				}
			};
			Action leftAction = new AbstractAction() {
				private static final long serialVersionUID = 4049779739381341878L;

				public void actionPerformed(ActionEvent e) {
					updateViewPortLeft(false);
				}
			};
			Action rightAction = new AbstractAction() {
				private static final long serialVersionUID = 541901506673386758L;

				public void actionPerformed(ActionEvent e) {
					updateViewPortLeft(true);
				}
			};

			amap.put("up", upAction);
			amap.put("down", downAction);
			amap.put("left", leftAction);
			amap.put("right", rightAction);
		} catch (Throwable e) {
		}
	}

	private void updateViewPortWidth(double m) {
		// Scales the viewport width by m, capped at 1.0 (the whole date range). For example, a
		// width of 0.5 becomes 0.55 with m = 1.1, or about 0.4545 with m = 1/1.1. The left edge
		// stays where it is, and updateViewPort then fires chartviewPortChanged to redraw and
		// resync the scroll bars.
		double currWidth = this.allViewer.getViewPortWidth();
		double newWidth = currWidth * m;
		if (newWidth > 1.0) {
			newWidth = 1.0;
		}
		this.allViewer.setViewPortWidth(newWidth);
		this.allViewer.updateViewPort(true, false);
	}

	private void updateViewPortLeft(boolean right) {
		// Moves the viewport by a tenth of its own width: with width 0.5 and left 0.3, left
		// becomes 0.25, or 0.35 when right is true.
		double currWidth = this.allViewer.getViewPortWidth();
		double currLeft = this.allViewer.getViewPortLeft();
		double newLeft = currLeft - currWidth * 0.1;
		if (right) {
			newLeft = currLeft + currWidth * 0.1;
		}
		this.allViewer.setViewPortLeft(newLeft);
		this.allViewer.updateViewPort(true, false);
	}

	private Component getCenterPane() {
		return this.scrollPanel;
	}

	public WorkTabbedPane getFootPane() {
		// Created on the first call and reused after that; it is made non-focusable.
		if (foot == null) {
			foot = new WorkTabbedPane();
			foot.setFocusable(false);
		}
		return foot;
	}

	protected void updateViewSize() {
		// Fits the chart to the scroll pane. scale goes back to 1 and the base size becomes the
		// pane size less 10 by 30 pixels, so an 800x500 pane gives a 790x470 viewer once
		// updateViewScale(1) applies it.
		Dimension d = this.scrollPanel.getSize();
		this.scale = 1;
		this.viewWidth = d.getWidth() - 10;
		this.viewHeight = d.getHeight() - 30;
		this.updateViewScale(1);
	}

	private void loadTs() {
		Object res = null;

		// left(ts,10) keeps the first ten characters of each timestamp, the yyyy-MM-dd date part,
		// so each distinct day appears once as a list entry.
		String sql = "select distinct left(ts,10) as logdate from onlineuserlog";

		try {
			res = LogDB.getLogDB().queryVOBySql(sql);

		} catch (Exception e) {
			// A failed query is shown to the user and leaves the list empty.
			JOptionPane.showMessageDialog(null, e.getMessage());
			return;

		}
		if (res == null || !(res instanceof HashVO[])
				|| ((HashVO[]) res).length <= 0) {
			return;
		}

		for (HashVO vo : (HashVO[]) res) {
			String date = vo.getStringValue("logdate");
			// Entries equal to "n/a" are not offered as dates.
			if ("n/a".equals(date)) {
				continue;
			}
			IconLabel label = new IconLabel(date, JLabel.CENTER);
			// Each IconLabel's text is later used by getSelectTsStr as the ts prefix in queries.
			this.model.addElement(label);
		}

	}

	private Component getCtl() {

		// Left column: a vertical box holding the date list, with glue below it so the list stays
		// at the top.
		Box ctlbox = Box.createVerticalBox();
		ctlbox.setBackground(bg);
		ctlbox.setAlignmentY(Component.TOP_ALIGNMENT);
		ctlbox.setAlignmentX(Component.LEFT_ALIGNMENT);
		ctlbox.setBorder(BorderFactory.createEtchedBorder());
		ctlbox.add(Box.createVerticalStrut(10));

		ctlbox.add(this.getTsListPnl());
		ctlbox.add(Box.createVerticalGlue());

		return ctlbox;
	}

	private JComponent getTsListPnl() {

		Dimension d = new Dimension(130, 140);

		// Replaces the list created in the field initializer; list and model must be set here,
		// before loadTs adds entries to the model.
		this.list = new JList();

		this.list.setFocusable(false);
		this.model = new DefaultListModel();
		this.list.setModel(this.model);
		this.list.addMouseListener(new MouseAdapter() {
			// Clicking selects the row under the pointer even though the list cannot take focus.
			public void mouseClicked(MouseEvent e) {
				int index = ClientChartViewerPanel.this.list.locationToIndex(e
						.getPoint());
				ClientChartViewerPanel.this.list.setSelectedIndex(index);
			}
		});
		this.list.setCellRenderer(new ListCellRenderer() {
			// The stored IconLabel is itself the rendered component, sized 120x20 and flagged with
			// the selection state.
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				IconLabel label = (IconLabel) value;
				label.setPreferredSize(new Dimension(120, 20));
				label.setSelected(isSelected);
				return label;
			}
		});
		this.list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Each change to a non-empty selection reloads the chart for that date in the
				// background.
				if (ClientChartViewerPanel.this.list.getSelectedIndex() > -1) {
					loadDataBackground();
				}

			}
		});

		JScrollPane treeSp = new JScrollPane(this.list);
		treeSp.setBorder(BorderFactory.createEtchedBorder());

		JPanel pnl = new JPanel(new BorderLayout());
		pnl.setPreferredSize(d);
		// The maximum size follows the scroll pane's preferred size so the box layout in getCtl
		// does not stretch the panel.
		pnl.setMaximumSize(treeSp.getPreferredSize());
		JPanel npnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnl.setBackground(bg);
		npnl.add(new JLabel("时间选择"));
		pnl.add(npnl, BorderLayout.NORTH);
		pnl.add(treeSp, BorderLayout.CENTER);
		return pnl;
	}

	private void initViewer() {
		// Builds the viewer at the current base size. Viewport changes are routed to
		// chartviewPortChanged, and hot spots show a hand cursor, but clicking them does nothing.
		this.allViewer = new ChartViewer();
		this.allViewer.setBackground(new Color(255, 255, 255));
		this.allViewer.setOpaque(true);
		this.allViewer.setPreferredSize(new Dimension(
				(int) (this.viewWidth * this.scale),
				(int) (this.viewHeight * this.scale)));
		this.allViewer
				.addViewPortListener(new ViewPortAdapter() {
					public void viewPortChanged(ViewPortChangedEvent e) {
						ClientChartViewerPanel.this.chartviewPortChanged(e);
					}
				});
		this.allViewer.setHotSpotCursor(Cursor
				.getPredefinedCursor(Cursor.HAND_CURSOR));
		this.allViewer.addHotSpotListener(new HotSpotAdapter() {
			public void hotSpotClicked(HotSpotEvent e) {
			}
		});
	}

	/**
	 * 初始化滚动条。
	 */
	private void initScrollBar() {
		// Both bars use the range 0 to 1,000,000,000 so that viewport fractions map to integers
		// with fine resolution: a left edge of 0.25 becomes value 250,000,000.
		this.vScrollBar = new JScrollBar(JScrollBar.VERTICAL, 0, 100000000, 0,
				1000000000);
		this.vScrollBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				vScrollBarValueChanged();
			}
		});

		this.hScrollBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 100000000, 0,
				1000000000);
		this.hScrollBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				hScrollBarValueChanged();
			}
		});

		JPanel filler = new JPanel();
		filler.setPreferredSize(new Dimension(this.vScrollBar
				.getPreferredSize().width, 1));

		JPanel bottomScrollPanel = new JPanel(new BorderLayout());
		bottomScrollPanel.add(this.hScrollBar, BorderLayout.CENTER);
		bottomScrollPanel.add(filler, BorderLayout.EAST);
	}

	private Component createToolBar() {
		// Builds four icon buttons: one saves the current chart as a JPG, and three switch the
		// viewer's mouse mode, the last two also setting zoom and scroll direction. addKeys gives
		// each button a ctrl shortcut.
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);

		ImageIcon exportIcon = ImageLoader.loadImage("workbench/save.gif");
		JButton saveBtn = toolbar.add(new AbstractAction("",
				exportIcon) {
			public void actionPerformed(ActionEvent e) {
				// Passing a null directory makes exportImage ask for a folder; the file written
				// there is named monitor.jpg.
				exportImage(ClientChartViewerPanel.this.allViewer, "monitor.jpg",
						null);
			}
		});
		addKeys(saveBtn, "s", "输出为文件");

		ImageIcon xyzoomIcon = ImageLoader.loadImage("workbench/mdroot.gif");
		JButton xyzoomBtn = toolbar.add(new AbstractAction("",
				xyzoomIcon) {
			public void actionPerformed(ActionEvent e) {
				ClientChartViewerPanel.this.allViewer.setMouseUsage(1);
			}
		});
		addKeys(xyzoomBtn, "h", "取消XY");

		ImageIcon xyzoomInIcon = ImageLoader
				.loadImage("workbench/zoom_in.png");
		JButton xyzoomInBtn = toolbar.add(new AbstractAction("",
				xyzoomInIcon) {
			public void actionPerformed(ActionEvent e) {
				ClientChartViewerPanel.this.allViewer.setZoomDirection(2);
				ClientChartViewerPanel.this.allViewer.setScrollDirection(2);
				ClientChartViewerPanel.this.allViewer.setMouseUsage(3);
			}
		});
		addKeys(xyzoomInBtn, "q", "放大XY");

		ImageIcon xyzoomOutIcon = ImageLoader
				.loadImage("workbench/zoom_out.png");
		JButton xyzoomOutBtn = toolbar.add(new AbstractAction("",
				xyzoomOutIcon) {
			public void actionPerformed(ActionEvent e) {
				ClientChartViewerPanel.this.allViewer.setZoomDirection(2);
				ClientChartViewerPanel.this.allViewer.setScrollDirection(2);
				ClientChartViewerPanel.this.allViewer.setMouseUsage(4);
			}
		});
		addKeys(xyzoomOutBtn, "w", "缩小XY");
		return toolbar;
	}

	private void addKeys(JButton btn, String key, String title) {
		// Sets a tooltip such as title(ctrl+s) and binds ctrl plus the upper-case key, anywhere in
		// the focused window, to the button's own action, so the shortcut runs the same code as a
		// click.
		btn.setToolTipText(title + "(ctrl+" + key.toLowerCase() + ")");
		InputMap im = btn.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		im.put(KeyStroke.getKeyStroke("control " + key.toUpperCase()),
				"buttonAction");
		btn.getActionMap().put("buttonAction", btn.getAction());
	}

	/**
	 * 更新viewer大小-adjust to change viewer's size
	 */
	private void updateViewScale(double s) {

		// Multiplies the accumulated scale by s and resizes the viewer from the base size;
		// updateViewPort then redraws at the new preferred size, which drawChart reads.
		this.scale *= s;
		this.allViewer.setPreferredSize(new Dimension(
				(int) (this.viewWidth * this.scale), (int) (this.viewHeight * this.scale)));
		this.allViewer.updateViewPort(true, false);
	}

	private void exportImage(ChartViewer viewer, String imgName, String dir) {
		// With a null dir the user picks a folder, and cancelling aborts. The chart's draw area is
		// then written as a JPG to dir/imgName, so the viewer must already hold a chart.
		if (dir == null) {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int result = chooser.showOpenDialog(this);

			if (result == JFileChooser.CANCEL_OPTION) {
				return;
			}
			dir = chooser.getSelectedFile().getPath();
		}
		viewer.getChart().getDrawArea().outJPG(dir + "/" + imgName);
	}

	/**
	 * 将数据加载到绘图区。
	 */
	private void loadData() {
		// Runs on the worker thread started by loadDataBackground. The table list is refreshed
		// first; if that fails, the previous set is kept.
		items.clear();
		try {
			tableNames = getTables(LogDB.getLogDB().getConn());
		} catch (Exception e) {

		}

		// Without a selected date there is nothing to query, and items stays empty.
		if (!isSelectedTs()) {
			return;
		}
		// Clearing the range first lets updateMaxMinDate take the new data's first and last times
		// instead of mixing them with the previous date's.
		this.minDate = null;
		this.maxDate = null;

		if (tableNames.contains("onlineuserlog")) {
			Date[] timeStamps = loadOnlineData(items, null);
			if (!Toolkit.isEmpty(timeStamps)) {
				updateMaxMinDate(timeStamps);
			}
		}
		// Fewer than two parsed rows leave the dates null, because updateMaxMinDate ignores single
		// timestamps; an empty chart then replaces the old one.
		if (this.maxDate == null || this.minDate == null) {
			// No data - just show an empty chart in the viewer
			int xLength = this.allViewer.getPreferredSize().width;
			int yLength = this.allViewer.getPreferredSize().height;
			XYChart c = new XYChart(xLength, yLength, 0xf0f0ff, 0, 1);
			c.recycle(this.allViewer.getChart());
			this.allViewer.setChart(c);
			this.updateImageMap(this.allViewer);
			return;
		}

		// One day in seconds. With a range of 172,800 seconds, the viewport width is 0.5 and the
		// left edge 0.5, which shows the last day. minDuration is 0 here, so the zoom-in limit is
		// 0 as well.
		this.currentDuration = 24 * 60 * 60;
		this.dateRange = (this.maxDate.getTime() - this.minDate.getTime()) / 1000;
		this.allViewer.setZoomInWidthLimit(this.minDuration / this.dateRange);

		// Set the view port so that it shows only the last day.
		this.allViewer.setViewPortWidth(this.currentDuration / this.dateRange);
		this.allViewer.setViewPortLeft(1 - this.allViewer.getViewPortWidth());

		// handle=true rebuilds viewItems before drawing.
		this.drawChart(this.allViewer, true);

		// The flag is set before updateViewPort so the scroll bar callbacks accept user changes
		// afterwards; updateViewPort then fires chartviewPortChanged, which sizes the bars and
		// redraws.
		this.hasFinishedInitialization = true;

		this.allViewer.updateViewPort(true, true);
	}

	private boolean isSelectedTs() {
		if (this.list.getSelectedIndex() > -1) {
			return true;
		}
		return false;
	}

	private String getSelectTsStr(String tsStr, String ts) {
		// Builds a LIKE filter on the column named by tsStr, and a null ts falls back to the
		// selected list entry's text. For ts X the result is " (ts like 'X%') ": the trailing " or
		// " is appended and then removed by cutting four characters.
		if (ts == null) {
			IconLabel lb = (IconLabel) this.list.getSelectedValue();
			ts = lb.getText();
		}
		StringBuffer str = new StringBuffer();
		str.append(" (");
		str.append(tsStr);
		str.append(" like '");
		// escape quotes so the value stays inside the SQL literal
		str.append(String.valueOf(ts).replace("'", "''"));
		str.append("%' or ");
		str.setLength(str.length() - 4);
		str.append(") ");
		return str.toString();

	}

	private Date[] loadOnlineData(Map<String, ChartViewItem> items, String tss) {
		// Queries every onlineuserlog row whose ts starts with the given date (or the selected one
		// when tss is null), ordered by ts so the timestamps come out ascending, as
		// updateMaxMinDate and the binary searches in drawChart require. Parsed rows become a
		// "usercount" line item in the items map passed in. Returns the timestamps, or null on
		// query failure, when no rows match, or when no row parses.
		Object res = null;

		String sql = "select * from onlineuserlog where "
				+ getSelectTsStr("ts", tss) + " order by ts";

		try {
			res = LogDB.getLogDB().queryVOBySql(sql);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.getMessage());
			return null;

		}
		if (res == null || !(res instanceof HashVO[])
				|| ((HashVO[]) res).length <= 0) {
			return null;
		}
		HashVO[] usedVOs = (HashVO[]) res;
		double[] usercountData = new double[usedVOs.length];

		// Rows whose ts fails to parse are skipped without advancing i. Both arrays are then
		// trimmed to the parsed rows.
		Date[] timeStamps = new Date[usedVOs.length];
		int i = 0;
		for (HashVO vo : usedVOs) {
			String ts = vo.getStringValue("ts");
			try {
				Date date = sdf.parse(ts);
				// The user count is stored only after its ts has parsed, so the data and time
				// arrays stay aligned at index i.
				double usercountValue = Toolkit.getdouble(vo
						.getStringValue("usercount"));
				usercountData[i] = usercountValue;

				timeStamps[i++] = date;
			} catch (ParseException e) {
				e.printStackTrace();
				continue;
			}
		}
		if (i == 0) {
			return null;
		}
		// Example: 10 rows with 2 unparseable ts values leave i = 8, and both arrays are cut to 8
		// entries.
		if (i < timeStamps.length) {
			timeStamps = Arrays.copyOf(timeStamps, i);
			usercountData = Arrays.copyOf(usercountData, i);
		}
		// Stored under "usercount", the key that handleViewItem and loadReportData look up.
		ChartViewItem jvmUsedItem = new ChartViewItem("usercount",
				usercountData, timeStamps, 0xff, ChartViewItem.TYPE_LINE, 0);
		items.put("usercount", jvmUsedItem);
		return timeStamps;

	}

	private void updateMaxMinDate(Date[] timeStamps) {
		// Widens minDate and maxDate using only the first and last timestamps, so the array must
		// be ascending. Arrays shorter than two leave both fields unchanged.
		if (Toolkit.isEmpty(timeStamps) || timeStamps.length < 2) {
			return;
		}
		if (this.minDate == null) {
			this.minDate = timeStamps[0];
		} else if (timeStamps[0].getTime() < this.minDate.getTime()) {
			this.minDate = timeStamps[0];
		}
		Date maxts = timeStamps[timeStamps.length - 1];
		if (this.maxDate == null) {
			this.maxDate = maxts;
		} else if (maxts.getTime() > this.maxDate.getTime()) {
			this.maxDate = maxts;
		}
	}

	private Set<String> getTables(Connection conn) {
		// Collects the names of all ordinary tables visible through the connection's metadata,
		// lower-cased so the contains("onlineuserlog") checks match whatever case the database
		// reports. A SQLException ends the scan and returns what was gathered so far; the result
		// set is closed either way.
		Set<String> tableset = new HashSet<String>();
		ResultSet rsTables = null;
		try {
			DatabaseMetaData dmd = conn.getMetaData();
			rsTables = dmd.getTables(null, null, null,
					new String[] { "TABLE" });
			while (rsTables.next()) {
				String tableName = rsTables.getString("TABLE_NAME")
						.toLowerCase();
				tableset.add(tableName);
			}
		} catch (SQLException e) {
		} finally {
			try {
				if (rsTables != null) {
					rsTables.close();
					rsTables = null;
				}
			} catch (SQLException e) {
			}
		}
		return tableset;
	}

	/**
	 * This is the horizontal scroll bar callback. Update chart viewport if
	 * necessary.
	 */
	private void hScrollBarValueChanged() {
		// Ignored before the first draw, and while the viewer itself is updating the bars inside
		// chartviewPortChanged, which would otherwise echo its own setValue back into the
		// viewport.
		if (!this.hasFinishedInitialization
				|| this.allViewer.isInViewPortChangedEvent())
			return;

		// Get the scroll bar position
		double newViewPortLeft = (double) (this.hScrollBar.getValue() - this.hScrollBar
				.getMinimum())
				/ (this.hScrollBar.getMaximum() - this.hScrollBar.getMinimum());

		// Update the chart if necessary
		if (Math.abs(this.allViewer.getViewPortLeft() - newViewPortLeft) > 1E-5
				* this.allViewer.getViewPortWidth()) {
			// The tolerance is 1E-5 times the width, so at width 0.5 a move must exceed 0.000005
			// of the range, while one bar unit is 0.000000001 of it.
			this.allViewer.setViewPortLeft(newViewPortLeft);
			this.allViewer.updateViewPort(true, false);
		}
	}

	/**
	 * This is the vertical scroll bar callback. Update chart viewport if
	 * necessary.
	 */
	private void vScrollBarValueChanged() {
		// Uses the same guard as the horizontal callback; the fraction sets the viewport top,
		// which drawChart turns into the y-axis limits.
		if (!this.hasFinishedInitialization
				|| this.allViewer.isInViewPortChangedEvent())
			return;

		// Get the scroll bar position
		double scrollBarTop = (double) (this.vScrollBar.getValue() - this.vScrollBar
				.getMinimum())
				/ (this.vScrollBar.getMaximum() - this.vScrollBar.getMinimum());

		// Update the chart if necessary
		if (Math.abs(this.allViewer.getViewPortTop() - scrollBarTop) > 1E-5
				* this.allViewer.getViewPortHeight()) {
			this.allViewer.setViewPortTop(scrollBarTop);
			this.allViewer.updateViewPort(true, false);
		}
	}

	/**
	 * This method is called if the ViewPort changed on the allViewer.
	 */
	private void chartviewPortChanged(ViewPortChangedEvent e) {
		// Visible duration in whole seconds: for example, width 0.5 of a 172,800-second range
		// gives 86,400.
		this.currentDuration = Math.round(this.allViewer.getViewPortWidth()
				* this.dateRange);

		// Update the horizontal scroll bar and set its visibility
		this.hScrollBar.setEnabled(this.allViewer.getViewPortWidth() < 1);
		// The visible amount is the viewport width as a share of the bar's range, rounded up, so
		// width 0.5 gives 500,000,000. The block increment is one full view and the unit increment
		// a tenth of it. setValue runs while the viewer is inside its change event, so the bar
		// callbacks ignore it.
		this.hScrollBar.setVisibleAmount((int) Math.ceil(this.allViewer
				.getViewPortWidth()
				* (this.hScrollBar.getMaximum() - this.hScrollBar.getMinimum())));
		this.hScrollBar.setBlockIncrement(this.hScrollBar.getVisibleAmount());
		this.hScrollBar.setUnitIncrement((int) Math.ceil(this.hScrollBar
				.getVisibleAmount() * 0.1));
		this.hScrollBar.setValue((int) Math.round(this.allViewer
				.getViewPortLeft()
				* (this.hScrollBar.getMaximum() - this.hScrollBar.getMinimum()))
				+ this.hScrollBar.getMinimum());

		// Update the vertical scroll bar and set its visibility
		this.vScrollBar.setEnabled(this.allViewer.getViewPortHeight() < 1);
		this.vScrollBar.setVisibleAmount((int) Math.ceil(this.allViewer
				.getViewPortHeight()
				* (this.vScrollBar.getMaximum() - this.vScrollBar.getMinimum())));
		this.vScrollBar.setBlockIncrement(this.vScrollBar.getVisibleAmount());
		this.vScrollBar.setUnitIncrement((int) Math.ceil(this.vScrollBar
				.getVisibleAmount() * 0.1));
		this.vScrollBar.setValue((int) Math.round(this.allViewer.getViewPortTop()
				* (this.vScrollBar.getMaximum() - this.vScrollBar.getMinimum()))
				+ this.vScrollBar.getMinimum());

		// Show horizontal scroll bar only if the viewport is not 100%.
		this.hScrollBar.setVisible(this.allViewer.getViewPortWidth() < 1);
		this.vScrollBar.setVisible(this.allViewer.getViewPortHeight() < 1);

		// Update the chart if necessary
		if (e.needUpdateChart()) {
			// handle=false redraws from the current viewItems without rebuilding the list.
			this.drawChart(this.allViewer, false);
		}

		// Update Image Map if necessary
		if (e.needUpdateImageMap()) {
			this.updateImageMap(this.allViewer);
		}
	}

	private void handleViewItem() {
		// Only the "usercount" series is shown; if it is missing, a null is added, which drawChart
		// skips.
		this.viewItems.clear();

		ChartViewItem item = this.items.get("usercount");
		this.viewItems.add(item);

	}

	/**
	 * Draws the part of the items visible in the viewport on the "viewer" and
	 * then updates the image map of the "viewer" if necessary.
	 * 
	 * @param viewer the viewer to draw the chart on
	 * @param handle whether to rebuild the list of items to show first
	 */
	private void drawChart(ChartViewer viewer, boolean handle) {
		// Do nothing if no data loaded yet.
		if (this.minDate == null) {
			return;
		}
		// Derives the visible window from the viewport fractions. With minDate at M, dateRange
		// 172,800 s, left 0.5 and width 0.5, the window runs from M+86,400 s to M+172,800 s. Each
		// item is cut to that window and drawn as a layer, and the y axis is either fixed from the
		// cached bounds or auto-scaled and then cached.
		if (handle) {
			handleViewItem();
		}
		// Get the start date and end date that are visible on the chart.
		Date viewPortStartDate = new Date(this.minDate.getTime()
				+ Math.round(viewer.getViewPortLeft() * this.dateRange) * 1000);
		Date viewPortEndDate = new Date(viewPortStartDate.getTime()
				+ Math.round(viewer.getViewPortWidth() * this.dateRange) * 1000);

		// Create a XYChart object of the viewer's preferred size
		int xLength = viewer.getPreferredSize().width;
		int yLength = viewer.getPreferredSize().height;

		// Use the background color 0xf0f0ff
		XYChart c = new XYChart(xLength, yLength, 0xf0f0ff, 0, 1);
		c.recycle(viewer.getChart());

		// Set the plotarea to fit the current chart size
		c.setPlotArea(52, 30, c.getDrawArea().getWidth() - 60,
				c.getDrawArea().getHeight() - 70, 0xffffff, -1, -1,
				0xff000000, 0xff000000);

		// Set the chart title
		c.addText(140, 30, "在线用户数", "仿宋体 Bold Italic", 10, 0x000000, 9)
				.setBackground(0xff000000);

		// sort
		sortItems(this.viewItems);
		for (ChartViewItem item : this.viewItems) {
			if (item == null) {
				continue;
			}
			// get the view data
			int startIdx = Arrays.binarySearch(item.getTs(), viewPortStartDate);
			// A negative result encodes the insertion point as -(point)-1, and XOR with all ones
			// recovers it. The start then steps back one sample so the line enters from the left
			// edge: with times t0..t3 and a start between t1 and t2, -3 becomes 2 and then 1.
			if (startIdx < 0) {
				startIdx = startIdx ^ 0xffffffff;
				if (startIdx > 0) {
					startIdx = startIdx - 1;
				}
			}
			// When the start lands on the last sample or beyond it, fewer than two points remain
			// and the item is not drawn.
			if (startIdx >= item.getTs().length - 1) {
				continue;// sole one point
			}

			int endIdx = Arrays.binarySearch(item.getTs(), viewPortEndDate);
			// For the end, the insertion point is the first sample after the window, kept so the
			// line reaches the right edge; only a point past the last sample is pulled back to the
			// last index, so 4 becomes 3 for four samples.
			if (endIdx < 0) {
				endIdx = endIdx ^ 0xffffffff;
				if (endIdx > item.getTs().length - 1) {
					endIdx = endIdx - 1;
				}
			}
			if (endIdx > item.getTs().length - 1) {
				continue;
			}

			// num counts both ends inclusively: start 1 and end 3 copy three samples.
			int num = endIdx - startIdx + 1;
			Date[] viewTs = new Date[num];
			double[] viewData = new double[num];
			System.arraycopy(item.getData(), startIdx, viewData, 0, num);
			System.arraycopy(item.getTs(), startIdx, viewTs, 0, num);

			if (ChartViewItem.TYPE_SCATTER == item.getChartType()) {// 不规范用法
				for (int i = 0; i < viewData.length; i++) {
					// Zero values become 1.7E308, which ChartDirector treats as no value, so zero
					// samples are not plotted as scatter points.
					if (viewData[i] == 0) {
						viewData[i] = 1.7E308;
					}
				}
				// 漂点
				c.addScatterLayer(Chart.CTime(viewTs),
						viewData, item.getName(), item.getShap(), 10, item
								.getColor());
			} else {// 线

				// Line items get a 2-pixel line whose x values are the visible timestamps.
				LineLayer l = c.addLineLayer();
				l.setXData(viewTs);
				l.setLineWidth(2);
				l.addDataSet(viewData, item.getColor(), item.getName());

				// --- 并且判断图形样式
				if (ChartViewItem.TYPE_LINE_FILLL == item.getChartType()) {
					// --- 创建一个全零的dataset (注意：每个X值都必须有Y值)
					double data0[] = new double[viewTs.length];

					// --- 把它加入spline chart, 可以创建一个不可见的看线
					SplineLayer splineLayer = c.addSplineLayer(data0, 0xff000000,
							"");
					splineLayer.setXData(viewTs);

					// 在line chart与spline chart两线间填色
					c.addInterLineLayer(l.getLine(0), splineLayer.getLine(0),
							item.getColor(), item.getColor());
				}
			}

		}

		// Set the x-axis date range
		c.xAxis().setDateScale(viewPortStartDate, viewPortEndDate);

		// set y-axis scale
		if (viewer.getZoomDirection() != 0
				&& this.minValue != this.maxValue) {
			// zooming is allowed. We need to set the scale of the y-axis
			double axisLowerLimit = this.maxValue
					- (this.maxValue - this.minValue)
					* (viewer.getViewPortTop() + viewer.getViewPortHeight());
			// The viewport's vertical fractions count down from maxValue: with bounds 0 to 100,
			// top 0.2 and height 0.5, the axis runs from 30 to 80.
			double axisUpperLimit = this.maxValue
					- (this.maxValue - this.minValue)
					* viewer.getViewPortTop();
			c.yAxis().setLinearScale(axisLowerLimit, axisUpperLimit);
			// Do not extend the axis to the next tick.
			c.yAxis().setRounding(false, false);
		} else {
			// zooming is not allowed. So just let the chart auto-scale. Then we
			// get the
			// scale used so that if we zoom in later, we can set the scale.
			c.layout();
			// Bounds cached from this auto-scaled layout feed the fixed-scale branch on later
			// draws; while they are equal, that branch is skipped and auto-scaling runs again.
			this.minValue = c.yAxis().getMinValue();
			this.maxValue = c.yAxis().getMaxValue();
		}
		// The chart must be set before updateImageMap, since the image map is built from the
		// viewer's current chart.
		viewer.setChart(c);
		this.updateImageMap(viewer);

	}

	private void sortItems(List<ChartViewItem> viewItems2) {
		// Sorts in place by chart type, so layers are added in ascending type order; an item named
		// "jvmtotal" ranks one above its type, and null items rank 0.
		Collections.sort(viewItems2, new Comparator<ChartViewItem>() {
			private int getWeight(ChartViewItem item) {
				if (item == null) {
					return 0;
				}
				if (item.getName().equals("jvmtotal")) {
					return item.getChartType() + 1;
				}
				return item.getChartType();
			}

			public int compare(ChartViewItem o1, ChartViewItem o2) {
				return getWeight(o1) - getWeight(o2);
			}
		});
	}

	/**
	 * Update the image map(s) of the ChartViewer if necessary
	 */
	private void updateImageMap(ChartViewer viewer) {
		// Include tool tip for the chart
		if (viewer.getImageMap() == null && viewer.getChart() != null) {
			// The map is built only when the viewer has none, so an existing map is kept. Hot
			// spots link to the data set name with a query carrying name, formatted time and
			// value, and take the data set name as their title tooltip.
			viewer.setImageMap(viewer.getChart().getHTMLImageMap(
					"{dataSetName}",
					"name={dataSetName}&ts={x|yyyy-mm-dd hh:nn:ss}&value={value}",
					"title={dataSetName}"));
		}
	}

	private void loadDataBackground() {
		// Uses the same worker-thread and wait-dialog pattern as the initial date load, so
		// loadData runs off the event thread.
		final WaitDlg dlg = new WaitDlg();
		new Thread(new Runnable() {
			public void run() {
				loadData();
				dlg.stop();
			}
		}).start();
		dlg.start();
		dlg.setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {

	}

	private static final long serialVersionUID = 7635264436335609535L;

	public void doReport() {
		// Offers every date in the list to FiltReportDlg. If the user confirms at least one date,
		// loadAndCreat runs on a worker thread, and the progress dialog is hidden when that thread
		// ends.
		List<String> tss = new ArrayList<String>();
		for (int i = 0; i < this.model.getSize(); i++) {
			IconLabel lb = (IconLabel) this.model.getElementAt(i);
			tss.add(lb.getText());
		}
		if (Toolkit.isEmpty(tss)) {
			JOptionPane.showMessageDialog(this, "没有数据，请先导入数据！");
			return;
		}
		FiltReportDlg d = new FiltReportDlg(tss);
		d.setVisible(true);

		if (!d.isOk() || d.getSelTss().size() == 0) {
			return;
		}
		final List<String> selTss = d.getSelTss();
		// Range 0 to n, because loadAndCreat advances one step per chosen date.
		dlg.setRange(0, selTss.size());
		new Thread(new Runnable() {
			public void run() {
				loadAndCreat(selTss);
				dlg.setVisible(false);
			}
		}).start();

		dlg.setVisible(true);
	}

	/**
	 * Progress dialog created with the panel; doReport sizes and shows it, and loadAndCreat
	 * updates its message and value.
	 */
	ProgressBarDlg dlg = new ProgressBarDlg(this.mf);

	private void loadAndCreat(List<String> tss) {
		// For each date, loads the data and renders its chart image. When a record results, writes
		// it as report/clientxml/<date>.xml under the element name onlineuser and copies the
		// stylesheet and index page into report. After the loop, the HTML pages are built from the
		// XML files in that folder.
		int count = 0;
		for (String time : tss) {
			List<HashVO> vos = new ArrayList<HashVO>();
			this.dlg.setmsg("正在分析数据:" + time);
			this.dlg.setValue(++count);

			// loadReportData returns null when the date yields no usercount item, and then no XML
			// is written for it.
			HashVO vo = loadReportData(time);
			if (!Toolkit.isEmpty(vo)) {
				vos.add(vo);
			}

			if (!Toolkit.isEmpty(vos)) {
				createFile("stylesheet.css");
				createFile("clientindex.html");
				if (!new File("report/clientxml").exists()) {
					new File("report/clientxml").mkdirs();
				}
				HashVO2XML.writeToXmlFile("report/clientxml/" + time + ".xml",
						vos.toArray(new HashVO[0]), "onlineuser");
			}

		}

		this.dlg.setmsg("正在生成报告");
		createReport1();
		modifySummary();
		this.dlg.setValue(++count);
	}

	private void modifySummary() {
		// Runs only when report/summaryclient.html already exists. That file is then rewritten
		// line by line from report/clientsummary.html, with link targets changed from
		// clientreportFrame to reportFrame. Errors are printed, and both streams are closed in the
		// finally block.
		if (!new File("report/summaryclient.html").exists()) {
			return;
		}

		BufferedReader reader = null;
		PrintWriter writer = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new java.io.FileInputStream("report/clientsummary.html")));
			writer = new PrintWriter(new OutputStreamWriter(
					new java.io.FileOutputStream("report/summaryclient.html")));
			String line = null; // 保存每次读取的一行的内容
			while ((line = reader.readLine()) != null) {
				if (line.indexOf("target=\"clientreportFrame\"") > -1) {
					line = line.replace("target=\"clientreportFrame\"",
							"target=\"reportFrame\"");
				}
				writer.println(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
			}
		}

	}

	private void createReport1() {
		// Builds two pages from every XML file in report/clientxml, including files from earlier
		// runs. clientmonitor_report.html gets a table row per record followed by per-date detail
		// sections, and clientsummary.html gets one link per date into that report.
		File dir = new File("report/clientxml");
		if (!dir.exists()) {
			return;
		}
		File[] voFiles = dir.listFiles();
		if (Toolkit.isEmpty(voFiles)) {
			return;
		}
		List<String> summaryLines = new ArrayList<String>();
		List<String> detailLines = new ArrayList<String>();
		List<String> reportLines = new ArrayList<String>();
		// 为摘要用
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日客户端监控情况");
		String home = "<h3><a name=\"_home\" /> </h3>";
		// In these templates, #name# is the file's date, #time# its long form, and #pic# the image
		// name written by loadReportData.
		String tp1 = "<a target=\"clientreportFrame\" href=\"clientmonitor_report.html#_report#name#\">#name#</a><br>";
		String tp2 = "<h3><a name=\"_report#name#\" />#time#</h3>";
		String tp3 = "<p><img src=\"clientmonitor_resource/#pic#\" ></p>";
		String tp4 = "<p><a href=\"#_home\">返回页首</a></p>";
		String tp5 = "<p><a target=\"clientreportFrame\" href=\"clientmonitor_report.html#_home\">返回页首</a></p>";

		String table = "<table width=\"95%\" cellspacing=\"2\" border=\"0\" class=\"details\">";
		// These keys match the attribute names loadReportData sets on each record, so each column
		// reads one attribute.
		String cols[] = { "开始时间", "结束时间", "最大在线用户数" };

		reportLines.add(home);
		reportLines.add("<h3>NMC客户端监控报告</h3>");
		reportLines.add(table);
		reportLines.add("<tr>");
		reportLines.add("<th>日期</th>");
		for (String col : cols) {
			reportLines.add("<th>" + col + "</th>");
		}
		reportLines.add("</tr>");

		summaryLines.add("<h3>客户端监控</h3>");
		summaryLines.add(tp5);
		for (File voFile : voFiles) {
			String name = voFile.getName();
			if (!name.endsWith(".xml")) {
				continue;
			}
			// Dropping the four-character ".xml" suffix leaves the date the file was named after.
			name = name.substring(0, name.length() - 4);
			try {
				// The summary link is added before parsing, so a name that is not a yyyy-MM-dd
				// date still gets a link, while the exception skips its heading, details and table
				// row.
				summaryLines.add(tp1.replaceAll("#name#", name));

				Date d = sdf1.parse(name);
				String time = sdf2.format(d);
				detailLines.add(tp2.replace("#name#", name).replace("#time#",
						time));

				HashVO[] vos = Xml2HashVO.convertToVO(voFile.getAbsolutePath(),
						"onlineuser");
				// Each record adds an image block, a detail list and a table row; the image is
				// expected as <date>_onlineuser.jpg under clientmonitor_resource.
				for (HashVO vo : vos) {
					detailLines.add("<h4>在线用户数目</h4>");
					detailLines.add(tp3.replace("#pic#", name
							+ "_onlineuser.jpg"));

					reportLines.add("<tr>");
					reportLines.add("<td>" + name + "</td>");

					for (String key : cols) {
						String val = vo.getStringValue(key);
						detailLines.add(key + ": " + val + "<br>");
						reportLines.add("<td>" + val + "</td>");
					}

					reportLines.add("</tr>");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Every XML file ends its detail section with a back-to-top link, even when reading it
			// failed.
			detailLines.add(tp4);
		}
		reportLines.add("</table>");
		// Details follow the closed table, so the report page shows the overview first.
		reportLines.addAll(detailLines);

		writeToFile(reportLines, "report/clientmonitor_report.html");
		writeToFile(summaryLines, "report/clientsummary.html");

	}

	/**
	 * Wraps lines in an html element with a stylesheet link ahead of them; if the path cannot be
	 * opened, the exception is printed and nothing is written.
	 */
	private void writeToFile(List<String> lines, String path) {
		FileOutputStream fos = null;
		PrintWriter pw = null;
		String css = "<link title=\"Style\" type=\"text/css\" rel=\"stylesheet\" href=\"stylesheet.css\">";
		try {
			fos = new FileOutputStream(path);
			pw = new PrintWriter(fos);
			pw.print("<html>");
			pw.println(css);
			for (String str : lines) {
				pw.println(str);
			}
			pw.println("</html>");
			pw.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (pw != null) {
				pw.close();
			}
		}

	}

	/**
	 * Array variant used for reports: slot 0 holds the earliest time and slot 1 the latest,
	 * widened by the same first-and-last rule, and arrays shorter than two are ignored.
	 */
	private void updateMaxMinDate(Date[] timeStamps, Date[] minmaxDate) {
		if (Toolkit.isEmpty(timeStamps) || timeStamps.length < 2) {
			return;
		}
		if (minmaxDate[0] == null) {
			minmaxDate[0] = timeStamps[0];
		} else if (timeStamps[0].getTime() < minmaxDate[0].getTime()) {
			minmaxDate[0] = timeStamps[0];
		}
		Date maxts = timeStamps[timeStamps.length - 1];
		if (minmaxDate[1] == null) {
			minmaxDate[1] = maxts;
		} else if (maxts.getTime() > minmaxDate[1].getTime()) {
			minmaxDate[1] = maxts;
		}

	}

	private HashVO loadReportData(String ts) {
		// Uses a local map so the panel's displayed items stay untouched, though the tableNames
		// field is refreshed. The chart is drawn on an offscreen 840x200 viewer and saved as
		// <ts>_onlineuser.jpg. The returned record holds the start and end times plus the
		// user-count range.
		Map<String, ChartViewItem> items = new HashMap<String, ChartViewItem>();

		Date[] minmaxDate = new Date[2];
		try {
			tableNames = getTables(LogDB.getLogDB().getConn());
		} catch (Exception e) {

		}
		if (tableNames.contains("onlineuserlog")) {
			Date[] timeStamps = loadOnlineData(items, ts);
			updateMaxMinDate(timeStamps, minmaxDate);
		}
		// If the table is absent or no rows parsed, null tells loadAndCreat to skip this date.
		if (items.size() == 0) {
			return null;
		}

		// 生成chartimage
		ChartViewer viewer = new ChartViewer();
		// setSize is used rather than a preferred size, because the list-based drawChart reads
		// getWidth and getHeight.
		viewer.setSize(new Dimension(840, 200));
		List<ChartViewItem> its = new ArrayList<ChartViewItem>();
		for (String key : items.keySet()) {
			its.add(items.get(key));
		}
		drawChart(viewer, its);

		if (!new File("report/clientmonitor_resource").exists()) {
			new File("report/clientmonitor_resource").mkdirs();
		}
		String viewName = ts + "_onlineuser.jpg";
		exportImage(viewer, viewName, "report/clientmonitor_resource");

		// 获取min日期
		HashVO vo = new HashVO();
		Date begin = minmaxDate[0];
		// The minmaxDate slots stay null when the date had only one sample, since updateMaxMinDate
		// ignores such arrays.
		if (!Toolkit.isEmpty(begin)) {

			vo.setAttributeValue("开始时间", sdf.format(begin));
		}
		Date end = minmaxDate[1];
		if (!Toolkit.isEmpty(end)) {

			vo.setAttributeValue("结束时间", sdf.format(end));
		}

		setOnlineUserAttr(vo, items.get("usercount"), "usercount");

		return vo;
	}

	private void setOnlineUserAttr(HashVO vo, ChartViewItem item, String attr) {
		// Stored as the series' "min-max": samples 3, 57 and 12 give "3.0-57.0".
		double[] mnVal = getMaxMinVal(item);
		String valStr = mnVal[0] + "-" + mnVal[1];
		vo.setAttributeValue("最大在线用户数", valStr);
	}

	private void createFile(String name) {
		// Copies a resource from this class's package folder on the classpath into report/,
		// creating that folder first. url.getFile must name a file on disk; otherwise the
		// exception is printed and nothing is copied.
		if (!new File("report").exists()) {
			new File("report").mkdirs();
		}
		// from dir
		String fromDir = "nc/monitor/analyzehistory/client/ui/";
		URL url = this.getClass().getClassLoader().getResource(fromDir + name);
		// to dir
		String toDir = "report/";
		String toPath = toDir + name;
		FileChannel fcin = null;
		FileChannel fcout = null;
		try {
			fcin = new FileInputStream(url.getFile()).getChannel();
			fcout = new FileOutputStream(toPath).getChannel();
			fcin.transferTo(0, fcin.size(), fcout);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fcin != null) {
					fcin.close();
				}
				if (fcout != null) {
					fcout.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	private double[] getMaxMinVal(ChartViewItem item) {
		// Returns {min, max} over the item's data in one pass; when Toolkit.isEmpty reports the
		// item empty, the result is {0, 0}.
		if (Toolkit.isEmpty(item)) {
			return new double[2];
		}
		double[] datas = item.getData();
		double min = datas[0];
		double max = datas[0];
		for (double data : datas) {
			if (data < min) {
				min = data;
			}
			if (data > max) {
				max = data;
			}
		}
		return new double[] { min, max };
	}

	private void drawChart(ChartViewer viewer, List<ChartViewItem> items) {
		// Create a XYChart object of the viewer's size
		int xLength = viewer.getWidth();
		int yLength = viewer.getHeight();

		// Use the background color 0xf0f0ff
		XYChart c = new XYChart(xLength, yLength, 0xf0f0ff, 0, 1);
		c.recycle(viewer.getChart());

		c.setPlotArea(52, 30, c.getDrawArea().getWidth() - 60,
				c.getDrawArea().getHeight() - 70, 0xff000000, -1, -1,
				0xff000000, 0xff000000);

		// sort
		sortItems(items);
		for (ChartViewItem item : items) {
			if (item == null || item.getData() == null
					|| item.getData().length <= 0) {
				continue;
			}
			double[] data = item.getData();
			Date[] ts = item.getTs();
			if (ChartViewItem.TYPE_SCATTER == item.getChartType()) {
				// Applies the same zero-to-no-value substitution as the viewport drawing before
				// the scatter layer is added.
				for (int i = 0; i < data.length; i++) {
					if (data[i] == 0) {
						data[i] = 1.7E308;
					}
				}
				// 漂点
				c.addScatterLayer(Chart.CTime(ts), data, item
						.getName(), item.getShap(), 10, item.getColor());
			} else {// 线

				LineLayer l = c.addLineLayer();
				l.setXData(ts);
				l.setLineWidth(2);
				l.addDataSet(data, item.getColor(), item.getName());

				// --- 并且判断图形样式
				if (ChartViewItem.TYPE_LINE_FILLL == item.getChartType()) {
					// --- 创建一个全零的dataset (注意：每个X值都必须有Y值)
					double data0[] = new double[ts.length];

					// --- 把它加入spline chart, 可以创建一个不可见的看线
					SplineLayer splineLayer = c.addSplineLayer(data0, 0xff000000,
							"");
					splineLayer.setXData(ts);

					// 在line chart与spline chart两线间填色
					c.addInterLineLayer(l.getLine(0), splineLayer.getLine(0),
							item.getColor(), item.getColor());
				}
			}
		}
		viewer.setChart(c);

	}

}
