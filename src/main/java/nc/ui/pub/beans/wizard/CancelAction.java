/*
 * Cancel button of a wizard. After the user confirms, it tells an optional cancel listener and
 * then closes the container with closeCancel when it is a UIDialog.
 */
package nc.ui.pub.beans.wizard;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

import nc.ui.pub.beans.MessageDialog;
import nc.ui.pub.beans.UIDialog;

public class CancelAction extends WizardAction {
  private static final long serialVersionUID = -4762763663584936680L;

  protected Container container = null;
  protected IWizardDialogListener canelListener = null;

  /**
   * The same text serves as button name, Chinese name and tooltip, with the tooltip adding the
   * Alt+C mnemonic.
   */
  public CancelAction(Container container) {
    this.container = container;
    String text = "取消";
    this.setBtnName(text);
    setBtnChinaName(text);
    this.setOrder(0.5F);
    this.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_C);
    putValue(Action.SHORT_DESCRIPTION, text + "(Alt+C)");
    
  }

  /**
   * Declining leaves the wizard untouched; with a container that is not a UIDialog only the
   * listener hears of the cancel.
   */
  protected void doAction(ActionEvent e) throws WizardActionException,
      WizardStepValidateException {
    String text = "是否确定要取消";
    // 4: 用户选择“是”
    if (MessageDialog.showYesNoDlg(container, text, text) == 4) {
      if(canelListener != null){
        // 11: 取消事件
        this.canelListener.wizardCancel(new WizardEvent(
            11, this.getModel()));
      }      
      if (container != null && container instanceof UIDialog){
        ((UIDialog)container).closeCancel();
      }
    }
  }

  public IWizardDialogListener getCanelListener() {
    return canelListener;
  }

  public void setCanelListener(IWizardDialogListener canelListener) {
    this.canelListener = canelListener;
  }
}
