/*
 * Drives the UBD view of a Swing monitoring client: a summary table above tabs of remote calls,
 * plus a shared footer tab listing SQL. setServiceResource must run first, since it stores the
 * domain and resource that every ubdserver request built in callRemoteMethod reads. The query
 * dialog loads ubd_summary rows by business action. Clicking a summary row loads its ubd_remote
 * rows into a new tab and the ubd_sql rows of its first call into the footer; clicking or
 * switching remote tabs reloads the footer. The add dialog uploads log file bytes for processFile,
 * and delete removes a summary by its hidden pk_summary.
 */
package nc.ubd.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.SortManager;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.ComponentCreator;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatChangeListener;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.TablePanel;
import nc.monitor.ui.pub.WorkChangeEvent;
import nc.monitor.ui.pub.WorkTabbedPane;
import nc.newpatchmanager.service.FileVO;
import nc.patchmanager.service.JarUtil;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.LongTimeTask;
import nc.ui.pub.lang.LangResUtil;

public class UbdEventHandler extends DefaultEventHandler {
	/**
	 * resource and domain are filled by setServiceResource and go into every RequestInfo built by
	 * callRemoteMethod; before that call they are null.
	 */
	private ServiceResource resource = null;

	private String domain = null;

	/**
	 * Cached from StatContext near the end of setServiceResource; doRowSelected and
	 * remoteChangeListener write SQL rows to its footer, so they need that method to have run.
	 */
	private WorkTabbedPane workPane = null;

	private IClientController controller = null;

	/**
	 * The panel whose summary table and call tabs every handler method reads; it is built when the
	 * handler is created, before setServiceResource puts it into a tab.
	 */
	private UbdPanel ubdpanel = new UbdPanel().getInstance();

	/**
	 * Substrings that make isExcludeFile reject a log file name, so such files are not uploaded; a
	 * match anywhere in the name counts, e.g. app.log.zip is dropped because of .zip.
	 */
	private static String[] EXCLUDEFILE = new String[] { "nc-log.log", ".lck",
			".zip", ".rar", ".tar", ".jar", "clientlog" };
	private static int index = 0;

	/**
	 * The three fields are stored before anything else because the data source check below already
	 * goes through callRemoteMethod, which reads domain and resource.
	 */
	@Override
	public void setServiceResource(String domain, ServiceResource resource,
			IClientController controller) {
		this.domain = domain;
		this.resource = resource;
		this.controller = controller;

		//数据资源 判断
		Object isExsit = callRemoteMethod("isExistDataresource", null, null);
		if (isExsit instanceof Boolean) {
			if (!(Boolean) isExsit) {
				JOptionPane.showMessageDialog(mf, LangResUtil.getInstance()
						.getRes("请先配置UBD的数据源信息!"));
			}
		}

		String title = resource.getDisplayName() + "-" + "ubd";
		// The composed name passes through StatContext.getTitle before it becomes the tab title
		// and the Stat's title and help text, so the tab and its Stat share one title.
		title = StatContext.getInstance().getTitle(title);
		javax.swing.JSplitPane split = ComponentCreator
				.createJSplitPane(this.ubdpanel);
		StatContext.getInstance().getWorkPane().addTab(title, split, null);
		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setResource(resource);
		stat.setController(controller);
		stat.setHelpMsg(title);
		stat.setDomain(domain);

		StatContext.getInstance().refreshStat(stat);
		workPane = StatContext.getInstance().getWorkPane();
		// This sets the main work pane split, separate from the 150-pixel split inside UbdPanel.
		workPane.getSplit().setDividerLocation(400);

		// Adds an empty footer tab named " sql "; doRowSelected and remoteChangeListener later
		// fill the footer through updateVosCurIdx rather than adding tabs.
		StatContext.getInstance().getWorkPane().getFootTabbedPane()
				.insertVOs(null, " sql ", false, null, null);

	}

	/**
	 * Buttons are told apart by name against the localized labels from LangResUtil, so a label
	 * must match the button's name exactly; a name matching none of the three does nothing. Both
	 * dialogs are modal, so show(true) returns only once the dialog closes.
	 */
	@Override
	public void buttonClicked(ButtonEvent be) {
		if (be.getButtonObject().getName()
				.equals(LangResUtil.getInstance().getRes("新增"))) {
			UbdAddDialog dialog = new UbdAddDialog();
			dialog.setModal(true);
			dialog.show(true);
		} else if (be.getButtonObject().getName()
				.equals(LangResUtil.getInstance().getRes("查询"))) {
			ubdQueryDialog dialog = new ubdQueryDialog();
			dialog.setModal(true);
			dialog.show(true);
		} else if (be.getButtonObject().getName()
				.equals(LangResUtil.getInstance().getRes("删除"))) {
			deleteUbd();
		}
	}

