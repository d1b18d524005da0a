/*
 * Post-processes online-user log records by passing each one to trimFld, using the field list
 * parsed once from the online-user log DDL.
 */
package nc.monitor.ui.loganalyze;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.ui.logdb.LogDBCfg;

/**
 * 后处理在线用户Log的数据
 * 
 */
public class OnlineUserProcessData implements IProcessData {

	String[] usercountFlds = null;

	public OnlineUserProcessData() {

		usercountFlds = Toolkit.getFldsByDDL(
				LogDBCfg.getInstance().getDdlONLINEUSER("onlineuserlog"));

	}

	@Override
	public void processData(HashVO vo) {
		vo.trimFld(usercountFlds, null);

	}

	/**
	 * Nothing is buffered, so flush and setObject have no work.
	 */
	@Override
	public void flush() {
		// ignore

	}

	@Override
	public void setObject(Object o) {
		// ignore
		
	}

}
