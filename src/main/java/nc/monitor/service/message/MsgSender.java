package nc.monitor.service.message;

import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;

/**
 * Hands a message to the messageprocessor service of the service center: directly when this node
 * is the center, else by a node-to-center remote call of messageprocessor.receive.
 */
public class MsgSender {

	/**
	 * The name under which the center registers its message service. MsgProcessor also uses it to
	 * find its own descriptor.
	 */
	public static final String SERVICE = "messageprocessor";

	/** A null entry, or a center without the message service, drops the message. */
	public static void send(MessageEntry entry) {
		if (entry == null)
			return;
		ServerEnv env = ServerEnv.getInstance();
		if (env.isServiceCenter()) {
			IServer server = ServiceHolder.getInstance().getServer(SERVICE);
			if (server instanceof IMsgReceiver)
				((IMsgReceiver) server).receive(entry);
			return;
		}
		RequestInfo req = new RequestInfo();
		req.setServiceName(SERVICE);
		req.setMethodName("receive");
		req.setParametertypes(new Class[] { MessageEntry.class });
		req.setParameter(new Object[] { entry });
		req.setServer2Server(true);
		// The center address from ServerEnv is used as host[:port], and the call goes to its
		// /remotecall.
		URLCommuniatcor.remoteCall(req, "http://" + env.getServiceCenter() + "/remotecall");
	}
}
