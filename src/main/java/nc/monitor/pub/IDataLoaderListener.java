/*
 * Callback contract for receiving DataloaderEvent notifications; implementations may throw.
 */
package nc.monitor.pub;

public interface IDataLoaderListener {
	
	public void processEvent(DataloaderEvent event) throws Exception;
}