	/**
	 * Null or empty results show a message and leave the current summary table as it was;
	 * otherwise addSumaryVo replaces the whole table model, so each query discards the previous
	 * rows.
	 */
	public void updateUiBySumary(HashVO[] vos) {
		if (Toolkit.isEmpty(vos)) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes(
					"没有查到数据"));
			return;
		}
		ubdpanel.addSumaryVo(vos);
	}

	/**
	 * getSelectedRow returns -1 when nothing is selected, which the first check catches. The
	 * confirm dialog returns YES_OPTION only for Yes, so No, Cancel and closing the window all
	 * stop before any remote call.
	 */
	public void deleteUbd() {
		int row = ubdpanel.getSummaryTable().getSelectedRow();
		if (row <= -1) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes(
					"请选择一行要删除的概要信息"));
			return;
		}
		int result = JOptionPane.showConfirmDialog(mf, LangResUtil
				.getInstance().getRes("确定删除?"));
		if (JOptionPane.YES_OPTION != result) {
			return;
		}
		HashVOTableModel model = (HashVOTableModel) ubdpanel.getSummaryTable().getModel();
		// The selected view row is converted to a model row, so a sorted table still finds the
		// right record.
		row = ubdpanel.getSummaryTable().convertRowIndexToModel(row);
		// pk_summary is a hidden attribute written by addSumaryVo, so it can be read here though
		// it is not shown as a column.
		String pk_summary = model.getVoByrow(row).getStringValue("pk_summary");
		Object obj = callRemoteMethod("deleteUbdData",
				new Class[] { String.class }, new Object[] { pk_summary });
		// The server reports a failure as a String error code or a RemoteException. Any other
		// result, including null, is shown as success.
		if (obj instanceof String || obj instanceof RemoteException) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance()
					.getRes("删除失败,错误代码") + obj);
		} else {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes(
					"删除成功!"));
		}

	}

	/**
	 * Reached for single presses on the summary table through its mouse listener. The summary test
	 * comes first in the ||, so a press there never evaluates the cast of the selected tab to
	 * TablePanel; for other sources that cast needs a selected tab holding a TablePanel.
	 */
	@Override
	public void doRowSelected(MouseEvent evt) {
		if (evt.getSource() == ubdpanel.getSummaryTable()
				|| evt.getSource() == ((TablePanel) ubdpanel
						.getWorkTabbedPane().getSelectedComponent())
						.getJTable()) {
			HashVO[] sqlvos = null;
			if (evt.getSource() == ubdpanel.getSummaryTable()) {
				// rowAtPoint gives the view row under the pointer, or -1 below the last row, and
				// convertRowIndexToModel is needed because the summary table has an auto-created
				// row sorter.
				int indexrow = ubdpanel.getSummaryTable().rowAtPoint(
						evt.getPoint());
				if (indexrow <= -1) {
					return;
				}
				HashVOTableModel model = (HashVOTableModel) ubdpanel
						.getSummaryTable().getModel();
				indexrow = ubdpanel.getSummaryTable().convertRowIndexToModel(
						indexrow);
				String pk_summary = model.getVoByrow(indexrow)
						.getStringValue("pk_summary");
				// These look-ups use the same localized labels addSumaryVo writes as attribute
				// names, so the labels must stay identical in both places.
				String busiaction = model.getVoByrow(indexrow)
						.getStringValue(
								LangResUtil.getInstance().getRes("业务操作"));
				String ubdversion = model.getVoByrow(indexrow)
						.getStringValue(
								LangResUtil.getInstance().getRes("UBD版本"));
				// The tab name joins the two values directly, e.g. action save and version v2 give
				// the tab savev2.
				String tabname = busiaction + ubdversion;
				Map<String, String> map = new HashMap<String, String>();
				map.put("pk_summary", pk_summary);
				Object obj = this.callRemoteMethod("queryResultByCon",
						new Class[] { String.class, Map.class }, new Object[] {
								"ubd_remote", map });
				// The remote rows are converted for display, while the callid of the first raw row
				// fetches the SQL for the footer; if the remote lookup fails or returns no rows,
				// sqlvos stays null.
				if (obj instanceof HashVO[]) {
					HashVO[] remotevos = (HashVO[]) obj;
					List<HashVO> remotelist = convertRemoteVos(remotevos);
					ubdpanel.getWorkTabbedPane().insertVOs(
							remotelist.toArray(new HashVO[0]), tabname, false,
							null, null);
					if(!Toolkit.isEmpty(remotevos)){
						HashVO remotevo = remotevos[0];
						String callid = remotevo.getStringValue("callid");
						map.clear();
						map.put("callid", callid);
						obj = this.callRemoteMethod("queryResultByCon",
								new Class[] { String.class, Map.class }, new Object[] {
										"ubd_sql", map });
						if (obj instanceof HashVO[]) {
							sqlvos = (HashVO[]) obj;
						}
					}
				}
			}else if(evt.getSource() == ((TablePanel) ubdpanel
			.getWorkTabbedPane().getSelectedComponent()).getJTable()){
				// A press on a remote-call table loads the SQL for that row's callid, which
				// convertRemoteVos kept under the plain key callid.
				int indexrow = ((TablePanel) ubdpanel
						.getWorkTabbedPane().getSelectedComponent()).getJTable().rowAtPoint(
								evt.getPoint());
				if (indexrow <= -1) {
					return;
				}
				HashVOTableModel model = (HashVOTableModel) ((TablePanel) ubdpanel
						.getWorkTabbedPane().getSelectedComponent()).getJTable().getModel();
				HashVO vo = model.getVoByrow(indexrow);
				String callid = vo.getStringValue("callid") ;
				Map<String,String> map  = new HashMap<String,String>() ;
				map.put("callid", callid) ;
				Object obj = this.callRemoteMethod("queryResultByCon",
						new Class[] { String.class, Map.class }, new Object[] {
								"ubd_sql", map });
				if (obj instanceof HashVO[]) {
					sqlvos = (HashVO[]) obj;
				}
			}
			// convertSqlVos turns null into an empty list, so the footer is always updated and a
			// failed lookup clears it rather than leaving the previous call's SQL.
			List<HashVO> list = convertSqlVos(sqlvos);
			workPane.getFootTabbedPane().updateVosCurIdx(
					list.toArray(new HashVO[0]));
		}
	}

	/**
	 * 转换sql数据
	 * 
	 * @param vos
	 * @return
	 */
	private List<HashVO> convertSqlVos(HashVO[] vos) {
		// Copies four fields of each ubd_sql row into a new HashVO: callid as is, sql_text as sql,
		// and costtime and sqlrownum under localized labels. Null or empty input gives an empty
		// list, never null.
		List<HashVO> list = new ArrayList<HashVO>();
		if (Toolkit.isEmpty(vos)) {
			return list;
		}
		for (HashVO vo : vos) {
			HashVO newvo = new HashVO();
			newvo.setAttributeValue("callid", vo.getAttributeValue("callid"));
			newvo.setAttributeValue("sql", vo.getAttributeValue("sql_text"));
			newvo.setAttributeValue(LangResUtil.getInstance().getRes("耗时"),
					vo.getAttributeValue("costtime"));
			newvo.setAttributeValue(LangResUtil.getInstance().getRes("结果集"),
					vo.getAttributeValue("sqlrownum"));
			list.add(newvo);
		}
		return list;
	}

	private List<HashVO> convertRemoteVos(HashVO[] vos) {
		// Builds one display row per ubd_remote row, with pk_summary hidden and callid kept under
		// its raw key, because doRowSelected and remoteChangeListener read callid back from the
		// selected tab row. The other fields are renamed to localized labels and ts is copied
		// unchanged. Empty input gives an empty list.
		List<HashVO> list = new ArrayList<HashVO>();
		if (Toolkit.isEmpty(vos)) {
			return list;
		}
		for (HashVO vo : vos) {
			HashVO newvo = new HashVO();
			newvo.setHideAttributeValue("pk_summary", vo
					.getStringValue("pk_summary"));
			newvo.setAttributeValue("callid", vo.getAttributeValue("callid"));
			newvo.setAttributeValue(LangResUtil.getInstance().getRes("业务操作"),
					vo.getStringValue("busiaction"));
			newvo.setAttributeValue(LangResUtil.getInstance().getRes("调用方法"), vo
					.getStringValue("remoteCallMethod"));
			newvo.setAttributeValue(LangResUtil.getInstance().getRes("开始时间"), vo
					.getAttributeValue("begintime"));
			newvo.setAttributeValue(LangResUtil.getInstance().getRes("耗时"),
					vo.getStringValue("costtime"));
			newvo.setAttributeValue(LangResUtil.getInstance().getRes("sql耗时"),
					vo.getAttributeValue("sqlcosttime"));
			newvo.setAttributeValue(LangResUtil.getInstance().getRes("sql数量"),
					vo.getAttributeValue("sqlnum"));
			newvo.setAttributeValue(LangResUtil.getInstance().getRes("结果集"),
					vo.getAttributeValue("readrownum"));
			newvo.setAttributeValue(LangResUtil.getInstance()
					.getRes("读结果集耗时"), vo.getAttributeValue("readresulttime"));
			newvo.setAttributeValue(LangResUtil.getInstance().getRes("上行流量"),
					vo.getAttributeValue("readfromclientbytes"));
			newvo.setAttributeValue(LangResUtil.getInstance().getRes("下行流量"),
					vo.getAttributeValue("writetoclientbytes"));
			newvo.setAttributeValue(LangResUtil.getInstance()
					.getRes("上行网络耗时"), vo.getAttributeValue("readfromclienttime"));
			newvo.setAttributeValue(LangResUtil.getInstance().getRes("下行网络耗时"),
					vo.getAttributeValue("writetoclienttime"));
			newvo.setAttributeValue(LangResUtil.getInstance().getRes("未关闭连接数"),
					vo.getAttributeValue("notclosedconnectioncount"));
			newvo.setAttributeValue(LangResUtil.getInstance().getRes("事务数"),
					vo.getAttributeValue("cc"));
			newvo.setAttributeValue(
					LangResUtil.getInstance().getRes("访问Master次数"), vo
							.getAttributeValue("cm"));
			newvo.setAttributeValue("ts", vo.getAttributeValue("ts"));
			list.add(newvo);
		}

		return list;
	}

	/**
	 * 调用远程方法
	 * 
	 * @param method
	 * @param paramTypes
	 * @param params
	 * @return
	 */
	private Object callRemoteMethod(String method, Class[] paramTypes,
			Object[] params) {
		// Sends method to the ubdserver service: the domain name goes through ResourceManager for
		// the request and through getDomain for the target URL, and resource comes from the field.
		// Pass null types and params for a method without arguments. The result is returned
		// untouched, so callers check its type before use.
		RequestInfo request = new RequestInfo();

		request.setDomain(ResourceManager.getInstance().getDomain(domain));
		request.setServiceName("ubdserver");
		request.setMethodName(method);
		request.setParameter(params);
		request.setParametertypes(paramTypes);
		request.setResource(resource);

		return URLCommuniatcor.remoteCall(request, this.getDomain(domain)
				.getRequestURL());
	}

	/**
	 * 远程调用监听器
	 */
	class remoteChangeListener implements StatChangeListener {

		/**
		 * Reacts only to SWITCH events raised by the remote-call tab pane. It returns without
		 * change when no tab is selected, clears the footer by passing null when the new tab's
		 * table has no selected row, and otherwise reloads the footer with the SQL of that row's
		 * callid.
		 */
		@Override
		public void changed(WorkChangeEvent event) {
			if (!event.getEventType().equals("SWITCH")) {
				return;
			}
			boolean flag = event.getEvent().getSource()
					.equals(ubdpanel.getWorkTabbedPane());
			if (!flag) {
				return;
			}
			if (ubdpanel.getWorkTabbedPane().getSelectedComponent() == null) {
				return;
			}
			JTable jtable = ((TablePanel) ubdpanel.getWorkTabbedPane()
					.getSelectedComponent()).getJTable();
			HashVO[] sqlvos = null;
			int index = jtable.getSelectedRow();
			if (index <= -1) {
				workPane.getFootTabbedPane().updateVosCurIdx(sqlvos);
				return;
			}
			HashVOTableModel model = (HashVOTableModel) jtable.getModel();
			HashVO vo = model.getVoByrow(index);
			String callid = vo.getStringValue("callid");
			Map<String, String> map = new HashMap<String, String>();
			map.put("callid", callid);
			Object obj = callRemoteMethod("queryResultByCon", new Class[] {
					String.class, Map.class }, new Object[] { "ubd_sql", map });
			if (obj instanceof HashVO[]) {
				sqlvos = (HashVO[]) obj;
			}
			workPane.getFootTabbedPane().updateVosCurIdx(sqlvos);

		}

	}

	/**
	 * UBD 面板
	 */
	class UbdPanel extends JSplitPane {

		private static final long serialVersionUID = 1L;
		/**
		 * A vertical split with the summary table in a scroll pane on top and the UbdWorkTabPane
		 * of remote-call tabs below; each component is created lazily by its getter, once per
		 * panel.
		 */
		private JTable summarytable = null;
		private JScrollPane summaryScrollPanel = null;
		private UbdPanel ubdPanel = null;
		private UbdWorkTabPane tabPane = null;

		/**
		 * Returns a panel held by this object, creating it on the first call; later calls on the
		 * same object return that same panel.
		 */
		public UbdPanel getInstance() {
			if (ubdPanel == null) {
				ubdPanel = new UbdPanel();
			}
			return ubdPanel;
		}

		private UbdPanel() {
			init();
		}

		/**
		 * Expects a non-null array; updateUiBySumary screens out null and empty input. Each raw
		 * ubd_summary row becomes a display row keyed by localized labels, with pk_summary hidden
		 * for deleteUbd and doRowSelected. A new HashVOTableModel replaces the old one, so earlier
		 * rows are dropped.
		 */
		public void addSumaryVo(HashVO[] vos) {
			HashVO[] newvos = new HashVO[vos.length];
			for (int i = 0; i < vos.length; i++) {
				HashVO newvo = new HashVO();
				newvo.setHideAttributeValue("pk_summary", vos[i]
						.getStringValue("pk_summary"));
				newvo.setAttributeValue(
						LangResUtil.getInstance().getRes("业务操作"),
						vos[i].getStringValue("busiaction"));
				newvo.setAttributeValue(
						LangResUtil.getInstance().getRes("UBD版本"),
						vos[i].getStringValue("ubdversion"));
				newvo.setAttributeValue(
						LangResUtil.getInstance().getRes("远程调用次数"),
						vos[i].getStringValue("remotecall"));
				newvo.setAttributeValue(
						LangResUtil.getInstance().getRes("耗时"),
						vos[i].getStringValue("costtime"));
				newvo.setAttributeValue(LangResUtil.getInstance()
						.getRes("sql耗时"), vos[i].getStringValue("sqlcosttime"));
				newvo.setAttributeValue(
						LangResUtil.getInstance().getRes("sql数量"), vos[i]
								.getStringValue("sqlnum"));
				newvo.setAttributeValue(
						LangResUtil.getInstance().getRes("结果集"), vos[i]
								.getStringValue("resultnum"));
				newvo.setAttributeValue(
						LangResUtil.getInstance().getRes("读结果集耗时"), vos[i]
								.getStringValue("readresulttime"));
				newvo.setAttributeValue(
						LangResUtil.getInstance().getRes("上行流量"), vos[i]
								.getStringValue("readfromclientbytes"));
				newvo.setAttributeValue(
						LangResUtil.getInstance().getRes("下行流量"), vos[i]
								.getStringValue("writetoclientbytes"));
				newvo.setAttributeValue(
						LangResUtil.getInstance().getRes("上行网络耗时"), vos[i]
								.getStringValue("readfromclienttime"));
				newvo.setAttributeValue(
						LangResUtil.getInstance().getRes("下行网络耗时"), vos[i]
								.getStringValue("writetoclienttime"));
				newvo.setAttributeValue(
						LangResUtil.getInstance().getRes("未关闭连接数"), vos[i]
								.getStringValue("notclosed"));
				newvo.setAttributeValue(
						LangResUtil.getInstance().getRes("事务数"), vos[i]
								.getStringValue("cc"));
				newvo.setAttributeValue(
						LangResUtil.getInstance().getRes("访问Master次数"), vos[i]
								.getStringValue("cm"));
				newvo.setAttributeValue(
						LangResUtil.getInstance().getRes("环境配置"), vos[i]
								.getStringValue("machineparam"));
				newvo.setAttributeValue(
						LangResUtil.getInstance().getRes("测试场景"), vos[i]
								.getStringValue("appparam"));
				newvo.setAttributeValue(
						LangResUtil.getInstance().getRes("版本说明"), vos[i]
								.getStringValue("productversion"));
				newvos[i] = newvo;
			}
			HashVOTableModel model = new HashVOTableModel(newvos);
			getSummaryTable().setModel(model);
			getSummaryTable().updateUI();
			SortManager.getSortManager(summarytable);

		}

		private void init() {

			// A 150-pixel divider gives the summary the top part; the divider is 2 pixels wide and
			// can be collapsed with one click.
			setOrientation(JSplitPane.VERTICAL_SPLIT);
			setDividerSize(2);
			setDividerLocation(150);
			setBottomComponent(getWorkTabbedPane());
			setTopComponent(getNorthPanel());
			setOneTouchExpandable(true);
		}

		private JScrollPane getNorthPanel() {
			if (summaryScrollPanel == null) {
				summaryScrollPanel = new JScrollPane();
				summaryScrollPanel.setViewportView(getSummaryTable());
				// Columns keep their own widths because getSummaryTable turns auto-resize off, so
				// a horizontal scroll bar is always shown for the many summary columns.
				summaryScrollPanel
						.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
				summaryScrollPanel.setBorder(BorderFactory.createTitledBorder(
						LangResUtil.getInstance().getRes("概要")));

			}
			return summaryScrollPanel;
		}

		public UbdWorkTabPane getWorkTabbedPane() {
			if (tabPane == null) {
				tabPane = new UbdWorkTabPane();
				tabPane.setBorder(BorderFactory.createTitledBorder(
						LangResUtil.getInstance().getRes("远程调用")));
				// The pane is registered as its own ChangeListener, and a remoteChangeListener is
				// added through addStatChangeListener; that listener acts only on the SWITCH
				// events it is given.
				tabPane.addChangeListener(tabPane);
				tabPane.addStatChangeListener(new remoteChangeListener());
			}
			return tabPane;
		}

		public JTable getSummaryTable() {
			if (summarytable == null) {
				summarytable = new JTable();
				summarytable.addMouseListener(new MouseAdapter() {

					@Override
					public void mousePressed(MouseEvent evt) {
						if (evt.getClickCount() == 2) {
							StatContext.getInstance().getCurStat()
									.getEventHandler().doRowDoubleClick(evt,
											summarytable);
						} else if (evt.getClickCount() == 1) {
							StatContext.getInstance().getCurStat()
									.getEventHandler().doRowSelected(evt);
						}
					}

				});
				// The auto-created row sorter lets users sort by clicking headers, which is why
				// callers convert view rows with convertRowIndexToModel.
				summarytable.setAutoCreateRowSorter(true);
				summarytable
						.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			}
			return summarytable;
		}

	}

	/**
	 * 新增UBD
	 */
	public class UbdAddDialog extends JDialog implements ActionListener {
		private static final long serialVersionUID = 1L;
		/**
		 * Modal 400 by 300 form: two text areas and a version field sent with the upload, and a
		 * log path typed in or filled by the file chooser button. The dialog itself listens to all
		 * three buttons and tells them apart by reference.
		 */
		private JTextArea machineparam;
		private JTextArea appparam;
		private JTextField productversion;

		private JButton fileSelectBtn = null;

		private JTextField pathTxt = null;

		private JPanel btnPnl = null;// 按钮面板

		private JButton okBtn = null;// 确定按钮

		private JButton cancelBtn = null;// 取消按钮

		public UbdAddDialog() {
			setTitle(LangResUtil.getInstance().getRes("新增UBD"));
			this.setPreferredSize(new Dimension(400, 300));
			this.setSize(getPreferredSize());
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.setModal(true);
			this.setLocationRelativeTo(mf);
			this.add(getCenterPanel(), BorderLayout.CENTER);
			this.add(getBtnPanel(), BorderLayout.SOUTH);

		}

		public JPanel getCenterPanel() {
			JPanel panel = new JPanel();
			// With a null layout every component needs explicit bounds; moving one means adjusting
			// its neighbours' coordinates too.
			panel.setLayout(null);

			JLabel label_2 = new JLabel(LangResUtil.getInstance().getRes(
					"版本说明："));
			label_2.setBounds(28, 141, 71, 24);
			panel.add(label_2);

			productversion = new JTextField();
			productversion.setColumns(10);
			productversion.setBounds(109, 142, 161, 24);
			panel.add(productversion);

			JLabel label_3 = new JLabel(LangResUtil.getInstance().getRes(
					"日志目录："));
			label_3.setBounds(28, 175, 71, 24);
			panel.add(label_3);

			pathTxt = new JTextField();
			pathTxt.setColumns(10);
			pathTxt.setBounds(109, 176, 161, 24);
			panel.add(pathTxt);

			fileSelectBtn = new JButton(LangResUtil.getInstance()
					.getRes(("浏览")));
			fileSelectBtn.setBounds(280, 175, 59, 25);
			fileSelectBtn.addActionListener(this);
			panel.add(fileSelectBtn);

			machineparam = new JTextArea();
			machineparam.setBorder(BorderFactory.createTitledBorder("环境配置"));
			machineparam.setBounds(28, 10, 366, 49);
			panel.add(machineparam);
			machineparam.setColumns(10);

			appparam = new JTextArea();
			appparam.setBorder(BorderFactory.createTitledBorder("测试场景"));
			appparam.setBounds(28, 82, 366, 49);
			panel.add(appparam);
			appparam.setColumns(10);
			return panel;
		}

		/**
		 * OK always closes the dialog after addUbd, even when addUbd only showed a warning and
		 * returned early, so the user must reopen it to correct the path.
		 */
		@Override
		public void actionPerformed(ActionEvent event) {
			if (event.getSource().equals(fileSelectBtn)) {
				selectPatch();
			} else if (event.getSource().equals(okBtn)) {
				addUbd();
				this.dispose();
			} else if (event.getSource().equals(cancelBtn)) {
				this.dispose();
			}
		}

		/**
		 * 新增概要
		 */
		private void addUbd() {
			// Validates the path, unpacks a .jar or .zip into tmp/jarlog under the working
			// directory, collects the log files, reads their bytes into FileVOs and sends them
			// with the three form texts to processFile through LongTimeTask.
			String filepath = pathTxt.getText();
			File file = new File(filepath);
			if (Toolkit.isEmpty(filepath) || !file.exists()) {
				JOptionPane.showMessageDialog(this, LangResUtil.getInstance()
						.getRes("请选择要导入的日志目录"));
				return;
			}
			if (file.getName().endsWith(".jar")
					|| file.getName().endsWith(".zip")) {
				File tmp = new File("tmp/jarlog");
				// The extraction folder is deleted first so files from an earlier archive are not
				// uploaded again. If unjar fails, file still points to the archive, whose .jar or
				// .zip name isExcludeFile rejects, so the empty-list message follows.
				Toolkit.delDir(tmp.getPath());
				if (!tmp.exists()) {
					tmp.mkdirs();
				}
				try {
					JarUtil.unjar(file, tmp);
					file = tmp;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ArrayList<File> al = getAllListFiles(file, null);
			if (Toolkit.isEmpty(al)) {
				JOptionPane.showMessageDialog(this, LangResUtil.getInstance()
						.getRes("必须包含服务器端日志!"));
				return;
			}
			List<FileVO> list = new ArrayList<FileVO>();
			// Files that cannot be read are skipped; if none can be read, list stays empty and the
			// method ends without any message.
			for (File logfile : al) {
				try {
					FileVO vo = new FileVO();
					vo.setContent(Toolkit.getFileBytes(logfile
							.getCanonicalPath()));
					vo.setName(logfile.getName());
					list.add(vo);
				} catch (Exception e) {
					// unreadable files are skipped
				}
			}

			if (!Toolkit.isEmpty(list)) {
				String machineparam1 = machineparam.getText();
				String appparam1 = appparam.getText();
				String productversion1 = productversion.getText();
				try {
					Object obj = LongTimeTask.procclongTime(mf, LangResUtil
							.getInstance().getRes("正在新增UBD，请稍后......"),
							"ubdserver", "processFile", new Class[] {
									List.class, String.class, String.class,
									String.class }, new Object[] { list,
									machineparam1, appparam1, productversion1 },
							getDomain());
					// A Boolean gives success or failure; any other non-empty result is shown as
					// an error code after the failure text; an empty result shows nothing.
					// Exceptions from the call are shown with their message.
					if (!Toolkit.isEmpty(obj)) {
						if (obj instanceof Boolean) {
							boolean flag = (Boolean) obj;
							if (flag) {
								JOptionPane.showMessageDialog(this, LangResUtil
										.getInstance().getRes("新增成功"));
							} else {
								JOptionPane.showMessageDialog(this, LangResUtil
										.getInstance().getRes("新增失败"));
							}
						} else {
							JOptionPane.showMessageDialog(this, LangResUtil
									.getInstance().getRes("新增失败，错误代码：")
									+ obj);
						}
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(mf, e.getMessage());
				}
			}
		}

		/**
		 * 获取所有的文件
		 * 
		 * @param file
		 * @param al
		 */
		private ArrayList<File> getAllListFiles(File file, ArrayList<File> al) {
			// Walks the tree depth first, adding every non-directory that isExcludeFile accepts to
			// the one list al, created by the top call and passed down. A plain file as input is
			// treated as a one-file list. The list is sorted at each level, and the top call's
			// sort leaves it ordered by last modification.
			File[] files = null;
			if (file.isDirectory()) {
				files = file.listFiles();
			} else {
				files = new File[] { file };
			}

			if (al == null) {
				al = new ArrayList<File>();
			}
			for (int i = 0; i < files.length; i++) {
				if (!files[i].isDirectory()) {

					if (!isExcludeFile(files[i].getName())) {
						al.add(files[i]);
					}

				} else {
					getAllListFiles(files[i], al);
				}
			}
			sortFile(al);
			return al;
		}

		/**
		 * Rules in order: any EXCLUDEFILE substring rejects; otherwise a name containing log is
		 * kept; otherwise a name with no dot is kept and any other is rejected. Examples:
		 * server.log kept, nc-log.log rejected, trace kept, readme.txt rejected, catalog.txt kept
		 * because it contains log.
		 */
		private boolean isExcludeFile(String filename) {
			for (int i = 0; i < EXCLUDEFILE.length; i++) {
				if (filename.indexOf(EXCLUDEFILE[i]) > -1) {
					return true;
				}
			}
			if (filename.indexOf("log") > -1) {
				return false;
			} else {
				if (filename.indexOf(".") < 0) {
					return false;
				}
				return true;
			}

		}

		private void sortFile(ArrayList<File> effFile) {
			Toolkit.sort(effFile, new Defcomparator());
		}

		class Defcomparator implements Comparator {

			@Override
			public int compare(Object o1, Object o2) {
				// Orders files by lastModified, oldest first, so the upload list runs from oldest
				// to newest.
				File file1 = (File) o1;
				File file2 = (File) o2;
				return file1.lastModified() > file2.lastModified() ? 1 : -1;
			}

		}

		private JPanel getBtnPanel() {
			// okBtn and cancelBtn are kept in fields because actionPerformed compares the event
			// source with them.
			okBtn = new JButton(LangResUtil.getInstance().getRes("确定"));
			okBtn.setBounds(140, 210, 59, 25);
			cancelBtn = new JButton(LangResUtil.getInstance().getRes("取消"));
			cancelBtn.setBounds(235, 210, 59, 25);
			okBtn.addActionListener(this);
			cancelBtn.addActionListener(this);

			btnPnl = new JPanel();
			btnPnl.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 10));// 流布局,居中，横向间隔20像素，纵向间隔10像素
			btnPnl.add(okBtn);
			btnPnl.add(cancelBtn);
			return btnPnl;
		}

		private void selectPatch() {
			// Starts in the working directory and accepts a file or a folder, matching addUbd,
			// which takes either a log folder or a .jar/.zip. The path is set only when a file is
			// chosen and the dialog is approved.
			JFileChooser chooser = new JFileChooser(".");
			chooser.setMultiSelectionEnabled(false);
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			chooser.setDialogTitle(LangResUtil.getInstance().getRes(
					LangResUtil.getInstance().getRes("选择导入日志文件目录")));
			int returnVal = chooser.showSaveDialog(mf);
			File file = chooser.getSelectedFile();
			if (Toolkit.isEmpty(file)) {
				return;
			}
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}
			try {
				pathTxt.setText(file.getCanonicalPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 编辑模型
	 * 
	 */
	@SuppressWarnings({ "rawtypes", "serial" })
	class EditTableModel extends javax.swing.table.AbstractTableModel {
		// Read-only String table over HashVOs whose columns are the given names minus pk_summary;
		// each cell is the row's string value for its column name, copied once in the constructor.
		private String[] tmpcolumnames = null;
		private String[] columnames = null;
		private Object[][] data = null;
		private HashVO[] vos = null;

		public EditTableModel(String[] columnames, HashVO[] vos) {
			this.tmpcolumnames = columnames;
			this.vos = vos;
			initColumNames();
			// data is sized with the given column count, before pk_summary is dropped, so when
			// that name is present the last cell of each row stays null; JTable only asks for
			// indexes below getColumnCount.
			data = new Object[vos.length][columnames.length];
			convertVotoData();
		}

		public HashVO[] getVos() {
			return vos;
		}

		private void initColumNames() {
			List<String> list = new ArrayList<String>();
			for (String str : this.tmpcolumnames) {
				if (!str.equals("pk_summary")) {
					list.add(str);
				}
			}
			columnames = list.toArray(new String[0]);
		}

		private void convertVotoData() {

			for (int i = 0; i < vos.length; i++) {
				for (int j = 0; j < this.columnames.length; j++) {
					this.data[i][j] = this.vos[i]
							.getStringValue(this.columnames[j]);
				}

			}
		}

		// Returns the copied cells of one row, or null for -1, the value JTable uses for no
		// selection.
		public Object[] getDataByRowid(int rowid) {
			if (this.data == null || rowid == -1) {
				return null;
			}
			return this.data[rowid];
		}

		@Override
		public int getRowCount() {
			if (null != this.data) {
				return this.data.length;

			} else {
				return 0;
			}
		}

		@Override
		public int getColumnCount() {
			return columnames.length;
		}

		@Override
		public String getColumnName(int column) {
			return columnames[column];
		}

		@Override
		public Class getColumnClass(int columnIndex) {
			return String.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (null != this.data) {
				return this.data[rowIndex][columnIndex];
			} else {
				return null;
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			this.data[rowIndex][columnIndex] = aValue;
		}
	}

	/**
	 * 查询的对话框
	 * 
	 */
	class ubdQueryDialog extends JDialog implements ActionListener {

		/**
		 * Modal form asking for a business action; OK queries ubd_summary with it and hands the
		 * rows to updateUiBySumary.
		 */
		private JButton okBtn = null;// 确定按钮

		private JButton cancelBtn = null;// 取消按钮

		private JPanel btnPnl = null;// 按钮面板

		private JTextField busiaction = null;

		public ubdQueryDialog() {
			this.setTitle(LangResUtil.getInstance().getRes("查询"));
			this.setPreferredSize(new Dimension(400, 200));
			this.setSize(getPreferredSize());
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.setModal(true);
			this.setLocationRelativeTo(mf);
			this.add(getPanel(), BorderLayout.CENTER);
			this.add(getBtnPanel(), BorderLayout.SOUTH);

		}

		private JPanel getBtnPanel() {
			okBtn = new JButton(LangResUtil.getInstance().getRes(
					LangResUtil.getInstance().getRes("确定")));
			cancelBtn = new JButton(LangResUtil.getInstance().getRes(
					LangResUtil.getInstance().getRes("退出")));
			okBtn.setPreferredSize(new Dimension(80, 20));
			cancelBtn.setPreferredSize(new Dimension(80, 20));
			okBtn.addActionListener(this);
			cancelBtn.addActionListener(this);

			btnPnl = new JPanel();
			btnPnl.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 10));// 流布局,居中，横向间隔20像素，纵向间隔10像素
			btnPnl.add(okBtn);
			btnPnl.add(cancelBtn);
			return btnPnl;
		}

		private JPanel getPanel() {
			JPanel centerPanel = new JPanel();
			centerPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			centerPanel.add(new JLabel(LangResUtil.getInstance().getRes(
					"业务操作：")));
			centerPanel.add(getBusiaction());
			return centerPanel;
		}

		private JTextField getBusiaction() {
			if (busiaction == null) {
				busiaction = new JTextField();
				busiaction.setPreferredSize(new Dimension(200, 20));
			}
			return busiaction;
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// An empty action keeps the dialog open with a prompt. After the query the dialog
			// closes whatever came back; only a HashVO[] result reaches the table, and an empty
			// array there shows the no-data message.
			if (event.getSource().equals(okBtn)) {
				String busiaction = getBusiaction().getText();
				if (Toolkit.isEmpty(busiaction)) {
					JOptionPane.showMessageDialog(this, LangResUtil
							.getInstance().getRes("请输入要查询的业务操作！"));
					return;
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("busiaction", busiaction);
				Object obj = UbdEventHandler.this.callRemoteMethod(
						"queryResultByCon", new Class[] { String.class,
								Map.class }, new Object[] { "ubd_summary", map });
				if (obj instanceof HashVO[]) {
					HashVO[] summaryvos = (HashVO[]) obj;

					updateUiBySumary(summaryvos);
				}
				this.dispose();
			} else if (event.getSource().equals(cancelBtn)) {
				this.dispose();
			}
		}
	}
}
