/*
 * Drives a Swing monitoring page for log snapshots and their performance reports, which it gets
 * from the remote nprcentral service. Toolbar buttons and popup items are routed by display name
 * through btnClick to actions that call the service and then reload the tables. refresh fetches
 * snapshot rows and report rows, groups the reports by snapshot path in dataMap and fills the main
 * table; freshBodyDate then shows one snapshot's reports in the foot table. setServiceResource
 * must run first, because it assigns the domain and workPane that every action uses.
 */
package nc.npr.ui;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.ComponentCreator;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.WorkTabbedPane;
import nc.npr.vo.XPRFileVO;
import nc.patchmanager.service.FileVO;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.LongTimeTask;
import nc.vo.pub.lang.UFDateTime;

/**
 * Dialogs use the inherited mf as their parent frame.
 */
public class NprCentralEventHandler extends DefaultEventHandler {

	private ServiceResource resource = null;

	private String domain = null;

	private WorkTabbedPane workPane;

	/**
	 * Keys every snapshot path from the last refresh; a snapshot without reports maps to null, not
	 * to an empty list. Each refresh replaces the whole map.
	 */
	private Map<String, List<HashVO>> dataMap = null;

	/**
	 * Remembers the last download directory so the next chooser opens there; it starts at the
	 * working directory.
	 */
	private String filebase = ".";

	private final boolean onAsync = false;

	@Override
	public void buttonClicked(ButtonEvent be) {
		String name = be.getButtonObject().getName();
		btnClick(name);
	}

	/**
	 * Toolbar buttons and popup menu items share this dispatch by display name; a name that
	 * matches no branch does nothing.
	 */
	private void btnClick(String name) {
		if (name.equals("刷新")) {
			this.doRefresh();
		} else if (name.equals("生成日志快照")) {

			this.doSnapshot();

		} else if (name.equals("生成报告")) {

			this.onCreateReport();

		} else if (name.equals("打开报告")) {

			this.onOpenReport();

		} else if (name.equals("下载报告")) {

			this.onSaveReport();
			
		} else if (name.equals("调度配置")) {
			
			this.onNprConfig();
			
		} else if(name.equals("删除")) {
			
			this.onDeleteReport();
			
		} else if(name.equals("清空")) {
			
			this.onClear();
			
		} else if(name.equals("测试")) {
			
			this.onTest();
			
		} else if(name.equals("重命名")) {
			
			this.onRenameTest();
			
		}
	}

	private void onTest() {
		this.callRemoteMethod("onTest",null,null);
	}

	private void onRenameTest() {
		this.callRemoteMethod("onRenameTest",null,null);
	}

	/**
	 * Builds a request for the nprcentral service on the current domain and posts it to that
	 * domain's request URL.
	 */
	private Object callRemoteMethod(String method, Object[] params, Class<?>[] paramClazzs) {
		RequestInfo request = new RequestInfo();
		request.setDomain(this.getDomain(this.domain));
		request.setMethodName(method);
		request.setServiceName("nprcentral");
		// Parameters and their types are attached only when non-empty, so no-argument methods pass
		// null for both.
		if (!Toolkit.isEmpty(params)) {
			request.setParameter(params);
		}
		if (!Toolkit.isEmpty(paramClazzs)) {
			request.setParametertypes(paramClazzs);
		}
		// Returns the raw reply; callers test it for a RemoteException instance rather than
		// catching one.
		return URLCommuniatcor.remoteCall(request, getDomain(this.domain).getRequestURL());
	}

	private void creatReport(String beginTime, String endTime, boolean newThread) throws Exception {
		HashVO hsvo = this.getSelectRow();
		// The report is built from the snapshot path of the selected main-table row.
		String path = (String) hsvo.getAttributeValue("快照路径");
		// "analyse all" gives no times: the whole snapshot
		UFDateTime begin = beginTime == null ? null : new UFDateTime(beginTime), end = endTime == null ? null : new UFDateTime(endTime);
		Object res;
		// The synchronous path goes through LongTimeTask, which shows a wait message; the thread
		// path calls the service directly because it is already off the caller's thread.
		if (!newThread) {
			res = LongTimeTask.procclongTime(StatContext.getInstance().getMf(), "正在生成报告，请稍后...", "nprcentral",
					"creatReport", new Class[] { String.class, UFDateTime.class, UFDateTime.class }, new Object[] { path,
							begin, end }, getDomain(this.domain));
		} else {
			res = this.callRemoteMethod("creatReport",
					new Object[] { path, begin, end }, new Class[] {
							String.class, UFDateTime.class, UFDateTime.class });
		}
		// A failure comes back as a value, so it is rethrown here for the caller's RemoteException
		// handler.
		if (res instanceof RemoteException)
			throw (RemoteException) res;
		// Reloading clears the foot table, which is why both callers call freshBodyDate
		// afterwards.
		refresh();
	}

