/*
 * Builds one validator per wizard step. Each validator casts the step component to its panel type,
 * reads one value and checks it. When the check fails, it throws WizardStepValidateException
 * carrying a localized "error" message.
 */
package nc.ha.master.ui.wizard;

import java.util.Set;

import javax.swing.JComponent;

import nc.ha.master.ui.MasterHAEventHandler;
import nc.monitor.pub.Toolkit;
import nc.ui.pub.beans.wizard.IWizardStepValidator;
import nc.ui.pub.beans.wizard.WizardModel;
import nc.ui.pub.beans.wizard.WizardStepValidateException;
import nc.ui.pub.lang.LangResUtil;

public class SchemeWizardValidatorFactory {

	public IWizardStepValidator getSchemeInfoValidator() {
		return new IWizardStepValidator() {
			@Override
			public void validate(JComponent comp, WizardModel model) throws WizardStepValidateException {
				// The cast assumes this validator is attached to a SchemeInfoPanel step; any other
				// component type fails with ClassCastException before any check runs.
				SchemeInfoPanel panel = (SchemeInfoPanel) comp;
				String name = panel.getSchemeName();
				WizardStepValidateException e = new WizardStepValidateException();
				if (Toolkit.isEmpty(name)) {
					e.addMsg("error", LangResUtil.getInstance().getRes("请指定一个方案名称"));
					throw e;
				}
				// Only a non-empty name reaches this remote uniqueness check, and a false result
				// from validateSchemeName is rejected with a second localized message.
				MasterHAEventHandler eventHandler = new MasterHAEventHandler();
				boolean success = eventHandler.validateSchemeName(name);
				if (!success) {
					e.addMsg("error", LangResUtil.getInstance().getRes("方案名称重复，请重现指定"));
					throw e;
				}
			}
		};
	}

	public IWizardStepValidator getServersInfoValidator() {
		return new IWizardStepValidator() {
			@Override
			public void validate(JComponent comp, WizardModel model) throws WizardStepValidateException {
				ServerInfoPanel panel = (ServerInfoPanel) comp;
				Set<String> set = panel.getSelectedServers();
				// getSelectedServers returns null rather than an empty set when the right-hand
				// list holds nothing, so this check receives null in that case.
				if (Toolkit.isEmpty(set)) {
					WizardStepValidateException e = new WizardStepValidateException();
					e.addMsg("error", LangResUtil.getInstance().getRes("请至少指定一个备用Master"));
					throw e;
				}
			}
		};
	}

	public IWizardStepValidator getProfilePathValidator() {
		return new IWizardStepValidator() {
			@Override
			public void validate(JComponent comp, WizardModel model) throws WizardStepValidateException {
				// Same cast rule as the other validators: the step component must be a
				// ProfileInfoPanel.
				ProfileInfoPanel panel = (ProfileInfoPanel) comp;
				String path = panel.getProfilePath();
				if (Toolkit.isEmpty(path)) {
					WizardStepValidateException e = new WizardStepValidateException();
					e.addMsg("error", LangResUtil.getInstance().getRes("请指定Profile路径"));
					throw e;
				}
			}
		};
	}
}
