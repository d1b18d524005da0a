package nc.monitor.service.message;

import nc.monitor.connector.mail.MailConf;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServerEnv;

/**
 * The service center's outgoing mail account: its SMTP server and login from MailConf
 * (smtpServer "host" or "host:port") and its sender address SMTP_SRC_MAIL_ADDR.
 */
public class MailSender {
	private static final MailSender m_inst = new MailSender();

	public static MailSender getInstance() {
		return m_inst;
	}

	/** a new MailSenderInfo with the account filled in, for the caller to add the mail */
	public MailSenderInfo getMailInfo() {
		MailConf conf = MailConf.getInstance();
		MailSenderInfo info = new MailSenderInfo();
		String host = conf.getSmtpServer();
		// Splits at the first colon. "mailhost:465" gives host mailhost and port 465. "mailhost"
		// alone keeps port 25. A leading colon (ipos 0) keeps the whole string as the host.
		int ipos = host == null ? -1 : host.indexOf(':');
		info.setMailServerHost(ipos > 0 ? host.substring(0, ipos) : host);
		if (ipos > 0)
			info.setMailServerPort(host.substring(ipos + 1));
		// A login is requested only when a user name is configured.
		info.setValidate(!Toolkit.isEmpty(conf.getUsername()));
		info.setUserName(conf.getUsername());
		info.setPassword(conf.getPassword());
		info.setFromAddress(ServerEnv.getInstance().getProperty("SMTP_SRC_MAIL_ADDR"));
		return info;
	}
}
