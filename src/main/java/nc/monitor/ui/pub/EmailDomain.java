/*
 * Settings for reaching the service center by mail. The center's mailbox is given at construction
 * and has no setter, so it stays fixed for the object. The client's own mailbox, its password, the
 * SMTP and POP hosts and the center login all start as null and are filled in afterwards through
 * setters.
 */
package nc.monitor.ui.pub;

/**
 * A domain reached by mail: the service center's mailbox, the client's own mailbox and servers,
 * and the login used at the center.
 */
public class EmailDomain {

	/**
	 * Set only by the constructor, so one EmailDomain always addresses the same center mailbox.
	 */
	private String centerMail = null;

	private String email = null;

	private String emailPwd = null;

	private String smtpHost = null;

	private String popHost = null;

	/**
	 * The login checked at the center, kept apart from emailPwd, which opens the client's own
	 * mailbox.
	 */
	private String userName = null;

	private String userPwd = null;

	public EmailDomain(String centerMail) {
		this.centerMail = centerMail;
	}

	public String getCenterMail() {
		return centerMail;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmailPwd() {
		return emailPwd;
	}

	public void setEmailPwd(String emailPwd) {
		this.emailPwd = emailPwd;
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public String getPopHost() {
		return popHost;
	}

	public void setPopHost(String popHost) {
		this.popHost = popHost;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}
}
