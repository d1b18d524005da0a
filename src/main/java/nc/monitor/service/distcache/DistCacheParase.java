/*
 * Reads the distributed cache XML file into HashVO records, one per group. getDistCacheInfo builds
 * a DOM parser with external entities and external DTD loading turned off. It parses the file and
 * hands the root element to convertToVO, which walks the servegroups and group elements and
 * gathers each group's child element texts. Any failure is printed and yields null.
 */
package nc.monitor.service.distcache;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import nc.monitor.pub.HashVO;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DistCacheParase {

	public static HashVO[] getDistCacheInfo(String filepath) {
		InputStream is = null;
		try {
			DocumentBuilderFactory domfac = DocumentBuilderFactory
					.newInstance();
			// These settings keep the parser from fetching outside resources named in the file.
			domfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domfac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			domfac.setExpandEntityReferences(false);
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			is = new FileInputStream(filepath);
			Document doc = dombuilder.parse(is);
			Element root = doc.getDocumentElement();
			HashVO[] vos = DistCacheParase.convertToVO(root, "root");
			return vos;
		} catch (Exception e) {
			// Only the message is printed; the caller gets null rather than an exception.
			System.out.print(e.getMessage());
		} finally {
			try {
				// Errors while closing are ignored so the method still returns.
				is.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Only the direct children of node are scanned, so servegroups must sit right under the root;
	 * a null nodeName throws before any scanning.
	 */
	public static HashVO[] convertToVO(Node node, String nodeName)
			throws Exception {
		if (nodeName == null) {
			throw new Exception("nodename can't be null");
		}
		// 取出结点下的所有子结点
		NodeList nodelist = node.getChildNodes();
		List<HashVO> al = new ArrayList<HashVO>();
		HashVO vo = null;

		String name = null;
		String value = null;

		for (int i = 0; i < nodelist.getLength(); i++) {
			Node childnode = nodelist.item(i);

			// Matched case-insensitively here, while "group" below must match exactly.
			if (childnode.getNodeName().equalsIgnoreCase("servegroups")) {
				NodeList groupnodeList = childnode.getChildNodes();
				for (int j = 0; j < groupnodeList.getLength(); j++) {
					Node groupnode = groupnodeList.item(j);
					if (groupnode.getNodeName().equals("group")) {
						vo = new HashVO();
						al.add(vo);
						NodeList cclist = groupnode.getChildNodes();
						List<String> cacheserver = new ArrayList<String>();
						for (int z = 0; z < cclist.getLength(); z++) {
							name = null;
							value = null;
							// Text and whitespace nodes between elements are skipped; only
							// elements count.
							if (cclist.item(z).getNodeType() == Node.ELEMENT_NODE) {
								name = cclist.item(z).getNodeName();
								// The value is the node value of the first child, which is the
								// text of a simple element; an empty element leaves it null.
								if (cclist.item(z).getChildNodes().getLength() > 0) {
									value = cclist.item(z).getChildNodes()
											.item(0).getNodeValue();
								}

								// Repeated cacheserver elements accumulate in one list, while
								// other elements become plain attributes, e.g. <name>g1</name>
								// sets "name" to "g1".
								if (name.equals("cacheserver")) {
									cacheserver.add(value);
								} else {
									vo.setAttributeValue(name, value);
								}

							}
						}
						// The list is stored even when empty, so every group has a List under
						// "cacheserver".
						vo.setAttributeValue("cacheserver", cacheserver);
					}
				}
			}
		}

		return al.toArray(new HashVO[al.size()]);
	}

	/**
	 * Command-line check that parses a fixed file and prints how many groups it holds.
	 */
	public static void main(String[] args) {
		HashVO[] vos = getDistCacheInfo("D:/views\\uap65_riaweb_20140523\\ierp\\bin\\discache.xml");
		System.out.println(vos.length);
	}
}
