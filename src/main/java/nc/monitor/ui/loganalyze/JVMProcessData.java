/*
 * Trims each JVM log record to the jvmlog table's DDL columns before insertion; flush and
 * setObject do nothing.
 */
package nc.monitor.ui.loganalyze;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.ui.logdb.LogDBCfg;

/**
 * 功能描述：JVM抽取处理
 */
public class JVMProcessData implements IProcessData {
	
	/**
	 * Filled from the jvmlog DDL in the constructor; processData passes it to trimFld for each
	 * record.
	 */
	String[] jvmFlds = null;
	
	
	public JVMProcessData() {
		jvmFlds = Toolkit.getFldsByDDL(LogDBCfg.getInstance().getDdlJVM("jvmlog"));
	}
	
	public void processData(HashVO vo) {
		vo.trimFld(jvmFlds, null);
	}

	@Override
	public void flush() {
	}
	
	@Override
	public void setObject(Object object) {
	}

}
