/*
 * Decides from a message type whether that message may be accessed.
 */
package nc.monitor.connector.pub;

public interface IAccessRule {
  public boolean canAccess(String msgtype);
}
