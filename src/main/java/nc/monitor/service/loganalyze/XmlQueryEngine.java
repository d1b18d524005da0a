/*
 * Query engine that loads a log file's record elements into HashVO objects through Xml2HashVO and
 * passes them, with the filters, to the inherited filter step. getInst creates one shared instance
 * lazily.
 */
package nc.monitor.service.loganalyze;

import java.io.File;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Xml2HashVO;

/**
 * 
 * 从xml日志文件中按条件查询,从HashVO中得到需要的结果，从xml文件中加载，实际上还是直接从一个简单的HashVO[]对象中获得
 */
public class XmlQueryEngine extends AbstraceEngine {
	private static XmlQueryEngine m_inst = null;
	public static XmlQueryEngine getInst() {
		if (m_inst == null)
			m_inst = new XmlQueryEngine();
		return m_inst;
	}
	/**
	 * 将一个文件转换成VO数据
	 * @param filePath
	 * @return
	 * @throws Exception
	 */
	public HashVO[] loadVOs(String filePath) throws Exception {
		try {
			return Xml2HashVO.convertToVO(filePath, "record");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	@Override
	public HashVO[] query(File file, Filter[] filter) throws Exception {
		return super.filter(loadVOs(file.getCanonicalPath()), filter);
	}
	public static final void main(String[] args) {}
}
