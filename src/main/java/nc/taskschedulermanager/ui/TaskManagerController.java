/*
 * Supplies the task-manager view's toolbar buttons, popup entries and icon, and hands out one
 * lazily created TaskManagerEventHandler; the button and popup labels are the exact strings that
 * handler compares against.
 */
package nc.taskschedulermanager.ui;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;

public class TaskManagerController extends DefaultController {

	private DefaultEventHandler eventHandler = null;
	
	@Override
	public ButtonObject[] getButtons() {
		return new ButtonObject[] { BOCONFIG, BOTOOL,getBtn("增加任务"),getBtn("删除任务"),getBtn("修改任务"),getBtn("操作日志"), BOEXIT };

	}

	@Override
	public DefaultEventHandler getEventHandler() {
		// Created once and reused, so every call returns the same handler instance.
		if (eventHandler == null) {
			eventHandler = new TaskManagerEventHandler();
		}
		return eventHandler;
	}

	public String[] getPopFunctions() {
		return new String[] { "删除任务", "修改任务" };
	}


	@Override
	public Icon getIcon() {
		return Toolkit.getIcon("image/task.png");
	}

}
