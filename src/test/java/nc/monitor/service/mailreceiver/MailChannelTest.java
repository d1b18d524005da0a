package nc.monitor.service.mailreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import nc.monitor.connector.mail.MailMsg;
import nc.monitor.connector.mail.MailSender;
import nc.monitor.connector.mail.SMTPServerInfo;
import nc.monitor.servlet.CenterProcess;
import nc.monitor.servlet.ClientMailReceiver;
import nc.monitor.servlet.EmailCommunicator;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.ClientRun;

/**
 * The mail channel against GreenMail on loopback: the client logs in by mail and gets the
 * domain's services, the center answers only senders its access rule names, a call whose mail
 * fails is not awaited, and a WARNING service's message is mailed.
 */
public class MailChannelTest {

	private static GreenMail mail;

	private static CenterProcess center;

	private static String smtp;

	@BeforeClass
	public static void start() throws Exception {
		// the code reads POP3 on its standard port 110, which needs root
		Assume.assumeTrue("root".equals(System.getProperty("user.name")));
		// freePort closes its probe socket before returning, so the port is only very likely still
		// free when GreenMail binds it.
		smtp = "127.0.0.1:" + CenterProcess.freePort();
		String pop = "127.0.0.1";
		mail = new GreenMail(new ServerSetup[] { new ServerSetup(port(smtp), "127.0.0.1", "smtp"),
				new ServerSetup(110, "127.0.0.1", "pop3") });
		mail.start();
		// Each user logs in with its name and the name followed by "pw", as call and the center's
		// mail.properties use it.
		for (String user : new String[] { "center", "client", "myclient", "stranger", "ops" })
			mail.setUser(user + "@example.org", user, user + "pw");
		String cfg = new String(Files.readAllBytes(new File("conf/serverconfig.xml").toPath()), StandardCharsets.UTF_8);
		int sys = cfg.indexOf("<servicename>systemmonitor</servicename>");
		// Only the first empty msghandler after the systemmonitor service name is replaced, so
		// only that service gets the WARNING handler; the text before it is kept as it was.
		cfg = cfg.substring(0, sys) + cfg.substring(sys).replaceFirst("<msghandler></msghandler>", "<msghandler>WARNING</msghandler>");
		String port = CenterProcess.freePort();
		// The center reports to itself; CenterProcess puts "#" only before the first line of this
		// marker, so "mail" is a comment and the lines after it become properties of
		// monitor.properties.
		center = new CenterProcess(port, port, "mail\nPOP_REMOTECALL_EMAILADDR=center@example.org\n"
				+ "SMTP_SRC_MAIL_ADDR=center@example.org\nMAIL_ACCESS_RULE=client@example.org\n"
				+ "WARNING_EMAIL_RECEIVER=ops@example.org\nSYSTEM_CPUMONITOR=0\nSYSTEM_MONITOR_TIME=1", "mail.properties",
				"username=center\npassword=centerpw\npopServer=" + pop + "\nsmtpServer=" + smtp + "\n", "serverconfig.xml", cfg);
		// the system monitor sends its messages once its resource is listed
		RequestInfo r = new RequestInfo();
		r.setServiceName("serviceregister");
		r.setMethodName("getAllResources");
		// The answer is ignored: the call is made only so that the resources get listed.
		URLCommuniatcor.remoteCall(r, center.url());
	}

	@AfterClass
	public static void stop() {
		if (mail != null) {
			center.stop();
			mail.stop();
		}
	}

	private static int port(String hostPort) {
		return Integer.parseInt(hostPort.substring(hostPort.indexOf(':') + 1));
	}

	@Test
	public void theClientLogsInByMailAndSeesTheServices() throws Exception {
		String out = ClientRun.run(ClientRun.class, "email", "center@example.org", "127.0.0.1",
				smtp, "client@example.org", "clientpw");
		// The output has to show the center in the tree and the two service labels the login by
		// mail returned.
		assertTrue(out, out.contains("tree: center"));
		assertTrue(out, out.contains("消息") && out.contains("权限管理"));
		// the licence check went by mail as well
		assertTrue(out, out.contains("title: NMC CLIENT（未注册版本）"));
	}

	/** a remote call mailed from a sender to the center */
	private static void call(String from, String callid) throws Exception {
		SMTPServerInfo info = new SMTPServerInfo();
		info.setHost(smtp);
		info.setSrcMailAddr(from + "@example.org");
		info.setUsername(from);
		info.setPassword(from + "pw");
		RequestInfo r = new RequestInfo();
		r.setServiceName("securitycheck");
		r.setMethodName("checkPassword");
		r.setParametertypes(new Class[] { String.class, String.class });
		r.setParameter(new Object[] { "admin", "admin" });
		MailMsg msg = new MailMsg();
		// The subject uses the same key=value form that MailRulesTest parses.
		msg.setTitle("msgtype=remotecall;callid=" + callid);
		msg.setObj(r);
		msg.setEmailAddr("center@example.org");
		new MailSender(info).sendMail(msg);
	}

	/** the mails received for an address whose subject contains text */
	private static int mails(String to, String text) throws Exception {
		int n = 0;
		for (MimeMessage m : mail.getReceivedMessages()) {
			// Only the first TO recipient is compared, and the text only has to appear somewhere
			// in the subject.
			if (m.getRecipients(Message.RecipientType.TO)[0].toString().equals(to) && m.getSubject().contains(text))
				n++;
		}
		return n;
	}

	@Test
	public void aSenderOutsideTheAccessRuleIsNotAnswered() throws Exception {
		call("stranger", "s1");
		// an address that only contains the allowed one
		call("myclient", "m1");
		call("client", "c1");
		// Polls every 100 ms, at most 200 times, about 20 seconds, until the allowed sender has
		// its reply.
		for (int i = 0; mails("client@example.org", "callid=c1") == 0 && i < 200; i++)
			Thread.sleep(100);
		assertEquals(1, mails("client@example.org", "callid=c1"));
		assertEquals(0, mails("stranger@example.org", "callid=s1"));
		assertEquals(0, mails("myclient@example.org", "callid=m1"));
	}

	@Test
	public void aCallWhoseMailCannotBeSentIsNoLongerAwaited() throws Exception {
		EmailCommunicator.smtp = null;
		// A port found free has nothing listening on it, so the mail for this call cannot be sent.
		System.setProperty("SMTPHOST", "127.0.0.1:" + CenterProcess.freePort());
		System.setProperty("SMTPFROM", "client@example.org");
		System.setProperty("SMTPTO", "center@example.org");
		try {
			EmailCommunicator.remoteCall(new RequestInfo());
			fail("sent");
		} catch (Exception e) {
			// After the send fails, the call must leave no waiting callback behind.
			assertTrue(ClientMailReceiver.listCallback.isEmpty());
		}
	}

	@Test
	public void aWarningServicesMessageIsMailed() throws Exception {
		// Polls every 100 ms, at most 300 times, about 30 seconds, for a warning mail from a
		// systemmonitor service.
		for (int i = 0; mails("ops@example.org", "[systemmonitor-") == 0 && i < 300; i++)
			Thread.sleep(100);
		assertTrue(mails("ops@example.org", "[systemmonitor-") > 0);
	}
}
