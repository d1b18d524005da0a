package nc.monitor.pub;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * HashVO[] 写成 xml：根元素 root 下每条记录一个 tag 元素，每个属性一个子元素，Xml2HashVO 可读回。
 */
public class HashVO2XML {

	public static String getXml(HashVO[] vos, String tag) {
		// A null or empty array still gives the declaration and an empty root element.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n");
		for (int i = 0; vos != null && i < vos.length; i++) {
			sb.append(vos[i].toXml(tag));
		}
		return sb.append("</root>\n").toString();
	}

	/**
	 * Creates the missing folders and replaces the file, in UTF-8; an error is printed, not thrown.
	 */
	public static void writeToXmlFile(String filename, HashVO[] vos, String tag) {
		Toolkit.writeFile(filename, getXml(vos, tag).getBytes(StandardCharsets.UTF_8));
	}

	public static void writeToXmlFile(File file, HashVO[] vos, String tag) {
		writeToXmlFile(file.getPath(), vos, tag);
	}

	/** A value that is a CDATA section (the patch index writes its fields so) is written as it is. */
	static String escape(String s) {
		// Any text that starts with "<![CDATA[" and ends with "]]>" passes unchanged, whatever it
		// holds inside.
		if (s.startsWith("<![CDATA[") && s.endsWith("]]>"))
			return s;
		// & is replaced first so the & of &lt; and &gt; is not escaped again; "a<b" gives
		// "a&lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
