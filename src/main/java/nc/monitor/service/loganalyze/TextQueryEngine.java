/*
 * Reads a UTF-8 log file line by line, parses each line starting with $$ into a record, tags it
 * with the file's canonical path and keeps those that pass the filters.
 */
package nc.monitor.service.loganalyze;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Text2HashVO;

/**
 * 从文本日志中按条件查询：每行一条记录 $$名=值$$名=值$$（监控日志和应用服务器日志的格式）。
 * 不以 $$ 开头或没有 名=值 的行不是记录，跳过。每条记录加上 file 属性：所在文件的路径。
 */
public class TextQueryEngine extends AbstraceEngine {

	@Override
	public HashVO[] query(File file, Filter[] filters) throws Exception {
		String path = file.getCanonicalPath();
		ArrayList<HashVO> al = new ArrayList<HashVO>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (!line.startsWith("$$"))
					continue;
				HashVO vo = Text2HashVO.parseLine(line, "$$");
				if (vo == null)
					continue;
				// The path is set before filtering, so a condition on file can match it.
				vo.setAttributeValue("file", path);
				if (accept(vo, filters))
					al.add(vo);
			}
		} finally {
			// Closing in finally keeps the file from staying open when parsing or filtering
			// throws.
			reader.close();
		}
		return al.toArray(new HashVO[al.size()]);
	}
}
