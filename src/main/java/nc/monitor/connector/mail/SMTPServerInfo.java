package nc.monitor.connector.mail;

/**
 * The SMTP server to send through: host (optionally "host:port"), login, the sender address and
 * the default receiver address.
 */
public class SMTPServerInfo {
	/**
	 * May carry a port as "host:port"; MailSender splits it only when there is exactly one colon.
	 */
	private String host = null;
	/**
	 * An empty username makes MailSender send without SMTP authentication.
	 */
	private String username = null;
	private String password = null;
	private String srcMailAddr = null;
	private String targetMailAddr = null;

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

	public String getSrcMailAddr() {
		return srcMailAddr;
	}

	public void setSrcMailAddr(String srcMailAddr) {
		this.srcMailAddr = srcMailAddr;
	}

	/** Used when the mail itself names no receiver. */
	public String getTargetMailAddr() {
		return targetMailAddr;
	}

	public void setTargetMailAddr(String targetMailAddr) {
		this.targetMailAddr = targetMailAddr;
	}
}
