/*
 * Builds the four-step new-scheme wizard (scheme info, standby Master servers, profile bin path,
 * confirmation) and registers itself as the listener on each step. Whenever a step is left,
 * stepDisactived copies that panel's input into the shared schemeInfoVO. When the confirmation
 * step is shown, stepActived formats the stored values into its text, and leaving that step sets
 * isFinished. Callers display the steps, check isFinished and only then take getSchemeInfoVO.
 * Steps are told apart by their localized titles, so the four title constants must stay distinct.
 */
package nc.ha.master.ui.wizard;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

import nc.ha.master.IMasterHAConst;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.ui.pub.beans.wizard.IWizardStepListener;
import nc.ui.pub.beans.wizard.WizardModel;
import nc.ui.pub.beans.wizard.WizardStep;
import nc.ui.pub.beans.wizard.WizardStepEvent;
import nc.ui.pub.beans.wizard.WizardStepException;
import nc.ui.pub.lang.LangResUtil;

public class SchemeWizardProcessor implements IWizardStepListener {
	
	/**
	 * Set to true the first time the confirmation step is deactivated, and never reset afterwards.
	 */
	private boolean isFinished = false;
	private static final String STEP_TITLE_PROF_PATH = LangResUtil.getInstance().getRes("Profile的bin路径");
	private static final String STEP_TITLE_SERV_INFO = LangResUtil.getInstance().getRes("服务器信息");
	private static final String STEP_TITLE_SCHEME_INFO = LangResUtil.getInstance().getRes("MasterHA方案");
	private static final String STEP_TITLE_SCHEME_FINISH = LangResUtil.getInstance().getRes("完成");

	private HashVO schemeInfoVO = null;
	
	public HashVO getSchemeInfoVO() {
		return schemeInfoVO;
	}

	private String domain = null;
	private ServiceResource resource = null;
	
	public SchemeWizardProcessor(String domain, ServiceResource resource) {
		this.domain = domain;
		this.resource = resource;
		// Created up front so the listeners can store values before any getter is called.
		schemeInfoVO = new HashVO();
	}
	
	/**
	 * Every call to getWizardModel or getSteps builds new panels and steps, but all of them report
	 * to this same processor and value object.
	 */
	public WizardModel getWizardModel() {
		WizardModel model = new WizardModel();
		model.setSteps(getSteps());
		return model;
	}
	
	@SuppressWarnings("unchecked")
	public List<WizardStep> getSteps() {
		// The order of the adds sets the page order, and it matches the order in which
		// stepDisactived fills the value object.
		List steps = new ArrayList();
		steps.add(getSchemeInfoStep());
		steps.add(getServersInforStep());
		steps.add(getSetProfileDirStep());
		steps.add(getFinishedStep());
		
		return steps;
	}
	
	private WizardStep getSchemeInfoStep() {
		WizardStep step = new WizardStep();
		step.setTitle(STEP_TITLE_SCHEME_INFO);
		step.setDescription(LangResUtil.getInstance().getRes("方案基本信息"));
		step.setComp(new SchemeInfoPanel());
		step.addListener(this);
		step.addValidator(new SchemeWizardValidatorFactory().getSchemeInfoValidator());
		return step;
	}
	
	private WizardStep getServersInforStep() {
		WizardStep step = new WizardStep();
		step.setTitle(STEP_TITLE_SERV_INFO);
		step.setDescription(LangResUtil.getInstance().getRes("选择备用Master的Server"));
		step.setComp(new ServerInfoPanel(domain, resource));
		step.addListener(this);
		step.addValidator(new SchemeWizardValidatorFactory().getServersInfoValidator());
		return step;
	}
	
	private WizardStep getSetProfileDirStep() {
		WizardStep step = new WizardStep();
		step.setTitle(STEP_TITLE_PROF_PATH);
		step.setDescription(STEP_TITLE_PROF_PATH);
		step.setComp(new ProfileInfoPanel());
		step.addListener(this);
		step.addValidator(new SchemeWizardValidatorFactory().getProfilePathValidator());
		return step;
	}
	
