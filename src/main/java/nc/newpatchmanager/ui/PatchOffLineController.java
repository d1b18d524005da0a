/*
 * Supplies the offline patch download screen with only the config, tool and exit buttons, an event
 * handler that is created on first request and then reused, and the download icon.
 */
package nc.newpatchmanager.ui;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;

/**
 * 离线补丁下载的controller
 */
@SuppressWarnings("all")
public class PatchOffLineController extends DefaultController {
	// 事件处理
	private PatchOffLineDownloadEventHandler eventHandler = null;

	@Override
	public ButtonObject[] getButtons() {
		return new ButtonObject[] { BOCONFIG, BOTOOL, BOEXIT };
	}

	@Override
	public DefaultEventHandler getEventHandler() {
		if (eventHandler == null) {
			eventHandler = new PatchOffLineDownloadEventHandler();
		}
		return eventHandler;
	}

	@Override
	public Icon getIcon() {
		return Toolkit.getIcon("image/download.png");
	}

}
