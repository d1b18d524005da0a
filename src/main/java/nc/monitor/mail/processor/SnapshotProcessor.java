/*
 * Accepts snapshot messages and does nothing with them, because processor is empty.
 */
package nc.monitor.mail.processor;

import nc.monitor.connector.pub.IMsg;
import nc.monitor.connector.pub.IMsgProcessor;

public class SnapshotProcessor implements IMsgProcessor{

	@Override
	public void processor(IMsg msg) {
		
	}
}
