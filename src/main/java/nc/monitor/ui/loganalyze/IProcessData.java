/*
 * Hooks LogQueryClient runs per downloaded record, then flush once per batch.
 */
package nc.monitor.ui.loganalyze;

import nc.monitor.pub.HashVO;

public interface IProcessData {
	void processData(HashVO vo);
	void setObject(Object object);
	public void flush();
}
