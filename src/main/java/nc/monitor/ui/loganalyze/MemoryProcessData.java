/*
 * Removes the M suffix from a memory record's total field and trims the record to the memorylog
 * DDL columns; flush and setObject are empty.
 */
package nc.monitor.ui.loganalyze;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.ui.logdb.LogDBCfg;

/**
 * 功能描述：Memory抽取处理
 */
public class MemoryProcessData implements IProcessData {
	String[] memoryFlds = null;

	public MemoryProcessData() {
		memoryFlds = Toolkit.getFldsByDDL(LogDBCfg.getInstance().getDdlMEMORY(
				"memorylog"));
	}

	public void processData(HashVO vo) {
		// 去掉M
		String value = vo.getStringValue("total");
		// A record with no total returns here without trimFld, so its fields stay unchanged.
		if (value == null)
			return;
		// For example 512M becomes 512; every M in the value is removed, not only a trailing one.
		value = value.replace("M", "");
		vo.setAttributeValue("total", value);
		vo.trimFld(memoryFlds, null);
	}
	@Override
	public void setObject(Object object) {
	}

	@Override
	public void flush() {
	}

}
