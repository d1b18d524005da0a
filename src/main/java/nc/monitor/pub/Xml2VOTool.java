/*
 * Line-oriented reader that turns each element named by the target VO's root name into a HashVO,
 * taking the attributes of that element and of elements nested in it. convert resets the result
 * list, stores the target and feeds each line of the file to process. process opens a VO on a
 * begin-tag line, collects it on an end-tag line and hands whitespace-separated tokens to
 * processEle. Parse state lives in instance fields of one lazily created shared instance, so calls
 * to convert must not overlap.
 */
package nc.monitor.pub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * <pre>
 * 
 * 只解析根节点下面的一级子节点数据
 * 
 * 应用举例：
 * 
 * HashVO vo = new HashVO();
 * vo.setRoot(&quot;group&quot;);
 * HashVO[] vos = Xml2VOTool.getTool().convert(&quot;D:/views\\uap65_riaweb_20140523\\ierp\\bin\\discache.xml&quot;, vo);
 * for (HashVO tempvo : vos) {
 * 	String name = tempvo.getStringValue(&quot;name&quot;);
 * 	System.out.println(name);
 * }
 * </pre>
 */
public class Xml2VOTool {

	private static Xml2VOTool tool = null;

	public static Xml2VOTool getTool() {
		if (tool == null) {
			tool = new Xml2VOTool();
		}
		return tool;
	}

	private BufferedReader reader = null;
	private HashVO targetVO = null;

	private ArrayList<HashVO> results = new ArrayList<HashVO>();
	private HashVO currWorkVO = null;
	private boolean isWorking = false;
	private String workEle = null;
	private String curTag = null;

	public HashVO[] convert(String filename, HashVO vo) throws Exception {
		results = new ArrayList<HashVO>();
		targetVO = vo;
		openFile(filename);
		String line = null;
		while ((line = reader.readLine()) != null) {
			process(line);
		}
		closeFile();
		HashVO vos[] = results.toArray(new HashVO[results.size()]);
		return vos;
	}

	private void openFile(String filename) throws Exception {
		reader = new BufferedReader(new FileReader(new File(filename)));
	}

	private void closeFile() {
		if (reader != null) {
			try {
				reader.close();
				reader = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void process(String line) {
		// The end tag is tested first, so a line holding only the closing tag adds the current VO
		// and stops. A begin-tag line resets curTag so that a nested element's prefix never
		// carries over to the next element.
		if (line.trim().startsWith(getEndTag())) {
			results.add(currWorkVO);
			isWorking = false;
			return;
		}
		if (line.trim().startsWith(getBeginTag())) {
			curTag = null;
			currWorkVO = new HashVO();
			isWorking = true;
		}
		if (!isWorking && !line.startsWith(getBeginTag())) {
			return;
		}
		StringTokenizer st = new StringTokenizer(line);
		String workEle = null;
		while (st.hasMoreElements()) {
			workEle = (String) st.nextElement();
			processEle(workEle);
		}
	}

	private String getBeginTag() {
		return "<" + targetVO.getRootName();
	}

	private String getEndTag() {
		return "</" + targetVO.getRootName() + ">";
	}

	/**
	 * Handles one token: a token starting with < names a nested element whose name prefixes later
	 * keys, and key=value tokens become attributes. A quoted value split by spaces is rebuilt in
	 * the workEle field across calls. For name="a followed by b"> the first token is held, the
	 * second is trimmed to b" and appended to give name="a b", which is stored under name with the
	 * quotes kept.
	 */
	private void processEle(String ele) {
		if (ele.startsWith(getBeginTag())) {// 跳过
			return;
		}
		if (ele.startsWith("<")) {
			curTag = trim(ele);
			return;
		}
		if (ele.startsWith(">") || ele.endsWith("<") || ele.endsWith(">") || ele.endsWith("/>")) {
			ele = trim(ele);
		}
		if (ele.indexOf("\"") > -1 && !ele.endsWith("\"")) {
			workEle = ele;
			return;
		}
		if (workEle == null) {
			workEle = ele;
		}
		if (ele.endsWith("\"") && !ele.startsWith("\"") && ele.indexOf("\"") == ele.length() - 1) {
			workEle += " " + ele;
		}
		if (workEle != null && workEle.indexOf("\"") > 0 && !workEle.endsWith("\"") && ele.indexOf("\"") < 0) {
			workEle += " " + ele;
			return;
		}
		// 现在是属性和值
		StringTokenizer stEle = new StringTokenizer(workEle, "=");
		String fld = stEle.nextElement().toString();
		String value = stEle.hasMoreElements() ? stEle.nextToken() : null;
		if (value != null) {
			fld = curTag == null ? fld : curTag + "-" + fld;
			currWorkVO.setAttributeValue(fld, value);
		}
		// A token that closes a quote ends the pending value, so the next attribute starts fresh.
		if (ele.endsWith("\"") && !ele.startsWith("\"")) {
			workEle = null;
		}

	}

	/**
	 * Strips one trailing />, then a leading <, then a trailing >, so <db/> becomes db.
	 */
	private String trim(String ele) {
		if (ele == null) {
			return ele;
		}
		ele = ele.trim();
		if (ele.endsWith("/>")) {
			ele = ele.substring(0, ele.length() - 2);
		}
		if (ele.startsWith("<")) {
			ele = ele.substring(1, ele.length());
		}
		if (ele.endsWith(">")) {
			ele = ele.substring(0, ele.length() - 1);
		}
		return ele;
	}

	/**
	 * Sample run that reads a local file with group as the root element and prints how many VOs
	 * were found.
	 */
	public static final void main(String args[]) {
		try {
			HashVO vo = new HashVO();
			vo.setRoot("group");
			HashVO vos[] = Xml2VOTool.getTool().convert("D:/views\\uap65_riaweb_20140523\\ierp\\bin\\discache.xml", vo);
			for (HashVO tempvo : vos) {
				String name = tempvo.getStringValue("name");
			}
			System.out.println(vos.length);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
