package nc.monitor.pub;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 文本读成 HashVO[]：每行一条记录，按 sep 切开，每段 名=值（值可含 =）。
 * 没有 名=值 的行跳过。有监听器时每条记录发 add 事件，文件读完发 end 事件，记录不再留在结果中。
 */
public class Text2HashVO {

	private ArrayList<IDataLoaderListener> listeners = new ArrayList<IDataLoaderListener>();

	public void addListener(IDataLoaderListener l) {
		listeners.add(l);
	}

	/**
	 * A missing or unreadable file gives the records read so far; the error is printed.
	 */
	public HashVO[] convertToVO(String filename, String sep) {
		ArrayList<HashVO> vos = new ArrayList<HashVO>();
		BufferedReader reader = null;
		try {
			// Read as UTF-8, the encoding HashVO2Text writes.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				HashVO vo = parseLine(line, sep);
				if (vo == null)
					continue;
				// With listeners, records go only to them and the returned array stays empty.
				if (listeners.isEmpty())
					vos.add(vo);
				else
					fire(vo, "add");
			}
			// end is sent only after the last line; an error while reading skips it.
			if (!listeners.isEmpty())
				fire(null, "end");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
			}
		}
		return vos.toArray(new HashVO[vos.size()]);
	}

	/**
	 * One line's record, or null when no part is 名=值.
	 */
	public static HashVO parseLine(String line, String sep) {
		HashVO vo = null;
		// Pattern.quote lets a separator such as "$$" match literally.
		for (String ele : line.split(java.util.regex.Pattern.quote(sep))) {
			int pos = ele.indexOf('=');
			// Skips parts with no '=' or an empty name, such as the empty text before a leading
			// separator.
			if (pos <= 0)
				continue;
			if (vo == null)
				vo = new HashVO();
			// The name is trimmed, the value is not, and values stay strings. "$$a=1$$b=x=y$$"
			// gives a "1" and b "x=y"; a repeated name keeps the later value.
			vo.setAttributeValue(ele.substring(0, pos).trim(), ele.substring(pos + 1));
		}
		return vo;
	}

	private void fire(HashVO vo, String event) throws Exception {
		for (IDataLoaderListener l : listeners) {
			l.processEvent(new DataloaderEvent(vo, event));
		}
	}
}
