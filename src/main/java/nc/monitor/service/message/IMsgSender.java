/*
 * Declares sending one MessageEntry and reporting success as a boolean.
 */
package nc.monitor.service.message;

public interface IMsgSender {
	public boolean sendMsg(MessageEntry msgentry);
}
