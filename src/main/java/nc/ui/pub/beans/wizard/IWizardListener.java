/*
 * Event listener receiving CFMessageEvent messages such as cancel, interrupt or finish.
 */
package nc.ui.pub.beans.wizard;

import java.util.EventListener;

/**
 * 消息监听接口
 */
public interface IWizardListener extends EventListener {
	public void wizardMessage(CFMessageEvent e);
}
