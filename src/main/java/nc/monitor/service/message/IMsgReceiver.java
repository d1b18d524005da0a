/*
 * Declares the callback through which a MessageEntry is delivered to a receiver.
 */
package nc.monitor.service.message;

public interface IMsgReceiver {
	
	void receive(MessageEntry entry);
}
