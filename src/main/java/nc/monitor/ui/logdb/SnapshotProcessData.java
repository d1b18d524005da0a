/*
 * Implements IProcessData with empty methods, so any data handed to it is discarded.
 */
package nc.monitor.ui.logdb;

import nc.monitor.pub.HashVO;
import nc.monitor.ui.loganalyze.IProcessData;

public class SnapshotProcessData implements IProcessData {

	public void flush() {
	}

	public void processData(HashVO data) {
	}

	public void setObject(Object o) {
	}

}
