/*
 * Plain holder of one outgoing mail's settings, filled by MailSender.getMailInfo and the caller
 * and read by SimpleMailSender; no field is checked here.
 */
package nc.monitor.service.message;

/**
 * One mail to send with SimpleMailSender: the SMTP server and login, the addresses, the text and
 * the files to attach.
 */
public class MailSenderInfo {
	private String mailServerHost = null;
	/**
	 * Kept as text, and SimpleMailSender parses it with Integer.parseInt, so a non-numeric port
	 * makes that send fail; it stays 25 when smtpServer has no :port part.
	 */
	private String mailServerPort = "25";
	/** whether the SMTP server wants the login */
	private boolean validate = false;
	/**
	 * Used for the login only when validate is true.
	 */
	private String userName = null;
	private String password = null;
	private String fromAddress = null;
	/**
	 * A single string that SimpleMailSender passes to InternetAddress.parse, so a comma-separated
	 * list here reaches several recipients.
	 */
	private String toAddress = null;
	private String subject = null;
	private String content = null;
	/**
	 * Paths of the files to attach; null or empty sends a plain text mail instead of a multipart
	 * one.
	 */
	private String[] attachFileNames = null;

	public String getMailServerHost() {
		return mailServerHost;
	}

	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}

	public String getMailServerPort() {
		return mailServerPort;
	}

	public void setMailServerPort(String mailServerPort) {
		this.mailServerPort = mailServerPort;
	}

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String[] getAttachFileNames() {
		return attachFileNames;
	}

	public void setAttachFileNames(String[] attachFileNames) {
		this.attachFileNames = attachFileNames;
	}
}
