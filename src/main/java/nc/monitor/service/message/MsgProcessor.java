package nc.monitor.service.message;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicLong;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2XML;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ISnapShot;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.center.ServiceRegister;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.center.SnapShotItem;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.ui.pub.lang.LangResUtil;

/**
 * The messageprocessor service of the service center. Each message is kept in memory until delMsg
 * (the client copies them into its log database) and the latest ones also in MsgQueue. The
 * message handler of the sending service decides what else happens: SNAPSHOT writes the message
 * and the dumps of the service's dump items to ./logs/snapshot/&lt;id&gt;.xml (unless the message
 * asks for no dump), WARNING mails the message to WARNING_EMAIL_RECEIVER (;-separated).
 */
public class MsgProcessor implements IServer, IMsgReceiver {

	/**
	 * Relative to the working folder. delMsg deletes the whole folder.
	 */
	private static final String SNAPSHOT_DIR = "./logs/snapshot";

	private static MsgProcessor m_inst = null;

	/** every message since the start or the last delMsg: ts, service, message, snapshotfile, snapshotid */
	private static final List<HashVO> messages = new ArrayList<HashVO>();

	/**
	 * Seeded with the start time in milliseconds, so ids, and with them snapshot file names, are
	 * unlikely to repeat those of an earlier run. incrementAndGet keeps ids unique across threads.
	 */
	private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

	/** the messages are shared, so this instance serves the same as the started service */
	public static synchronized MsgProcessor getInstance() {
		if (m_inst == null)
			m_inst = new MsgProcessor();
		return m_inst;
	}

	public void startServer() {
	}

	public void stopServer() {
	}

	public void refreshEnv() {
	}

