/*
 * Holds one remote call's id and the reply result that a waiting caller receives.
 */
package nc.monitor.servlet;

//回调信息
public class CallBack {
	/**
	 * Stays null until a reply arrives, and waiters loop while it is null.
	 */
	private Object ret = null; //返回的对象

	private String callid;

	public CallBack(String callid) {
		super();

		this.callid = callid;
	}

	public Object getRet() {
		return ret;
	}

	public void setRet(Object ret) {
		this.ret = ret;
	}

	public String getCallid() {
		return callid;
	}

}
