/*
 * Base event handler for the monitor's function windows. It takes toolbar button clicks and action
 * events. Captions it knows start built-in actions, and anything else is passed to the handler of
 * StatContext's current Stat. Most actions open a function by pairing a new handler with a
 * controller and calling setServiceResource, which is empty here and overridden by subclasses. It
 * also holds graph data models under unique identifiers, fed row by row from HashVO data. Helpers
 * cover exporting table rows, saving the graph panel as an image, a detail popup and auto refresh.
 */
package nc.monitor.ui.pub;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import nc.monitor.analyzehistory.client.ui.ClientAnalyzeController;
import nc.monitor.analyzehistory.ui.AnalyzeController;
import nc.monitor.indexcompare.ui.IndexCompareController;
import nc.monitor.indexcompare.ui.IndexCompareEventHandler;
import nc.monitor.ncperf.ui.NcPerfController;
import nc.monitor.ncperf.ui.NcPerfEventHandler;
import nc.monitor.pub.ExTreeNode;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2Csv;
import nc.monitor.pub.HashVO2Sql;
import nc.monitor.pub.HashVO2Text;
import nc.monitor.pub.HashVO2XML;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.cache.ShowObjectFrame;
import nc.monitor.ui.chartdirector.globalview.GlobalViewController;
import nc.monitor.ui.clientonline.ClientOnLineController;
import nc.monitor.ui.filetransfer.FileTransController;
import nc.monitor.ui.filetransfer.FileTransEventHandler;
import nc.monitor.ui.graph.IDataModel;
import nc.monitor.ui.logdb.LogDBEventHandler;
import nc.monitor.ui.logdb.LogDbController;
import nc.monitor.ui.search.FileSearchController;
import nc.newpatchmanager.ui.PatchOffLineController;
import nc.newpatchmanager.ui.PatchOffLineDownloadEventHandler;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.IButtonListener;
import nc.ui.pub.lang.LangResUtil;