	/**
	 * 根据行号列表删除对应的数据
	 */
	private void deleteByRows(int[] rows) {
		// Sends one entry per selected snapshot: its path, mapped to the report names to delete
		// with it.
		Map<String, String[]> map = new HashMap<String, String[]>();
		HashVOTableModel tm = (HashVOTableModel) workPane.getTable().getJTable().getModel();
		for (int row : rows) {
			HashVO vo = tm.getVoByrow(row);
			if (Toolkit.isEmpty(vo)) {
				continue;
			}
			String path = vo.getStringValue("快照路径");
			List<HashVO> vos = this.dataMap.get(path);
			if (Toolkit.isEmpty(vos)) {
				continue;
			}
			// A report with an empty url leaves its slot null in the array that is sent.
			String[] bodyrows = new String[vos.size()];
			for (int k = 0; k < vos.size(); k++) {
				String url = vos.get(k).getStringValue("报告url");
				if (Toolkit.isEmpty(url)) {
					continue;
				}
				bodyrows[k] = url.substring(url.indexOf("/NPR") + 1, url.lastIndexOf("/"));
			}
			map.put(path, bodyrows);
		}
		this.callRemoteMethod("deleteSnapshot",new Object[]{map},new Class<?>[]{Map.class});
		this.refresh();
		// After reloading, the first snapshot's reports are shown, because refresh leaves the foot
		// table empty.
		if(this.dataMap.size()>0){
			freshBodyDate(0);
		}
	}

	@Override
	public void doRowSelected(MouseEvent evt) {
		int iSelRow = workPane.getTable().getJTable().rowAtPoint(evt.getPoint());
		// Clicks on any other table are ignored, even when they hit a row.
		boolean isTheTable = (evt.getSource() == StatContext.getInstance().getWorkPane().getTable().getJTable());

		if (isTheTable && iSelRow >= 0)
			this.freshBodyDate(iSelRow);
		else {
			return;
		}

	}

	private void doSnapshot() {
		try {
			LongTimeTask.procclongTime(StatContext.getInstance().getMf(), "正在生成快照，请稍后...", "nprcentral",
					"doSnapshot", null, null, getDomain(this.domain));
			JOptionPane.showMessageDialog(mf, "快照已生成");
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(mf, ex.getMessage());
		}

		// Reloads even if the snapshot failed, so the table matches the server.
		refresh();

	}

	private void freshBodyDate(int iSelRow) {
		HashVOTableModel tm = (HashVOTableModel) StatContext.getInstance().getWorkPane().getTable().getJTable()
				.getModel();
		HashVO voSel = tm.getVoByrow(iSelRow);
		String path = voSel.getStringValue("快照路径");
		List<HashVO> bodyVOList = this.dataMap.get(path);
		// A snapshot with no reports, null in dataMap, empties the report tab.
		if (Toolkit.isEmpty(bodyVOList)) {
			workPane.getFootTabbedPane().updateVosCurIdx(null, "性能报告");
			return;
		}
		HashVO[] bodyVO = bodyVOList.toArray(new HashVO[bodyVOList.size()]);

		workPane.getFootTabbedPane().updateVosCurIdx(bodyVO, "性能报告");
	}

	/**
	 * 获取表体选中的行
	 */
	private HashVO getBodySelectRowVO() {
		// The foot table lists the reports of the snapshot currently shown.
		int iSelRow = workPane.getFootTabbedPane().getTable().getJTable().getSelectedRow();
		if (iSelRow < 0) {
			return null;
		}
		HashVOTableModel tm = (HashVOTableModel) workPane.getFootTabbedPane().getTable().getJTable().getModel();
		return tm.getVoByrow(iSelRow);
	}

