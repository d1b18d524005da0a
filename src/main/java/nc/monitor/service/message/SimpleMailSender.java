/*
 * Builds a MIME message from a MailSenderInfo and sends it over an SMTP transport, reporting
 * success as a boolean instead of throwing.
 */
package nc.monitor.service.message;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends a MailSenderInfo by SMTP: the content as text, with the named files attached.
 */
public class SimpleMailSender {

	/** false when the mail could not be sent; the error is printed */
	public boolean sendTextMail(MailSenderInfo info) {
		Transport transport = null;
		try {
			Properties p = new Properties();
			p.put("mail.smtp.host", info.getMailServerHost());
			p.put("mail.smtp.port", info.getMailServerPort());
			// The auth flag follows validate, matching whether credentials are passed to connect
			// below.
			p.put("mail.smtp.auth", String.valueOf(info.isValidate()));
			Session session = Session.getInstance(p);
			MimeMessage mail = new MimeMessage(session);
			mail.setFrom(new InternetAddress(info.getFromAddress()));
			mail.setRecipients(Message.RecipientType.TO, InternetAddress.parse(info.getToAddress()));
			mail.setSubject(info.getSubject(), "UTF-8");
			mail.setSentDate(new Date());
			String content = info.getContent() == null ? "" : info.getContent();
			String[] files = info.getAttachFileNames();
			// Without attachments the mail is a single text part; with them, the text is the first
			// part and each file follows as its own part, in array order.
			if (files == null || files.length == 0) {
				mail.setText(content, "UTF-8");
			} else {
				Multipart mp = new MimeMultipart();
				MimeBodyPart text = new MimeBodyPart();
				text.setText(content, "UTF-8");
				mp.addBodyPart(text);
				for (String file : files) {
					MimeBodyPart attach = new MimeBodyPart();
					attach.attachFile(file);
					mp.addBodyPart(attach);
				}
				mail.setContent(mp);
			}
			transport = session.getTransport("smtp");
			// The port is parsed here, so a non-numeric port ends in the catch with a false
			// result; user name and password go only when validate is set.
			transport.connect(info.getMailServerHost(), Integer.parseInt(info.getMailServerPort()),
					info.isValidate() ? info.getUserName() : null, info.isValidate() ? info.getPassword() : null);
			// getAllRecipients returns the TO addresses set above.
			transport.sendMessage(mail, mail.getAllRecipients());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// A failure while closing is ignored, so it cannot change the result already returned.
			try {
				if (transport != null)
					transport.close();
			} catch (Exception e) {
			}
		}
	}
}
