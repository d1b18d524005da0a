/*
 * Runs a remote call carried in a message. A RequestInfo payload goes to Invoker together with an
 * output stream built from the same message; any other payload is ignored and exceptions are only
 * printed.
 */
package nc.monitor.mail.processor;

import nc.monitor.connector.mail.MailOutputStream;
import nc.monitor.connector.pub.IMsg;
import nc.monitor.connector.pub.IMsgProcessor;
import nc.monitor.servlet.Invoker;
import nc.monitor.servlet.RequestInfo;

public class RemoteCallMsgProcessor implements IMsgProcessor{

	@Override
	public void processor(IMsg msg) {
		try{
			Invoker invoker = new Invoker();
			if (msg == null || msg.getObj() == null || !(msg.getObj() instanceof RequestInfo)) {
	            return;
	        }
			invoker.invoke((RequestInfo)msg.getObj(),new MailOutputStream(msg));
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
}
