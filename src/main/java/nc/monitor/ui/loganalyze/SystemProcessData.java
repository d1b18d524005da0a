/*
 * Post-processes system log records by passing each one to trimFld, using field names parsed once
 * from the system log DDL.
 */
package nc.monitor.ui.loganalyze;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.ui.logdb.LogDBCfg;

/**
 * 后处理System Log的数据
 * 
 */
public class SystemProcessData implements IProcessData {

	String[] systemfld = null;

	public SystemProcessData() {
		systemfld = Toolkit.getFldsByDDL(
				LogDBCfg.getInstance().getDdlSystem("systemlog"));

	}

	@Override
	public void processData(HashVO vo) {
		vo.trimFld(systemfld, null);
	}

	@Override
	public void setObject(Object o) {
		// ignore

	}

	/**
	 * Holds no state, so flush has nothing to write.
	 */
	@Override
	public void flush() {
		// ignore

	}

}
