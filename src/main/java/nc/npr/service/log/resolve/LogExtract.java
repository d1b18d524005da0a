package nc.npr.service.log.resolve;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Text2HashVO;
import nc.monitor.pub.Toolkit;
import nc.vo.pub.lang.UFDateTime;

/**
 * Finds the log files of a folder and reads their records: one line $$name=value$$... each, other
 * lines skipped; records are appended in time order (ts).
 */
public class LogExtract {

	/**
	 * The files under path (a folder, looked into with its subfolders, or one file), sorted by
	 * path, whose name holds nameContains (null: any). With begin, a file last modified before it
	 * is left out (all its records are older); with end, a file whose first record (with a time in
	 * yyyy-MM-dd HH:mm:ss form) is later than end is left out.
	 */
	public File[] getFiles(String path, String nameContains, UFDateTime begin, UFDateTime end) {
		List<File> list = new ArrayList<File>();
		collect(new File(path), nameContains, begin, end, list);
		// Sorting by path gives every run the same file order.
		Toolkit.sort(list, (a, b) -> a.getPath().compareTo(b.getPath()));
		return list.toArray(new File[list.size()]);
	}

	private void collect(File f, String nameContains, UFDateTime begin, UFDateTime end, List<File> list) {
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			// listFiles gives null when the folder cannot be read; such a folder adds nothing.
			for (int i = 0; children != null && i < children.length; i++)
				collect(children[i], nameContains, begin, end, list);
			return;
		}
		if (!f.isFile() || (nameContains != null && f.getName().indexOf(nameContains) < 0))
			return;
		// A file last written before begin can only hold records older than begin.
		if (begin != null && f.lastModified() < begin.getMillis())
			return;
		if (end != null) {
			String ts = getFirstTs(f);
			// Both sides are in yyyy-MM-dd HH:mm:ss form, so text order is time order. A file
			// whose first time is unknown (null) is kept.
			if (ts != null && ts.compareTo(end.toString()) > 0)
				return;
		}
		list.add(f);
	}

	private String getFirstTs(File f) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				HashVO vo = Text2HashVO.parseLine(line, "$$");
				if (vo == null || Toolkit.isEmpty(vo.getStringValue("ts")))
					continue;
				try {
					return new UFDateTime(vo.getStringValue("ts")).toString();
				} catch (IllegalArgumentException e) {
					// a time not in form places nothing
				}
			}
		} catch (Exception e) {
			// A file that cannot be read keeps its place; the null return skips the end check.
			e.printStackTrace();
		}
		return null;
	}

	public HashVO[] getVOs(File f) {
		return new Text2HashVO().convertToVO(f.getPath(), "$$");
	}
}
