/*
 * Builds MailMsg objects from subjects and reads the parsed type, call id and validity, then fills
 * a MailAddrAccessRule and checks which sender addresses it lets through.
 */
package nc.monitor.connector.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * What the mail channel reads from a mail: the message type and call id in its subject, and
 * whether its sender may call.
 */
public class MailRulesTest {

	private static MailMsg titled(String title) {
		MailMsg msg = new MailMsg();
		msg.setTitle(title);
		return msg;
	}

	@Test
	public void theSubjectGivesTypeAndCallIdInAnyOrder() {
		// The keys come in either order, spaces around "=" are dropped, and the space inside the
		// call id value is kept.
		MailMsg msg = titled("callid=1797 42; msgtype = remotecall");
		assertEquals("remotecall", msg.getMsgType());
		assertEquals("1797 42", msg.getCallID());
		assertTrue(msg.isValid());
	}

	@Test
	public void aSubjectWithoutTypeIsNoMessageOfTheChannel() {
		// A call id without a message type is not enough, and a null subject gives an invalid
		// message rather than an exception.
		assertFalse(titled("Re: callid=5").isValid());
		assertNull(titled("Re: callid=5").getMsgType());
		assertFalse(titled(null).isValid());
	}

	@Test
	public void noRuleLetsEveryoneInAndRulesMatchAWholeAddressOrDomain() {
		MailAddrAccessRule rule = new MailAddrAccessRule();
		assertTrue(rule.canAccess("anyone@example.org"));
		rule.addRule("ops@example.org");
		// A rule that starts with "@" admits a whole domain, while a rule without it admits only
		// that exact address.
		rule.addRule("@admin.example.org");
		assertTrue(rule.canAccess("ops@example.org"));
		assertTrue(rule.canAccess("lee@admin.example.org"));
		assertFalse(rule.canAccess("lee@example.org"));
		assertFalse(rule.canAccess("devops@example.org"));
		// The domain has to end the address; the domain appearing in the middle of it does not
		// count.
		assertFalse(rule.canAccess("lee@admin.example.org.other.net"));
		assertFalse(rule.canAccess(null));
	}
}
