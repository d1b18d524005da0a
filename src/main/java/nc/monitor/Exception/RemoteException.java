/*
 * Checked exception that keeps its own msg string. getMessage returns that string, and toString
 * prefixes it with a localized remote-call label and a newline.
 */
package nc.monitor.Exception;

import nc.ui.pub.lang.LangResUtil;

public class RemoteException extends Exception {

	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return LangResUtil.getInstance().getRes("远程调用异常")+":\n"+msg;
	}

	private String msg = null;

	public RemoteException(String msg) {
		this.msg = msg;
	}

	@Override
	public String getMessage() {
		return msg;
	}
}
