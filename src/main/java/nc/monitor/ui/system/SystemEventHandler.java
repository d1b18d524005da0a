/*
 * Builds a host-monitoring tab that fetches per-host CPU, memory, network and per-core figures
 * from the remote "systemmonitor" service and shows two line charts per host. setServiceResource
 * starts the first fetch on an InitialData worker. Its done() calls showImage on the event thread
 * to register the models and build the charts. A Refresher then calls doRefresh, which fetches
 * again and adds points to the models registered under each hostname and hostname + "_coreinfo".
 * The vos field holds the latest fetch and is shared by the worker and the refresh path.
 */
package nc.monitor.ui.system;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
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
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.RefreshFrequencySetdlg;
import nc.monitor.ui.pub.Refresher;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.WorkTabbedPane;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;

public class SystemEventHandler extends DefaultEventHandler {

	/**
	 * Keeps its own reference to the outer handler so it can read the private vos field and call
	 * the handler's private methods.
	 */
	class InitialData extends SwingWorker<HashVO[], Void> {

		private SystemEventHandler handler = null;
		private WaitingDialog dialog = null;

		public InitialData(SystemEventHandler eventHandler) {
			handler = eventHandler;
		}

		private WaitingDialog getDialog() {
			if (dialog == null) {
				dialog = new WaitingDialog(handler.mf);
			}
			return dialog;
		}

		@Override
		protected HashVO[] doInBackground() throws Exception {
			// Starts the fetch, then polls the outer vos field every 10 ms until a non-null array
			// has been stored; that array becomes this task's result.
			handler.getAllSysDataInfo();
			HashVO[] vos = handler.vos;
			while (vos == null) {
				vos = handler.vos;
				Thread.sleep(10);
			}
			return vos;
		}

