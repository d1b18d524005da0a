/*
 * ObjectOutputStream whose writes send mail instead of bytes: the implicit protected superclass
 * constructor routes writeObject to writeObjectOverride, which builds SMTP settings from MailConf
 * and ServerEnv and mails each object to the template's address and title.
 */
package nc.monitor.connector.mail;

import java.io.IOException;
import java.io.ObjectOutputStream;

import nc.monitor.connector.pub.IMsg;
import nc.monitor.service.center.ServerEnv;

public class MailOutputStream extends ObjectOutputStream {
	IMsg msgtemplate = null;
	public static SMTPServerInfo smtptemp = null;
	public MailOutputStream(IMsg msgtemplate) throws IOException {

		this.msgtemplate = msgtemplate;

	}

	public IMsg getMsg() {
		return null;
	}

	

	/**
	 * No buffered data, so flushing does nothing.
	 */
	public void flush() {
	}

	protected void writeObjectOverride(Object obj) throws IOException {

		// SMTP settings are reread on every write.
		SMTPServerInfo smtp = new SMTPServerInfo();
		smtp.setHost(MailConf.getInstance().getSmtpServer());
		smtp.setSrcMailAddr(ServerEnv.getInstance().getProperty("SMTP_SRC_MAIL_ADDR"));
		smtp.setPassword(MailConf.getInstance().getPassword());
		smtp.setUsername(MailConf.getInstance().getUsername());
		
		MailSender sender = new MailSender(smtp);
		MailMsg msg = new MailMsg();

		msg.setEmailAddr(msgtemplate.getEmailAddr());
		msg.setTitle(msgtemplate.getTitle());
		msg.setObj(obj);
		sender.sendMail(msg);
	}


}
