/*
 * Trims each client log record to the columns defined for the clientlog table before insertion;
 * flush and setObject are empty.
 */
package nc.monitor.ui.loganalyze;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.ui.logdb.LogDBCfg;

/**
 * 功能描述：Client抽取处理
 */
public class ClientProcessData implements IProcessData {

	/**
	 * Column list built from the clientlog DDL when the processor is constructed, then shared by
	 * every processData call.
	 */
	String[] clientFlds = null;

	public ClientProcessData() {
		clientFlds = Toolkit.getFldsByDDL(LogDBCfg.getInstance().getDdlCLIENT(
				"clientlog"));
	}

	public void processData(HashVO vo) {
		vo.trimFld(clientFlds, null);

	}

	@Override
	public void flush() {
	}

	@Override
	public void setObject(Object object) {
	}

}
