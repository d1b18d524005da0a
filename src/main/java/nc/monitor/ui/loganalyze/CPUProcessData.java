/*
 * Trims each CPU log record to the columns defined for the cpulog table before it is written;
 * flush and setObject do nothing.
 */
package nc.monitor.ui.loganalyze;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.ui.logdb.LogDBCfg;

/**
 * 功能描述：CPU抽取处理
 */
public class CPUProcessData implements IProcessData {
	/**
	 * Column names taken once from the cpulog DDL in the constructor and reused for every record.
	 */
	String[] cpuFlds = null;

	
	public CPUProcessData() {
		super();
		cpuFlds = Toolkit.getFldsByDDL(LogDBCfg.getInstance().getDdlCPU(
			"cpulog"));
	}


	public void processData(HashVO vo) {
		vo.trimFld(cpuFlds, null);

	}

	@Override
	public void flush() {
		
	}
	
	public void setObject(Object object) {

	}
}
