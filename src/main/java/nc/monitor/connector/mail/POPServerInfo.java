/*
 * Holds the settings for reading a POP3 mailbox as four independent fields, each null until its
 * setter is called. The setters store values as given, with no trimming or checks, so any value
 * never set reads back as null.
 */
package nc.monitor.connector.mail;

/**
 * The POP3 mailbox to read: host, login and the mailbox's own address.
 */
public class POPServerInfo {
	private String host = null;
	private String username = null;
	private String password = null;
	private String mailAddr = null;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMailAddr() {
		return mailAddr;
	}

	public void setMailAddr(String mailAddr) {
		this.mailAddr = mailAddr;
	}
}