	/**
	 * 获取表体选中的多行
	 */
	private HashVO[] getBodySelectRowVOs() {
		int[] iSelRows = workPane.getFootTabbedPane().getTable().getJTable().getSelectedRows();
		if (Toolkit.isEmpty(iSelRows)) {
			return null;
		}
		HashVOTableModel tm = (HashVOTableModel) workPane.getFootTabbedPane().getTable().getJTable().getModel();
		HashVO[] retVOs = new HashVO[iSelRows.length];
		for (int i = 0; i < iSelRows.length; i++)
			retVOs[i] = tm.getVoByrow(iSelRows[i]);
		return retVOs;
	}

	/**
	 * Warns the user and returns null when no main-table row is selected.
	 */
	private HashVO getSelectRow() {
		int iSelRow = workPane.getTable().getJTable().getSelectedRow();
		if (iSelRow < 0) {
			JOptionPane.showMessageDialog(mf, "请先选择一行！");
			return null;
		}
		HashVOTableModel tm = (HashVOTableModel) workPane.getTable().getJTable().getModel();
		return tm.getVoByrow(iSelRow);
	}

	private void onClear() {
		// 判断数据是否为空
		if (Toolkit.isEmpty(this.dataMap)) {
			return;
		}
		// Everything is deleted on the server only after an explicit Yes.
		if (JOptionPane.showConfirmDialog(mf, "确认删除所有快照及日志吗，删除后将无法恢复", "询问", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}

		this.callRemoteMethod("clearNPR",null,null);
		refresh();
	}

	private void onCreateReport() {
		// 选择日期
		NPRAnalyseTimeDialog dialog = new NPRAnalyseTimeDialog();
		dialog.setModal(true);
		dialog.setVisible(true);
		if (!dialog.isOK()) {
			return;
		}
		try {
			// 校验日期的合法性
			String begin = dialog.getBeginTime();
			String end = dialog.getEndTime();
			// With "analyse all" the dates are not checked; otherwise both must be present and
			// distinct, and begin must come first.
			if (!dialog.isAnalyseAll()) {
				if (Toolkit.isEmpty(begin) || Toolkit.isEmpty(end)) {
					JOptionPane.showMessageDialog(mf, "起止日期不能为空");
					return;
				}
				if (begin.equals(end)) {
					JOptionPane.showMessageDialog(mf, "起止日期不能相同");
					return;
				}
				// Compared as UFDateTime values, not as strings.
				if (new UFDateTime(begin).compareTo(new UFDateTime(end)) > 0) {
					JOptionPane.showMessageDialog(mf, "结束日期要晚于起始日期");
					return;
				}
			}

			// 远程调用生成报告
			if (!dialog.isNewThread()) {
				this.creatReport(dialog.getBeginTime(), dialog.getEndTime(), false);
				this.freshBodyDate(workPane.getTable().getJTable().getSelectedRow());
				JOptionPane.showMessageDialog(mf, "报告已生成");
			} else {
				// Thread mode returns at once; CreateReport reports success or failure itself.
				new CreateReport(dialog.getBeginTime(), dialog.getEndTime()).start();
			}
		} catch (RemoteException e) {
			JOptionPane.showMessageDialog(mf, e.getMessage());
		} catch (Exception e) {
			JOptionPane.showMessageDialog(mf, "生成报告发生错误！");
			e.printStackTrace();
		}
	}

	/**
	 * Runs creatReport on its own thread and then refreshes the report tab for the selected row.
	 */
	class CreateReport extends Thread {
		private String beginTime = null;
		private String endTime = null;

		public CreateReport(String beginTime, String endTime) {
			super("NPRAsyncReport");
			this.beginTime = beginTime;
			this.endTime = endTime;
		}

		@Override
		public void run() {
			try {
				NprCentralEventHandler.this.creatReport(this.beginTime, this.endTime, true);
				NprCentralEventHandler.this.freshBodyDate(workPane.getTable().getJTable().getSelectedRow());
				JOptionPane.showMessageDialog(mf, "报告已生成");
			} catch (Exception e) {
				JOptionPane.showMessageDialog(mf, "生成报告发生错误！");
				e.printStackTrace();
			}
		}
	}

	private void onDeleteReport() {
		// 判断数据是否为空
		if (Toolkit.isEmpty(this.dataMap)) {
			return;
		}
		// Every selected main-table row is deleted with all of its reports.
		int[] rows = workPane.getTable().getJTable().getSelectedRows();// 选择多行删除
		this.deleteByRows(rows);
	}

	private void onNprConfig(){

		NPRConfigDialog configDialog = new NPRConfigDialog();
		configDialog.setLocationRelativeTo(mf);
		configDialog.setModal(true);
		configDialog.setVisible(true);

	}

	private void onOpenReport() {
		// 获取选择报告的url
		HashVO selVO = this.getBodySelectRowVO();
		if (Toolkit.isEmpty(selVO)) {
			JOptionPane.showMessageDialog(mf, "请选中表体某一行报告");
			return;
		}
		String reportURL = selVO.getStringValue("报告url");
		if (Toolkit.isEmpty(reportURL))
			return;
		try {
			Desktop.getDesktop().browse(new URI(reportURL));
		} catch (Exception e) {
			JOptionPane.showMessageDialog(mf, "打开报告失败，请将报告地址复制到浏览器中打开");
		}
	}

	private void onSaveReport() {
		// 获取选中的行
		HashVO[] selVOs = this.getBodySelectRowVOs();
		if (Toolkit.isEmpty(selVOs)) {
			JOptionPane.showMessageDialog(mf, "请选中表体一行或多行报告");
			return;
		}

		// 选择下载位置
		JFileChooser chooser = new JFileChooser(filebase); // 设置选择器
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY); // 设置为只能选择目录
		chooser.setDialogTitle("选择性能报告保存路径");
		int returnVal = chooser.showOpenDialog(mf); // 打开保存对话框

		// 如果点击OK按钮
		File file = chooser.getSelectedFile();
		if (file == null) {
			return;
		}
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}
		this.filebase = file.getAbsolutePath();

