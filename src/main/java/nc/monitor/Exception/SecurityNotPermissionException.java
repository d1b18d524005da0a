/*
 * RemoteException subtype whose getMessage and toString both return one fixed localized permission
 * text and ignore the message passed to the constructor.
 */
package nc.monitor.Exception;

import nc.ui.pub.lang.LangResUtil;

public class SecurityNotPermissionException extends RemoteException {

	private static final long serialVersionUID = 1L;

	public SecurityNotPermissionException(String msg) {
		super(msg);
	}
	
	@Override
	public String toString(){
		return LangResUtil.getInstance().getRes("没有操作权限，请和管理员联系！");
	}
	
	@Override
	public String getMessage(){
		return LangResUtil.getInstance().getRes("没有操作权限，请和管理员联系！");
	}
}
