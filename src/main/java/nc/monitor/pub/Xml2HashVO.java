/*
 * Parses an XML file or stream into one HashVO per element carrying the given tag, in document
 * order, each with its root set to that tag. The element's XML attributes and the trimmed text of
 * its element-only-free child elements become the HashVO's attributes. The file overload opens the
 * file, delegates to the stream overload and closes the file afterwards.
 */
package nc.monitor.pub;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * xml 读成 HashVO[]：每个 tag 元素一个 HashVO，它的 xml 属性和只含文本的子元素都成为属性。
 */
public class Xml2HashVO {

	public static HashVO[] convertToVO(String filename, String tag) throws Exception {
		InputStream in = new FileInputStream(filename);
		try {
			return convertToVO(in, tag);
		} finally {
			in.close();
		}
	}

	/**
	 * The stream is read to its end but not closed, so a jar stream stays usable for its next
	 * entry.
	 */
	public static HashVO[] convertToVO(InputStream in, String tag) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(in.readAllBytes()));
		// Matches come from any depth, so a tag element nested inside another also yields its own
		// HashVO.
		NodeList list = doc.getElementsByTagName(tag);
		ArrayList<HashVO> vos = new ArrayList<HashVO>();
		for (int i = 0; i < list.getLength(); i++) {
			Element ele = (Element) list.item(i);
			HashVO vo = new HashVO();
			vo.setRoot(tag);
			NamedNodeMap attrs = ele.getAttributes();
			for (int j = 0; j < attrs.getLength(); j++) {
				vo.setAttributeValue(attrs.item(j).getNodeName(), attrs.item(j).getNodeValue());
			}
			for (Node child = ele.getFirstChild(); child != null; child = child.getNextSibling()) {
				// The wildcard counts all descendant elements, so for <a><b>x</b><c><d/></c></a>
				// only b=x is taken, and c is skipped.
				if (child instanceof Element && ((Element) child).getElementsByTagName("*").getLength() == 0) {
					vo.setAttributeValue(child.getNodeName(), child.getTextContent().trim());
				}
			}
			vos.add(vo);
		}
		return vos.toArray(new HashVO[vos.size()]);
	}
}
