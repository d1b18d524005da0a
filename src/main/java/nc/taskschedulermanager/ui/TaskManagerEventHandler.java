/*
 * Drives the scheduled-task view by calling the remote "taskmanager" service. setServiceResource
 * must run first: it stores the domain and resource used by every remote call, opens a work-pane
 * tab with a popup menu, registers a Stat and loads the table. Button clicks and popup actions
 * route to addTask or delTask. Each of those calls the service and then reloads the table through
 * updateData, which maps the returned records to display columns.
 */
package nc.taskschedulermanager.ui;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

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
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.WorkTabbedPane;
import nc.ui.pub.ButtonEvent;

public class TaskManagerEventHandler extends DefaultEventHandler {
	
	private ServiceResource resource = null;

	private String domain = null;
	
	private WorkTabbedPane workPane = null;

	public void setServiceResource(String domain, ServiceResource resource, IClientController controller) {
		// These must be stored before updateData runs, because callRemoteMethod reads both fields.
		this.resource = resource;
		this.domain = domain;
		String title = resource.getDisplayName() + "-task";
		title = StatContext.getInstance().getTitle(title);
		// A fresh controller is created only to get the popup entry names; choosing an entry calls
		// this handler's actionPerformed.
		JPopupMenu popMenu = ComponentCreator.createPopMenu(new TaskManagerController().getPopFunctions(), this);
		StatContext.getInstance().getWorkPane().insertVOs(null, title, false,popMenu,controller.getIcon());
		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setResource(resource);
		stat.setController(controller);
		stat.setHelpMsg(title);
		stat.setDomain(domain);
		StatContext.getInstance().refreshStat(stat);
		// getSelectPatch reads the selected row from this cached pane.
		workPane = StatContext.getInstance().getWorkPane();
		updateData();
	}
	
	/**
	 * 刷新页面
	 */
	public void updateData() {
		// The call returns either a HashVO array or a RemoteException object rather than throwing;
		// in the error case a message is shown and the table is left as it was.
		Object obj = callRemoteMethod("queryTask",new Class[]{},new Object[]{});
		HashVO[] vos = null;
		List<HashVO> newVos = null;
		if (obj instanceof RemoteException) {
			JOptionPane.showMessageDialog(mf, obj.toString());
			return;
		}
		vos = (HashVO[])obj;
		if(!Toolkit.isEmpty(vos)){
			newVos = new ArrayList<HashVO>();
			for(HashVO vo:vos){
				HashVO newVO = new HashVO();
				// The id column is kept so delTask can read it back from the selected row. The
				// other fields are renamed to the display headings, and a null description becomes
				// an empty string.
				newVO.setAttributeValue("id", vo.getStringValue("id"));
				newVO.setAttributeValue("任务名称", vo.getStringValue("name"));
				newVO.setAttributeValue("执行类型", vo.getStringValue("repeat"));
				newVO.setAttributeValue("执行时间", vo.getStringValue("time"));
				newVO.setAttributeValue("任务描述", vo.getStringValue("description") == null ? "" : vo.getStringValue("description"));
				newVos.add(newVO);
			}
		}
		// When the service returned no records, newVos is still null, and the table is cleared
		// with a zero-length array.
		if(Toolkit.isEmpty(newVos)){
			StatContext.getInstance().getWorkPane().updateVosCurIdx(new HashVO[0]);
		}else{
			StatContext.getInstance().getWorkPane().updateVosCurIdx(newVos.toArray(new HashVO[0]));
		}
	}

	public void buttonClicked(ButtonEvent be) {
		// Names are compared with the labels built in TaskManagerController.getButtons; a name
		// that matches nothing is ignored.
		if(be.getButtonObject().getName().equals("删除任务")){
			delTask();
			return;
		}else if(be.getButtonObject().getName().equals("增加任务")){
			addTask();
			return;
		}else if(be.getButtonObject().getName().equals("修改任务")){
			return;
		}else if(be.getButtonObject().getName().equals("操作日志")){
			return;
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Popup menu items arrive here with their label as the action command.
		if(e.getActionCommand().equals("删除任务")){
			delTask();
			return;
		}else if(e.getActionCommand().equals("增加任务")){
			addTask();
			return;
		}
	}

	private void delTask() {
		HashVO voSel = getSelectPatch();
		// getSelectPatch returns null and has already shown a message when no row is selected, so
		// nothing more happens here.
		if(!Toolkit.isEmpty(voSel)){
			// Only Yes deletes; No or closing the dialog keeps the task.
			int i = JOptionPane.showConfirmDialog(null, "是否删除此任务？", "note", JOptionPane.YES_NO_OPTION);
			if(i == JOptionPane.YES_OPTION){
				String id = voSel.getStringValue("id");
				callRemoteMethod("removeTask",new Class[]{String.class},new Object[]{id});
				// The table is reloaded after the call so that the list reflects the service's
				// current tasks.
				updateData();
			}
		}
	}
	
	private HashVO getSelectPatch() {
		// 选中补丁个数，及序号。默认选中一个，单选。
		int iSelRow = workPane.getTable().getJTable().getSelectedRow();
		if (iSelRow < 0) {
			JOptionPane.showMessageDialog(mf, "请先选择一行！");
			return null;
		}
		HashVOTableModel tm = (HashVOTableModel) workPane.getTable().getJTable().getModel();
		HashVO voSelt = tm.getVoByrow(iSelRow);
		return voSelt;
	}
	
	private void addTask(){
		TaskAddDlg dlg = new TaskAddDlg(mf);
		// Modal, so setVisible(true) blocks until OK or Cancel hides the dialog; only then are
		// isOk and the getters read.
		dlg.setModal(true);
		dlg.setVisible(true);
		if(dlg.isOk()){
			HashVO vo = new HashVO();
			vo.setAttributeValue("name", dlg.getTaskName());
			vo.setAttributeValue("repeat", dlg.getTaskType());
			// Date and time are joined with one space; with the default fields this gives a
			// "yyyy-MM-dd HH:mm:ss" string.
			vo.setAttributeValue("time", dlg.getDate()+" "+dlg.getTime());
			vo.setAttributeValue("description", dlg.getTaskDesc());
			callRemoteMethod("addTask",new Class[]{HashVO.class},new Object[]{vo});
			updateData();
		}
		// Disposed on both outcomes, because the dialog's buttons only hide it.
		dlg.dispose();
	}
	
	private Object callRemoteMethod(String method,Class<?>[] paramTypes,Object[] params){
		  RequestInfo request = new RequestInfo();
		  // The stored domain name is resolved through ResourceManager for the request, while the
		  // base class's getDomain supplies the URL that is called.
		  request.setDomain(ResourceManager.getInstance().getDomain(domain));
		  request.setServiceName("taskmanager");
		  request.setMethodName(method);
		  request.setParameter(params);
		  request.setParametertypes(paramTypes);
		  request.setResource(resource);
		  return URLCommuniatcor.remoteCall(request, getDomain(domain).getRequestURL());
	}

}
