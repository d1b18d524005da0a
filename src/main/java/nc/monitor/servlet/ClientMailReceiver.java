/*
 * Runs a background thread that polls a POP mailbox for replies to remote calls and hands each
 * reply to its waiting caller. Callers register a CallBack in the shared synchronized list, which
 * wakes the thread through lock. The thread then reads mail for as long as the list is non-empty.
 * A valid message whose call id matches a registered callback sets that callback's result, removes
 * it from the list and notifies the caller waiting on the callback object.
 */
package nc.monitor.servlet;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import nc.monitor.connector.mail.MailAddrAccessRule;
import nc.monitor.connector.mail.MailMsg;
import nc.monitor.connector.mail.MailReceiver;
import nc.monitor.connector.mail.POPServerInfo;
import nc.monitor.pub.Toolkit;

public class ClientMailReceiver extends Thread {

	public static final Object lock = new Object();

	public ClientMailReceiver() {
		super();

		this.setName("clientmailreceive");
	}

	public static List<CallBack> listCallback = Collections.synchronizedList(new LinkedList<CallBack>());
	public void run() {
		while (true) {
			try {
				// Waits on lock while nobody is registered, so the mailbox is read only when a
				// caller is waiting. The check is made under lock, so a register cannot notify
				// between the check and the wait.
				synchronized (lock) {
					if (Toolkit.isEmpty(listCallback)) {
						lock.wait();
					}
				}

				receive();

				// Pauses 100 ms between polls while callbacks remain.
				Thread.sleep(100);
			} catch(Exception e) {
				// Errors are only printed, so the polling loop keeps running.
				e.printStackTrace();
			}
		}
	}
	private void receive() {
		// Settings are read from system properties on every poll, so changes apply to the next
		// poll.
		POPServerInfo pop = new POPServerInfo();
		pop.setHost(System.getProperty("POPSERVER"));
		pop.setMailAddr(System.getProperty("POPFROM"));
		pop.setUsername(System.getProperty("MAILUSER"));
		pop.setPassword(System.getProperty("MAILPASSWORD"));

		MailAddrAccessRule rule = new MailAddrAccessRule();
		rule.addRule(pop.getMailAddr());
		
		MailReceiver receiver = new MailReceiver(pop, rule);

		MailMsg[] msg = receiver.receive();
		if (Toolkit.isEmpty(msg)) {
			return;
		}
		for (int i = 0; i < msg.length; i++) {
			if (msg[i].isValid()) {
				String callid = msg[i].getCallID();
				for (int j = 0; j < listCallback.size(); j++) {
					if (Toolkit.isEqual(listCallback.get(j).getCallid(), callid)) {
						CallBack selCallback = listCallback.get(j);
						// A reply without an object becomes EmptyObject, because a null result
						// would leave the caller waiting forever.
						selCallback.setRet(msg[i].getObj() == null ? new EmptyObject() : msg[i].getObj());

						debug("return for callid=" + callid);

						//删除remove
						listCallback.remove(j);

						synchronized(selCallback) {
							selCallback.notifyAll();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Adds the callback before waking the thread, so the thread sees a non-empty list.
	 */
	public static void register(CallBack callback) {
		listCallback.add(callback);
		debug("add callid=" + callback.getCallid());
		
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	public static void debug(String s) {
		System.out.println(s);
	}
}
