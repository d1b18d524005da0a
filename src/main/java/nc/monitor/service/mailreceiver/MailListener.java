/*
 * Server hook that starts and stops a background mail receiver. startServer builds POP connection
 * details from MailConf and the POP_REMOTECALL_EMAILADDR setting. When a host is set, it starts a
 * MailReceiveSerivce with an address access rule built from MAIL_ACCESS_RULE. refreshEnv rebuilds
 * that same rule object in place, so the running receiver uses the new rules on its next poll.
 */
package nc.monitor.service.mailreceiver;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import nc.monitor.connector.mail.MailAddrAccessRule;
import nc.monitor.connector.mail.MailConf;
import nc.monitor.connector.mail.POPServerInfo;
import nc.monitor.connector.pub.IAccessRule;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;

public class MailListener implements IServer {
	private MailReceiveSerivce receiver = null;
	private IAccessRule ar = null;

	@Override
	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		// Copies DelMail_OutOfRule into a JVM system property only when it is configured; the
		// method always returns null.
		String delMail = ServerEnv.getInstance().getProperty("DelMail_OutOfRule");
		if (delMail != null)
			System.setProperty("DelMail_OutOfRule", delMail);
		return null;
	}

	@Override
	public void refreshEnv() {
		// Does nothing until startServer has created the rule.
		createAR(ar);
	}

	@Override
	public void startServer() {
		POPServerInfo pop = getPop();
		if (pop.getHost() == null)
			return;
		receiver = new MailReceiveSerivce(pop, getAccessRule());
		receiver.start();
	}

	private POPServerInfo getPop() {
		POPServerInfo popInfo = new POPServerInfo();
		Properties prop = new Properties();
		try {
			prop.load(new FileInputStream(IConfigConst.MAILCONFIGFILE));
		} catch (Exception e) {}
		popInfo.setUsername(MailConf.getInstance().getUsername());
		popInfo.setPassword(MailConf.getInstance().getPassword());
		String mailAddr = ServerEnv.getInstance().getProperty("POP_REMOTECALL_EMAILADDR");
		popInfo.setMailAddr(mailAddr);
		popInfo.setHost(MailConf.getInstance().getPopServer());
		return popInfo;
	}

	@Override
	public void stopServer() {
		if (receiver != null) {
			// Only clears the loop flag, so the thread stops after its current poll.
			receiver.setRuning(false);
		}
	}

	private IAccessRule getAccessRule() {
		if (ar == null) {
			ar = new MailAddrAccessRule();
			createAR(ar);
		}
		return ar;
	}

	public void createAR(IAccessRule rule) {
		if (rule == null)
			return;
		((MailAddrAccessRule) rule).reset();
		String strrule = ServerEnv.getInstance().getProperty("MAIL_ACCESS_RULE");
		if (Toolkit.isEmpty(strrule))
			return;
		StringTokenizer st = new StringTokenizer(strrule, ";");
		while (st.hasMoreTokens()) {
			((MailAddrAccessRule) rule).addRule(st.nextToken().toString());
		}
	}

}
