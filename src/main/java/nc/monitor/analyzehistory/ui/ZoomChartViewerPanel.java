/*
 * Shows server monitoring history from the log database as one zoomable ChartDirector time chart,
 * with side controls to pick a server, a day and the series to show, and a bottom tab pane for raw
 * rows. Picking a day or server runs loadData on a worker thread: it rebuilds the items map from
 * whichever of the jvmlog, summary and message tables exist, widens minDate and maxDate, sets the
 * viewport and calls drawChart, which cuts each selected series to the visible time window. Scroll
 * bars, arrow keys, toolbar zoom modes and the ViewPortChanged handler all move that one viewport
 * and redraw. Clicking a plotted point queries nearby rows into a tab whose popup menu runs linked
 * queries, and doReport renders per-day, per-server charts into HTML and XML files under report/.
 */
package nc.monitor.analyzehistory.ui;

import ChartDirector.Chart;
import ChartDirector.ChartViewer;
import ChartDirector.HotSpotAdapter;
import ChartDirector.HotSpotEvent;
import ChartDirector.LineLayer;
import ChartDirector.SplineLayer;
import ChartDirector.ViewPortAdapter;
import ChartDirector.ViewPortChangedEvent;
import ChartDirector.XYChart;

import java.awt.Adjustable;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2XML;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.ui.logdb.LogDB;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.ImageLoader;
import nc.monitor.ui.pub.ProgressBarDlg;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.TablePanel;
import nc.monitor.ui.pub.WorkTabbedPane;

/**
 * Serves as its own ItemListener for the server combo box and its own ActionListener for the popup
 * menu items built by createPopMenu.
 */
public class ZoomChartViewerPanel extends javax.swing.JPanel implements ItemListener, ActionListener {

	private static final long serialVersionUID = -733171774279142481L;

	private Date minDate; // The minimum date in the whole data set

	private Date maxDate; // The maximum date in the whole data set

	/**
	 * Held in seconds: loadData divides the millisecond difference by 1000, and drawChart
	 * multiplies window offsets back by 1000.
	 */
	private double dateRange; // The difference between the maximum and minimum dates

	/**
	 * Both limits start at 0, so the first drawChart takes the auto-scaling branch and stores the
	 * y-axis limits it chose; later xy-zoom draws reuse them.
	 */
	private double maxValue; // The maximum value in the whole data series

	private double minValue; // The minimum value in the whole data series

	/**
	 * In seconds, recomputed from the viewport width on each viewport change.
	 */
	private double currentDuration = 0; // The visible duration

	/**
	 * Left at 0, so loadData passes 0 to setZoomInWidthLimit.
	 */
	private double minDuration = 0; // The minimum visible duration

	/**
	 * Set once loadData has drawn real data; until then both scroll bar handlers ignore events,
	 * and initialize returns early once it is set.
	 */
	private boolean hasFinishedInitialization; // Internal flag

	// The ChartViewer that displays the full data range
	private ChartViewer allViewer;

	// The scroll bars
	private JScrollBar hScrollBar;

	private JScrollBar vScrollBar;

	private JPanel viewPanel;

	// The current scale to use for rendering the charts
	private double scale = 1.1;

	/**
	 * Created lazily by getSrvCbx; loadServers puts a blank entry first, then one entry per server
	 * name.
	 */
	private JComboBox serverCbx = null;

	/**
	 * Replaced by getTsListPnl; its entries are IconLabel objects whose text is a day prefix of
	 * the timestamp columns.
	 */
	private JList list = new JList();

	private DefaultListModel model = null;

	private JComponent viewItemPnl = null;

	private JScrollPane scrollPanel = new JScrollPane();

	/**
	 * Created on first use by getFootPane; doExec adds one result tab per query prefix.
	 */
	private WorkTabbedPane foot = null;

	/**
	 * Owner frame for the progress dialog; it stays null in this class.
	 */
	private Frame mf = null;

	/**
	 * A percentage of the first jvmlog row's total memory; getCompressVO keeps rows around any
	 * change in free memory larger than that share.
	 */
	public static double BREAK_VALUE = 2;

	/**
	 * Milliseconds added on each side of a clicked or selected time when building linked queries,
	 * giving a 60-second window.
	 */
	public static long TIME_RANGE = 30000; // 上下取30秒

	/**
	 * Threshold compared with max(costtime) in the HAVING clause of loadSummaryData; it is written
	 * into the SQL as a plain number.
	 */
	public static long METHOD_COST = 20000; // 统计耗时超过20秒的数据

	/**
	 * These factors map thread counts, response costs and slow-call points onto the memory axis;
	 * they are static, overwritten by each load, and the report code divides by them to recover
	 * raw values.
	 */
	private static double REMOTE_SCALE_VALUE = 20;

	private static double THREADNUM_SCALE_VALUE = 10;

	private static double RESP_SCALE_VALUE = 1;

	/**
	 * Series of the current load, keyed by the names the toggle buttons carry; loadData clears it
	 * before each load.
	 */
	private Map<String, ChartViewItem> items = new HashMap<String, ChartViewItem>();

	/**
	 * The selected, loaded subset of items that drawChart plots; handleViewItem rebuilds it.
	 */
	private List<ChartViewItem> viewItems = new ArrayList<ChartViewItem>();

	/**
	 * Lowercased table names from the database metadata; every query is built only for tables
	 * found here.
	 */
	private Set<String> tableNames = new HashSet<String>();
	
	/**
	 * Largest JVM max-memory sample from the latest jvmlog load, the height that other series are
	 * scaled to; it keeps 500 until jvmlog data has been read.
	 */
	private double maxLabelValue = 500;

	// 缓存时间解析
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * True only while loadAndCreat runs, so report charts get every jvmlog row rather than the
	 * thinned set.
	 */
	private boolean uncompress = false;

	/**
	 * Base chart width and height in pixels before scale; updateViewSize sets both from the scroll
	 * pane.
	 */
	private double viewWidth = 600;

	private double viewHeight = 200;
	
	private Color bg=new Color(0xe8f1fa);

	/**
	 * Constructor.
	 */
	public ZoomChartViewerPanel() {
		initialize();
	}

