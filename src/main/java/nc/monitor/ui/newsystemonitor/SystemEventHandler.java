/*
 * Drives a host monitoring tab that fetches one system sample at a time from the remote
 * systemmonitor service. It turns raw network byte counters into throughput and load percentages,
 * and shows the result as a one-row info table above two line charts: host load and per-core
 * usage. setServiceResource must run first: it fetches a sample synchronously so the table has
 * data, queues InitialData to fetch again and build the charts, inserts the tab and starts a
 * Refresher. Each doRefresh then fetches a new sample into the shared field vo and pushes it into
 * the chart models and the table. The per-address counter maps and calculatime persist between
 * samples, so rates can only be computed from the second sample onward.
 */
package nc.monitor.ui.newsystemonitor;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.chartdirector.ChartType;
import nc.monitor.ui.chartdirector.ChartViewerModel;
import nc.monitor.ui.chartdirector.ChartViewerPanel;
import nc.monitor.ui.chartdirector.SnmpLineChartViewer;
import nc.monitor.ui.graph.IDataModel;
import nc.monitor.ui.pub.ComponentCreator;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.RefreshFrequencySetdlg;
import nc.monitor.ui.pub.Refresher;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.WorkTabbedPane;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;
import nc.vo.pub.lang.UFDouble;

public class SystemEventHandler extends DefaultEventHandler
{

	/**
	 * Runs one fetch and then builds the charts from the result. setServiceResource hands it to
	 * SwingUtilities.invokeLater, so SwingWorker.run executes doInBackground on the event thread
	 * itself rather than on a worker thread, after the synchronous first fetch has finished.
	 */
	class InitialData extends SwingWorker<HashVO[], Void>
	{
		private SystemEventHandler handler = null;

		private WaitingDialog dialog = null;

		public InitialData(SystemEventHandler eventHandler)
		{
			handler = eventHandler;
		}

		/**
		 * Lazily builds a modal waiting dialog owned by the handler's frame; later calls reuse the
		 * same instance.
		 */
		private WaitingDialog getDialog()
		{
			if (dialog == null)
			{
				dialog = new WaitingDialog(handler.mf);
			}
			return dialog;
		}

		@Override
		protected HashVO[] doInBackground() throws Exception
		{
			// This is the second fetch after setServiceResource's own, so if at least a second has
			// passed, handlerNetInfo can already compute network load from the stored counters.
			handler.getAllSysDataInfo();
			HashVO vo = handler.vo;

			return new HashVO[] { vo };
		}

