package nc.monitor.ui.pub;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import nc.monitor.pub.ExTreeNode;
import nc.monitor.service.center.ServiceResource;
import nc.ui.pub.ButtonEvent;

/**
 * Routes UI events for one monitor function. setServiceResource is how each function is opened,
 * with a null domain or resource when it is not bound to one.
 */
public interface IFuncEventHandler {

	public void actionPerformed(ActionEvent e);

	public void buttonClicked(ButtonEvent be);

	/**
	 * 表格点击事件
	 * 
	 * @param evt
	 */
	public void doRowSelected(MouseEvent evt);

	public void doRigthClickTree(ExTreeNode selNode, MouseEvent evt);

	public void doDoubleclickTree(ExTreeNode selNode);

	/**
	 * 初始化服务资源（nc服务器资源、jvm虚拟机资源）
	 * 
	 * @param domain
	 * @param resource
	 * @param controller
	 */
	public void setServiceResource(String domain, ServiceResource resource,
			IClientController controller);

	/**
	 * 消息处理
	 * 
	 * @param domain
	 * @param resource
	 * @param controller
	 * @param obj
	 */
	public void process(String domain, ServiceResource resource,
			IClientController controller, Object obj);
}
