/*
 * Maps between DataObject and the server configuration XML. readConfig turns the first "server"
 * record's attributes into the two sockets and the port strings, and turns each "service" record
 * into a ServiceDesc. writeConfig rebuilds the whole file from a DataObject: the server record
 * first, then one service record per description, in array order. Dump items are stored as a
 * single attribute of "service|scope" pairs joined by commas; getDumpItems and getDumpText convert
 * that text in each direction.
 */
package nc.monitor.ui.serviceconfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.SnapShotItem;
import nc.monitor.service.center.Socket;

/**
 * Reads and writes the server configuration file (IConfigConst.SERVERCONFIGFILE): one server
 * record with the addresses, then one service record per service.
 */
public class XMLPersistence {

	/**
	 * Any exception while reading is printed, and the object is returned as filled so far; fields
	 * not yet set keep DataObject's defaults.
	 */
	public DataObject readConfig() {
		DataObject data = new DataObject();
		try {
			HashVO[] server = Xml2HashVO.convertToVO(IConfigConst.SERVERCONFIGFILE, "server");
			// Only the first server record is used. With none, the default sockets and null ports
			// remain.
			if (!Toolkit.isEmpty(server)) {
				data.setServiceCenter(new Socket(server[0].getStringValue("centerhost"), server[0]
						.getStringValue("centerport")));
				data.setSocket(new Socket(server[0].getStringValue("host"), server[0].getStringValue("port")));
				data.setMport(server[0].getStringValue("mport"));
				data.setPqmhost(server[0].getStringValue("pqmhost"));
				data.setPqmport(server[0].getStringValue("pqmport"));
			}
			HashVO[] services = Xml2HashVO.convertToVO(IConfigConst.SERVERCONFIGFILE, "service");
			// A null result from the converter gives an empty array, so the loop body never runs
			// on a null list.
			ServiceDesc[] descs = new ServiceDesc[services == null ? 0 : services.length];
			for (int i = 0; i < descs.length; i++) {
				descs[i] = new ServiceDesc();
				descs[i].setServiceName(services[i].getStringValue("servicename"));
				descs[i].setImplementClass(services[i].getStringValue("implementclass"));
				// Boolean.TRUE.equals makes a null flag count as false instead of failing on
				// unboxing.
				descs[i].setSingle(Boolean.TRUE.equals(services[i].getBooleanValue("single")));
				descs[i].setStart(Boolean.TRUE.equals(services[i].getBooleanValue("start")));
				descs[i].setNeedSecurityCheck(Boolean.TRUE.equals(services[i].getBooleanValue("needsecuritycheck")));
				descs[i].setMsgHandler(services[i].getStringValue("msghandler"));
				descs[i].setDumpItems(getDumpItems(services[i].getStringValue("dumpitems")));
			}
			data.setServiceDescs(descs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * The file is rebuilt from scratch, so attributes or records that DataObject does not model
	 * are not written back. Both sockets must be non-null, because their host and port are read
	 * without a guard.
	 */
	public void writeConfig(DataObject data) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n");
		HashVO server = new HashVO();
		server.setRoot("server");
		server.setAttributeValue("centerhost", data.getServiceCenter().getHost());
		server.setAttributeValue("centerport", data.getServiceCenter().getPort());
		server.setAttributeValue("host", data.getSocket().getHost());
		server.setAttributeValue("port", data.getSocket().getPort());
		server.setAttributeValue("mport", data.getMport());
		server.setAttributeValue("pqmhost", data.getPqmhost());
		server.setAttributeValue("pqmport", data.getPqmport());
		sb.append(server.toXml0());
		ServiceDesc[] descs = data.getServiceDescs();
		// A null descriptor array writes a file that holds only the server record.
		for (int i = 0; descs != null && i < descs.length; i++) {
			HashVO vo = new HashVO();
			vo.setRoot("service");
			vo.setAttributeValue("servicename", descs[i].getServiceName());
			vo.setAttributeValue("implementclass", descs[i].getImplementClass());
			vo.setAttributeValue("single", String.valueOf(descs[i].isSingle()));
			vo.setAttributeValue("start", String.valueOf(descs[i].isStart()));
			vo.setAttributeValue("needsecuritycheck", String.valueOf(descs[i].isNeedSecurityCheck()));
			vo.setAttributeValue("msghandler", descs[i].getMsgHandler());
			vo.setAttributeValue("dumpitems", getDumpText(descs[i].getDumpItems()));
			sb.append(vo.toXml0());
		}
		sb.append("</root>\n");
		Toolkit.writeFile(IConfigConst.SERVERCONFIGFILE, sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * "service|scope,service|scope" as snapshot items; a part without "|" leaves the scope null.
	 * Null or empty text gives null.
	 */
	public static SnapShotItem[] getDumpItems(String text) {
		// Whitespace-only text also gives null. Example: " a|x, b ,c|" gives three items: (a, x),
		// (b, null) and (c, null), since parts are trimmed and an empty service or scope becomes
		// null. String.split drops trailing empty parts, so "a|x," gives one item.
		if (Toolkit.isEmpty(text) || text.trim().length() == 0)
			return null;
		ArrayList<SnapShotItem> items = new ArrayList<SnapShotItem>();
		for (String part : text.split(",")) {
			SnapShotItem item = new SnapShotItem();
			int bar = part.indexOf('|');
			String service = (bar < 0 ? part : part.substring(0, bar)).trim();
			String scope = bar < 0 ? null : part.substring(bar + 1).trim();
			item.setService(service.length() == 0 ? null : service);
			item.setScope(scope == null || scope.length() == 0 ? null : scope);
			items.add(item);
		}
		return items.toArray(new SnapShotItem[items.size()]);
	}

	/**
	 * The inverse of getDumpItems: items (a, x) and (b, null) give "a|x,b|", which reads back as
	 * the same two items. An empty array gives empty text, which getDumpItems turns into null.
	 */
	private static String getDumpText(SnapShotItem[] items) {
		if (items == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++)
			sb.append(i == 0 ? "" : ",").append(items[i].getService()).append('|')
					.append(items[i].getScope() == null ? "" : items[i].getScope());
		return sb.toString();
	}
}