	/** one resource on the service center; its dump items are what a manual snapshot takes */
	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		// Other nodes report no resource for this service.
		if (!ServerEnv.getInstance().isServiceCenter())
			return null;
		ServiceResource r = new ServiceResource();
		r.setServiceName(serviceDesc.getServiceName());
		r.setServiceDesc(serviceDesc);
		r.setDisplayName(ServerEnv.getHostName());
		r.setHost(ServerEnv.getLocalAddr());
		r.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
		r.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
		return new ServiceResource[] { r };
	}

	public void receive(MessageEntry entry) {
		ServiceDesc desc = entry.getMsgResource() == null ? null : entry.getMsgResource().getServiceDesc();
		String handler = desc == null ? null : desc.getMsgHandler();
		// A snapshot is taken only when the sending service's handler is SNAPSHOT and the message
		// asks for one. A message without a resource or handler is only recorded.
		HashVO vo = record(entry, "SNAPSHOT".equals(handler) && entry.isNeedDump());
		// The mail uses the recorded ts and service text, so it matches the stored message.
		if ("WARNING".equals(handler))
			warn(vo);
	}

	/** a message of this service with a snapshot of its own dump items */
	public void doSnapManully() {
		MessageEntry entry = new MessageEntry();
		entry.setMsg(LangResUtil.getInstance().getRes("主动手工快照"));
		entry.setTs(Toolkit.getCurTime());
		// If several descriptors are named messageprocessor, the last one wins. When none is
		// found, or this node is not the center, the entry has no resource and the snapshot holds
		// only the message item.
		for (ServiceDesc d : ServerEnv.getInstance().getServiceDescs()) {
			ServiceResource[] own = MsgSender.SERVICE.equals(d.getServiceName()) ? getServerResouce(d) : null;
			if (own != null)
				entry.setMsgResource(own[0]);
		}
		record(entry, true);
	}

	/** the latest messages, oldest first */
	public HashVO[] getLatestMsg() {
		MsgQueue queue = MsgQueue.getInstance();
		ArrayList<HashVO> al = new ArrayList<HashVO>();
		synchronized (messages) {
			// The queue is read by polling every entry and offering them back in the same order.
			// Holding the messages lock keeps record and delMsg from changing it meanwhile.
			for (Object o = queue.poll(); o != null; o = queue.poll())
				al.add((HashVO) o);
			for (HashVO vo : al)
				queue.offer(vo);
		}
		return al.toArray(new HashVO[al.size()]);
	}

	/** the messages from begin to end (yyyy-MM-dd HH:mm:ss, both included), oldest first */
	public HashVO[] getMsg(String begin, String end) {
		ArrayList<HashVO> al = new ArrayList<HashVO>();
		synchronized (messages) {
			for (HashVO vo : messages) {
				String ts = vo.getStringValue("ts");
				// A plain string comparison. It works as a time comparison only because ts has the
				// fixed-width yyyy-MM-dd HH:mm:ss form, e.g. "2014-08-31 09:03:38" lies between
				// "2014-08-31 00:00:00" and "2014-08-31 23:59:59".
				if (ts.compareTo(begin) >= 0 && ts.compareTo(end) <= 0)
					al.add(vo);
			}
		}
		return al.toArray(new HashVO[al.size()]);
	}

	/** the items of a snapshot file (filename, content); null when there is no such file */
	public HashVO[] querySnapshot(String filename) throws Exception {
		File file = new File(SNAPSHOT_DIR, filename);
		// Only a bare file name is looked up. "../x.xml" or "a/b.xml" has a folder part, so it
		// differs from its getName and gives null.
		boolean plainName = new File(filename).getName().equals(filename);
		return plainName && file.isFile() ? Xml2HashVO.convertToVO(file.getPath(), "item") : null;
	}

	/** deletes every message and snapshot */
	public void delMsg() {
		synchronized (messages) {
			messages.clear();
			while (MsgQueue.getInstance().poll() != null)
				;
			// The snapshot files go together with the messages that name them.
			Toolkit.delDir(SNAPSHOT_DIR);
		}
	}

	private HashVO record(MessageEntry entry, boolean snapshot) {
		// Taken first, so the snapshot file can be named after it, e.g. <id>.xml.
		String id = String.valueOf(lastId.incrementAndGet());
		ServiceResource r = entry.getMsgResource();
		HashVO vo = new HashVO();
		vo.setAttributeValue("ts", entry.getTs() == null ? Toolkit.getCurTime() : entry.getTs());
		// For example "servicename-displayname". With no resource, "unknown".
		vo.setAttributeValue("service", r == null ? "unknown" : r.getServiceName() + "-" + r.getDisplayName());
		vo.setAttributeValue("message", entry.getMsg());
		// The snapshot is written before the message is listed, so a listed message's file already
		// exists.
		vo.setAttributeValue("snapshotfile", snapshot ? snapshot(entry, id) : "N/A");
		vo.setAttributeValue("snapshotid", id);
		synchronized (messages) {
			// Both stores change under one lock, so readers always see them agree.
			messages.add(vo);
			MsgQueue.getInstance().offer(vo);
		}
		return vo;
	}

	/**
	 * Writes the message with its key figures, then one item per resource of each dump item: scope
	 * ALL dumps every resource of the service, another scope the resource of that display name.
	 */
	private String snapshot(MessageEntry entry, String id) {
		ArrayList<HashVO> items = new ArrayList<HashVO>();
		StringBuilder msg = new StringBuilder().append(entry.getMsg()).append('\n');
		HashVO key = entry.getVoKeyInfo();
		// A key figure that is an array prints its elements, e.g. [1, 2], instead of an array
		// identity.
		for (String name : key == null ? new String[0] : key.getAttributeNames()) {
			Object value = key.getAttributeValue(name);
			msg.append(name).append('=').append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value).append('\n');
		}
		items.add(item("message", msg.toString()));
		ServiceResource r = entry.getMsgResource();
		SnapShotItem[] dumpItems = r == null || r.getServiceDesc() == null ? null : r.getServiceDesc().getDumpItems();
		ServiceRegister register = (ServiceRegister) ServiceHolder.getInstance().getServer("serviceregister");
		// Without the serviceregister, or without dump items, the file holds only the message
		// item.
		for (int i = 0; dumpItems != null && register != null && i < dumpItems.length; i++) {
			for (ServiceResource res : register.getAllResources()) {
				if (!Toolkit.isEqual(res.getServiceName(), dumpItems[i].getService()))
					continue;
				String scope = dumpItems[i].getScope();
				// Scope ALL matches regardless of case. Any other scope must equal the display
				// name exactly.
				if ("ALL".equalsIgnoreCase(scope) || Toolkit.isEqual(scope, res.getDisplayName())) {
					String content = text(dump(res));
					// A dump that is empty or null adds no item.
					if (!Toolkit.isEmpty(content))
						items.add(item(res.getServiceName() + "-" + res.getDisplayName(), content));
				}
			}
		}
		String filename = id + ".xml";
		HashVO2XML.writeToXmlFile(new File(SNAPSHOT_DIR, filename), items.toArray(new HashVO[items.size()]), "item");
		return filename;
	}

	/** the dump of a resource, from this node's service or from the node that serves it */
	private Object dump(ServiceResource res) {
		// A resource whose request URL is this node's own is dumped in-process. Any other resource
		// is dumped by a remote call to its node.
		if (Toolkit.isEqual(res.getRequestUrl(), ServerEnv.getInstance().getLocalUrl())) {
			IServer server = ServiceHolder.getInstance().getServer(res.getServiceName());
			return server instanceof ISnapShot ? ((ISnapShot) server).dump(res) : null;
		}
		RequestInfo req = new RequestInfo();
		req.setServiceName(res.getServiceName());
		req.setMethodName("dump");
		req.setParametertypes(new Class[] { ServiceResource.class });
		req.setParameter(new Object[] { res });
		req.setResource(res);
		req.setServer2Server(true);
		return URLCommuniatcor.remoteCall(req, res.getRequestUrl());
	}

	private static String text(Object o) {
		if (o instanceof HashVO)
			o = new HashVO[] { (HashVO) o };
		if (!(o instanceof Object[]))
			return o == null ? null : o.toString();
		StringBuilder sb = new StringBuilder();
		for (Object e : (Object[]) o)
			sb.append(e instanceof HashVO ? ((HashVO) e).toXml0() : e + "\n");
		return sb.toString();
	}

	private static HashVO item(String filename, String content) {
		HashVO vo = new HashVO();
		vo.setAttributeValue("filename", filename);
		vo.setAttributeValue("content", content);
		return vo;
	}

	/** mails the message to each receiver; no receiver configured sends nothing */
	private void warn(HashVO vo) {
		String receivers = ServerEnv.getInstance().getProperty("WARNING_EMAIL_RECEIVER");
		if (Toolkit.isEmpty(receivers))
			return;
		MailSenderInfo info = MailSender.getInstance().getMailInfo();
		info.setSubject("[" + vo.getStringValue("service") + "] " + vo.getStringValue("ts"));
		info.setContent(vo.getStringValue("message"));
		// For example, "a@x;b@y" sends two mails, one to each address. The same info is reused,
		// and only the recipient changes.
		StringTokenizer st = new StringTokenizer(receivers, ";");
		while (st.hasMoreTokens()) {
			// Consecutive semicolons yield no empty token, so no mail goes to an empty address.
			info.setToAddress(st.nextToken().trim());
			new SimpleMailSender().sendTextMail(info);
		}
	}
}