	private WizardStep getFinishedStep() {
		WizardStep step = new WizardStep();
		step.setTitle(STEP_TITLE_SCHEME_FINISH);
		step.setDescription(LangResUtil.getInstance().getRes("方案信息确认"));
		step.setComp(new FinishedInfoPanel());
		step.addListener(this);
		return step;
	}

	public void stepActived(WizardStepEvent event) throws WizardStepException {
		WizardStep step = event.getStep();
		String title = step.getTitle();
		JComponent comp = step.getComp();
		// Only the confirmation step reacts on activation; the earlier steps deliver their data on
		// deactivation.
		if( title.equals(STEP_TITLE_SCHEME_FINISH)) {
			FinishedInfoPanel panel = (FinishedInfoPanel)comp;
			StringBuilder sb = new StringBuilder();
			sb.append(LangResUtil.getInstance().getRes("方案名称："));
			sb.append(schemeInfoVO.getStringValue(IMasterHAConst.MASTER_HA_SCHEME_NAME));
			sb.append("\n"); //$NON-NLS-1$
			sb.append(LangResUtil.getInstance().getRes("方案描述："));
			sb.append(schemeInfoVO.getStringValue(IMasterHAConst.MASTER_HA_SCHEME_DESC));
			sb.append("\n"); //$NON-NLS-1$
			sb.append(LangResUtil.getInstance().getRes("备用Mater："));
			sb.append(schemeInfoVO.getStringValue(IMasterHAConst.MASTER_HA_SCHEME_MASTER));
			sb.append("\n"); //$NON-NLS-1$
			sb.append(LangResUtil.getInstance().getRes("Profile路径："));
			sb.append(schemeInfoVO.getStringValue(IMasterHAConst.MASTER_HA_SCHEME_PROF));
			sb.append("\n"); //$NON-NLS-1$
			panel.setSchemeContent(sb.toString());
		}
	}

	public void stepDisactived(WizardStepEvent event) 
	throws WizardStepException {
		WizardStep step = event.getStep();
		String title = step.getTitle();
		JComponent comp = step.getComp();
		if( title.equals(STEP_TITLE_SCHEME_INFO) ) {
			// 获取面板信息
			schemeInfoVO.setAttributeValue(IMasterHAConst.MASTER_HA_SCHEME_NAME,
					((SchemeInfoPanel)comp).getSchemeName());
			schemeInfoVO.setAttributeValue(IMasterHAConst.MASTER_HA_SCHEME_DESC, 
					((SchemeInfoPanel)comp).getSchemeDesc());
		} else if( title.equals(STEP_TITLE_SERV_INFO) ) {
			//获取面板信息
			ServerInfoPanel servPanel = (ServerInfoPanel)comp;
			// When no server is selected, the Master attribute is not written, so any earlier
			// value stays.
			Set<String> set = servPanel.getSelectedServers();
			if(Toolkit.isEmpty(set))
				return;
			StringBuilder sb = new StringBuilder();
			
			// Each name is followed by a semicolon, in the set's iteration order. For example,
			// servers A and B give "A;B;".
			for(String s : set) {
				sb.append(s).append(";"); //$NON-NLS-1$
			}
			schemeInfoVO.setAttributeValue(IMasterHAConst.MASTER_HA_SCHEME_MASTER,
					sb.toString());
		} else if( title.equals(STEP_TITLE_PROF_PATH) ) {
			ProfileInfoPanel panel = (ProfileInfoPanel)comp;
			// The path is stored exactly as the panel returns it, with no trimming or check.
			String path = panel.getProfilePath();
			schemeInfoVO.setAttributeValue(IMasterHAConst.MASTER_HA_SCHEME_PROF,
					path);
		} else if( title.equals(STEP_TITLE_SCHEME_FINISH) ) {
			isFinished = true;
		}
	}
	
	public boolean isFinished(){
		return isFinished;
	}

}
