/*
 * Drives the MasterHA page. Each toolbar button or popup menu command arrives as a localized
 * caption, and btnClick routes it to create, refresh, delete, clear or Master recovery.
 * setServiceResource must run first, because it stores the domain and resource and obtains the
 * shared work pane that refresh, delete and getSelectRows read. Every server action goes through
 * callRemoteMethod, which builds a RequestInfo for the "MasterHA" service and posts it to the
 * domain's request URL. HashVO arrays sent back by the server replace the rows shown in the work
 * pane.
 */
package nc.ha.master.ui;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import nc.ha.master.IMasterHAConst;
import nc.ha.master.ui.wizard.SchemeWizardProcessor;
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
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.beans.MessageDialog;
import nc.ui.pub.beans.wizard.WizardDialog;
import nc.ui.pub.beans.wizard.WizardStep;
import nc.ui.pub.lang.LangResUtil;

public class MasterHAEventHandler extends DefaultEventHandler {

	private ServiceResource resource = null;

	private String domain = null;

	private WorkTabbedPane workPane;

	public void actionPerformed(ActionEvent e) {
		String name = e.getActionCommand();
		btnClick(name);

	}

	@Override
	public void buttonClicked(ButtonEvent be) {
		String name = be.getButtonObject().getName();
		btnClick(name);
	}

	/**
	 * Captions are looked up through LangResUtil at click time, so the same keys must be used
	 * wherever the buttons and menu items are built. A name that matches nothing is ignored.
	 */
	private void btnClick(String name) {

		if (LangResUtil.getInstance().getRes("新增方案").equals(name)) {
			newScheme();
		} else if (LangResUtil.getInstance().getRes("刷新").equals(name)) {
			doRefresh();
		} else if (LangResUtil.getInstance().getRes("删除").equals(name)) { 
			// Only OK in the OK/Cancel dialog deletes; any other answer does nothing.
			if( MessageDialog.ID_OK ==  MessageDialog.showOkCancelDlg(mf, LangResUtil.getInstance().getRes("询问"), LangResUtil.getInstance().getRes("是否要删除所有选中方案？")) )
				delete(false);
		} else if (LangResUtil.getInstance().getRes("清空").equals(name)) {
			// Clearing passes true to delete, which asks the server to remove every scheme without
			// sending any rows.
			if(MessageDialog.ID_OK ==  MessageDialog.showOkCancelDlg(mf, LangResUtil.getInstance().getRes("询问"), LangResUtil.getInstance().getRes("是否要清空所有方案？") ))
			delete(true);
		} else if(LangResUtil.getInstance().getRes("Master恢复").equals(name)){//mast 恢复
			onMasterRecovery();
		}
	}
	
	private void onMasterRecovery() {
		HashVO[] vos = getSelectRows(); 
		// getSelectRows has already told the user when nothing is selected
		if(vos == null)
			return;
		// Recovery runs for exactly one scheme, so selecting two or more rows shows a hint and
		// stops.
		if(vos.length > 1 || vos.length <= 0){
			MessageDialog.showHintDlg(mf, LangResUtil.getInstance().getRes("提示"), LangResUtil.getInstance().getRes("请选中一行方案"));
			return;
		}
		String schemeName = vos[0].getStringValue(IMasterHAConst.MASTER_HA_SCHEME_NAME);
		if (Toolkit.isEmpty(schemeName)){
			MessageDialog.showErrorDlg(mf, LangResUtil.getInstance().getRes("提示"),
					LangResUtil.getInstance().getRes("方案名为空，不能执行Master恢复操作"));
			return;
		}
		// 执行Master恢复
		try {
			// The server's return value is ignored. Only a RemoteException is reported, and its
			// own message is shown.
			callRemoteMethod("recoveryMaster", new Object[]{schemeName}, new Class[]{String.class});
		} catch (RemoteException e) {
			MessageDialog.showErrorDlg(mf, LangResUtil.getInstance().getRes("错误"),
					e.getMessage());
		}
	}

	public void doRefresh() {
		// The base class refresh runs first, and then the scheme list is reloaded from the server.
		super.doRefresh();
		refresh();
	}

	private void newScheme() {
		// The processor collects the wizard's answers into one HashVO while the steps are shown in
		// the dialog.
		SchemeWizardProcessor processor = new SchemeWizardProcessor(domain, resource);

		List<WizardStep> steps = processor.getSteps();
		WizardDialog dialog = new WizardDialog(mf, steps, null);

		if (dialog != null) {
			dialog.setSize(600, 400);
			dialog.setLocation(350, 200);
			dialog.setVisible(true);
		}
		// isFinished stays false unless the confirmation step was left, and in that case nothing
		// is sent to the server.
		if (!processor.isFinished())
			return;
		HashVO vo = processor.getSchemeInfoVO();

		try {
			callRemoteMethod("saveScheme", new Object[] { vo },
					new Class[] { HashVO.class });
		} catch (RemoteException e) {
			e.printStackTrace();
			MessageDialog.showErrorDlg(dialog, LangResUtil.getInstance().getRes("错误"),
					LangResUtil.getInstance().getRes("保存失败方案"));
			return;
		}
		// After a successful save the list is reloaded so the new scheme appears.
		doRefresh();
	}