		@Override
		protected void done() {
			try {
				// get() rethrows any failure from doInBackground wrapped in an ExecutionException;
				// the failure is only printed, and no charts are drawn in that case.
				HashVO[] vos = get();
				handler.showImage(vos);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private ServiceResource resource = null;
	private String domain = null;
	private WorkTabbedPane workPane = null;
	/**
	 * Holds one HashVO per host. It is replaced only when a fetch returns a HashVO array, so any
	 * other result leaves the previous snapshot in place.
	 */
	private HashVO[] vos = null;
	private RefreshFrequencySetdlg refreshSetDlg = null;

	@Override
	public void setServiceResource(String domain, ServiceResource resource,
			IClientController controller) {
		this.domain = domain;
		this.resource = resource;
		workPane = StatContext.getInstance().getWorkPane();
		graghPanel = ComponentCreator.createGraphPanel(this);
		// The first load runs on a worker thread; its charts are built on the event thread after
		// the panel below has been inserted.
		new InitialData(this).execute();
		workPane.insertPanel(graghPanel,
				resource.getDisplayName() + "-systemmonitor", false);
		String title = resource.getDisplayName() + "-systemmonitor";
		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setResource(resource);
		stat.setController(controller);
		stat.setHelpMsg(title);
		stat.setDomain(domain);
		StatContext.getInstance().refreshStat(stat);
		startRefresh();
	}

	@Override
	public void buttonClicked(ButtonEvent be) {
		// Only the button whose name matches the one SystemController adds is handled here; other
		// buttons are ignored.
		if ("自动刷新设置".equals(be.getButtonObject().getName())) {
			doRefreshAutoSet();
		}
	}

	private void getAllSysDataInfo() {
		// No parameters are sent, and a result of any other type is discarded.
		Object obj = callRemoteMethod("getSysData", null, null);
		if (obj instanceof HashVO[] && obj != null) {
			vos = (HashVO[]) obj;
		}
	}

	private Object callRemoteMethod(String method, Class<?>[] paramTypes,
			Object[] params) {
		RequestInfo request = new RequestInfo();
		// The request carries the domain object resolved from the stored name, while the target
		// URL comes from the inherited getDomain lookup of the same name.
		request.setDomain(ResourceManager.getInstance().getDomain(domain));
		request.setServiceName("systemmonitor");
		request.setMethodName(method);
		request.setParameter(params);
		request.setParametertypes(paramTypes);
		request.setResource(resource);
		return URLCommuniatcor.remoteCall(request, getDomain(domain)
				.getRequestURL());
	}

	private void showImage(HashVO[] vos) {
		if (Toolkit.isEmpty(vos)) {
			return;
		}
		// The grid is at most two columns wide. For example, 5 hosts give column 2 and rows
		// ceil(5/2) = 3, and 1 host gives a 1 x 1 grid. Empty input has already returned, so
		// column is never zero here.
		int column = vos.length > 2 ? 2 : vos.length;
		int rows = Math.round((float) Math.ceil((double) vos.length
				/ (double) column));
		graghPanel.setLayout(new GridLayout(rows, column, 3, 3));
		// One color map is reused for every host: the three fixed series keys are reset on each
		// pass, and core keys from earlier hosts remain in the map unless overwritten.
		Map<String, Integer> colors = new HashMap<String, Integer>();
		for (int i = 0; i < vos.length; i++) {
			JPanel jpanel = new JPanel();
			jpanel.setLayout(new GridLayout(0, 1));
			final ChartViewerPanel panel = new ChartViewerPanel(1);
			final ChartViewerPanel handlerpanel = new ChartViewerPanel(1);
			String servername = vos[i].getStringValue("hostname");
			double cpu_ava = vos[i].getDoubleValue("cpuload%").doubleValue();
			// This is the per-core array; its length sets how many core series the second chart
			// gets.
			int[] handler = (int[]) vos[i].getAttributeValue("handler");
			double menava = vos[i].getDoubleValue("memoryused%").doubleValue();
			double ifinoctava = vos[i].getDoubleValue("networkload%")
					.doubleValue();
			colors.put("cpuload%", 0xFF0000);
			colors.put("memoryused%", 0xFF);
			colors.put("networkload%", 0xFF00);
			generateHandlerColor(colors, handler);
			boolean isAdd = super.addModel(servername,
					getDefaultModel(servername, colors));
			// Stores the core model's key on the record itself.
			vos[i].setAttributeValue("handlerhostname", servername
					+ "_coreinfo");
			boolean isHandler = super.addModel(servername + "_coreinfo",
					getDefaultModel(servername + "_coreinfo", colors));
			// The pair of charts is built and added only when at least one of the two addModel
			// calls returns true.
			if (isAdd || isHandler) {
				final SnmpLineChartViewer linechart = new SnmpLineChartViewer(
						ChartType.LINE_CHART, servername, (double) 100,
						new String[] { "cpuload%", "memoryused%",
								"networkload%" });
				linechart.setModel((ChartViewerModel) super
						.getModel(servername));
				Map<String, Double> points = new HashMap<String, Double>();
				points.put("cpuload%", cpu_ava);
				points.put("memoryused%", menava);
				points.put("networkload%", ifinoctava);
				// Seeds the model with the current snapshot so the chart starts with one point per
				// series.
				linechart.getModel().addPoints(points);
				panel.addChartViewer(servername, linechart);
				final SnmpLineChartViewer handlerlinechart = new SnmpLineChartViewer(
						ChartType.LINE_CHART, servername + "_coreinfo",
						(double) 100, getHandlerName(handler));
				handlerlinechart.setModel((ChartViewerModel) super
						.getModel(servername + "_coreinfo"));
				handlerlinechart.getModel().addPoints(
						getHandlerPoints(handler));
				handlerpanel.addChartViewer(servername + "_coreinfo",
						handlerlinechart);
				// jpanel's single-column grid stacks the summary chart above the per-core chart.
				jpanel.add(panel);
				jpanel.add(handlerpanel);
				graghPanel.add(jpanel);
			}
		}
	}

	/**
	 * Keys each core's value as core<index>. For example, {7, 42} gives core0=7.0 and core1=42.0.
	 */
	private Map<String, Double> getHandlerPoints(int[] handler) {
		Map<String, Double> map = new HashMap<String, Double>();
		for (int i = 0; i < handler.length; i++) {
			map.put("core" + i, (double) handler[i]);
		}
		return map;
	}

	private String[] getHandlerName(int[] handler) {
		String[] handlername = new String[handler.length];
		for (int i = 0; i < handler.length; i++) {
			handlername[i] = "core" + i;
		}
		return handlername;
	}

	private void generateHandlerColor(Map<String, Integer> map, int[] handler) {
		// Splits 255 into equal steps per core. Core i gets a strong value in channel i % 3, and
		// the other two channels get internal * i. With 4 cores, internal is 63, so core0 is
		// (255,0,0), core1 (63,192,63), core2 (126,126,129) and core3 (66,189,189).
		int internal = 255 / handler.length;
		for (int i = 0; i < handler.length; i++) {
			int channel = i % 3;
			Color newcolor = null;
			int rgb = 255 - internal * i;
			if (rgb < 0) {
				rgb = 0;
			}
			if (channel == 0) {
				newcolor = new Color(rgb, internal * i, internal * i);
			} else if (channel == 1) {
				newcolor = new Color(internal * i, rgb, internal * i);
			} else {
				newcolor = new Color(internal * i, internal * i, rgb);
			}
			map.put("core" + i, toHexEncoding(newcolor));
		}
	}

	/**
	 * Packs the color as 0xRRGGBB by padding each channel to two hex digits and parsing the
	 * result. For example, (63,192,63) gives "3fc03f" = 4177983.
	 */
	private int toHexEncoding(Color color) {
		StringBuffer sb = new StringBuffer();
		String R, G, B;
		R = Integer.toHexString(color.getRed());
		G = Integer.toHexString(color.getGreen());
		B = Integer.toHexString(color.getBlue());
		R = R.length() == 1 ? "0" + R : R;
		G = G.length() == 1 ? "0" + G : G;
		B = B.length() == 1 ? "0" + B : B;
		sb.append(R);
		sb.append(G);
		sb.append(B);
		return Integer.parseInt(sb.toString(), 16);
	}

	/**
	 * 获得默认的模型
	 * 
	 * @return IDataModel
	 */
	public IDataModel getDefaultModel(String title, Map<String, Integer> colors) {
		// Builds a fresh model around the given color map and titles it with the same string
		// showImage registers it under.
		ChartViewerModel model = new ChartViewerModel(colors);
		model.setTitle(title);
		return model;
	}

	private void startRefresh() {
		// Any refresher already on the current stat is told to stop before a replacement is made.
		Refresher refresher = StatContext.getInstance().getCurStat()
				.getRefresher();
		if (refresher != null) {
			refresher.setRun(false);
		}
		// The new refresher drives the current stat's event handler at a fixed interval of 10 and
		// is stored on that stat through refreshStat.
		refresher = new Refresher(StatContext.getInstance().getCurStat()
				.getEventHandler());
		Stat stat = new Stat();
		stat.setRefresher(refresher);
		StatContext.getInstance().getCurStat().refreshStat(stat);
		refresher.setInterval(10);
		refresher.setRun(true);
		refresher.start();

	}

	@Override
	public void doRefreshAutoSet() {
		// The dialog is modal, so setVisible blocks until it is closed. The old refresher is then
		// stopped whether or not the user confirmed, so on cancel auto-refresh stays off.
		RefreshFrequencySetdlg dlg = getRefreshSetDlg();
		dlg.setVisible(true);
		Refresher refresher = StatContext.getInstance().getCurStat()
				.getRefresher();
		if (refresher != null) {
			refresher.setRun(false);
		}
		if (!dlg.isOK()) {
			return;
		}
		// Unlike startRefresh, this refresher drives this handler directly, at the interval chosen
		// in the dialog.
		refresher = new Refresher(this);
		Stat stat = new Stat();
		stat.setRefresher(refresher);
		StatContext.getInstance().getCurStat().refreshStat(stat);
		refresher.setInterval(dlg.getValue());
		refresher.setRun(true);
		refresher.start();
	}

	@Override
	public RefreshFrequencySetdlg getRefreshSetDlg() {
		// Created once and made modal, so doRefreshAutoSet can read isOK and getValue right after
		// setVisible returns.
		if (refreshSetDlg == null) {
			refreshSetDlg = new RefreshFrequencySetdlg(mf);
			refreshSetDlg.setModal(true);
		}
		return refreshSetDlg;
	}

	@Override
	public void doRefresh() {
		// Fetches first so that both updates read the new vos; updateModel feeds the three summary
		// series, keyed by hostname.
		getAllSysDataInfo();
		updateModel(vos, new String[] { "cpuload%", "memoryused%",
				"networkload%" }, "hostname");
		updateHandlerModel(vos);
	}

	private void updateHandlerModel(HashVO[] vos) {
		// Only hosts whose _coreinfo model showImage registered get points; a host that has not
		// been charted yet is skipped.
		if (Toolkit.isEmpty(vos)) {
			return;
		}
		for (int i = 0; i < vos.length; i++) {
			IDataModel model = getModel(vos[i].getStringValue("hostname")
					+ "_coreinfo");
			if (model != null) {
				Map<String, Double> points = new HashMap<String, Double>();
				int[] handler = (int[]) vos[i].getAttributeValue("handler");
				for (int j = 0; j < handler.length; j++) {
					points.put("core" + j, Double.valueOf(handler[j]));
				}
				model.addPoints(points);
			}
		}
	}

	/**
	 * Looks up the resources of this tab's domain under the systemmonitor service name.
	 */
	private ServiceResource[] getServiceResource() {
		ServiceResource[] resources = ResourceManager.getInstance()
				.getResourceBysService(domain, "systemmonitor");
		return resources;
	}

	class WaitingDialog extends JDialog {

		private static final long serialVersionUID = 1L;
		private final JProgressBar progressBar;
		private final JLabel label;

		/**
		 * A modal dialog with absolute positioning: an indeterminate progress bar sits under a
		 * message label. Closing from the window frame does nothing, so the dialog must be hidden
		 * by code.
		 */
		public WaitingDialog(Frame owner) {
			super(owner, true);
			setResizable(false);
			setTitle(LangResUtil.getInstance().getRes("提示"));
			getContentPane().setLayout(null);
			this.setSize(440, 100);
			progressBar = new JProgressBar();
			progressBar.setBounds(10, 30, 370, 20);
			getContentPane().add(progressBar);
			progressBar.setIndeterminate(true);
			label = new JLabel();
			label.setText(LangResUtil.getInstance().getRes(
					"耗时操作，运行中，请等候！"));
			label.setBounds(10, 0, 528, 24);
			getContentPane().add(label);
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			setLocationRelativeTo(getOwner());
		}

		/**
		 * Replaces the message shown above the progress bar.
		 */
		public void updateMessage(String msg) {
			label.setText(msg);
		}
	}

	public static void main(String[] args) {
		new SystemEventHandler();
	}

}
