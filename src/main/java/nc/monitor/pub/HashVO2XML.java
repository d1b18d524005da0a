package nc.monitor.pub;

import java.io.File;

/**
 * HashVO[] 写成 xml：根元素 root 下每条记录一个 tag 元素，每个属性一个子元素，Xml2HashVO 可读回。
 */
public class HashVO2XML {

	public static String getXml(HashVO[] vos, String tag) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n");
		for (int i = 0; vos != null && i < vos.length; i++) {
			sb.append(vos[i].toXml(tag));
		}
		return sb.append("</root>\n").toString();
	}

	public static void writeToXmlFile(String filename, HashVO[] vos, String tag) throws Exception {
		writeToXmlFile(new File(filename), vos, tag);
	}

	public static void writeToXmlFile(File file, HashVO[] vos, String tag) throws Exception {
		HashVO2Text.write(file, getXml(vos, tag));
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