public class DefaultEventHandler implements IFuncEventHandler, IButtonListener,
		ActionListener, INeedRefreshObj {

	/**
	 * Owner for every dialog and file chooser opened here; it stays null when the no-argument
	 * constructor is used.
	 */
	protected MainFrame mf = null;

	public DefaultEventHandler() {

	}

	/**
	 * Created on first use by getRefreshSetDlg and reused afterwards, so the dialog keeps its last
	 * state.
	 */
	private RefreshFrequencySetdlg refreshSetDlg = null;

	/**
	 * Kept index-aligned with modelIdentiflers: alModel.get(i) belongs to modelIdentiflers.get(i).
	 * Only addModel appends to both lists, so they never drift apart.
	 */
	private final ArrayList<IDataModel> alModel = new ArrayList<IDataModel>(); // 模型

	private final ArrayList<String> modelIdentiflers = new ArrayList<String>(); // 唯一性标识

	/**
	 * Panel that saveGragh renders to an image; it must be set and displayable before "save
	 * picture" is chosen.
	 */
	public JPanel graghPanel = null;

	/**
	 * Created lazily by getShowDetailFrame and shared by every showMsgDetail call on this handler.
	 */
	public ShowDetailFrame frame = null;

	public ShowDetailFrame getShowDetailFrame() {
		if (frame == null) {
			frame = new ShowDetailFrame();
		}
		return frame;
	}

	/**
	 * 
	 * @param identifier
	 *            , 不能重复
	 */
	public boolean addModel(String identifier, IDataModel model) {
		// A linear scan rejects a duplicate identifier with false, and the model already stored is
		// kept. The model is appended before the identifier so both lists grow at the same index.
		for (int i = 0; i < modelIdentiflers.size(); i++) {
			if (Toolkit.isEqual(modelIdentiflers.get(i), identifier)) {
				return false;
			}
		}
		alModel.add(model);
		modelIdentiflers.add(identifier);
		return true;
	}

	/**
	 * Returns the model at the identifier's position in the parallel lists, or null if it was
	 * never added.
	 */
	public IDataModel getModel(String identifier) {
		for (int i = 0; i < modelIdentiflers.size(); i++) {
			if (Toolkit.isEqual(modelIdentiflers.get(i), identifier)) {
				return alModel.get(i);
			}
		}
		return null;
	}

	/**
	 * Each row picks its model by the value of identiferfld. Rows with no matching model are
	 * skipped. Example: valueFlds {"cpu","mem"} and a row with id "srv1", cpu "12.5", mem "40" add
	 * the points {cpu=12.5, mem=40.0} to the model registered as "srv1".
	 */
	public void updateModel(HashVO[] vos, String[] valueFlds,
                            String identiferfld) {
		if (Toolkit.isEmpty(vos)) {
			return;
		}
		for (int i = 0; i < vos.length; i++) {
			IDataModel model = getModel(vos[i].getStringValue(identiferfld));
			if (model != null) {
				Map<String, Double> points = new HashMap<String, Double>();
				for (int j = 0; j < valueFlds.length; j++) {
					points.put(valueFlds[j], Toolkit.getdouble(vos[i]
							.getStringValue(valueFlds[j])));
				}
				model.addPoints(points);
			}
		}
	}

	public void buttonClicked(ButtonEvent be) {
		String name = be.getButtonObject().getName();
		// Names are compared with the localized captions from LangResUtil, so captions must match
		// the resource text exactly. "OVERVIEW" and "DBPerf" are compared literally and are not
		// localized.
		if (name.equals(LangResUtil.getInstance().getRes("增加监控域"))) {
			doAdd();
			return;
		}
		if (name.equals(LangResUtil.getInstance().getRes("删除配置"))) {
			doDel();
			return;
		}
		if (name.equals(LangResUtil.getInstance().getRes("导出"))) {
			doExport("xml");
			return;
		}
		if (name.equals(LangResUtil.getInstance().getRes("日志数据库"))) {
			doLogDB();
			return;
		}
		if (name.equals(LangResUtil.getInstance().getRes("文件下载"))) {
			doFileDownload();
			return;
		}
		if (name.equals(LangResUtil.getInstance().getRes("退出"))) {
			doExit();
			return;
		}
		if (name.equals(LangResUtil.getInstance().getRes("刷新配置"))) {
			doRefreshCfg();
			return;
		}
		if (name.equals("OVERVIEW")) {
			doOverView();
			return;
		}
		if (name.equals(LangResUtil.getInstance().getRes("历史性能图表"))) {
			doAnalyze();
			return;
		}
		if (name.equals(LangResUtil.getInstance().getRes("在线用户图表"))) {
			doOnlineUser();
			return;
		}
		if (name.equals(LangResUtil.getInstance().getRes("客户端实时监控"))) {
			doClientMonitor();
			return;
		}

		if (name.equals(LangResUtil.getInstance().getRes("文件查找"))) {
			doFileSearch();
			return;
		}
		if (name.equals(LangResUtil.getInstance().getRes("分析缓存快照"))) {
			analyzeSnapshot();
			return;
		}
		if (name.equals(LangResUtil.getInstance().getRes("分析缓存快照"))) {
			analyzeSnapshot();
			return;
		}
		// Patch download is handled here only when the button sits under DefaultController.BOTOOL.
		// The same caption under another parent falls through to the current Stat's handler.
		if (name.equals(LangResUtil.getInstance().getRes("补丁下载"))
				&& be.getButtonObject().getParent() == DefaultController.BOTOOL) {
			doDownloadPath();
			return;
		}
		if (name.equals(LangResUtil.getInstance().getRes("索引对比"))) {
			doGenerateIndex();
			return;
		}
		if (name.equals("DBPerf")) {
			doDbperf();
			return;
		}
		// Unmatched buttons go to whichever handler is current, so subclasses get the buttons that
		// this class does not claim.
		StatContext.getInstance().getCurStat().getEventHandler()
				.buttonClicked(be);

	}

	/**
	 * Like the other launchers below, this builds a fresh handler and controller with no domain or
	 * resource. The window is opened by the subclass's setServiceResource, not by this class.
	 */
	private void doDownloadPath() {
		DefaultEventHandler handler = new PatchOffLineDownloadEventHandler();
		handler.setServiceResource(null, null, new PatchOffLineController());
	}

	private void doGenerateIndex() {
		DefaultEventHandler handler = new IndexCompareEventHandler();
		handler.setServiceResource(null, null, new IndexCompareController());
	}

	private void doDbperf() {
		NcPerfEventHandler handler = new NcPerfEventHandler();
		handler.setServiceResource(null, null, new NcPerfController());
	}

	/**
	 * Starts a separate JVM running ShowObjectFrame from lib/monitor.jar under BASEDIR. Its
	 * process output is not read, and failures are only printed.
	 */
	private void analyzeSnapshot() {
		try {
			String javahome = new File(System.getProperty("java.home",
					"../../ufjdk")).getCanonicalPath();
			// Extra JVM options come from the jvmargs system property and fall back to a 1 GB heap
			// limit.
			String args = System.getProperty("jvmargs", "-Xmx1024m");
			String cp = new File(IConfigConst.BASEDIR, "lib/monitor.jar")
					.getCanonicalPath();
			String cn = ShowObjectFrame.class.getName();
			// One argument each for the java program and the class path, so spaces in them are
			// kept; jvmargs is split on whitespace.
			List<String> cmd = new ArrayList<String>();
			cmd.add(javahome + "/bin/java");
			// Example: jvmargs " -Xmx512m  -Dk=v" splits into "", "-Xmx512m" and "-Dk=v", and the
			// length check drops the empty token.
			for (String a : args.split("\\s+"))
				if (a.length() > 0)
					cmd.add(a);
			cmd.addAll(Arrays.asList("-cp", cp, cn));
			System.out.println(cmd);
			Runtime.getRuntime().exec(cmd.toArray(new String[cmd.size()]));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void doFileSearch() {
		FileSearchController controller = new FileSearchController();
		controller.getEventHandler().setServiceResource(null, null, controller);
	}

	private void doClientMonitor() {
		ClientOnLineController controller = new ClientOnLineController();
		controller.getEventHandler().setServiceResource(null, null, controller);
	}

	private void doOnlineUser() {
		ClientAnalyzeController controller = new ClientAnalyzeController();
		controller.getEventHandler().setServiceResource(null, null, controller);
	}

	private void doAnalyze() {
		AnalyzeController controller = new AnalyzeController();
		controller.getEventHandler().setServiceResource(null, null, controller);
	}

	/**
	 * The domain comes from the current Stat if there is one. Otherwise it comes from the node
	 * selected in the tree, and with neither the user is asked to pick a domain first.
	 */
	private void doOverView() {
		String domain = StatContext.getInstance().getCurStat() == null ? null
				: StatContext.getInstance().getCurStat().getDomain();
		if (domain == null) {
			Domain selDomain = StatContext.getInstance().getTreePanel()
					.getSelNode().getDomain();
			if (selDomain == null) {
				JOptionPane.showMessageDialog(mf, LangResUtil.getInstance()
						.getRes("请先选择一个监控域!"));
				return;
			}
			domain = selDomain.getName();
		}
		GlobalViewController controller = new GlobalViewController();
		DefaultEventHandler handler = controller.getEventHandler();
		handler.setServiceResource(domain, null, controller);
	}

	private void doFileDownload() {
		DefaultEventHandler handler = new FileTransEventHandler();
		handler.setServiceResource(null, null, new FileTransController());
	}

	private void doRefreshCfg() {
		// Runs on its own thread so the event thread is not blocked. The tree model is refreshed
		// first, then domains are reloaded into ResourceManager.
		Thread t = new Thread() {
			public void run() {
				StatContext.getInstance().getTreePanel().updateModel();
				ResourceManager.getInstance().loadDomainFromMem();
			}
		};
		t.start();
	}

	private void doExit() {
		// The dialog offers Yes/No/Cancel. OK_OPTION has the same value as YES_OPTION, so only Yes
		// ends the JVM.
		if (JOptionPane.showConfirmDialog(mf, LangResUtil.getInstance().getRes(
				"是否确定退出?")) != JOptionPane.OK_OPTION) {
			return;
		}
		System.exit(0);
	}

	private void doLogDB() {
		DefaultEventHandler handler = new LogDBEventHandler();
		handler.setServiceResource(null, null, new LogDbController());
	}

	/**
	 * @param type
	 *            xml、txt、sql、csv
	 */
	public void doExport(String type) {
		// Exports the rows of the table in the current work pane's footer tab; that table's model
		// must be a HashVOTableModel.
		HashVOTableModel tm = (HashVOTableModel) StatContext.getInstance()
				.getWorkPane().getFootTabbedPane().getTable().getJTable()
				.getModel();
		HashVO[] vos = tm.getData();
		// Null means the user chose no file, so no message is shown.
		File file = writeToFile(vos, type);
		if (file != null) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes(
					"导出完毕！文件为：")
					+ file.getAbsoluteFile());
		}
	}

	public File writeToFile(HashVO[] vos, String type) {
		File file = null;
		try {
			// The chooser opens in the working directory. Its return code is not checked; only the
			// selected file decides whether anything is written.
			JFileChooser chooser = new JFileChooser(".");
			chooser.setDialogTitle(LangResUtil.getInstance().getRes("导入文件为"));
			chooser.showOpenDialog(mf);
			file = chooser.getSelectedFile();
			if (file == null) {
				return null;
			}

			if (file != null && file.exists()) {
				file.createNewFile();
			}

			// A null type defaults to XML. A type other than xml, txt, sql or csv writes nothing,
			// but the chosen file is still returned.
			type = type == null ? "xml" : type;

			if (type.equals("xml")) {
				HashVO2XML.writeToXmlFile(file, vos, "record");
			} else if (type.equals("txt")) {
				HashVO2Text.writeToFile(file, vos, "$$");
			} else if (type.equals("sql")) {
				HashVO2Sql.writeToFile(file, vos);
			} else if (type.equals("csv")) {
				HashVO2Csv.writeFile(file, vos);
			}

		} catch (Exception e) {
			JOptionPane.showMessageDialog(mf, e.getMessage());
		}
		return file;
	}

	public DefaultEventHandler(MainFrame mf) {
		this.mf = mf;
	}

	/**
	 * The dialog is modal, so setVisible blocks until it closes; the result is whether the user
	 * confirmed.
	 */
	public boolean doAdd() {
		MonitorDomainCfgDlg dialog = new MonitorDomainCfgDlg(mf);
		dialog.setModal(true);
		dialog.setVisible(true);
		return dialog.isOk();
	}

	public ServiceResource[] queryResource() {
		return null;
	}

	public void doDel() {
		ExTreeNode selNode = StatContext.getInstance().getTreePanel()
				.getSelNode();
		// The root node is never deleted, and nothing is removed before the user confirms.
		if (selNode.isRoot()) {
			return;
		}
		if (JOptionPane.showConfirmDialog(mf, LangResUtil.getInstance().getRes(
				"是否确定删除监控域?")) != JOptionPane.OK_OPTION) {
			return;
		}
		// Order: the node leaves the tree and the tree is redrawn before the domain is removed
		// from ResourceManager by the node's code.
		selNode.removeFromParent();
		mf.getTree().refreshModel();
		ResourceManager.getInstance().deleteDomain(selNode.getNodeCode());
	}

	public void doDoubleclickTree(ExTreeNode selNode) {
		if (!selNode.isLeaf()) {
			return;
		}
		ServiceResource resource = selNode.getResource();
		Stat stat = new Stat();
		stat.setResource(resource);
		// Only leaves are handled. The domain is the name of the leaf's grandparent, so the tree
		// must have a domain level two levels above each resource.
		String domain = ((ExTreeNode) selNode.getParent().getParent())
				.getNodeName();
		stat.setDomain(domain);

		// A resource that already has a tab is brought to the front instead of being opened a
		// second time.
		int idx = StatContext.getInstance().getResourceIdx(resource);
		if (idx > -1) {
			StatContext.getInstance().getWorkPane().setSelectedIndex(idx);
		} else {
			DefaultEventHandler handler = stat.getEventHandler();
			IClientController controller = stat.getController();
			handler.setServiceResource(domain, resource, controller);
		}

	}

	public void doRigthClickTree(ExTreeNode selNode, MouseEvent evt) {

	}

	public void actionPerformed(ActionEvent e) {
		// Only "save picture" is handled here; every other command goes to the current Stat's
		// handler.
		if (e.getActionCommand().equals(
				LangResUtil.getInstance().getRes("保存图片"))) {
			saveGragh();
			return;
		}
		StatContext.getInstance().getCurStat().getEventHandler()
				.actionPerformed(e);

	}

	/**
	 * Paints graghPanel into an off-screen image of its current size. createImage returns null for
	 * a panel that is not displayable.
	 */
	public void saveGragh() {
		// 保存图片到文件
		BufferedImage bi = (BufferedImage) graghPanel.createImage(graghPanel
				.getWidth(), graghPanel.getHeight());
		graghPanel.paint(bi.getGraphics());
		final JFileChooser chooser = new JFileChooser(".");
		final DefaultFileFilter filter = new DefaultFileFilter(new String[] {
				"gif", "jpg" }, "JPEG & GIF Images");
		chooser.setFileFilter(filter);
		chooser.setDialogTitle(LangResUtil.getInstance().getRes("保存为"));

		// The image is written only when the user approves and a file is selected. It is always
		// encoded as jpg, whatever the file's extension.
		final int returnVal = chooser.showOpenDialog(mf);
		final File file = chooser.getSelectedFile();
		if (returnVal == JFileChooser.APPROVE_OPTION && file != null) {
			try {
				ImageIO.write(bi, "jpg", file);
			} catch (final Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		}

	}

	/** 表格点击事件 */
	public void doRowSelected(MouseEvent evt) {
		// Stops the call here when this handler is the current one, because delegating to itself
		// would recurse without end.
		if (StatContext.getInstance().getCurStat().getEventHandler() == this) {
			return;
		}
		StatContext.getInstance().getCurStat().getEventHandler().doRowSelected(
				evt);
	}

	/**
	 * 消息处理
	 * 
	 * @param domain
	 * @param resource
	 * @param controller
	 * @param obj
	 */
	public void process(String domain, ServiceResource resource,
			IClientController controller, Object obj) {
	}

	/**
	 * 初始化服务资源（nc服务器资源、jvm虚拟机资源）
	 * 
	 * @param domain
	 * @param resource
	 * @param controller
	 */
	public void setServiceResource(String domain, ServiceResource resource,
			IClientController controller) {
	}

	public void doRowDoubleClick(MouseEvent evt, JTable table) {
		// 获取单选的位置
		int iSelRow = -1;
		HashVO voSel = null;
		HashVOTableModel tm = null;
		try {
			iSelRow = table.getSelectedRow();
		} catch (Exception ex) {
		}
		if (iSelRow > -1) {
			tm = (HashVOTableModel) table.getModel();
			// The selected view row is mapped to the model index, so the right record is shown
			// while the table is sorted or filtered.
			voSel = tm.getVoByrow(table.convertRowIndexToModel(iSelRow));
		} else {
			// With no selection, an empty record is shown instead.
			voSel = new HashVO();
		}
		showMsgDetail(voSel);
	}

	/**
	 * 查看大文本信息信息
	 * 
	 * @param vo
	 */
	public void showMsgDetail(HashVO vo) {
		// A null record opens nothing; otherwise the shared frame shows the record as XML and
		// stays above other windows.
		if (vo == null) {
			return;
		}
		getShowDetailFrame().setVisible(true);
		frame.repaint();
		frame.setText(vo.toXml0());
		frame.setAlwaysOnTop(true);
	}

	public void doRefreshAutoSet() {
		// The dialog is modal, so the next steps run only after it closes.
		RefreshFrequencySetdlg dlg = getRefreshSetDlg();
		dlg.setVisible(true);
		// 停止原有的刷新量线程
		Refresher refresher = StatContext.getInstance().getCurStat()
				.getRefresher();
		// The old refresher is stopped even when the dialog is cancelled, so cancelling ends auto
		// refresh.
		if (refresher != null) {
			refresher.setRun(false);
		}

		if (!dlg.isOK()) {
			return;
		}

		// A new refresher targets this handler. It is stored in the current Stat through
		// refreshStat, given the interval from the dialog, then started.
		refresher = new Refresher(this);
		Stat stat = new Stat();
		stat.setRefresher(refresher);
		StatContext.getInstance().getCurStat().refreshStat(stat);
		refresher.setInterval(dlg.getValue());
		refresher.setRun(true);
		refresher.start();
	}

	/**
	 * Builds the modal dialog once, owned by mf.
	 */
	public RefreshFrequencySetdlg getRefreshSetDlg() {
		if (refreshSetDlg == null) {
			refreshSetDlg = new RefreshFrequencySetdlg(mf);
			refreshSetDlg.setModal(true);
		}
		return refreshSetDlg;
	}

	public void doRefresh() {

	}

	/**
	 * Looks up the current Stat's domain name in ResourceManager; a current Stat must exist.
	 */
	public Domain getDomain() {
		return ResourceManager.getInstance().getDomain(
				StatContext.getInstance().getCurStat().getDomain());
	}

	/**
	 * A null name falls back to the current Stat's domain.
	 */
	public Domain getDomain(String domainName) {
		if (domainName == null) {
			return getDomain();
		}
		return ResourceManager.getInstance().getDomain(domainName);
	}
}
