/*
 * Event handler that drives a network test from the toolbar or the command line and feeds results
 * to the work pane. The test button shows the configuration dialog and, on OK, stops any running
 * NetworkTestThread before starting a new one. The stop button sets the running thread's stop
 * flag. State shared with LogReadThread: logQueue for table rows and bodyVO for statistics.
 * setServiceResource must run before a test from the UI, since it creates workPane and tp.
 * callRemoteMethod sends calls to the "Network" service at the current domain's request URL.
 */
package nc.perf.test.network.ui;

import java.util.LinkedList;

import javax.swing.JPopupMenu;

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
import nc.monitor.ui.pub.TablePanel;
import nc.monitor.ui.pub.WorkTabbedPane;
import nc.npr.ui.NprCentralController;
import nc.perf.test.network.vo.INetworkConst;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;

public class PerfTestEventHandler extends DefaultEventHandler {
	
	private ServiceResource resource = null;
	private String domain = null;
	private WorkTabbedPane workPane;
	private NetworkTestConfDialog dialog = null;
	/**
	 * Replaced by a new list at each test start, so rows from an earlier run do not carry over.
	 */
	private LinkedList<HashVO> logQueue = null;
	private NetworkTestThread testThread = null;
	private HashVO bodyVO = null;
	private TablePanel tp = null; 
	
	public PerfTestEventHandler(String domain) {
	    this.domain = domain;
	}

	@Override
	public void buttonClicked(ButtonEvent be) {
		String name = be.getButtonObject().getName();
		btnClick(name);
	}

	private void btnClick(String name) {
		// Dispatch compares localized labels; a name matching neither label does nothing.
		if(LangResUtil.getInstance().getRes("网络测试").equals(name)){
			onNetwork();
		}else if(LangResUtil.getInstance().getRes("停止").equals(name)){
			onStop();
		}
	}
	
	private void onStop(){
		if(testThread != null){
			testThread.setStop(true);
		}
	}

	/**
	 * 系统自带的界面上配置信息
	 */
	private void onNetwork() {
		logQueue = new LinkedList<HashVO>();
		dialog = getDialog();
		dialog.setModal(true);
		// Blocks here, because the dialog is modal, until OK, Cancel or closing disposes it.
		dialog.setVisible(true);
		if(dialog.isOK()){
			dialog.setOK(false);
			HashVO paraVO = dialog.getParaVO();
			// Caps the work pane's row count at the configured show count, which defaults to 100.
			workPane.setMaxRowCount(paraVO.getIntegerValue(INetworkConst.INFO_SHOW_COUNTS_NAME));
			// Stops the previous thread before its reference is overwritten; without this it would
			// keep running beyond reach of the stop button.
			onStop();
			testThread = new NetworkTestThread(paraVO,this,false);
			testThread.start();
		}
	}
	
	/**
	 * 不带界面的方法，需要从命令行中获取
	 * @param paraVO 包含各类信息， 类型的定义在类<code>{@link INetworkConst}</code>中
	 * 			其中uploadSize = 0,downloadSize = 0,remoteCall = 1,interval = 0 均为默认，可根据具体情况处理
	 */
	public void testFromCmd(HashVO paraVO){
		logQueue = new LinkedList<HashVO>();
		// This thread is not stored in testThread, so onStop cannot reach a command-line run.
		NetworkTestThread thread = new NetworkTestThread(paraVO,this,true);
		thread.start();
	}
	
	/**
	 * 远程调用
	 * 
	 * @param method
	 *            方法
	 * @param params
	 *            参数
	 * @return 返回
	 */
	public Object callRemoteMethod(String method, Object[] params,
			Class<?>[] paramClazzs) {
		RequestInfo request = new RequestInfo();
		request.setDomain(getDomain(domain));
		request.setMethodName(method);
		request.setServiceName("Network");
		// Parameters and their types are attached only when non-empty, so a no-argument call sends
		// neither.
		if (!Toolkit.isEmpty(params)) {
			request.setParameter(params);
		}
		if (!Toolkit.isEmpty(paramClazzs)) {
			request.setParametertypes(paramClazzs);
		}
		return URLCommuniatcor.remoteCall(request, getDomain(domain)
				.getRequestURL());
	}

	/**
	 * 设定Domain
	 */
	@Override
	public void setServiceResource(String domain, ServiceResource resource,
			IClientController controller) {
		this.domain = domain;
		setResource(resource);
		// String.valueOf turns a null display name into the text "null" instead of throwing.
		String title = new StringBuilder(String.valueOf(resource.getDisplayName())).append(LangResUtil.getInstance().getRes("-远程调用明细")).toString();
		title = StatContext.getInstance().getTitle(title);

		JPopupMenu popMenu = ComponentCreator.createPopMenu(new NprCentralController().getPopFunctions(), this);
		workPane = StatContext.getInstance().getWorkPane();
		workPane.insertVOs(null, title, true, null, controller.getIcon());
		tp = workPane.getTable();
		// Starts the detail table with an empty model; rows are added later by setVOs2Header.
		HashVOTableModel hsvomodel = new HashVOTableModel(null);
		tp.getJTable().setModel(hsvomodel);
		workPane.getSplit().setDividerLocation(400);
		// Adds an empty statistics tab that setVOs2Body updates by its localized title.
		workPane.getFootTabbedPane().insertVOs(new HashVO[0], LangResUtil.getInstance().getRes("统计"), false, popMenu, null);
		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setResource(resource);
		stat.setController(controller);
		stat.setHelpMsg(title);
		stat.setDomain(domain);
		// Registers the panel's title, resource, controller and domain with the shared
		// StatContext.
		StatContext.getInstance().refreshStat(stat);
	}

	public void setResource(ServiceResource resource) {
		this.resource = resource;
	}
	
	public NetworkTestConfDialog getDialog(){
		if(dialog == null){
			dialog = new NetworkTestConfDialog();
		}
		return dialog;
	}
	
	public LinkedList<HashVO> getQueue_tstvo(){
		return logQueue;
	}
	
	/**
	 * 根据vo显示line信息
	 * @param vos
	 */
	public void setVOs2Header(HashVO[] vos) {
		if(Toolkit.isEmpty(vos)){
			// An empty batch only refreshes the current index; no rows are added.
			workPane.updateVosCurIdx(null);
			return;
		}
		try {
			// Inserts at row 0 so newer batches appear above older ones. Exceptions are printed so
			// the polling thread keeps running.
			workPane.insertVosByRow(tp, 0, vos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置统计数据
	 * @param vo
	 */
	public void setVOs2Body(HashVO vo){
		try {
			if(Toolkit.isEmpty(vo)){
				// A null VO clears the statistics tab; otherwise it shows the single VO as its one
				// row.
				workPane.getFootTabbedPane().updateVosCurIdx(null, LangResUtil.getInstance().getRes("统计"));
			}else{
				workPane.getFootTabbedPane().updateVosCurIdx(new HashVO[]{vo}, LangResUtil.getInstance().getRes("统计"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public HashVO getBodyVO() {
		return bodyVO;
	}

	public void setBodyVO(HashVO vo) {
		this.bodyVO = vo;
	}
	
}
