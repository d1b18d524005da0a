/*
 * A checked exception that keeps its text in its own field: getMessage returns it as is, while
 * toString puts a LangResUtil label and a newline before it.
 */
package nc.newpatchmanager.service;

import nc.ui.pub.lang.LangResUtil;

public class DbInsertException extends Exception{
	private static final long serialVersionUID = 1L;
	private String msg = null;

	@Override
	public String toString() {
		return LangResUtil.getInstance().getRes("远程调用异常")+":\n"+msg;
	}
	
	public DbInsertException(String msg){
		this.msg = msg;
	}
	
	@Override
	public String getMessage() {
		return msg;
	}
}