	@Override
	public void setServiceResource(String domain, ServiceResource resource,
			IClientController controller) {
		this.domain = domain;
		setResource(resource);
		// For a resource displayed as "srv1", this gives "srv1-MasterHA" before
		// StatContext.getTitle adjusts it.
		String title = new StringBuilder(String.valueOf(resource.getDisplayName())).append("-MasterHA").toString();
		title = StatContext.getInstance().getTitle(title);
		// The popup has a single Master recovery item with this handler as its listener, so its
		// clicks reach actionPerformed and then btnClick.
		JPopupMenu popMenu = ComponentCreator.createPopMenu(new String[] { LangResUtil.getInstance().getRes("Master恢复") },this);
		workPane = StatContext.getInstance().getWorkPane();

        // The tab is opened with no rows, and the refresh call below fills it through
        // updateVosCurIdx.
        workPane.insertVOs(null, title, false, popMenu, null);

        Stat stat = new Stat();
        stat.setTitle(title);
        stat.setResource(resource);
        stat.setController(controller);
        stat.setHelpMsg(title); // 设置帮助信息
        stat.setDomain(domain); // 服务所在domain
        
        StatContext.getInstance().refreshStat(stat);
        refresh();
	}

	public void setResource(ServiceResource resource) {
		this.resource = resource;
	}

	private Object callRemoteMethod(String method, Object[] params,
			Class<?>[] paramClazzs) throws RemoteException {
		RequestInfo request = new RequestInfo();
		request.setDomain(getDomain(domain));
		request.setMethodName(method);
		request.setServiceName("MasterHA");
		// Null or empty arrays are left unset. refresh relies on this by passing null for both.
		if (!Toolkit.isEmpty(params)) {
			request.setParameter(params);
		}
		if (!Toolkit.isEmpty(paramClazzs)) {
			request.setParametertypes(paramClazzs); // 方法参数类型
		}

		// The same domain object supplies both the request's domain and the URL the request is
		// posted to.
		return URLCommuniatcor
				.remoteCall(request, getDomain(domain).getRequestURL());
	}

	private void refresh() {
		HashVO[] logVOs = null;
		try {
			// The answer is cast to HashVO[]. On failure an error dialog is shown and the table
			// keeps its old rows.
			logVOs = (HashVO[])callRemoteMethod("refreshScheme", null, null);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessageDialog.showErrorDlg(mf, LangResUtil.getInstance().getRes("错误"),
					LangResUtil.getInstance().getRes("刷新失败"));
			return;
		}
		workPane.updateVosCurIdx(logVOs);
	}
	
	/**
	 * Returns the server's Boolean answer. A RemoteException is only printed, which leaves the
	 * result false.
	 */
	public boolean validateSchemeName(String name) {
		Boolean ret = false;
		try {
			ret = (Boolean) callRemoteMethod("validateSchemeName", new Object[]{name}, new Class[]{String.class});
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	private void delete(boolean isAll){
        try {
        	HashVO[] vos;
        	if(isAll){
        		// Clear-all sends true with no rows. In both branches the array the server returns
        		// replaces the table contents.
        		vos = (HashVO[])callRemoteMethod("delete", new Object[]{true, null}, new Class[]{Boolean.class, HashVO[].class});
        	}else{
        		vos = getSelectRows();
        		// A null result from getSelectRows also ends up here.
        		if(Toolkit.isEmpty(vos)){
        			MessageDialog.showHintDlg(mf, LangResUtil.getInstance().getRes("提示"),
        					LangResUtil.getInstance().getRes("请选择要删除的方案"));
        			return ;
        		}
        		vos = (HashVO[])callRemoteMethod("delete",  new Object[]{false, vos}, new Class[]{Boolean.class, HashVO[].class});
        	}
			workPane.updateVosCurIdx(vos);
		} catch (RemoteException e) {
			// Delete failures are only printed; the table is left unchanged and no dialog appears.
			e.printStackTrace();
		}
        
    }
	
	private HashVO[] getSelectRows(){
		// The JTable's selected indices are passed unchanged to getVoByrow, so the result follows
		// selection order. For example, selecting rows 0 and 2 gives a two-element array.
		int[] iSelRow = workPane.getTable().getJTable().getSelectedRows();
        if( Toolkit.isEmpty(iSelRow)){
        	JOptionPane.showMessageDialog(mf,LangResUtil.getInstance().getRes("请至少先选择一行！"));
        	return null;
        }
        HashVOTableModel tm = (HashVOTableModel)workPane.getTable().getJTable().getModel();
        HashVO[] retVOs = new HashVO[iSelRow.length]; 
        for(int i = 0; i < iSelRow.length; i++){
        	retVOs[i] = tm.getVoByrow(iSelRow[i]);
        }
        return retVOs;
	}

}
