/*
 * Callback contract for handling one IMsg passed to processor.
 */
package nc.monitor.connector.pub;

public interface IMsgProcessor {
	public void processor(IMsg message);
}
