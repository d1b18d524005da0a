package nc.monitor.connector.mail;

import nc.monitor.connector.pub.IMsg;
import nc.monitor.pub.Toolkit;

/**
 * One mail of the mail channel. The title holds "msgtype=...;callid=...", the object travels
 * serialized as an attachment, and the address is the sender of a received mail or the receiver
 * of a mail to send.
 */
public class MailMsg implements IMsg {
	private String title = null;
	private String body = null;
	private Object obj = null;
	private String emailAddr = null;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public String getEmailAddr() {
		return emailAddr;
	}

	public void setEmailAddr(String emailAddr) {
		this.emailAddr = emailAddr;
	}

	/** The msgtype part of the title, or null. */
	public String getMsgType() {
		return getTitlePart("msgtype");
	}

	/** The callid part of the title, or null. */
	public String getCallID() {
		return getTitlePart("callid");
	}

	/** A mail is valid when its title names a message type. */
	public boolean isValid() {
		return !Toolkit.isEmpty(getMsgType());
	}

	/**
	 * For "msgtype=ping; callid=7", msgtype gives "ping" and callid gives "7". Names are matched
	 * case-sensitively, the first matching part wins, and a part with no name before '=' is
	 * skipped.
	 */
	private String getTitlePart(String key) {
		if (title == null)
			return null;
		String[] parts = title.split(";");
		for (int i = 0; i < parts.length; i++) {
			int ipos = parts[i].indexOf('=');
			if (ipos > 0 && parts[i].substring(0, ipos).trim().equals(key)) {
				return parts[i].substring(ipos + 1).trim();
			}
		}
		return null;
	}
}
