/*
 * Runs an external command and reads its output as a whitespace-separated table. execmd starts the
 * process and skips to the header line, indexedField maps each requested field to its column, and
 * each next call parses one data line into hCurValue for getValueByFld. Subclasses supply the
 * command, the header marker and the field list; the reader closes itself at the end of output or
 * when a parse fails.
 */
package nc.monitor.service.os;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import nc.ui.pub.lang.LangResUtil;

abstract class CmdMonitor {
	protected LineNumberReader input = null;
	protected String curline = null;// 当前取过来的值
	protected Process proc = null;

	protected Hashtable<String, Integer> hField = new Hashtable<String, Integer>();// 字段:对应数值
	protected Hashtable<String, String> hCurValue = new Hashtable<String, String>();// 字段:当前值

	/**
	 * The header must appear within the first 20 lines read; a stream that ends early keeps
	 * returning null until the limit throws.
	 */
	private static final int MAXLINESEARCHNUM = 20;

	protected void execmd() throws Exception {
		String command = getCmd();
		proc = Runtime.getRuntime().exec(command);
		proc.getOutputStream().close();// 关闭不需要的读写流
		InputStreamReader ir = new InputStreamReader(proc.getInputStream());
		input = new LineNumberReader(ir);
		int i = 0;
		while ((curline != null && curline.indexOf(getIdFiled()) < 0)
				|| curline == null) {
			if (i == MAXLINESEARCHNUM) {
				throw new Exception(LangResUtil.getInstance().getRes("监控命令错误或者字段配置有误!请检查")+" montior.properties.");
			}
			curline = input.readLine();
			i++;
		}
		indexedField(curline);
	}

	public LineNumberReader getInputStream() {
		return input;
	}

	public void close() {// 自己管理关闭
		try {
			input.close();
			if (proc != null) {
				proc.destroy();
				proc = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 进行字段的索引
	 */
	private void indexedField(String title) {
		// Example: header "r b free pi po" with fields free, pi, po maps free to 2, pi to 3 and po
		// to 4; a token matches exactly or in lower case.
		StringTokenizer st = new StringTokenizer(title);
		int i = 0;
		while (st.hasMoreElements()) {
			String cap = st.nextElement().toString().trim();
			for (int j = 0; j < getFileds().length; j++) {
				if (cap.toLowerCase().equals(getFileds()[j]) || cap.equals(getFileds()[j])) {// 字母对应字段
					hField.put(getFileds()[j], new Integer(i));// 放置对应字段
					break;
				}
			}
			i++;
		}
	}

	/**
	 * 获取下一行
	 */
	public boolean next() {
		try {
			curline = input.readLine();
			while (curline != null && curline.trim().length() == 0) {// 去除空行
				curline = input.readLine();
			}
			if (curline == null) {
				close();
				return false;
			}
			StringTokenizer st = new StringTokenizer(curline);
			int i = 0;
			while (st.hasMoreElements()) {
				String ele = st.nextToken().toString();
				for (int j = 0; j < getFileds().length; j++) {
					// A requested field missing from the header has no index, so this throws and
					// the catch below closes the reader and returns false.
					int idx = hField.get(getFileds()[j]).intValue();
					if (idx == i) {
						// Values overwrite the previous line's and are never cleared between
						// lines.
						hCurValue.put(getFileds()[j], ele);
						break;
					}
				}
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(LangResUtil.getInstance().getRes("可能是字段对应的问题")+".monitor.properties.");
			close();
			return false;
		}
		return true;
	}

	public Object getValueByFld(String fld) {
		return hCurValue.get(fld);
	}

	abstract String getIdFiled();// 获取定位串

	abstract String getCmd();// 获取需要执行的命令字符串

	abstract String[] getFileds();// 获取需要处理字段
}
