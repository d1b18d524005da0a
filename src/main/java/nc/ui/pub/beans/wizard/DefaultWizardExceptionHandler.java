/*
 * Turns a WizardException into one error dialog over the parent container, joining all message
 * values with semicolons.
 */
package nc.ui.pub.beans.wizard;

import java.awt.Container;

import nc.ui.pub.beans.MessageDialog;

public class DefaultWizardExceptionHandler implements IWizardExceptionHandler {

  private Container parent = null;

  public DefaultWizardExceptionHandler(Container parent) {
    this.parent = parent;
  }

  public void handleException(WizardException e) {
    StringBuffer errmsg = new StringBuffer();

    // Messages a, b and c give "a;b;c" in getMsgs().values() iteration order; with no messages the
    // dialog still opens with empty text.
    if (e.getMsgs().values() != null && e.getMsgs().size() > 0) {
      String[] msgs = e.getMsgs().values().toArray(new String[0]);
      errmsg.append(msgs[0]);
      for (int i = 1; i < msgs.length; i++) {
        errmsg.append(";");
        errmsg.append(msgs[i]);
      }
    }

    MessageDialog.showErrorDlg(parent, "错误", errmsg.toString());
  }

}