	/**
	 * Initialize the ChartViewerPanel.
	 */
	private void initialize() {
		setBackground(bg);
		// A second call only resets the background, because the guard returns before any component
		// is built again.
		if (hasFinishedInitialization)
			return;

		// The viewer and scroll bars must exist before viewPanel adds them.
		initViewer();
		initScrollBar();

		viewPanel = new JPanel(new BorderLayout());
		viewPanel.setAlignmentY(0);
		viewPanel.setBorder(BorderFactory.createEtchedBorder());
		viewPanel.add(allViewer, BorderLayout.NORTH);
		viewPanel.add(hScrollBar, BorderLayout.SOUTH);

		setLayout(new BorderLayout());

		add(createToolBar(), BorderLayout.NORTH);

		scrollPanel.setViewportView(viewPanel);
		
		add(getCenterPane(), BorderLayout.CENTER);
		
		// Each resize of the scrolled chart area refits the chart to it through updateViewSize.
		scrollPanel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				updateViewSize();
			}
		});

		add(getCtl(), BorderLayout.WEST);

		// Servers and days are read on a worker thread while the wait dialog shows, and the thread
		// stops the dialog when both finish. loadServers runs first because it fills tableNames,
		// which loadTs depends on.
		final WaitDlg dlg = new WaitDlg();
		new Thread(new Runnable() {
			public void run() {
				loadServers();
				loadTs();
				dlg.stop();
			}
		}).start();
		dlg.start();
		dlg.setVisible(true);

		//为方向键赋予曲线图缩放和左右移动的功能
		try {
			// WHEN_IN_FOCUSED_WINDOW lets the arrows work wherever focus is in the window; the
			// final true argument binds the key release, not the press.
			InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
			ActionMap amap = getActionMap();
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true), "up");
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), "down");
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, true), "left");
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, true), "right");

			Action upAction = new AbstractAction() {
				private static final long serialVersionUID = 8745275836518298549L;

				public void actionPerformed(ActionEvent e) {
					// Up narrows the viewport to 1/1.1 of its width, zooming in; Down widens it by
					// 1.1, zooming out.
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

	
	/**
	 * Scales the viewport width by factor, capped at the full range of 1, then redraws the chart
	 * without rebuilding the image map. Example: width 0.5 becomes about 0.455 for Up and 0.55 for
	 * Down; 0.95 times 1.1 is 1.045 and is cut to 1.
	 */
	private void updateViewPortWidth(double factor) {
		double currWidth = allViewer.getViewPortWidth();
		double newWidth = currWidth * factor;
		if (newWidth > 1)
			newWidth = 1;

		allViewer.setViewPortWidth(newWidth);
		allViewer.updateViewPort(true, false);
	}

	/**
	 * Shifts the viewport by a tenth of its current width. Example: left 0.4 and width 0.2 move to
	 * 0.38 for Left or 0.42 for Right; the new left edge is passed to the viewer without clamping
	 * here.
	 */
	private void updateViewPortLeft(boolean right) {
		double currWidth = allViewer.getViewPortWidth();
		double currLeft = allViewer.getViewPortLeft();
		double newLeft = currLeft - currWidth * 0.1;
		if (right) {
			newLeft = currLeft + currWidth * 0.1;
		}

		allViewer.setViewPortLeft(newLeft);
		allViewer.updateViewPort(true, false);
	}

	/**
	 * Stacks the scrolled chart above the result tabs, with the divider 400 pixels from the top.
	 */
	private JSplitPane getCenterPane() {
		JSplitPane jsp=new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		jsp.setTopComponent(scrollPanel);
		jsp.setBottomComponent(getFootPane());
		jsp.setDividerLocation(400);
		return jsp;
	}
	
	public WorkTabbedPane getFootPane() {
		if(foot==null){
			foot=new WorkTabbedPane();
			foot.setFocusable(false);
		}
		return foot;
	}

	/**
	 * Refits the chart to the scroll pane: scale is reset to 1, the base size is the pane minus 10
	 * pixels of width and 30 of height, and updateViewScale(1) applies it. Example: an 800 x 500
	 * pane gives a 790 x 470 chart.
	 */
	protected void updateViewSize() {
		Dimension d=scrollPanel.getSize();
			scale=1;
			viewWidth=d.getWidth()-10;
			viewHeight=d.getHeight()-30;
			updateViewScale(1);
	}

	/**
	 * 读取服务器信息，添加到服务器下拉框中
	 */
	private void loadServers() {
		
		// 查询所有服务器信息并填充服务器列表
		try{
			// Table names come first because every query below is built only from tables that
			// exist; if reading them fails, the set keeps its earlier contents.
			tableNames=getTables(LogDB.getLogDB().getConn());
		}catch(Exception ex){}
		
		Object res = null;

		StringBuffer sql = new StringBuffer();
		// Each present table adds a SELECT followed by 'union '; the last six characters, exactly
		// one 'union ', are cut before running. With neither table present the buffer is empty and
		// the method returns.
		if (tableNames.contains("jvmlog")){
			sql.append("select distinct servername as server from jvmlog where servername is not null union ");
		}
		if(tableNames.contains("summary")){
			sql.append(" select distinct server from summary ");
			sql.append("union ");
		}
			
		if (sql.length() < 6)
			return;
		sql.setLength(sql.length() - 6);
		try {
			res = LogDB.getLogDB().queryVOBySql(sql.toString());
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage());
			return;
		}
		// A blank first entry stands for no chosen server; loadData stops when a blank entry is
		// selected and real servers exist.
		serverCbx.addItem("");
		if (res != null && res instanceof HashVO[]) {
			for (HashVO vo : (HashVO[]) res) {
				String server = vo.getStringValue("server");
				serverCbx.addItem(server);
			}
		} else
			return;

		serverCbx.setSelectedIndex(0);

		// The listener is added only after the items are in, so filling the box does not start
		// loads; when the query returns no array, it is never added.
		serverCbx.addItemListener(this);
	}

	/**
	 * Fills the day list with the distinct first ten characters of the timestamp columns of
	 * jvmlog, summary and message, merged by UNION, skipping 'n/a'. It uses tableNames, so it must
	 * run after loadServers.
	 */
	private void loadTs() {
		Object res = null;

		StringBuffer tsSql = new StringBuffer();
		if (tableNames.contains("jvmlog")){
			tsSql.append(" select distinct left(ts,10) as logdate from jvmlog union ");
		}if (tableNames.contains("summary")){
			tsSql.append(" select distinct left(begintime,10) as logdate from summary union ");
		}if (tableNames.contains("message")){
			tsSql.append(" select distinct left(ts,10) as logdate from message union ");
		}
		
		// Same trailing 'union ' trim as in loadServers.
		if (tsSql.length() < 6)
			return;
		
		tsSql.setLength(tsSql.length() - 6);
		
		try {
			res = LogDB.getLogDB().queryVOBySql(tsSql.toString());
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.getMessage());
			return;
		}
		if (res != null && res instanceof HashVO[] && ((HashVO[]) res).length > 0) {
			for (HashVO vo : (HashVO[]) res) {
				String date = vo.getStringValue("logdate");
				if("n/a".equals(date))continue;
				IconLabel label = new IconLabel(date, 0);
				model.addElement(label);
			}
		}
	}

	/**
	 * Stacks the server picker, the day list and the series toggles; the glue at the end keeps
	 * them at the top.
	 */
	private Component getCtl() {
		Box ctlbox = Box.createVerticalBox();
		
		ctlbox.setBackground(bg);
		ctlbox.setAlignmentY(0);
		ctlbox.setAlignmentX(0);

		ctlbox.setBorder(BorderFactory.createEtchedBorder());

		ctlbox.add(getServPnl());
		ctlbox.add(Box.createVerticalStrut(10));
		ctlbox.add(getTsListPnl());
		ctlbox.add(Box.createVerticalStrut(10));
		ctlbox.add(getViewItemPnl());
		ctlbox.add(Box.createVerticalGlue());
		return ctlbox;
	}

	/**
	 * Fixed at 160 x 20 and not focusable, so the arrow keys keep reaching the chart bindings.
	 */
	private JComboBox getSrvCbx() {
		if (serverCbx == null) {
			serverCbx = new JComboBox();
			serverCbx.setMaximumSize(new Dimension(160, 20));
			serverCbx.setPreferredSize(serverCbx.getMaximumSize());
			serverCbx.setSize(serverCbx.getMaximumSize());
			serverCbx.setFocusable(false);
		}
		return serverCbx;
	}

	/**
	 * Builds the day list. The renderer returns each IconLabel element itself as the cell after
	 * setting its size and selected state. Any selection of a valid index reloads the chart in the
	 * background, so picking a day is what starts a load.
	 */
	private JComponent getTsListPnl() {
		Dimension d = new Dimension(130, 140);
		list = new JList();
		list.setFocusable(false);
		model = new DefaultListModel();
		list.setModel(model);
		// Selects the row under the pointer on each click.
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int index = list.locationToIndex(e.getPoint());
				list.setSelectedIndex(index);
			}
		});
		list.setCellRenderer(new ListCellRenderer() {
			public Component getListCellRendererComponent(final JList list, final Object value, final int index,
					final boolean isSelected, final boolean cellHasFocus) {
				IconLabel label = (IconLabel) value;
				label.setPreferredSize(new Dimension(120, 20));
				label.setSelected(isSelected);
				return label;
			}
		});
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (list.getSelectedIndex() > -1) {
					loadDataBackground();
				}
			}
		});

		JScrollPane treeSp = new JScrollPane(list);
		treeSp.setBorder(BorderFactory.createEtchedBorder());
		JPanel pnl = new JPanel(new BorderLayout());
		pnl.setPreferredSize(d);
		pnl.setMaximumSize(treeSp.getPreferredSize());

		JPanel npnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnl.setBackground(bg);
		npnl.add(new JLabel("时间选择"));

		pnl.add(npnl, "North");
		pnl.add(treeSp, "Center");

		return pnl;
	}

	/**
	 * A series toggle: each click flips its state and redraws with handle true, so viewItems is
	 * rebuilt from the buttons.
	 */
	class ImageBtnImpl extends ImageBtn {

		private static final long serialVersionUID = 4572112470096027273L;

		public ImageBtnImpl(String name) {
			super(name);
		}

		protected void doActionPerformed() {
			setSelected(!isSelected);
			drawChart(allViewer, true);
		}

	}

	/**
	 * Builds the column of series toggles. Each button's component name is a ';'-separated list of
	 * keys into items, which handleViewItem splits; the message button covers five message series.
	 * Every button starts selected.
	 */
	private JComponent getViewItemPnl() {
		Dimension d = new Dimension(180, 250);

		viewItemPnl = Box.createVerticalBox();
		viewItemPnl.setBackground(Color.white);
		ImageBtn jvmusedbtn = new ImageBtnImpl("jvmused");
		jvmusedbtn.setName("jvmused");
		jvmusedbtn.setSelected(true);
		ImageBtn remotemethodbtn = new ImageBtnImpl("remotemethod");
		remotemethodbtn.setSelected(true);
		remotemethodbtn.setName("remotemethod");
		ImageBtn messagebtn = new ImageBtnImpl("message");
		messagebtn.setSelected(true);
		messagebtn.setName("msgprocess;msgmw;msgdb;msgmsg;msgother");
		ImageBtn wcthreadnumbtn = new ImageBtnImpl("throughput");
		wcthreadnumbtn.setSelected(true);
		wcthreadnumbtn.setName("throughput");

		ImageBtn servicethreadnumbtn = new ImageBtnImpl("servicethreadnum");
		servicethreadnumbtn.setSelected(true);
		servicethreadnumbtn.setName("servicethreadnum");
		ImageBtn respcostbtn = new ImageBtnImpl("respcost");
		respcostbtn.setSelected(true);
		respcostbtn.setName("respcost");
		ImageBtn jvmtotalbtn = new ImageBtnImpl("jvmtotal");
		jvmtotalbtn.setSelected(true);
		jvmtotalbtn.setName("jvmtotal");

		// 全选
		ImageBtn allbtn = new ImageBtn("all") {
			private static final long serialVersionUID = -4238573634375094849L;

			// Flips itself, then sets every other ImageBtn to its new state, so all series switch
			// on or off together rather than each one being inverted.
			protected void doActionPerformed() {
				setSelected(!isSelected);

				for (Component comp : viewItemPnl.getComponents()) {
					if (!(comp instanceof ImageBtn) || "all".equals(comp.getName()))
						continue;
					ImageBtn btn = (ImageBtn) comp;
					btn.setSelected(isSelected);
				}
				drawChart(allViewer, true);
			}
		};
		allbtn.setName("all");
		allbtn.setSelected(true);

		int strut = 3;
		viewItemPnl.add(Box.createVerticalStrut(strut));
		viewItemPnl.add(jvmusedbtn);
		viewItemPnl.add(Box.createVerticalStrut(strut));
		viewItemPnl.add(jvmtotalbtn);
		viewItemPnl.add(Box.createVerticalStrut(strut));
		viewItemPnl.add(wcthreadnumbtn);
		viewItemPnl.add(Box.createVerticalStrut(strut));
		viewItemPnl.add(servicethreadnumbtn);
		viewItemPnl.add(Box.createVerticalStrut(strut));
		viewItemPnl.add(respcostbtn);
		viewItemPnl.add(Box.createVerticalStrut(strut));
		viewItemPnl.add(remotemethodbtn);
		viewItemPnl.add(Box.createVerticalStrut(strut));
		viewItemPnl.add(messagebtn);
		viewItemPnl.add(Box.createVerticalStrut(strut));
		viewItemPnl.add(allbtn);

		JScrollPane treeSp = new JScrollPane(viewItemPnl);

		JPanel pnl = new JPanel(new BorderLayout());
		pnl.setBackground(bg);
		pnl.setPreferredSize(d);
		pnl.setMaximumSize(pnl.getPreferredSize());

		JPanel npnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
		npnl.setBackground(bg);
		npnl.add(new JLabel("分析项选择"));
		pnl.add(npnl, "North");
		pnl.add(treeSp, "Center");

		return pnl;
	}

	private JComponent getServPnl() {
		JPanel npnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
		npnl.add(new JLabel("服务器选择"));

		JPanel spnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
		spnl.add(getSrvCbx());

		JPanel pnl = new JPanel(new BorderLayout());
		pnl.setBackground(bg);
		pnl.setMaximumSize(new Dimension(170, 50));
		pnl.add(spnl, "Center");
		pnl.add(npnl, "North");

		return pnl;
	}

	/**
	 * Initialize the ChartViewer.
	 */
	private void initViewer() {
		// Creates the viewer at the base size times scale and connects the viewport and hot spot
		// handlers.
		allViewer = new ChartViewer();
		allViewer.setBackground(new Color(0xff, 0xff, 0xff));
		allViewer.setOpaque(true);

		allViewer.setPreferredSize(new Dimension((int) (viewWidth * scale), (int) (viewHeight * scale)));

		// The ViewPort Changed event handler
		allViewer.addViewPortListener(new ViewPortAdapter() {
			public void viewPortChanged(ViewPortChangedEvent ev) {
				chartviewPortChanged(ev);
			}
		});

		// The HotSpot event handler
		allViewer.setHotSpotCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// A click on a plotted point reads its ts attribute, which updateImageMap puts into each
		// hot spot's query string, and lists rows of each present table within TIME_RANGE of it
		// for the selected server. Message rows match on the service suffix ':server' or the
		// 'dbmonitor:' prefix, as loadMessageData does.
		allViewer.addHotSpotListener(new HotSpotAdapter() {
			public void hotSpotClicked(HotSpotEvent ev) {
				String ts = ev.getAttrValues().get("ts");
				String serverName = (String) serverCbx.getSelectedItem();
				
				if (tableNames.contains("jvmlog")){
					doExec(getSqlStr("jvmlog", "ts", ts, TIME_RANGE, "servername", serverName));
				}
				if (tableNames.contains("summary")){
					doExec(getSqlStr("summary", "begintime", ts, TIME_RANGE, "server", serverName));
				}
				if (tableNames.contains("message")){
					String sql=getSqlStr("message", "ts", ts, TIME_RANGE, null, null);
					if (!Toolkit.isEmpty(serverName)) {
						sql+=" and (service like '%:"+escapeSql(serverName)+"' or service like 'dbmonitor:%')";
					}
					doExec(sql);
				}
			}

		});

	}

	/**
	 * Builds a SELECT over tableName where column tsStr lies within range milliseconds on either
	 * side of ts, as quoted formatted times. Example: ts 10:00:00 with range 30000 gives bounds
	 * 09:59:30 and 10:00:30 on the same day. The server condition is added only when strServer is
	 * non-null; an unparsable ts gives an empty string.
	 */
	private String getSqlStr(String tableName,String tsStr,String ts,long range,String strServer,String server){
		StringBuffer sb=new StringBuffer();
		try {
			long milli = sdf.parse(ts).getTime();
			sb.append("select * from ");
			sb.append(tableName);
			sb.append(" where ");
			sb.append(tsStr);
			sb.append(" >='");
			sb.append(sdf.format(new Date(milli - range)));
			sb.append("' and ");
			sb.append(tsStr);
			sb.append(" <='");
			sb.append(sdf.format(new Date(milli + range)));
			sb.append("' ");
			if (strServer != null) {
				sb.append(" and ");
				sb.append(strServer);
				sb.append(" = '");
				sb.append(escapeSql(server));
				sb.append("'");

			}
		} catch (ParseException e1) {
		}
		return sb.toString();
	}

	/**
	 * Doubles each single quote so the value fits inside a quoted SQL literal; String.valueOf
	 * turns null into the text null.
	 */
	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Runs sql and shows its rows in a bottom tab. Tabs are keyed by the first 20 characters of
	 * the SQL, such as 'select * from jvmlog', so repeated queries on one table reuse one tab, and
	 * createPopMenu reads the same prefix. An empty result removes that tab. Hot spot clicks call
	 * it on the event thread, popup items on a worker thread.
	 */
	public void doExec(String sql) {
		LogDB db = LogDB.getLogDB();

		Object res = null;

		final Stat stat = new Stat();
		stat.setHelpMsg("exec sql: " + sql);
		// The status refresh is queued on the event thread because this method can run on a worker
		// thread.
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				StatContext.getInstance().refreshStat(stat);
			}
		});
		
		try {
			res = db.exec(sql);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage());
			return;
		}

		WorkTabbedPane wtp=getFootPane();
		
		String title=sql.substring(0,20);
		TablePanel tp=wtp.getTable(title);
		
		if (res != null && res instanceof HashVO[] && ((HashVO[]) res).length > 0) {
			wtp.setSelectedIndex(-1);
			if (tp == null) {
				JPopupMenu popMenu=createPopMenu(title);
				wtp.insertVOs((HashVO[]) res,title,false, popMenu,null);
				TablePanel p = wtp.getTable(title);
				p.getJTable().setFocusable(false);
			}else{
				wtp.updateVosCurIdx((HashVO[]) res,title);
			}
		}else{
			if(tp!=null){
				wtp.remove(tp);
			}
		}

	}

	/**
	 * Picks the linked-query entries from the tab title prefix; each entry's label is its action
	 * command, which getSql matches.
	 */
	private JPopupMenu createPopMenu(String title) {
		JPopupMenu pop=new JPopupMenu();
		if(title.startsWith("select * from jvmlog")){
			pop.add(new JMenuItem("联查summary"));
			pop.add(new JMenuItem("联查message"));
		}else if(title.startsWith("select * from summar")){
			pop.add(new JMenuItem("联查jvmlog"));
			pop.add(new JMenuItem("联查sql"));
			pop.add(new JMenuItem("联查详细日志"));
			pop.add(new JMenuItem("联查客户端日志"));
		}else if(title.startsWith("select * from messag")){
			pop.add(new JMenuItem("联查快照"));
		}
		
		// Every entry is routed to this panel's actionPerformed.
		for(Component comp:pop.getComponents()){
			if(comp instanceof JMenuItem){
				((JMenuItem)comp).addActionListener(this);
			}
		}
		return pop;
	}

	/**
	 * Initialize the scroll bar.
	 */
	private void initScrollBar() {
		// Add a vertical scroll bar
		vScrollBar = new JScrollBar(Adjustable.VERTICAL, 0, 100000000, 0, 1000000000);
		// Both bars run from 0 to 1,000,000,000, so a viewport fraction maps to that fraction of
		// the range; chartviewPortChanged replaces the initial visible amount of 100,000,000.
		vScrollBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				vScrollBarValueChanged();
			}
		});

		// Add a horizontal scroll bar
		hScrollBar = new JScrollBar(Adjustable.HORIZONTAL, 0, 100000000, 0, 1000000000);
		hScrollBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				hScrollBarValueChanged();
			}
		});

		// The bottom panel that contains the horizontal scroll bar and a filler on the right
		JPanel filler = new JPanel();
		filler.setPreferredSize(new Dimension(vScrollBar.getPreferredSize().width, 1));

		JPanel bottomScrollPanel = new JPanel(new BorderLayout());
		bottomScrollPanel.add(hScrollBar, BorderLayout.CENTER);
		bottomScrollPanel.add(filler, BorderLayout.EAST);
	}

	/**
	 * Builds four toolbar buttons, each also bound to a ctrl shortcut by addKeys: one saves the
	 * chart as monitor.jpg in a chosen folder, and three pass a different number to setMouseUsage
	 * to change what mouse actions on the chart do.
	 */
	private Component createToolBar() {
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		
		ImageIcon exportIcon = ImageLoader.loadImage("workbench/save.gif");
		JButton saveBtn = toolbar.add(new AbstractAction("", exportIcon) {
			public void actionPerformed(ActionEvent e) {
				exportImage(allViewer, "monitor.jpg", null);
			}
		});
		addKeys(saveBtn, "s", "输出为文件");

		ImageIcon xyzoomIcon = ImageLoader.loadImage("workbench/mdroot.gif");
		JButton xyzoomBtn = toolbar.add(new AbstractAction("", xyzoomIcon) {
			public void actionPerformed(ActionEvent e) {
				allViewer.setMouseUsage(1);
			}
		});
		addKeys(xyzoomBtn, "h", "取消XY");

		// The XYZoom toolbar button
		ImageIcon xyzoomInIcon = ImageLoader.loadImage("workbench/zoom_in.png");
		JButton xyzoomInBtn = toolbar.add(new AbstractAction("", xyzoomInIcon) {
			public void actionPerformed(ActionEvent e) {
				// Zoom and scroll are set to both directions, which sends drawChart into its fixed
				// y-axis branch.
				allViewer.setZoomDirection(Chart.DirectionHorizontalVertical);
				allViewer.setScrollDirection(Chart.DirectionHorizontalVertical);
				allViewer.setMouseUsage(3);
			}

		});
		addKeys(xyzoomInBtn, "q", "放大XY");

		// The XYZoom toolbar button
		ImageIcon xyzoomOutIcon = ImageLoader.loadImage("workbench/zoom_out.png");
		JButton xyzoomOutBtn = toolbar.add(new AbstractAction("", xyzoomOutIcon) {
			public void actionPerformed(ActionEvent e) {
				allViewer.setZoomDirection(Chart.DirectionHorizontalVertical);
				allViewer.setScrollDirection(Chart.DirectionHorizontalVertical);
				allViewer.setMouseUsage(4);
			}
		});
		addKeys(xyzoomOutBtn, "w", "缩小XY");

		return toolbar;
	}

	/**
	 * Sets a tooltip naming ctrl plus the key and binds that stroke in the focused window to the
	 * button's own action, so the shortcut runs the same code as a click. Example: 's' becomes the
	 * stroke 'control S' and a tooltip ending '(ctrl+s)'.
	 */
	private void addKeys(JButton btn, String key, String title) {
		btn.setToolTipText(title + "(ctrl+" + key.toLowerCase() + ")");
		InputMap im = btn.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		im.put(KeyStroke.getKeyStroke("control " + key.toUpperCase()), "buttonAction");
		btn.getActionMap().put("buttonAction", btn.getAction());
	}

	/**
	 * Multiplies scale by s and resizes the viewer; with s equal to 1 it only reapplies the
	 * current base size, then requests a redraw.
	 */
	private void updateViewScale(double s) {
		// Enlarge the chart
		scale *= s;
		allViewer.setPreferredSize(new Dimension((int) (viewWidth * scale), (int) (viewHeight * scale)));

		// Update the view port to reflect the new zoom level
		allViewer.updateViewPort(true, false);
	}

	/**
	 * With dir null, asks for a folder and returns on cancel; it then writes the current chart as
	 * JPEG to dir/imgName. loadReportData passes a fixed folder, so no dialog appears there.
	 */
	private void exportImage(ChartViewer viewer,String imgName,String dir) {
		if(dir==null){
		    JFileChooser chooser = new JFileChooser();
		    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		    int result = chooser.showOpenDialog(this);
		    if(result==JFileChooser.CANCEL_OPTION)
		    	return;
		    dir=chooser.getSelectedFile().getPath();
		}
		viewer.getChart().getDrawArea().outJPG(dir+"/"+imgName);
	}
	
	/**
	 * Load the data into the component.
	 */
	private void loadData() {
		// Runs on a worker thread. It clears all series, returns at once when no day is selected,
		// then resets minDate and maxDate so only this load's timestamps set the range.
		items.clear();

		String serverName = null;

		if (!isSelectedTs())
			return;

		minDate = null;
		maxDate = null;

		// More than one combo entry means real servers exist beside the blank one; then a blank
		// selection ends the load, and jvmlog and summary, which need a server, are read. Message
		// data is read even without servers, using a pattern that matches any server.
		if (serverCbx.getModel().getSize() > 1) {
			serverName = (String) serverCbx.getSelectedItem();

			if (Toolkit.isEmpty(serverName))
				return;
			
			if (tableNames.contains("jvmlog")){
				loadJvmData(serverName);
			}
			if(tableNames.contains("summary")){
				loadSummaryData(serverName);
			}
		}
		if(tableNames.contains("message")){
			loadMessageData(serverName);
		}

		// With no time range nothing can be plotted, so an empty chart of the viewer's size
		// replaces the old one.
		if (maxDate == null || minDate == null) {
			int xLength = allViewer.getPreferredSize().width;
			int yLength = allViewer.getPreferredSize().height;
			XYChart c = new XYChart(xLength, yLength, 0xf0f0ff, 0x000000, 1);
			c.recycle(allViewer.getChart());
			allViewer.setChart(c);
			updateImageMap(allViewer);
			return;
		}

		// The dateRange is the difference between the maximum and minimum dates.
		dateRange = (this.maxDate.getTime() - this.minDate.getTime()) / 1000;

		// Set the zoom in limit as a ratio to the whole range
		allViewer.setZoomInWidthLimit(minDuration / dateRange);

		// Initialize the view port to show the last 24 hours
		currentDuration = 24 * 60 * 60;
		// The viewport starts one day wide and right-aligned, so the latest 24 hours show.
		// Example: data spanning 172800 seconds gives width 0.5 and left 0.5.
		allViewer.setViewPortWidth(currentDuration / dateRange);
		allViewer.setViewPortLeft(1 - allViewer.getViewPortWidth());

		// Draw the chart
		drawChart(allViewer, true);

		// Now we have completed initialize chart view, and can draw the chart with the correct data
		this.hasFinishedInitialization = true;

		// Update the view port, chart and image map
		allViewer.updateViewPort(true, true);

	}

	private boolean isSelectedTs() {
		if (list.getSelectedIndex() > -1)
			return true;
		return false;
	}

	/**
	 * Builds ' (col like 'D%') ' for day D, taking D from the selected list entry when ts is null.
	 * The ' or ' appended and then cut by setLength(length - 4) leaves a single condition.
	 */
	private String getSelectTsStr(String tsStr,String ts) {
		if (ts == null) {
			IconLabel lb = (IconLabel) list.getSelectedValue();
			ts = lb.getText();
		}
		StringBuffer str = new StringBuffer();
		str.append(" (");
		str.append(tsStr);
		str.append(" like '");
		str.append(escapeSql(ts));
		str.append("%' or ");
		str.setLength(str.length() - 4);
		str.append(") ");
		return str.toString();
	}

	/**
	 * Loads jvmlog series into the panel's items map and widens minDate and maxDate with their
	 * timestamps.
	 */
	private void loadJvmData(String serverName) {
		Date[] timeStamps = loadJvmData(serverName, items, null);
		if (!Toolkit.isEmpty(timeStamps)) {
			updateMaxMinDate(timeStamps);
		}
	}

	/**
	 * Reads a server's jvmlog rows for one day in ts order, thins them unless uncompress is set,
	 * and stores six series in the given map: total, used (total minus free, so 512 and 112 give
	 * 400), max, service threads, throughput and response cost. Returns the timestamps, or null
	 * for no server, no rows or a query error.
	 */
	private Date[] loadJvmData(String serverName, Map<String, ChartViewItem> items, String tss) {

		if (Toolkit.isEmpty(serverName)) {
			return null;
		}

		Object res = null;
		String sql = "select * from jvmlog where " + getSelectTsStr("ts",tss) + " and servername = '" + escapeSql(serverName) + "' order by ts";
		try {
			res = LogDB.getLogDB().queryVOBySql(sql);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.getMessage());
			return null;
		}

		if (res != null && res instanceof HashVO[] && ((HashVO[]) res).length > 0) {
			HashVO[] usedVOs = getCompressVO((HashVO[]) res);

			double[] jvmUserData = new double[usedVOs.length];
			double[] jvmTotalData = new double[usedVOs.length];
			double[] jvmMaxData = new double[usedVOs.length];
			Date[] timeStamps = new Date[usedVOs.length];
			double[] srvData = new double[usedVOs.length];
			double[] wcData = new double[usedVOs.length];
			double[] respData = new double[usedVOs.length];

			int i = 0;
			for (HashVO vo : usedVOs) {
				String ts = vo.getStringValue("ts");
				try {
					Date date = sdf.parse(ts);

					double freeValue = Toolkit.getdouble(vo.getStringValue("free"));
					double totalValue = Toolkit.getdouble(vo.getStringValue("total"));
					jvmMaxData[i] = Toolkit.getdouble(vo.getStringValue("max"));
					jvmUserData[i] = totalValue - freeValue;
					jvmTotalData[i] = totalValue;
					timeStamps[i] = date;

					srvData[i] = Toolkit.getdouble(vo.getStringValue("servicethreadnum"));
					wcData[i] = Toolkit.getdouble(vo.getStringValue("throughput"));
					respData[i++] = Toolkit.getdouble(vo.getStringValue("respcost"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			ChartViewItem jvmTotalItem = new ChartViewItem("jvmtotal", jvmTotalData, timeStamps, 0x9089f5f3,
					ChartViewItem.TYPE_LINE_FILLL, 0);
			ChartViewItem jvmUsedItem = new ChartViewItem("jvmused", jvmUserData, timeStamps, 0x80c000ff,
					ChartViewItem.TYPE_LINE_FILLL, 0);
			ChartViewItem jvmMax = new ChartViewItem("", jvmMaxData, timeStamps, 0xff000000);
			ChartViewItem srvItem = new ChartViewItem("servicethreadnum", srvData, timeStamps, 0x8cf78c);
			ChartViewItem wcItem = new ChartViewItem("throughput", wcData, timeStamps, 0xf1f98d);
			ChartViewItem respItem = new ChartViewItem("respcost", respData, timeStamps, 0x87bff8);

			items.put("jvmtotal", jvmTotalItem);
			items.put("jvmused", jvmUsedItem);
			items.put("jvmmax", jvmMax);
			items.put("servicethreadnum", srvItem);
			items.put("throughput", wcItem);
			items.put("respcost", respItem);

			// The largest max-memory sample becomes maxLabelValue, which the summary and message
			// loads also read; loadData and loadReportData both load jvmlog before them.
			maxLabelValue=getMax(jvmMaxData);

			double srvMax = getMax(srvData);
			double wcMax = getMax(wcData);
			double threadMax = srvMax > wcMax ? srvMax : wcMax;
			double respMax = getMax(respData);

			// Thread series peak at 1/2.5 of maxLabelValue and response cost at 1/2. Example:
			// maxLabelValue 1000 and a thread peak of 40 give a factor of 1000 / (40 x 2.5) = 10,
			// so 40 is drawn at 400; a response peak of 250 gives a factor of 2, drawn at 500.
			THREADNUM_SCALE_VALUE = (maxLabelValue) / (threadMax * 2.5);
			RESP_SCALE_VALUE = (maxLabelValue) / (respMax *2);

			// Scaling runs after the items are built, on the same arrays that were passed to them.
			for (int j = 0; j < jvmTotalData.length; j++) {
				srvData[j] = srvData[j] * THREADNUM_SCALE_VALUE;
				wcData[j] = wcData[j] * THREADNUM_SCALE_VALUE;
				respData[j] = respData[j] * RESP_SCALE_VALUE;
			}

			return timeStamps;
		}
		return null;
	}

	/**
	 * Widens minDate and maxDate with the array's first and last entries, which assumes it is
	 * sorted ascending; arrays that are null, empty or of length one are ignored.
	 */
	private void updateMaxMinDate(Date[] timeStamps) {

		if (Toolkit.isEmpty(timeStamps) || timeStamps.length < 2)
			return;

		if (minDate == null)
			minDate = timeStamps[0];
		else if (timeStamps[0].getTime() < minDate.getTime())
			minDate = timeStamps[0];
		Date maxts = timeStamps[timeStamps.length - 1];
		if (maxDate == null)
			maxDate = maxts;
		else if (maxts.getTime() > maxDate.getTime())
			maxDate = maxts;
	}

	/**
	 * Returns the largest value, but never less than 0; an empty array gives 0.
	 */
	private double getMax(double[] data) {
		double max = 0;
		for (double d : data) {
			if (max < d)
				max = d;
		}
		return max;
	}

	/**
	 * Collects every table name the connection's metadata reports, lowercased so checks such as
	 * contains("jvmlog") ignore case; a SQL error returns the names gathered so far.
	 */
	private Set<String> getTables(Connection conn){
		Set<String> tableset=new HashSet<String>();
		
		ResultSet rsTables = null;
		try{
		// 获取数据库相关信息 
		DatabaseMetaData dmd = conn.getMetaData(); 
		// 提供表信息 
		rsTables = dmd.getTables(null, null, null, new String[]{"TABLE"}); 
		while (rsTables.next()) 
		{ 
		String tableName = rsTables.getString("TABLE_NAME").toLowerCase(); 
		tableset.add(tableName); 
		} 
		}catch(SQLException se){
			
		}finally{
			try { 
				if (rsTables != null) { 
				rsTables.close(); 
				rsTables = null; 
				} 
				} 
				catch (SQLException se) 
				{} 
		}
		return tableset;
	}
	
	/**
	 * Thins jvmlog rows, keeping the first two, the last two and every row beside a large change
	 * in free memory. The limit is BREAK_VALUE percent of the first row's total: with total 1000
	 * and BREAK_VALUE 2 it is 20, so free going from 500 to 530 at row i keeps rows i-1, i and
	 * i+1. The TreeSet drops duplicate indexes and keeps them ascending, which preserves ts order.
	 */
	private HashVO[] getCompressVO(HashVO[] allvos) {
		if(uncompress) return allvos;
		if (allvos.length < 4)
			return allvos;

		Set<Integer> idxs = new TreeSet<Integer>();
		idxs.add(0);
		idxs.add(1);
		double total = Toolkit.getdouble(allvos[0].getStringValue("total"));
		double breakVal = total * BREAK_VALUE / 100.0;
		double freeValue;
		double preFreeValue;
		double sufFreeValue;
		// Rows 0 and 1 and the last two are added anyway, so the loop only checks rows 2 to
		// length-3, each of which has both neighbours.
		for (int i = 2; i < allvos.length - 2; i++) {
			freeValue = Toolkit.getdouble(allvos[i].getStringValue("free"));
			preFreeValue = Toolkit.getdouble(allvos[i - 1].getStringValue("free"));
			sufFreeValue = Toolkit.getdouble(allvos[i + 1].getStringValue("free"));

			if (Math.abs(preFreeValue - freeValue) > breakVal || Math.abs(freeValue - sufFreeValue) > breakVal) {
				idxs.add(i-1);
				idxs.add(i);
				idxs.add(i+1);
			}
		}
		idxs.add(allvos.length - 2);
		idxs.add(allvos.length - 1);

		List<HashVO> vos = new ArrayList<HashVO>();
		for (int idx : idxs) {
			vos.add(allvos[idx]);
		}
		return vos.toArray(new HashVO[0]);
	}

	private void loadSummaryData(String serverName) {
		updateMaxMinDate(loadSummaryData(serverName, items, null));
	}

	/**
	 * Finds the begin times on the chosen day at which the slowest call for the server exceeded
	 * METHOD_COST, grouped by begintime and in time order, and stores them as the 'remotemethod'
	 * scatter series. Returns those times, or null.
	 */
	private Date[] loadSummaryData(String serverName, Map<String, ChartViewItem> items, String tss) {
		if (Toolkit.isEmpty(serverName)) {
			return null;
		}

		Object res = null;

		String sql = "select max(costtime) as cost, begintime from summary where "+getSelectTsStr("begintime",tss)+" and server='" + escapeSql(serverName)
				+ "' group by begintime having max(costtime) > "+METHOD_COST+" order by begintime";

		final Stat stat = new Stat();
		stat.setHelpMsg("sql: " + sql);
		
		StatContext.getInstance().refreshStat(stat);
		
		try {
			res = LogDB.getLogDB().queryVOBySql(sql);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.getMessage());
			return null;
		}

		if (res != null && res instanceof HashVO[] && ((HashVO[]) res).length > 0) {
			double[] remoteCounts = new double[((HashVO[]) res).length];
			Date[] timeStamps = new Date[((HashVO[]) res).length];

			int i = 0;
			for (HashVO vo : (HashVO[]) res) {
				String ts = vo.getStringValue("begintime");
				try {
					Date date = sdf.parse(ts);

					timeStamps[i] = date;
					remoteCounts[i++] = maxLabelValue * Math.random();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			double remoteMax = getMax(remoteCounts);
			// Points are scaled so that the highest one sits at maxLabelValue / 1.2.
			REMOTE_SCALE_VALUE = (maxLabelValue) / (remoteMax *1.2);
			for (int j = 0; j < remoteCounts.length; j++) {
				remoteCounts[j] = remoteCounts[j] * REMOTE_SCALE_VALUE;
			}

			ChartViewItem remoteItem = new ChartViewItem("remotemethod", remoteCounts, timeStamps, 0xf78cc5,
					ChartViewItem.TYPE_SCATTER, 7);
			items.put("remotemethod", remoteItem);
			return timeStamps;
		}
		return null;
	}

	private void loadMessageData(final String serverName) {
		updateMaxMinDate(loadMessageData(serverName, items, null));
	}

	/**
	 * Reads message rows for the chosen day whose service ends with ':server' or starts with
	 * 'dbmonitor:'; with no server the pattern becomes '%:%'. Rows are split into five scatter
	 * series by service prefix, each in ts order because the query is ordered. Returns the first
	 * and last row times as a two-element array, which passes the length check in
	 * updateMaxMinDate.
	 */
	private Date[] loadMessageData(String serverName, Map<String, ChartViewItem> items, String tss) {

		Object res = null;

		if (Toolkit.isEmpty(serverName)) serverName = "%";
		
		String sql = "select ts, service, snapshotfile from message where "
				+ getSelectTsStr("ts", tss) 
				+ " and (service like '%:"+escapeSql(serverName)+"' or service like 'dbmonitor:%') "
				+ "order by ts";
		try {
			res = LogDB.getLogDB().queryVOBySql(sql);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
			return null;
		}

		if (res != null && res instanceof HashVO[] && ((HashVO[]) res).length > 0) {
			HashVO[] vos = (HashVO[]) res;
			List<Double> msgProcess = new ArrayList<Double>();
			List<Double> msgMw = new ArrayList<Double>();
			List<Double> msgDb = new ArrayList<Double>();
			List<Double> msgMsg = new ArrayList<Double>();
			List<Double> msgOther = new ArrayList<Double>();

			List<Date> tsProcess = new ArrayList<Date>();
			List<Date> tsMw = new ArrayList<Date>();
			List<Date> tsDb = new ArrayList<Date>();
			List<Date> tsMsg = new ArrayList<Date>();
			List<Date> tsOther = new ArrayList<Date>();

			for (HashVO vo : vos) {
				String ts = vo.getStringValue("ts");
				try {
					Date date = sdf.parse(ts);
					double value = maxLabelValue * Math.random();
					String service = vo.getStringValue("service");
					// Prefixes are tested in this order, and any service that matches none goes to
					// the other-messages series.
					if (service.startsWith("mwmonitor")) {
						msgMw.add(value);
						tsMw.add(date);
					} else if (service.startsWith("processmonitor")) {
						msgProcess.add(value);
						tsProcess.add(date);
					} else if (service.startsWith("dbmonitor")) {
						msgDb.add(value);
						tsDb.add(date);
					} else if (service.startsWith("messageprocessor")) {
						msgMsg.add(value);
						tsMsg.add(date);
					} else {
						msgOther.add(value);
						tsOther.add(date);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			double[] mp = new double[msgProcess.size()];
			double[] mmw = new double[msgMw.size()];
			double[] mdb = new double[msgDb.size()];
			double[] mmsg = new double[msgMsg.size()];
			double[] mother = new double[msgOther.size()];

			for (int index = 0; index < msgProcess.size(); index++)
				mp[index] = msgProcess.get(index);

			for (int index = 0; index < msgMw.size(); index++)
				mmw[index] = msgMw.get(index);

			for (int index = 0; index < msgDb.size(); index++)
				mdb[index] = msgDb.get(index);

			for (int index = 0; index < msgMsg.size(); index++)
				mmsg[index] = msgMsg.get(index);

			for (int index = 0; index < msgOther.size(); index++)
				mother[index] = msgOther.get(index);

			ChartViewItem msgProcessItem = new ChartViewItem("msgprocess", mp, tsProcess.toArray(new Date[0]), 0xff0000,
					ChartViewItem.TYPE_SCATTER, 7);
			ChartViewItem msgMwItem = new ChartViewItem("msgmw", mmw, tsMw.toArray(new Date[0]), 0xf7ce8c,
					ChartViewItem.TYPE_SCATTER, 7);
			ChartViewItem msgDbItem = new ChartViewItem("msgdb", mdb, tsDb.toArray(new Date[0]), 0x00ff00,
					ChartViewItem.TYPE_SCATTER, 7);
			ChartViewItem msgMsgItem = new ChartViewItem("msgmsg", mmsg, tsMsg.toArray(new Date[0]),
					0x0000ff, ChartViewItem.TYPE_SCATTER, 7);
			ChartViewItem msgOtherItem = new ChartViewItem("msgOther", mother, tsOther.toArray(new Date[0]),
					0x00ffff, ChartViewItem.TYPE_SCATTER, 7);

			items.put("msgprocess", msgProcessItem);
			items.put("msgmw", msgMwItem);
			items.put("msgdb", msgDbItem);
			items.put("msgmsg", msgMsgItem);
			items.put("msgother", msgOtherItem);

			// Min and max come from the first and last rows of the whole ordered result, across
			// all five series; a parse failure returns null, so no range is added.
			Date minTs = null;
			Date maxTs = null;
			try {
				minTs = sdf.parse(vos[0].getStringValue("ts"));
				maxTs = sdf.parse(vos[vos.length - 1].getStringValue("ts"));
			} catch (Exception e) {
				return null;
			}
			return new Date[] { minTs, maxTs };
		}
		return null;
	}

	/**
	 * The scroll bar event handler.
	 */
	private void hScrollBarValueChanged() {
		// We are only interested in scroll bar events when the user drags the
		// scroll bar. We ignore the event if we are changing the view port programmatically in
		// response to a ViewPortChanged event.
		if (hasFinishedInitialization && !allViewer.isInViewPortChangedEvent()) {
			// Gets the current scroll bar position
			double newViewPortLeft = (double) (hScrollBar.getValue() - hScrollBar.getMinimum())
					/ (hScrollBar.getMaximum() - hScrollBar.getMinimum());

			// Update the view port if the scroll bar position is different to the view port position
			if (Math.abs(allViewer.getViewPortLeft() - newViewPortLeft) > 0.00001 * allViewer.getViewPortWidth()) {
				// Example: value 250,000,000 on the 0 to 1e9 bar gives left 0.25; differences
				// below 0.00001 of the viewport width are ignored so rounding cannot set off
				// another update.
				allViewer.setViewPortLeft(newViewPortLeft);
				allViewer.updateViewPort(true, false);
			}
		}
	}

	/**
	 * The scroll bar event handler.
	 */
	private void vScrollBarValueChanged() {
		// We are only interested in scroll bar events when the user drags the
		// scroll bar. We ignore the event if we are changing the view port programmatically in
		// response to a ViewPortChanged event.
		if (hasFinishedInitialization && !allViewer.isInViewPortChangedEvent()) {
			// Get the new scroll bar position
			double scrollBarTop = (double) (vScrollBar.getValue() - vScrollBar.getMinimum())
					/ (vScrollBar.getMaximum() - vScrollBar.getMinimum());

			// Update the view port if the scroll bar position differs from the view port position
			if (Math.abs(allViewer.getViewPortTop() - scrollBarTop) > 0.00001 * allViewer.getViewPortHeight()) {
				// Same mapping as the horizontal bar, applied to the top edge of the viewport.
				allViewer.setViewPortTop(scrollBarTop);
				allViewer.updateViewPort(true, false);
			}
		}
	}

	/**
	 * The ViewPortChanged event handler. This event occurs if the user scrolls or zooms in or out the chart by dragging or
	 * clicking on the chart. It can also be triggered by calling ChartViewer.updateViewPort.
	 */
	private void chartviewPortChanged(ViewPortChangedEvent e) {
		// Update the currentDuration
		currentDuration = Math.round(allViewer.getViewPortWidth() * dateRange);

		// Set the horizontal scroll bar visibility and proportion as relative to the whole data range
		hScrollBar.setEnabled(allViewer.getViewPortWidth() < 1);
		// The visible amount is the viewport fraction of the 1e9 range, so width 0.1 gives
		// 100,000,000; a unit step is a tenth of that.
		hScrollBar.setVisibleAmount((int) Math.ceil(allViewer.getViewPortWidth()
				* (hScrollBar.getMaximum() - hScrollBar.getMinimum())));
		hScrollBar.setBlockIncrement(hScrollBar.getVisibleAmount());
		hScrollBar.setUnitIncrement((int) Math.ceil(hScrollBar.getVisibleAmount() * 0.1));

		hScrollBar.setValue((int) Math.round(allViewer.getViewPortLeft()
				* (hScrollBar.getMaximum() - hScrollBar.getMinimum()))
				+ hScrollBar.getMinimum());

		// Set the vertical scroll bar visibility and proportion
		vScrollBar.setEnabled(allViewer.getViewPortHeight() < 1);
		vScrollBar.setVisibleAmount((int) Math.ceil(allViewer.getViewPortHeight()
				* (vScrollBar.getMaximum() - vScrollBar.getMinimum())));
		vScrollBar.setBlockIncrement(vScrollBar.getVisibleAmount());
		vScrollBar.setUnitIncrement((int) Math.ceil(vScrollBar.getVisibleAmount() * 0.1));

		vScrollBar.setValue((int) Math.round(allViewer.getViewPortTop()
				* (vScrollBar.getMaximum() - vScrollBar.getMinimum()))
				+ vScrollBar.getMinimum());

		// Hide the scroll bars if they are not needed
		hScrollBar.setVisible(allViewer.getViewPortWidth() < 1);
		// Each bar shows only while the viewport covers less than the full range in its direction.
		vScrollBar.setVisible(allViewer.getViewPortHeight() < 1);

		// Draw the chart if necessary
		if (e.needUpdateChart()) {
			// drawChart with handle false keeps the current viewItems and only recuts them to the
			// new window.
			drawChart(allViewer, false);
		}

		if (e.needUpdateImageMap()) {
			updateImageMap(allViewer);
		}
	}

	/**
	 * Rebuilds viewItems from the toggle buttons in panel order: each selected button adds the
	 * loaded item for each of its ';'-separated names, and names with no loaded series are
	 * skipped.
	 */
	private void handleViewItem() {
		viewItems.clear();
		for (Component comp : viewItemPnl.getComponents()) {
			if (comp instanceof ImageBtn) {
				ImageBtn btn = (ImageBtn) comp;
				String[] keys=btn.getName().split(";");
				for(String key:keys){
					ChartViewItem item = items.get(key);
					if (item != null && btn.isSelected()) {
						viewItems.add(item);
					}
				}
			}
		}

	}

	/**
	 * Draw the chart.
	 */
	private void drawChart(ChartViewer viewer, boolean handle) {

		// minDate stays null until data with a time range is loaded, so there is nothing to draw.
		if (minDate == null)
			return;

		if (handle)
			handleViewItem();

		// The window starts at minDate plus round(left x dateRange) seconds. Example: dateRange
		// 86400, left 0.25 and width 0.5 give a window from 6 to 18 hours after minDate.
		Date viewPortStartDate = new Date(minDate.getTime() + Math.round(viewer.getViewPortLeft() * dateRange) * 1000);
		Date viewPortEndDate = new Date(viewPortStartDate.getTime() + Math.round(viewer.getViewPortWidth() * dateRange)
				* 1000);

		// Create the chart
		int xLength = viewer.getPreferredSize().width;
		int yLength = viewer.getPreferredSize().height;
		XYChart c = new XYChart(xLength, yLength, 0xf0f0ff, 0x000000, 1);
		c.recycle(viewer.getChart());
		// The plot area starts 52 pixels from the left and 30 from the top, and is 60 pixels
		// narrower and 70 shorter than the chart.
		c.setPlotArea(52, 30, c.getDrawArea().getWidth() - 60, c.getDrawArea().getHeight() - 70, 0xff000000, -1, -1,
				0xcccccc, 0xcccccc);

		// Layers are added in the weight order set by sortItems.
		sortItems(viewItems);

		for (ChartViewItem item : viewItems) {
			if (item == null)
				continue;
			// Find the index range of the data that are visible
			int startIdx = Arrays.binarySearch(item.getTs(), viewPortStartDate);
			// binarySearch needs ascending timestamps, which the ordered queries give. A miss
			// returns -(insertion point) - 1, and xor with 0xFFFFFFFF (bitwise not) turns it back
			// into the insertion point; the start then steps back one so the line enters from the
			// point just left of the window. Example: times [10,20,30] and start 15 give -2, then
			// 1, then 0.
			if (startIdx < 0) {
				startIdx = startIdx ^ 0xFFFFFFFF;
				if(startIdx>0)startIdx--;
			}
			// A start at the last index leaves fewer than two points, so the item is skipped.
			if (startIdx >= item.getTs().length - 1)
				continue;

			int endIdx = Arrays.binarySearch(item.getTs(), viewPortEndDate);
			// An end insertion point past the array is pulled back to the last index: with
			// [10,20,30] and end 35 the search gives -4, then 3, then 2.
			if (endIdx < 0) {
				endIdx = endIdx ^ 0xFFFFFFFF;
				if(endIdx>item.getTs().length - 1)endIdx--;
			}
			if (endIdx > item.getTs().length - 1)
				continue;

			// Only the window's slice, start to end inclusive, is copied into the layer data.
			int num = endIdx - startIdx + 1;
			Date[] viewTs = new Date[num];
			double[] viewData = new double[num];
			System.arraycopy(item.getData(), startIdx, viewData, 0, num);
			System.arraycopy(item.getTs(), startIdx, viewTs, 0, num);

			// 1.7E308 is the ChartDirector no-value marker, so zero points are left out of scatter
			// layers.
			if (ChartViewItem.TYPE_SCATTER == item.getChartType()) {
				for(int i=0;i<viewData.length;i++){
					if(viewData[i]==0)viewData[i]=1.7E308;
				}
				c.addScatterLayer(Chart.CTime(viewTs), viewData, item.getName(), item.getShap(), 10, item.getColor());
				continue;
			}
			LineLayer l = c.addLineLayer();
			l.setXData(viewTs);
			l.setLineWidth(2);
			l.addDataSet(viewData, item.getColor(), item.getName());
			// Filled lines add a transparent all-zero spline at the same times and fill between it
			// and the data line, shading the area down to zero.
			if (ChartViewItem.TYPE_LINE_FILLL == item.getChartType()) {
				double[] data0 = new double[viewTs.length];
				SplineLayer splineLayer = c.addSplineLayer(data0, 0xff000000, "");
				splineLayer.setXData(viewTs);

				c.addInterLineLayer(l.getLine(0), splineLayer.getLine(0), item.getColor(), item.getColor());
			}
		}

		// Set x-axis scale
		c.xAxis().setDateScale(viewPortStartDate, viewPortEndDate);

		// minValue == maxValue holds on the first draw, when both are 0, so that draw also
		// captures the auto-scaled limits.
		if (viewer.getZoomDirection() == Chart.DirectionHorizontal || minValue == maxValue) {
			// If using horizontal zoom/scroll only (xZoom/xScroll), we may dynamically alter the y-axis
			// as the view port changes. To do so, we can layout the chart first, which will auto-scale
			// the y-axis scale. We can then extract the auto-scaled maximum and minimum y-values from the
			// y-axis.
			c.layout();
			minValue = c.yAxis().getMinValue();
			maxValue = c.yAxis().getMaxValue();
		} else {
			// If using xy-zoom/scroll, the y-axis scaling will not change with the view port. From the
			// above initialization, we will keep using the same y-axis scaling, but may need to pan the
			// y-axis scaling if using xy-scroll.

			// The axis lower and upper limits for the given view port.
			double axisLowerLimit = maxValue - (maxValue - minValue) * (viewer.getViewPortTop() + viewer.getViewPortHeight());
			// Example: min 0, max 1000, top 0.25 and height 0.5 give a lower limit of 250 and an
			// upper limit of 750.
			double axisUpperLimit = maxValue - (maxValue - minValue) * viewer.getViewPortTop();

			// Disable rounding so the y-axis scaling does not change during xy-scrolling.
			c.yAxis().setLinearScale(axisLowerLimit, axisUpperLimit);
			c.yAxis().setRounding(false, false);
		}

		// Assign the chart to the viewer and update the image map
		viewer.setChart(c);
		updateImageMap(viewer);
	}

	/**
	 * Sorts by chart type, counting jvmtotal one higher than its type so it follows other items of
	 * the same type; null items weigh 0.
	 */
	private void sortItems(List<ChartViewItem> viewItems) {
		Collections.sort(viewItems, new Comparator<ChartViewItem>() {
			private int getWeight(ChartViewItem item){
				if(item==null)return 0;
				if(item.getName().equals("jvmtotal")){
					return item.getChartType()+1;
				}else{
					return item.getChartType();
				}
			}
			public int compare(ChartViewItem o1, ChartViewItem o2) {
				return getWeight(o1)-getWeight(o2);
			}
		});
	}

	/**
	 * The ts value written into each hot spot's query string here is what hotSpotClicked reads
	 * back.
	 */
	private void updateImageMap(ChartViewer viewer) {
		// We need to update the image map if the viewer does not already have an image map, or if
		// the existing image map has been used (a HTML image map can only be used once).
		if ((viewer.getImageMap() == null) && (viewer.getChart() != null)) {
			// Include tool tip for the chart.
			// We need x, value, dataset for all data points.
			viewer.setImageMap(viewer.getChart().getHTMLImageMap("{dataSetName}",
					"name={dataSetName}&ts={x|yyyy-mm-dd hh:nn:ss}&value={value}", "title={dataSetName}"));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	public void itemStateChanged(final ItemEvent e) {
		if (!e.getSource().equals(serverCbx))
			return;

		// Only SELECTED events reload; the DESELECTED event the combo box fires for the previous
		// item is ignored.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			loadDataBackground();
		}
	}

	/**
	 * Runs loadData on a new thread while a wait dialog shows, and the thread stops the dialog
	 * when loading ends; both the day list and the server combo call it.
	 */
	void loadDataBackground() {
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

	/**
	 * Shows the filter dialog modally and reloads only when it closes with OK.
	 */
	void doCondition() {
		FiltOptionDlg dlg = new FiltOptionDlg();
		dlg.pack();
		dlg.setModal(true);
		dlg.setVisible(true);
		if (dlg.isOK()) {
			loadDataBackground();
		}
	}

	/**
	 * Maps a popup label to a linked query built from the selected row: rows within TIME_RANGE of
	 * its ts or begintime in another table, detail or client log rows with its callid, or its
	 * snapshot. The server comes from the combo box. Returns null for an unknown label, or for the
	 * snapshot entry when the row has no snapshotid or its file is 'N/A'.
	 */
	public String getSql(String btnName, HashVO voSelRow) {

		String sql = null;
		String serverName = (String) serverCbx.getSelectedItem();
		
		if (btnName.equals("联查summary")) {
			sql = getSqlStr("summary", "begintime", voSelRow.getStringValue("ts"), TIME_RANGE, "server", serverName);
		} else if (btnName.equals("联查快照")) {

			String snapshotid = voSelRow.getStringValue("snapshotid");
			String snapshotfile = voSelRow.getStringValue("snapshotfile");
			if (!Toolkit.isEmpty(snapshotid) && !"N/A".equals(snapshotfile)) {
				sql = "select * from snapshot where snapshotid='" + escapeSql(snapshotid) + "'";
			}

		} else if (btnName.equals("联查jvmlog")) {
			sql = getSqlStr("jvmlog", "ts", voSelRow.getStringValue("begintime"), TIME_RANGE, "servername", serverName);
		} else if (btnName.equals("联查sql")) {
			sql = "select msg,costtime,rowcount,ts,callid from logdetail "
					+ " where filename like '%msql%' and callid='"
					+ escapeSql(voSelRow.getStringValue("callid"))+ "' and server='" + escapeSql(serverName) + "' order by id";
		} else if (btnName.equals("联查详细日志")) {
			sql = "select top 1000 ts,server,msg,costtime,flowsize from logdetail "
					+ "where callid='"
					+ escapeSql(voSelRow.getStringValue("callid"))
					+ "' and (filename not like '%msql%' and filename not like '%mwsummary%') and server='"
					+ escapeSql(serverName) + "' order by callid,id";
		} else if (btnName.equals("联查客户端日志")) {
			sql = "select * from clientlog where callid='" + escapeSql(voSelRow.getStringValue("callid")) + "'";
		} else if (btnName.equals("联查message")) {
			sql = getSqlStr("message", "ts", voSelRow.getStringValue("ts"), TIME_RANGE, null, null);
		}

		return sql;
	}

	/**
	 * Handles popup menu clicks: reads the selected row of the current bottom tab, using an empty
	 * HashVO when there is none or the lookup fails, builds the query through getSql and runs
	 * doExec on a worker thread behind a wait dialog, then reports the elapsed milliseconds.
	 * Without a query only the status line changes.
	 */
	public void actionPerformed(ActionEvent e) {
		String name = e.getActionCommand();

		int iSelRow = -1;
		HashVO voSel = null;
		HashVOTableModel tm = null;
		JTable table = null;

		try {
			table = getFootPane().getTable().getJTable();
			iSelRow = table.getSelectedRow();
		} catch (Exception ex) {

		}

		if (iSelRow > -1) {
			tm = (HashVOTableModel) table.getModel();
			voSel = tm.getVoByrow(iSelRow);
		} else {
			voSel = new HashVO();
		}

		final String sql = getSql(name, voSel);

		final Stat stat = new Stat();

		if (!Toolkit.isEmpty(sql)) {
			stat.setHelpMsg("exec sql: " + sql);
			StatContext.getInstance().refreshStat(stat);
			final WaitDlg dlg = new WaitDlg();
			new Thread(new Runnable() {
				public void run() {
					long begin = System.currentTimeMillis();
					doExec(sql);
					long end = System.currentTimeMillis();
					stat.setHelpMsg("exec over! cost time=" + (end-begin) +"ms. sql: " + sql);
					// Queued on the event thread because this code runs on the worker thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							StatContext.getInstance().refreshStat(stat);
						}
					});
					dlg.stop();
					dlg.setVisible(false);
				}
			}).start();
			dlg.start();
			dlg.setVisible(true);
		}else{
			stat.setHelpMsg("exec sql: " + sql);
			StatContext.getInstance().refreshStat(stat);
		}

	}

	/**
	 * Starts a report: gathers every listed day and every nonblank server, lets the user choose
	 * days, sets the progress range to days x servers + 1 and runs loadAndCreat on a worker
	 * thread. Example: 3 days and 2 servers give a range of 7, six per-pair steps plus the final
	 * one. An empty day list stops with a message.
	 */
	public void doReport() {

		List<String> tss = new ArrayList<String>();
		for (int i = 0; i < model.getSize(); i++) {
			IconLabel lb = (IconLabel) model.getElementAt(i);
			tss.add(lb.getText());
		}
		
		final List<String> servers=new ArrayList<String>();
		ComboBoxModel cm=serverCbx.getModel();
		for(int i=0;i<cm.getSize();i++){
			String server=(String) cm.getElementAt(i);
			if(!Toolkit.isEmpty(server))
				servers.add(server);
		}
		
		if (Toolkit.isEmpty(tss)) {
			JOptionPane.showMessageDialog(this, "没有数据，请先导入数据！");
			return;
		}
		
		FiltReportDlg d = new FiltReportDlg(tss);
		d.setVisible(true);
		if (!d.isOk() || d.getSelTss().size() == 0)
			return;
		
		final List<String> selTss = d.getSelTss();

		dlg.setRange(0, selTss.size() * servers.size() + 1);

		new Thread(new Runnable() {
			public void run() {
				loadAndCreat(selTss,servers);
				dlg.setVisible(false);
			}
		}).start();

		dlg.setVisible(true);
	}
	
	/**
	 * Progress dialog shared by doReport and loadAndCreat; its owner, mf, is null here.
	 */
	ProgressBarDlg dlg = new ProgressBarDlg(mf);

	/**
	 * For each day, sets uncompress so charts use every jvmlog row, builds one summary HashVO per
	 * server, or one for all when there are no servers, and writes them to report/xml/<day>.xml
	 * along with the stylesheet, index page and client summary. createReport1 then builds the HTML
	 * from every XML file in report/xml.
	 */
	private void loadAndCreat(List<String> tss,List<String> servers) {

		int count=0;
		for (String time : tss) {
			uncompress=true;
			List<HashVO> vos=new ArrayList<HashVO>();
			if(servers.size()>0){
				for(String server:servers){
					dlg.setmsg("正在分析数据:" + time+"/"+server);
					dlg.setValue(++count);
					HashVO vo =loadReportData(server, time);
					if(!Toolkit.isEmpty(vo)){
						vos.add(vo);
					}
				}
			}else{
				dlg.setmsg("正在分析数据:" + time);
				dlg.setValue(++count);
				HashVO vo =loadReportData(null, time);
				if(!Toolkit.isEmpty(vo)){
					vos.add(vo);
				}
			}
			if(!Toolkit.isEmpty(vos)){
				//增加css文件和html文件
				createFile("stylesheet.css");
				createFile("index.html");
				createClientSummary();
				if(!new File("report/xml").exists())new File("report/xml").mkdirs();
				HashVO2XML.writeToXmlFile("report/xml/"+time+".xml", vos.toArray(new HashVO[0]), "server");
			}
			uncompress=false;
		}
		dlg.setmsg("正在生成报告");
		createReport1();
		dlg.setValue(++count);
	}
	
	/**
	 * Derives report/summaryclient.html from report/clientsummary.html once, retargeting links
	 * from clientreportFrame to reportFrame. An existing summaryclient.html is kept, and a missing
	 * source leaves an empty file instead.
	 */
	private void createClientSummary() {
		if(new File("report/summaryclient.html").exists())return;
		if(!new File("report/clientsummary.html").exists()){
			try {
				new File("report/summaryclient.html").createNewFile();
			} catch (IOException e) {
			}
			return;
		}
		
		BufferedReader reader=null;
		PrintWriter writer=null;
		
		try {
			reader=new BufferedReader(new InputStreamReader(new FileInputStream("report/clientsummary.html")));
			writer=new PrintWriter(new OutputStreamWriter(new FileOutputStream("report/summaryclient.html")));
			String line=null;
			
			while((line=reader.readLine())!=null){
				
				if(line.indexOf("target=\"clientreportFrame\"")>-1){
					line=line.replace("target=\"clientreportFrame\"", "target=\"reportFrame\"");
				}
				
				writer.println(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
				writer.close();
			} catch (IOException e) {}
		}
		
		
		
	}

	/**
	 * Builds report/monitor_report.html and report/summary.html from every .xml file in
	 * report/xml, whose base name must parse as a yyyy-MM-dd day. The report has one table row per
	 * server per day, then per-day sections with the chart and values; summary.html links to each
	 * day's anchor in the report. Alarm counts above zero get the Error cell class.
	 */
	private void createReport1() {
		
		File dir=new File("report/xml");
		if(!dir.exists())return;
		
		File[] voFiles = dir.listFiles();
		
		if(Toolkit.isEmpty(voFiles)) return;
		
		List<String> summaryLines=new ArrayList<String>();
		List<String> detailLines=new ArrayList<String>();
		List<String> reportLines=new ArrayList<String>();
		
		SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2=new SimpleDateFormat("yyyy年MM月dd日服务器监控情况");
		
		String home="<h3><a name=\"_home\" /> </h3>";
		// In these templates #name# is the day, #time# its long form and #pic# the image file
		// name.
		String tp1="<a target=\"reportFrame\" href=\"monitor_report.html#_report#name#\">#name#</a><br>";
		String tp2="<h3><a name=\"_report#name#\" />#time#</h3>";
		String tp3="<p><img src=\"monitor_resource/#pic#\" ></p>";
		String tp4="<p><a href=\"#_home\">返回页首</a></p>";
		String tp5="<p><a target=\"reportFrame\" href=\"monitor_report.html#_home\">返回页首</a></p>";
		
		
		String table="<table width=\"95%\" cellspacing=\"2\" border=\"0\" class=\"details\">";
		String[] cols=new String[]{"服务器","开始时间","结束时间","jvmtotal","jvmused","吞吐量","最大中间件探测响应时间","耗时的远程调用数","报警消息数"};
		
		reportLines.add(home);
		reportLines.add("<h3>NMC监控报告</h3>");
		reportLines.add(table);
		reportLines.add("<tr>");
		reportLines.add("<th>日期</th>");
		for(String col:cols){
			reportLines.add("<th>"+col+"</th>");
		}
		reportLines.add("</tr>");
		summaryLines.add("<h3>服务器监控</h3>");
		summaryLines.add(tp5);
		
		for(File voFile:voFiles){
			
			String name=voFile.getName();
			if(name.endsWith(".xml")){
				name=name.substring(0,name.length()-4);
			}else{
				continue;
			}
			
			try {
				summaryLines.add(tp1.replaceAll("#name#", name));
				Date d=sdf1.parse(name);
				String time=sdf2.format(d);
				detailLines.add(tp2.replace("#name#", name).replace("#time#", time));
				HashVO[] vos=Xml2HashVO.convertToVO(voFile.getAbsolutePath(), "server");
				for(HashVO vo:vos){
					String server=vo.getStringValue("服务器");
					detailLines.add("<h4>"+server+"</h4>");
					// The name day_server.jpg matches the file that loadReportData exports.
					detailLines.add(tp3.replace("#pic#", name+"_"+server+"."+"jpg"));
					reportLines.add("<tr>");
					reportLines.add("<td>"+name+"</td>");
					for(String key:cols){
						String val=vo.getStringValue(key);
						detailLines.add(key+": "+val+"<br>");
						// Double.parseDouble throws for a missing or non-numeric count, and the
						// catch then ends that file's rows.
						if("报警消息数".equals(key) && Double.parseDouble(val) > 0.0){
							reportLines.add("<td class=\"Error\">" + val + "</td>");
						}else{
							reportLines.add("<td>" + val + "</td>");
						}
					}
					reportLines.add("</tr>");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			detailLines.add(tp4);
		}
		
		reportLines.add("</table>");
		reportLines.addAll(detailLines);
		
		writeToFile(reportLines,"report/monitor_report.html");
		writeToFile(summaryLines,"report/summary.html");
	}

	/**
	 * Overwrites path with an html element that links stylesheet.css and holds each line on its
	 * own output line.
	 */
	private void writeToFile(List<String> lines,String path) {
		
		FileOutputStream fos=null;
		PrintWriter pw=null;
		String css="<link title=\"Style\" type=\"text/css\" rel=\"stylesheet\" href=\"stylesheet.css\">";
		try {
			fos=new FileOutputStream(path);
			pw=new PrintWriter(fos);
			pw.print("<html>");
			pw.println(css);
			for(String str:lines){
				pw.println(str);
			}
			pw.println("</html>");
			pw.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(pw!=null){
				pw.close();
			}
		}
	}
	
	/**
	 * Same widening as updateMaxMinDate, but into a caller's two-element {min, max} array, so
	 * report loads leave the chart's own range untouched.
	 */
	private void updateMaxMinDate(Date[] timeStamps,Date[] minmaxDate){
		if (Toolkit.isEmpty(timeStamps) || timeStamps.length < 2)
			return;

		if (minmaxDate[0] == null)
			minmaxDate[0] = timeStamps[0];
		else if (timeStamps[0].getTime() < minmaxDate[0].getTime())
			minmaxDate[0] = timeStamps[0];
		Date maxts = timeStamps[timeStamps.length - 1];
		if (minmaxDate[1] == null)
			minmaxDate[1] = maxts;
		else if (maxts.getTime() > minmaxDate[1].getTime())
			minmaxDate[1] = maxts;
	
	}

	/**
	 * Loads one server's day into a private map, leaving the panel's items alone, and tracks its
	 * range in minmaxDate. It draws the whole day on an 840 x 400 viewer, exports it as
	 * report/monitor_resource/<day>_<server>.jpg and returns the report row: time span, JVM used
	 * and total ranges, throughput range, top response cost, slow remote call count and alarm
	 * message count. Returns null when nothing loaded.
	 */
	private HashVO loadReportData(String server,String ts) {
		
		Map<String,ChartViewItem> items=new HashMap<String,ChartViewItem>();
		Date[] minmaxDate=new Date[2];
		
		if (!Toolkit.isEmpty(server)){
			
			if (Toolkit.isEmpty(server)) {
				return null;
			}
			if (tableNames.contains("jvmlog")){
				updateMaxMinDate(loadJvmData(server, items, ts),minmaxDate);
			}
			if (tableNames.contains("summary")){
				updateMaxMinDate(loadSummaryData(server, items, ts),minmaxDate);
			}
		}
		if (tableNames.contains("message")){
			updateMaxMinDate(loadMessageData(server, items, ts),minmaxDate);
		}
		
		if(items.size()==0) return null;
		
		ChartViewer viewer = new ChartViewer();
		viewer.setSize(new Dimension(840, 400));
		
		List<ChartViewItem> its = new ArrayList<ChartViewItem>();
		for (String key : items.keySet()) {
			its.add(items.get(key));
		}
		drawChart(viewer, its);

		if (!new File("report/monitor_resource").exists())
			new File("report/monitor_resource").mkdirs();

		String viewName = ts+"_";
		if (!Toolkit.isEmpty(server)) {
			viewName += server;
		}
		exportImage(viewer, viewName + ".jpg", "report/monitor_resource");
		
		HashVO vo=new HashVO();
		vo.setAttributeValue("服务器", server);
		Date begin=minmaxDate[0];
		if(!Toolkit.isEmpty(begin)){
			vo.setAttributeValue("开始时间", sdf.format(begin));
		}
		
		Date end=minmaxDate[1];
		if(!Toolkit.isEmpty(end)){
			vo.setAttributeValue("结束时间", sdf.format(end));
		}
		
		setJvmAttr(vo, items.get("jvmused"), "jvmused");
		setJvmAttr(vo, items.get("jvmtotal"), "jvmtotal");
		setWebAttr(vo, items.get("throughput"), "吞吐量");
		
		ChartViewItem respItem=items.get("respcost");
		String resp="NaN";
		if(respItem !=null){
			// Dividing by RESP_SCALE_VALUE undoes the scaling that loadJvmData applied for this
			// server just before. Example: a plotted peak of 500 with factor 2 gives 250.0ms.
			resp=(getMax(respItem.getData())/RESP_SCALE_VALUE)+"";
		}
		vo.setAttributeValue("最大中间件探测响应时间", resp+"ms");
		vo.setAttributeValue("耗时的远程调用数", items.get("remotemethod")==null?"0":Integer.valueOf(items.get("remotemethod").getData().length));
		
		// The alarm count sums the points of every series whose key starts with msg.
		int msgNum=0;
		for(String key:items.keySet()){
			if(key.startsWith("msg")){
				msgNum += items.get(key).getData().length;
			}
		}
		vo.setAttributeValue("报警消息数", msgNum);
		
		return vo;
	}

	/**
	 * Stores 'minM-maxM', such as '120.0M-480.0M'; a missing item gives '0.0M-0.0M'.
	 */
	private void setJvmAttr(HashVO vo,ChartViewItem item, String attr){
		double[] mnVal=getMaxMinVal(item);
		String valStr=mnVal[0]+"M-"+mnVal[1]+"M";
		vo.setAttributeValue(attr, valStr);
	}
	
	/**
	 * Recovers raw throughput by dividing by THREADNUM_SCALE_VALUE and rounding: plotted values 80
	 * to 400 with factor 10 give '8-40'.
	 */
	private void setWebAttr(HashVO vo,ChartViewItem item,String attr){
		double[] mnVal=getMaxMinVal(item);
		long min=Math.round(mnVal[0]/THREADNUM_SCALE_VALUE);
		long max=Math.round(mnVal[1]/THREADNUM_SCALE_VALUE);
		vo.setAttributeValue(attr, min+"-"+max);
	}
	
	/**
	 * Copies a classpath resource under nc/monitor/analyzehistory/ui/ into report/, creating that
	 * folder first. It opens the resource by its URL's file path, so the resource must be a plain
	 * file on disk; errors are printed and the copy is skipped.
	 */
	private void createFile(String name) {
		
		if (!new File("report").exists())
			new File("report").mkdirs();
		
		String fromDir = "nc/monitor/analyzehistory/ui/";
		URL url = this.getClass().getClassLoader().getResource(fromDir + name);

		String toDir = "report/";
		String toPath = toDir + name;

		FileChannel fcin = null;
		FileChannel fcout = null;
		try {
			fcin = new FileInputStream(url.getFile()).getChannel();
			fcout = new FileOutputStream(toPath).getChannel();
			fcin.transferTo(0, fcin.size(), fcout);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				fcin.close();
				fcout.close();
			} catch (Exception e1) {}
		}
	}

	/**
	 * Returns {min, max} of the item's data, or {0, 0} when the item is empty.
	 */
	private double[] getMaxMinVal(ChartViewItem item) {
		if(Toolkit.isEmpty(item))return new double[]{0,0};
		double[] datas=item.getData();
		double min=datas[0];
		double max=datas[0];
		for(double data:datas){
			if(data<min)min=data;
			if(data>max)max=data;
		}
		return new double[]{min,max};
	}

	/**
	 * Draw the chart.
	 */
	private void drawChart(ChartViewer viewer, List<ChartViewItem> items) {
		// Create the chart
		XYChart c = new XYChart(viewer.getWidth(), viewer.getHeight(), 0xf0f0ff, 0x000000, 1);
		// Plots every point of each item over its whole time range, with no viewport, sized from
		// viewer.getWidth and getHeight, which loadReportData sets directly with setSize.
		c.recycle(viewer.getChart());
		c.setPlotArea(52, 30, c.getDrawArea().getWidth() - 60, c.getDrawArea().getHeight() - 70, 0xff000000, -1, -1,
				0xcccccc, 0xcccccc);

		// The legend sits at the top left of the plot area with a transparent background.
		c.addLegend(50, 33, false, "Arial Bold", 9).setBackground(Chart.Transparent, Chart.Transparent);
		
		sortItems(items);
		
		for (ChartViewItem item : items) {
			
			if(item==null) continue;
			// Items with no data are skipped, so empty message categories add no layer.
			if(item.getData()==null || item.getData().length<=0) continue;
			
			double[] data = item.getData();
			Date[] ts = item.getTs();

			if (ChartViewItem.TYPE_SCATTER == item.getChartType()) {
				for(int i=0;i<data.length;i++){
					// Zero values become the no-value marker, so those points are not plotted.
					if(data[i]==0)data[i]=1.7E308;
				}
				c.addScatterLayer(Chart.CTime(ts), data, item.getName(), item.getShap(), 10, item.getColor());
			} else {
				LineLayer l = c.addLineLayer();
				l.setXData(ts);
				l.setLineWidth(2);
				l.addDataSet(data, item.getColor(), item.getName());

				if (ChartViewItem.TYPE_LINE_FILLL == item.getChartType()) {
					double[] data0 = new double[ts.length];
					SplineLayer splineLayer = c.addSplineLayer(data0, 0xff000000, "");
					splineLayer.setXData(ts);
					c.addInterLineLayer(l.getLine(0), splineLayer.getLine(0), item.getColor(), item.getColor());
				}
			}
		}

		viewer.setChart(c);
	}

}