		@Override
		protected void done()
		{
			try
			{
				// get() rethrows any failure of doInBackground; that failure and any error from
				// showImage are only printed, and no chart is added in that case.
				HashVO[] vos = get();

				handler.showImage(vos[0]);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private ServiceResource resource = null;

	/**
	 * Domain name used in callRemoteMethod both to resolve the request domain and to find the
	 * service URL.
	 */
	private String domain = null;

	private WorkTabbedPane workPane = null;

	/**
	 * Latest processed sample from getSysData. It is read by InitialData, the table builder and
	 * doRefresh, and kept unchanged when a fetch returns no HashVO.
	 */
	public HashVO vo = null;

	// 自动刷新对话框
	private RefreshFrequencySetdlg refreshSetDlg = null;

	private SystemmonitorPanel systempanel = null;
	// 自动刷新对象
	private Refresher refresher;

	private JPanel panel = null;

	/**
	 * Last received-byte counter per adapter IP; together with ifoutoct_before it is the baseline
	 * for the next rate calculation.
	 */
	private Map<String, Long> ifinoct_before = new HashMap<String, Long>();

	private Map<String, Long> ifoutoct_before = new HashMap<String, Long>();

	/**
	 * Timestamp in milliseconds of the sample whose counters are stored; 0 means no sample has
	 * been processed yet.
	 */
	private long calculatime = 0;

	@Override
	public void setServiceResource(String domain, ServiceResource resource, IClientController controller)
	{
		this.domain = domain;

		this.resource = resource;

		workPane = StatContext.getInstance().getWorkPane();
		// The chart container is created before getPanel, which puts it in the bottom half of the
		// split pane.
		graghPanel = ComponentCreator.createGraphPanel(this);
		// Only queued: it runs after this method returns, fetching again and drawing the charts
		// into graghPanel.
		SwingUtilities.invokeLater(new InitialData(this));

		// Synchronous first fetch. getPanel below builds the table from vo, and this sample seeds
		// the counter maps that the queued fetch compares against.
		getAllSysDataInfo();

		String title = resource.getDisplayName() + "-systemmonitor";
		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setResource(resource);
		stat.setController(controller);
		stat.setHelpMsg(title);
		stat.setDomain(domain);

		workPane.insertPanel(getPanel(), title, false, controller.getIcon());
		// Started last so that the first refresh finds systempanel and its table already built.
		startRefresh(stat);
	}

	/**
	 * Builds the split pane once and wraps it in a one-cell grid so it fills the tab; systempanel
	 * must exist before doRefresh runs.
	 */
	private JPanel getPanel()
	{
		if (panel == null)
		{
			systempanel = new SystemmonitorPanel(this);
			// Replaces the null bottom component that SystemmonitorPanel.init set.
			systempanel.setBottomComponent(graghPanel);
			panel = new JPanel();
			panel.setLayout(new GridLayout(1, 1));
			panel.add(systempanel);
		}

		return panel;
	}

	@Override
	public void buttonClicked(ButtonEvent be)
	{
		// Only the auto refresh settings button is handled, matched by its name text.
		if ("自动刷新设置".equals(be.getButtonObject().getName()))
		{
			doRefreshAutoSet();
		}
	}

	/**
	 * Calls getSysData remotely and stores the result in vo after network processing, but only
	 * when a HashVO comes back; any other result leaves the previous sample in place.
	 */
	private void getAllSysDataInfo()
	{
		Object obj = callRemoteMethod("getSysData", null, null);
		if (obj instanceof HashVO)
		{
			if (obj != null)
			{
				vo = (HashVO) obj;
				vo = handlerNetInfo(vo);
			}
		}

	}

	/**
	 * Adds per-adapter throughput and load to a sample by comparing each adapter's rx and tx byte
	 * counters, keyed by IP, with those stored from the previous sample. An address seen for the
	 * first time only records its counters and gets no load value.
	 */
	public HashVO handlerNetInfo(HashVO vo)
	{
		long now = (Long) vo.getAttributeValue("calculatime");
		int seconds = 10;
		// An elapsed time under one second yields 0 and returns the sample untouched without
		// moving the baseline. convertVo relies on this when it runs handlerNetInfo again on an
		// already processed sample, since that sample's calculatime equals the stored one.
		if (calculatime != 0)
		{
			// The cast applies to the millisecond difference before the division, so 10500 ms
			// gives 10 seconds.
			seconds = (int) (now - calculatime) / 1000;
			if (seconds == 0)
			{
				return vo;
			}
		}

		calculatime = now;

		try
		{
			SysNetInfo[] vos = (SysNetInfo[]) vo.getAttributeValue("netinfo");
			for (int i = 0; i < vos.length; i++)
			{
				String address = vos[i].getIp();
				Long ifin = vos[i].getRx();
				long ifout = Long.valueOf(vos[i].getTx());
				long speed = Long.valueOf(vos[i].getSpeed());
				// A non-positive reported speed is replaced by 100000000 bits per second for the
				// load percentage.
				if (speed < 0 || speed == 0)
				{
					speed = 100000000;
				}

				// Both maps are always written together below, so if either one holds the address,
				// both do.
				if (ifinoct_before.get(address) != null || ifoutoct_before.get(address) != null)
				{
					long ifinbefore = ifinoct_before.get(address);

					long ifoutbefore = ifoutoct_before.get(address);

					// The byte delta times 8, divided by 1000 per second, gives kilobits per
					// second. For example, 1250000 bytes over 10 seconds is 10000000 bits / 10000
					// = 1000, which convertVo shows as Kbps.
					long downmbps = (ifin - ifinbefore) * 8 / (1000 * seconds);

					long upmbps = (ifout - ifoutbefore) * 8 / (1000 * seconds);

					long summbps = upmbps + downmbps;

					vos[i].setDownMbps(downmbps);
					vos[i].setSumMbps(summbps);
					vos[i].setUpMbps(upmbps);

					// Load is the total bits moved as a percentage of speed times seconds. For
					// example, 1250000 bytes in and out over 10 seconds at 100000000 gives
					// 1000000000 / 1000000000 = 1.0%.
					double perfc = (((ifin - ifinbefore) + (ifout - ifoutbefore)) * 8.00 * 100) / (speed * seconds);

					UFDouble net = new UFDouble(perfc);

					// Scaled to two decimal places through UFDouble, then capped at 100 below.
					double temp = net.setScale(2, 4).toDouble();

					if (temp > 100)
					{
						temp = 100;
					}

					vos[i].setNetperc(temp);

					// The first adapter writes networkload%, later ones networkload1%,
					// networkload2% and so on; showImage, doRefresh and convertVo read these keys.
					if (i == 0)
					{
						vo.setAttributeValue("networkload%", temp);
					}
					else
					{
						vo.setAttributeValue("networkload" + i + "%", temp);
					}
				}
				// Counters are stored even when no rate was computed, so the next call has a
				// baseline.
				ifinoct_before.put(address, ifin);
				ifoutoct_before.put(address, ifout);
			}

			vo.setAttributeValue("netinfo", vos);
			return vo;
		}
		catch (Exception e)
		{
			return vo;
		}
	}

	/**
	 * Builds a request for the systemmonitor service with the given method and arguments and sends
	 * it to the request URL of this handler's domain; the reply object is returned as is.
	 */
	private Object callRemoteMethod(String method, Class<?>[] paramTypes, Object[] params)
	{
		RequestInfo request = new RequestInfo();
		request.setDomain(ResourceManager.getInstance().getDomain(domain));
		request.setServiceName("systemmonitor");
		request.setMethodName(method);
		request.setParameter(params);
		request.setParametertypes(paramTypes);
		request.setResource(resource);
		return URLCommuniatcor.remoteCall(request, getDomain(domain).getRequestURL());
	}

	/**
	 * Builds both charts from the field vo rather than the argument; both are the same sample when
	 * called from InitialData. It registers their models with the base handler under the host name
	 * and under the host name plus _CPU core usage%, then adds the charts stacked into graghPanel.
	 */
	private void showImage(HashVO vos)
	{
		if (Toolkit.isEmpty(vos))
		{
			return;
		}

		int column = 1;
		// layout need [initial_count/transfer_to_column]
		int rows = Math.round((float) Math.ceil(1 / (double) column));

		// With one column, rows is ceil(1/1) = 1, so graghPanel becomes a one-cell grid.
		graghPanel.setLayout(new GridLayout(rows, column, 3, 3));
		Map<String, Integer> colors = new HashMap<String, Integer>();
		ChartViewerPanel panel = new ChartViewerPanel(1);
		ChartViewerPanel handlerpanel = new ChartViewerPanel(1);
		JPanel jpanel = new JPanel();
		jpanel.setLayout(new GridLayout(0, 1));

		String servername = vo.getStringValue("hostname");
		// 获得cpu负载率数据
		double cpu_ava = 0;
		try
		{
			cpu_ava = vo.getDoubleValue("cpuload%");
		}
		catch (Exception e)
		{
		}

		double[] handler = (double[]) vo.getAttributeValue("handler");

		double menava = vo.getDoubleValue("memoryused%");

		SysNetInfo[] netinfos = (SysNetInfo[]) vo.getAttributeValue("netinfo");
		double ifinoctava = 0;
		double ifinava1 = 0;
		double ifinava2 = 0;
		// The three reads share one try, so a failure on one leaves it and the later ones at 0. On
		// the first sample, handlerNetInfo has set no load keys yet.
		try
		{
			ifinoctava = vo.getDoubleValue("networkload%");
			ifinava1 = vo.getDoubleValue("networkload1%");
			ifinava2 = vo.getDoubleValue("networkload2%");
		}
		catch (Exception e)
		{
		}
		// 依次设置cpu的颜色，设置内存的颜色，设置网卡的颜色
		colors.put("cpuload%", 0xFF0000);
		colors.put("memoryused%", 0x0000FF);
		colors.put("networkload%", 0x00FF00);

		if (netinfos.length > 1)
		{
			colors.put("networkload1%", 0x00FFFF);
		}

		// Core colors go into the same map, so both models get one color table keyed by series
		// name.
		generateHandlerColor(colors, handler);
		super.addModel(servername, getDefaultModel(servername, colors));
		vo.setAttributeValue("handlerhostname", servername + "_CPU core usage%");
		super.addModel(servername + "_CPU core usage%", getDefaultModel(servername + "_CPU core usage%", colors));
		// 赋予服务器绘图的数据
		SnmpLineChartViewer linechart = null;
		// The series count follows the adapter count: one adapter gives three lines, two give
		// four, and any other count, including none, gives all five. doRefresh makes the same
		// choice, so its updates match these series.
		if (netinfos.length == 1)
		{
			linechart = new SnmpLineChartViewer(ChartType.LINE_CHART, servername, 100, new String[] { "cpuload%", "memoryused%", "networkload%" });
		}
		else if (netinfos.length == 2)
		{
			linechart = new SnmpLineChartViewer(ChartType.LINE_CHART, servername, 100, new String[] { "cpuload%", "memoryused%", "networkload%", "networkload1%" });
		}
		else
		{
			linechart = new SnmpLineChartViewer(ChartType.LINE_CHART, servername, 100, new String[] { "cpuload%", "memoryused%", "networkload%", "networkload1%", "networkload2%" });
		}

		// The chart draws from the model registered above under the host name, which doRefresh
		// later feeds through updateModel.
		linechart.setModel((ChartViewerModel) super.getModel(servername));
		Map<String, Double> points = new HashMap<String, Double>();
		points.put("cpuload%", cpu_ava);
		points.put("memoryused%", menava);
		points.put("networkload%", ifinoctava);
		if (netinfos.length == 2)
		{
			points.put("networkload1%", ifinava1);
		}
		if (netinfos.length == 3)
		{
			points.put("networkload2%", ifinava2);
		}

		linechart.getModel().addPoints(points);
		panel.addChartViewer(servername, linechart);
		// 处理器绘图数据
		SnmpLineChartViewer handlerlinechart = new SnmpLineChartViewer(ChartType.LINE_CHART, servername + "_CPU core usage%", 100, getHandlerName(handler));
		handlerlinechart.setLineWidth(1);
		handlerlinechart.setModel((ChartViewerModel) super.getModel(servername + "_CPU core usage%"));
		handlerlinechart.getModel().addPoints(getHandlerPoints(handler));
		handlerpanel.addChartViewer(servername + "_CPU core usage%", handlerlinechart);
		jpanel.add(panel);
		jpanel.add(handlerpanel);
		graghPanel.add(jpanel);

	}

	/**
	 * Maps each core reading to core plus its index, the key scheme shared with getHandlerName,
	 * generateHandlerColor and updateHandlerModel.
	 */
	private Map<String, Double> getHandlerPoints(double[] handler)
	{
		Map<String, Double> map = new HashMap<String, Double>();
		for (int i = 0; i < handler.length; i++)
		{
			map.put("core" + i, handler[i]);
		}

		return map;
	}

	private String[] getHandlerName(double[] handler)
	{
		String[] handlername = new String[handler.length];
		for (int i = 0; i < handler.length; i++)
		{
			handlername[i] = "core" + i;
		}

		return handlername;
	}

	/**
	 * 生成每个处理器的颜色
	 * */
	private void generateHandlerColor(Map<String, Integer> map, double[] handler)
	{
		// The step between cores is 255 divided by the core count, so the handler array must not
		// be empty; with four cores the step is 63.
		int internal = 255 / handler.length;

		for (int i = 0; i < handler.length; i++)
		{
			// i % 3 chooses which of red, green or blue keeps the falling base value while the
			// other two rise by the step. For four cores this gives (255,0,0), (63,192,63),
			// (126,126,129) and (66,189,189), all within 0 to 255.
			int channel = i % 3;
			// 存储颜色的变量
			Color newcolor = null;
			// 根据增加颜色渐变，获得基色
			int rgb = 255 - internal * i;

			if (rgb < 0)
			{
				// 当基色小于0时将基色设置为0
				rgb = 0;
			}

			if (channel == 0)
			{
				newcolor = new Color(rgb, internal * i, internal * i);
			}
			else if (channel == 1)
			{
				newcolor = new Color(internal * i, rgb, internal * i);
			}
			else
			{
				newcolor = new Color(internal * i, internal * i, rgb);
			}

			map.put("core" + i, toHexEncoding(newcolor));
		}

	}

	/**
	 * Packs the color as 0xRRGGBB, the same form as the fixed series colors, by padding each
	 * channel to two hex digits and parsing the six digits; (63,192,63) becomes 3fc03f, that is
	 * 0x3FC03F.
	 */
	private int toHexEncoding(Color color)
	{
		StringBuffer sb = new StringBuffer();
		String R, G, B;
		R = Integer.toHexString(color.getRed());
		G = Integer.toHexString(color.getGreen());
		B = Integer.toHexString(color.getBlue());
		R = R.length() == 1 ? ("0" + R) : R;
		G = G.length() == 1 ? ("0" + G) : G;
		B = B.length() == 1 ? ("0" + B) : B;
		sb.append(R);
		sb.append(G);
		sb.append(B);
		return Integer.parseInt(sb.toString(), 16);
	}

	/**
	 * 获取缺省的数据模型
	 * 
	 * @param title
	 *            String:title of the data model
	 * @param colors
	 *            Map:the colors of the data model
	 * @return IDataModel:data model
	 */

	public IDataModel getDefaultModel(String title, Map<String, Integer> colors)
	{
		// showImage builds both of its models from the same colors map instance.
		ChartViewerModel model = new ChartViewerModel(colors);
		model.setTitle(title);
		return model;
	}

	/**
	 * Stops the refresher of the current stat, if any, then attaches a new Refresher for this
	 * handler to the given stat and registers that stat with StatContext. Run is switched on
	 * before start, with an interval of 10.
	 */
	private void startRefresh(Stat stat)
	{

		refresher = StatContext.getInstance().getCurStat().getRefresher();
		if (refresher != null)
		{
			refresher.setRun(false);
		}
		refresher = new Refresher(this);
		stat.setRefresher(refresher);
		StatContext.getInstance().refreshStat(stat);
		StatContext.getInstance().getCurStat().refreshStat(stat);
		refresher.setInterval(10);
		refresher.setRun(true);
		refresher.start();

	}

	@Override
	public void doRefreshAutoSet()
	{
		// The dialog is modal, so setVisible blocks until the user closes it.
		RefreshFrequencySetdlg dlg = getRefreshSetDlg();
		dlg.setVisible(true);
		// The running refresher is stopped before the OK check, so cancelling leaves auto refresh
		// off.
		Refresher refresher = StatContext.getInstance().getCurStat().getRefresher();
		if (refresher != null)
		{
			refresher.setRun(false);
		}
		if (!dlg.isOK())
		{
			return;
		}
		// On OK, a new refresher with the chosen interval goes into the current stat; this Stat
		// carries only the refresher.
		refresher = new Refresher(this);
		Stat stat = new Stat();
		stat.setRefresher(refresher);
		StatContext.getInstance().getCurStat().refreshStat(stat);
		refresher.setInterval(dlg.getValue());
		refresher.setRun(true);
		refresher.start();
	}

	@Override
	public RefreshFrequencySetdlg getRefreshSetDlg()
	{
		if (refreshSetDlg == null)
		{
			refreshSetDlg = new RefreshFrequencySetdlg(mf);
			refreshSetDlg.setModal(true);
		}

		return refreshSetDlg;
	}

	@Override
	public void doRefresh()
	{
		getAllSysDataInfo();
		if (!Toolkit.isEmpty(vo))
		{
			SysNetInfo[] infos = (SysNetInfo[]) vo.getAttributeValue("netinfo");
			if (infos.length == 1)
			{
				updateModel(new HashVO[] { vo }, new String[] { "cpuload%", "memoryused%", "networkload%" }, "hostname");
			}
			else if (infos.length == 2)
			{
				updateModel(new HashVO[] { vo }, new String[] { "cpuload%", "memoryused%", "networkload%", "networkload1%" }, "hostname");
			}
			else
			{
				updateModel(new HashVO[] { vo }, new String[] { "cpuload%", "memoryused%", "networkload%", "networkload1%", "networkload2%" }, "hostname");
			}
			updateHandlerModel(new HashVO[] { vo });
			systempanel.updateSystemTable(vo);
		}

	}

	/**
	 * Adds one point per core to the model registered under the host name plus _CPU core usage%. A
	 * sample whose model is not registered yet, as before InitialData has drawn the charts, is
	 * skipped.
	 */
	private void updateHandlerModel(HashVO[] vos)
	{
		if (Toolkit.isEmpty(vos))
		{
			return;
		}

		for (int i = 0; i < vos.length; i++)
		{
			IDataModel model = getModel(vos[i].getStringValue("hostname") + "_CPU core usage%");
			if (model != null)
			{
				Map<String, Double> points = new HashMap<String, Double>();
				double[] handler = (double[]) vos[i].getAttributeValue("handler");
				for (int j = 0; j < handler.length; j++)
				{
					points.put("core" + j, handler[j]);
				}

				model.addPoints(points);
			}

		}
	}

	/**
	 * Looks up every resource in this handler's domain that offers the systemmonitor service.
	 */
	private ServiceResource[] getServiceResource()
	{
		ServiceResource[] resources = ResourceManager.getInstance().getResourceBysService(domain, "systemmonitor");
		return resources;
	}

	/**
	 * Vertical split pane with the system info table on top and, once getPanel sets it, the chart
	 * panel below; the table reads and converts the handler's current sample.
	 */
	class SystemmonitorPanel extends JSplitPane
	{
		// 系统信息表格
		private JTable systeminfo = null;

		private JPanel buttomPanel = null;

		private SystemmonitorPanel panel = null;

		private SystemEventHandler handler = null;

		private JScrollPane systemscrollpane = null;

		public SystemmonitorPanel(SystemEventHandler eventHandler)
		{
			this.handler = eventHandler;

			init();
		}

		public void setPanel(JPanel panel)
		{
			this.buttomPanel = panel;
		}

		/**
		 * The table turns auto resizing off, so the horizontal scroll bar is always shown to reach
		 * columns beyond the view.
		 */
		private JScrollPane getNorthPanel()
		{
			if (systemscrollpane == null)
			{
				systemscrollpane = new JScrollPane();
				systemscrollpane.setViewportView(getSystemInfo());
				systemscrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
				systemscrollpane.setBorder(BorderFactory.createTitledBorder("系统信息"));
			}
			return systemscrollpane;
		}

		/**
		 * Built once from the handler's vo at that moment; an empty sample gives a model
		 * constructed with null.
		 */
		public JTable getSystemInfo()
		{
			if (systeminfo == null)
			{
				systeminfo = new JTable();
				HashVO vo = handler.vo;

				HashVOTableModel model = null;
				if (Toolkit.isEmpty(vo))
				{
					model = new HashVOTableModel(null);
				}
				else
				{
					HashVO tempvo = convertVo(vo);
					model = new HashVOTableModel(new HashVO[] { tempvo });
				}

				systeminfo.setModel(model);
				systeminfo.addMouseListener(new MouseAdapter()
				{
					@Override
					public void mousePressed(MouseEvent evt)
					{
						// A press with click count 2 is passed, together with this table, to the
						// current stat's event handler.
						if (evt.getClickCount() == 2)
						{
							StatContext.getInstance().getCurStat().getEventHandler().doRowDoubleClick(evt, systeminfo);
						}
					}
				});
				systeminfo.setAutoCreateRowSorter(true);
				systeminfo.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

			}

			return systeminfo;
		}

		/**
		 * init runs from the constructor, so buttomPanel is always null here and the bottom half
		 * starts empty; the divider sits 150 pixels from the top.
		 */
		private void init()
		{
			setOrientation(JSplitPane.VERTICAL_SPLIT);
			setDividerSize(2);
			setDividerLocation(150);
			setBottomComponent(buttomPanel);
			setTopComponent(getNorthPanel());
			setOneTouchExpandable(true);
		}

		/**
		 * Flattens a sample into a single-row HashVO for the table, with CPU data from the first
		 * cpuinfo entry, memory, each adapter and disk totals. It first runs handlerNetInfo, which
		 * has no effect on a sample already processed with the same calculatime.
		 */
		private HashVO convertVo(HashVO vo)
		{
			vo = handlerNetInfo(vo);

			SysCpuInfo[] cpuvos = (SysCpuInfo[]) vo.getAttributeValue("cpuinfo");
			SysMemInfo meminfo = (SysMemInfo) vo.getAttributeValue("meminfo");
			SysDiskInfo[] diskinfo = (SysDiskInfo[]) vo.getAttributeValue("diskinfo");
			SysNetInfo[] netinfovos = (SysNetInfo[]) vo.getAttributeValue("netinfo");

			HashVO tempvo = new HashVO();
			if (!Toolkit.isEmpty(cpuvos))
			{
				if (!Toolkit.isEmpty(cpuvos[0]))
				{
					int socket = cpuvos[0].getSocket();
					int freeqency = cpuvos[0].getFreqency();
					int cores = cpuvos[0].getCores();
					tempvo.setAttributeValue("cpu型号", cpuvos[0].getModel());
					tempvo.setAttributeValue("total sockets", socket);
					tempvo.setAttributeValue("total cores", cores);
					tempvo.setAttributeValue("主频", freeqency + "MHZ");
				}

				// cpuload% is read with a cast, so it must be present whenever cpuinfo is not
				// empty.
				double cpuload = (Double) vo.getAttributeValue("cpuload%");

				UFDouble cpu = new UFDouble(cpuload);

				tempvo.setAttributeValue("cpu load", cpu.setScale(2, 4) + "%");
			}

			if (!Toolkit.isEmpty(meminfo))
			{
				long memsum = meminfo.getMemsum();
				long memused = meminfo.getMemused();
				long memfree = meminfo.getMemfree();
				tempvo.setAttributeValue("内存容量", memsum + "M");
				tempvo.setAttributeValue("已使用内存", memused + "M");
				tempvo.setAttributeValue("剩余内存", memfree + "M");
			}

			if (!Toolkit.isEmpty(netinfovos))
			{
				for (int i = 0; i < netinfovos.length; i++)
				{
					String ip = netinfovos[i].getIp();
					long speed = netinfovos[i].getSpeed();
					if (speed < 0 || speed == 0)
					{
						speed = 100000000;
					}
					long upmbps = netinfovos[i].getUpMbps();
					long downmbps = netinfovos[i].getDownMbps();
					long summbps = netinfovos[i].getSumMbps();

					// The first adapter's keys have no suffix; later adapters append their index,
					// matching the networkload key scheme.
					if (i == 0)
					{
						tempvo.setAttributeValue("ip", ip);
						// The raw speed decides the * mark: a non-positive speed shows the assumed
						// 100Mbps*, while 1000000000 shows 1000Mbps.
						if (netinfovos[i].getSpeed() < 0 || netinfovos[i].getSpeed() == 0)
						{
							tempvo.setAttributeValue("带宽", (speed / 1000000) + "Mbps*");
						}
						else
						{
							tempvo.setAttributeValue("带宽", (speed / 1000000) + "Mbps");
						}

						tempvo.setAttributeValue("网络负载率", vo.getAttributeValue("networkload%") + "%");
						tempvo.setAttributeValue("上行吞吐量", upmbps + "Kbps");
						tempvo.setAttributeValue("下行吞吐量", downmbps + "Kbps");
						tempvo.setAttributeValue("总吞吐量", summbps + "Kbps");
					}
					else
					{
						String add = Integer.toString(i);
						tempvo.setAttributeValue("ip" + add, ip);
						if (netinfovos[i].getSpeed() < 0 || netinfovos[i].getSpeed() == 0)
						{
							tempvo.setAttributeValue("带宽" + add, (speed / 1000000) + "Mbps*");
						}
						else
						{
							tempvo.setAttributeValue("带宽" + add, (speed / 1000000) + "Mbps");
						}

						tempvo.setAttributeValue("网络负载率" + add, vo.getAttributeValue("networkload" + add + "%") + "%");
						tempvo.setAttributeValue("上行吞吐量" + add, upmbps + "Kbps");
						tempvo.setAttributeValue("下行吞吐量" + add, downmbps + "Kbps");
						tempvo.setAttributeValue("总吞吐量" + add, summbps + "Kbps");
					}
				}
			}

			if (!Toolkit.isEmpty(diskinfo))
			{
				long disksum = 0;
				long diskused = 0;
				long diskfree = 0;
				// Sizes are summed over every disk entry into one set of totals.
				for (int i = 0; i < diskinfo.length; i++)
				{
					disksum += diskinfo[i].getDisksum();
					diskused += diskinfo[i].getDiskused();
					diskfree += diskinfo[i].getDiskfree();
				}
				tempvo.setAttributeValue("磁盘容量", disksum + "M");
				tempvo.setAttributeValue("已使用空间", diskused + "M");
				tempvo.setAttributeValue("剩余空间", diskfree + "M");
			}

			return tempvo;
		}

		/**
		 * Reuses the existing table model when possible, so the table itself stays in place, then
		 * calls updateUI so it repaints with the new row.
		 */
		private void updateSystemTable(HashVO vo)
		{
			HashVO tempvo = convertVo(vo);
			if (getSystemInfo().getModel() instanceof HashVOTableModel)
			{
				((HashVOTableModel) getSystemInfo().getModel()).setVos(new HashVO[] { tempvo });
			}
			else
			{
				getSystemInfo().setModel(new HashVOTableModel(new HashVO[] { tempvo }));
			}

			getSystemInfo().updateUI();

		}
	}

	/**
	 * Modal, fixed-size dialog with an indeterminate progress bar and a message. Closing it from
	 * the window frame does nothing, so whoever shows it must hide or dispose it.
	 */
	class WaitingDialog extends JDialog
	{
		private static final long serialVersionUID = 1L;

		private final JProgressBar progressBar;

		private final JLabel label;

		public WaitingDialog(Frame owner)
		{
			super(owner, true);
			setResizable(false);
			setTitle(LangResUtil.getInstance().getRes("提示"));
			getContentPane().setLayout(null);
			setSize(440, 100);

			progressBar = new JProgressBar();
			progressBar.setBounds(10, 30, 370, 20);
			getContentPane().add(progressBar);
			progressBar.setIndeterminate(true);

			label = new JLabel();
			label.setText(LangResUtil.getInstance().getRes("耗时操作，运行中，请等候！"));
			label.setBounds(10, 0, 528, 24);
			getContentPane().add(label);
			setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			setLocationRelativeTo(this.getOwner());
		}

		public void updateMessage(String msg)
		{
			label.setText(msg);
		}
	}
	
	/**
	 * Only constructs a handler; without setServiceResource, no data is fetched and no tab is
	 * shown.
	 */
	public static void main(String[] args)
	{

		new SystemEventHandler();

	}
}
