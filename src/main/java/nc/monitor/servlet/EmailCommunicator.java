/*
 * Sends a request object by mail and blocks until the reply with the same call id arrives. The
 * call id is placed in the mail title, and a CallBack is registered with ClientMailReceiver before
 * sending. The calling thread then waits on that callback until the receiver thread sets its
 * result.
 */
package nc.monitor.servlet;

import java.security.SecureRandom;

import nc.monitor.connector.mail.MailMsg;
import nc.monitor.connector.mail.MailSender;
import nc.monitor.connector.mail.SMTPServerInfo;

public class EmailCommunicator {

	public static SMTPServerInfo smtp = null;

	private static final SecureRandom RANDOM = new SecureRandom();

	public static Object remoteCall(Object request) throws Exception {

		MailMsg msg = getMsg(request);

		CallBack callback = new CallBack(msg.getCallID());

		// Registering before sending means a fast reply already finds its callback.
		ClientMailReceiver.register(callback);

		MailSender sender = new MailSender(getSmtp());

		try {
			sender.sendMail(msg);
		} catch (Exception e) {
			// No reply can come for a mail that was not sent.
			ClientMailReceiver.listCallback.remove(callback);
			throw e;
		}

		// ret is set before notify, so a reply arriving before wait() is not lost
		synchronized(callback) {
			while (callback.getRet() == null) {
				callback.wait();
			}
		}

		// EmptyObject marks a reply that carried no object and is turned back into null.
		if (callback.getRet() != null && callback.getRet() instanceof EmptyObject) {
			return null;
		}

		return callback.getRet();

	}

	public static MailMsg getMsg(Object obj) {
		MailMsg msg = new MailMsg();

		// Masking with Long.MAX_VALUE clears the sign bit, so there is no minus sign. For example,
		// time 1000 and random 42 give callid=100042.
		msg.setTitle("msgtype=remotecall;callid=" + System.currentTimeMillis() + (RANDOM.nextLong() & Long.MAX_VALUE));

		msg.setObj(obj);

		msg.setEmailAddr(System.getProperty("SMTPTO"));
		return msg;
	}

	/**
	 * Built from system properties on the first call and reused after that.
	 */
	public static SMTPServerInfo getSmtp() {
		if (smtp == null) {
			smtp = new SMTPServerInfo();
			smtp.setHost(System.getProperty("SMTPHOST"));
			smtp.setUsername(System.getProperty("MAILUSER"));
			smtp.setPassword(System.getProperty("MAILPASSWORD"));

			smtp.setSrcMailAddr(System.getProperty("SMTPFROM"));
			smtp.setTargetMailAddr(System.getProperty("SMTPTO"));
		}
		return smtp;
	}
}
