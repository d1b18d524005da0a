/*
 * Read-only view of a message's type, text content, attached object, email address, call ID and
 * validity flag.
 */
package nc.monitor.connector.pub;

public interface IMsg {
	public String getMsgType();

	public String getTitle();

	public Object getObj();

	public String getBody();

	public String getEmailAddr();

	public String getCallID();

	public boolean isValid();
}
