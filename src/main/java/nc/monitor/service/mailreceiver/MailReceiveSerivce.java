/*
 * Background thread that polls a POP mailbox and dispatches each valid message to a processor
 * class named in configuration. Each pass creates a new MailReceiver from the stored server
 * details and access rule. It then routes each message through process, which creates each
 * processor class once and reuses it.
 */
package nc.monitor.service.mailreceiver;

import java.util.Hashtable;

import nc.monitor.connector.mail.MailReceiver;
import nc.monitor.connector.mail.POPServerInfo;
import nc.monitor.connector.pub.IAccessRule;
import nc.monitor.connector.pub.IMsg;
import nc.monitor.connector.pub.IMsgProcessor;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServerEnv;

public class MailReceiveSerivce extends Thread {
	private boolean isRun = true;
	private POPServerInfo popInfo = null;
	private IAccessRule ar = null;
	private Hashtable<String, IMsgProcessor> mProcessor = new Hashtable<String, IMsgProcessor>();
	public MailReceiveSerivce(POPServerInfo popInfo,IAccessRule ar) {
		this.popInfo = popInfo;
		this.ar=ar;
		setName("mail receiver");
	}
	@Override
	public void run() {
		while (isRun) {
			// An exception skips the sleep, so the next poll starts at once after a failure;
			// errors never end the loop, only setRuning(false) does.
			try {
				receive();
				Thread.sleep(100); // 休眠0.1秒
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void setRuning(boolean b) {
		 isRun =b;
	}
	public void receive() throws Exception {
		MailReceiver receiver = new MailReceiver(popInfo, ar);
		IMsg[] msg = receiver.receive();
		if (Toolkit.isEmpty(msg))
			return;
		for (int i = 0; i < msg.length; i++) {
			process(msg[i]);
		}
	}
	public void process(IMsg msg) throws Exception {
		if ((msg != null) && (msg.isValid())) {
			// The processor class name is read from the key <type>_PROCESSOR, so a message of type
			// REPORT looks up REPORT_PROCESSOR.
			String confProcessor = ServerEnv.getInstance().getProperty(msg.getMsgType() + "_PROCESSOR");
			System.out.println(new StringBuilder("process message title=").append(msg.getTitle()).toString());
			if (Toolkit.isEmpty(confProcessor)) {
				System.out.println(new StringBuilder("message type [").append(msg.getMsgType()).append(" not config the processor!").toString());
				return;
			}
			// Processors are cached by class name, so types configured with the same class share
			// one instance. The class needs an accessible no-argument constructor, and loading
			// failures propagate to run, which prints them.
			if (mProcessor.get(confProcessor) == null) {
				IMsgProcessor processor = (IMsgProcessor) this.getClass().getClassLoader().loadClass(confProcessor).newInstance();
				mProcessor.put(confProcessor, processor);
			}
			mProcessor.get(confProcessor).processor(msg);
		}
	}
}