		List<String> list_nprnames = new ArrayList<String>();
		for (HashVO vo : selVOs) {
			String nprname = vo.getStringValue("报告url");
			if (Toolkit.isEmpty(nprname)) {
				continue;
			}
			// Takes the name between "gpr/" and the last slash, e.g. ".../gpr/abc/index.html"
			// gives "abc".
			nprname = nprname.substring(nprname.indexOf("gpr/") + 4, nprname.lastIndexOf("/"));
			list_nprnames.add(nprname);
		}
		Object res = this.callRemoteMethod("downloadReport",new Object[]{list_nprnames.toArray(new String[list_nprnames.size()])},new Class<?>[]{String[].class});
		// Any reply other than an XPRFileVO array is shown as an error, using the RemoteException
		// message when there is one.
		if (!(res instanceof XPRFileVO[])) {
			JOptionPane.showMessageDialog(mf, res instanceof RemoteException ? ((RemoteException) res).getMessage() : "下载报告失败");
			return;
		}
		XPRFileVO[] nprFileVOs = (XPRFileVO[]) res;
		// Each file is written under its report-name folder, below the relative path if one is
		// set, inside the chosen directory.
		File baseDir = new File(this.filebase);
		for (XPRFileVO vo : nprFileVOs) {
			// 新建NPR文件
			String destPath = this.filebase;
			String nprName = vo.getNprName();
			destPath += ("/" + nprName);
			File nprDest = new File(destPath);
			// Every directory and file path built from the reply is checked against baseDir before
			// it is created or written; entries that fall outside are skipped.
			if (!isWithin(baseDir, nprDest)) {
				continue;
			}
			if (!nprDest.exists()) {
				nprDest.mkdirs();
			}
			// 创建路径
			String relaPath = vo.getRelativePath();
			if (!Toolkit.isEmpty(relaPath)) {
				// The relative path is appended with no separator added.
				destPath += relaPath;
				File f = new File(destPath);
				if (!isWithin(baseDir, f)) {
					continue;
				}
				if (!f.exists())
					f.mkdir();
			}

			FileVO fileVO = vo.getFilevo();
			File target = new File(destPath + "/" + fileVO.getName());
			if (!isWithin(baseDir, target)) {
				continue;
			}
			Toolkit.writeFile(destPath + "/" + fileVO.getName(), fileVO.getContent());
		}
		JOptionPane.showMessageDialog(mf, "下载完成");
	}

	/**
	 * Compares canonical paths, so "." and ".." are resolved before the check.
	 */
	private boolean isWithin(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			// The trailing separator stops sibling names from matching, e.g. base "/out" accepts
			// "/out/a" but rejects "/out2/a"; an unresolvable path counts as outside.
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private void refresh() {
		// The reply holds two arrays: index 0 has the snapshot rows, index 1 the report rows.
		Object res = this.callRemoteMethod("getNprlog",null,null);
		HashVO[][] vos = res == null ? null : (HashVO[][]) res;
		HashVO[] logVOs = vos == null ? null : vos[0];
		if (Toolkit.isEmpty(logVOs)) {
			// With no snapshots, both tables are emptied and dataMap becomes an empty map rather
			// than null.
			this.dataMap = new HashMap<String, List<HashVO>>();
			workPane.updateVosCurIdx(null);
			workPane.getFootTabbedPane().updateVosCurIdx(null, "性能报告");
			return;
		}
		HashVO[] reportVOs = vos[1];

		this.dataMap = new HashMap<String, List<HashVO>>();
		for (HashVO vo : logVOs) {
			String dir = vo.getStringValue("快照路径");
			// Snapshots are keyed first, so snapshots without reports still appear in dataMap.
			this.dataMap.put(dir, null);
		}

		for (HashVO vo : reportVOs) {
			String dir = vo.getStringValue("快照路径");
			List<HashVO> list = this.dataMap.get(dir);
			// A null value means this path has no list yet, so one is created on the first report.
			if (Toolkit.isEmpty(list)) {
				list = new ArrayList<HashVO>();
				this.dataMap.put(dir, list);
			}
			list.add(vo);
		}

		for (HashVO vo : logVOs) {
			String dir = vo.getStringValue("快照路径");
			List<HashVO> list = this.dataMap.get(dir);
			// Report count per snapshot, e.g. three reports under one path give 3, and none gives
			// 0.
			vo.setAttributeValue("报告数", list == null ? 0 : list.size());
		}

		workPane.updateVosCurIdx(logVOs);
		// The report tab stays empty until a row is selected.
		workPane.getFootTabbedPane().updateVosCurIdx(null, "性能报告");
	}

	@Override
	public void setServiceResource(String domain, ServiceResource resource, IClientController controller) {
		this.domain = domain;
		this.setResource(resource);
		String title = resource.getDisplayName() + "-GPR";
		title = StatContext.getInstance().getTitle(title);
		// The popup menu on the report tab uses the controller's pop functions and sends its items
		// back to this handler.
		JPopupMenu popMenu = ComponentCreator.createPopMenu(new NprCentralController().getPopFunctions(), this);
		workPane = StatContext.getInstance().getWorkPane();

		// workPane must be set before refresh, which fills its tables.
		workPane.insertVOs(null, title, true, null, controller.getIcon());
		// Sets the split between the main and report tables at 400 pixels.
		workPane.getSplit().setDividerLocation(400);
		workPane.getFootTabbedPane().insertVOs(new HashVO[0], "性能报告", false, popMenu, null);
		Stat stat = new Stat();
		// 设置标题
		stat.setTitle(title);
		// 关联资源定义类
		stat.setResource(resource);

		// 设置该页面的所有者
		stat.setController(controller);

		// help
		stat.setHelpMsg(title);

		// 设置domain 值
		stat.setDomain(domain);

		// Registers the page description before the first load of data.
		StatContext.getInstance().refreshStat(stat);
		this.refresh();
	}

	public ServiceResource getResource() {
		return resource;
	}

	public void setResource(ServiceResource resource) {
		this.resource = resource;
	}

	/**
	 * 异步执行标志,固定为false,走同步流程
	 */
	public boolean isOnAsync() {
		return this.onAsync;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String name = e.getActionCommand();
		btnClick(name);
	}

	@Override
	public void doRefresh() {
		// The superclass refresh runs first, then the remote data is reloaded.
		super.doRefresh();
		this.refresh();
	}

}
