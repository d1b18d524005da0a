package nc.monitor.connector.mail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import nc.monitor.pub.Toolkit;

/**
 * Sends a MailMsg by SMTP in the form MailReceiver reads back: the title as subject, a text part
 * with the body, and the object, if any, serialized in an attachment part.
 */
public class MailSender {
	private SMTPServerInfo smtp = null;

	public MailSender(SMTPServerInfo smtp) {
		this.smtp = smtp;
	}

	/**
	 * Sends from the source address to the mail's address, or to the target address when the
	 * mail names none. A host "host:port" gives the port, otherwise the SMTP default is used.
	 */
	public void sendMail(MailMsg msg) throws IOException {
		String host = smtp.getHost();
		int port = -1;
		// "host:25" gives host "host" and port 25. A host with several colons is used whole, and
		// -1 lets JavaMail use the default SMTP port.
		int ipos = host == null ? -1 : host.indexOf(':');
		if (ipos > 0 && ipos == host.lastIndexOf(':')) {
			try {
				port = Integer.parseInt(host.substring(ipos + 1).trim());
				host = host.substring(0, ipos);
			} catch (NumberFormatException e) {
				port = -1;
			}
		}
		String to = Toolkit.isEmpty(msg.getEmailAddr()) ? smtp.getTargetMailAddr() : msg.getEmailAddr();
		// Checked before a session is built, so a missing address fails here with no connection
		// attempt.
		if (Toolkit.isEmpty(host) || Toolkit.isEmpty(smtp.getSrcMailAddr()) || Toolkit.isEmpty(to)) {
			throw new IOException("smtp host, sender or receiver address missing");
		}

		Properties prop = new Properties();
		prop.put("mail.smtp.host", host);
		// Authentication is asked for only when a username is set; the password is then passed
		// even if empty.
		boolean auth = !Toolkit.isEmpty(smtp.getUsername());
		prop.put("mail.smtp.auth", String.valueOf(auth));
		Session session = Session.getInstance(prop);

		Transport transport = null;
		try {
			MimeMessage mail = new MimeMessage(session);
			mail.setFrom(new InternetAddress(smtp.getSrcMailAddr()));
			// parse accepts a comma-separated list, so one address field can name several
			// receivers.
			mail.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			mail.setSubject(msg.getTitle(), "UTF-8");
			mail.setSentDate(new Date());

			MimeMultipart mp = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			// A text part is always added first, even with an empty body, so the attachment is
			// never the only part.
			text.setText(msg.getBody() == null ? "" : msg.getBody(), "UTF-8");
			mp.addBodyPart(text);
			if (msg.getObj() != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(msg.getObj());
				// Closing flushes the object stream, so toByteArray holds the whole serialized
				// object.
				oos.close();
				MimeBodyPart attach = new MimeBodyPart();
				attach.setDataHandler(new DataHandler(new ByteArrayDataSource(bos.toByteArray(), "application/octet-stream")));
				attach.setDisposition(Part.ATTACHMENT);
				attach.setFileName("obj.ser");
				mp.addBodyPart(attach);
			}
			mail.setContent(mp);
			// Updates the headers from the content before sending.
			mail.saveChanges();

			transport = session.getTransport("smtp");
			transport.connect(host, port, auth ? smtp.getUsername() : null, auth ? smtp.getPassword() : null);
			transport.sendMessage(mail, mail.getAllRecipients());
		} catch (MessagingException e) {
			// The MessagingException is kept as the cause.
			throw new IOException("send mail failed: " + e.getMessage(), e);
		} finally {
			if (transport != null) {
				try {
					// A close error is ignored so it cannot replace the result of the send.
					transport.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
