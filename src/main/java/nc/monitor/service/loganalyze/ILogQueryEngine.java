package nc.monitor.service.loganalyze;

import java.io.File;

import nc.monitor.pub.HashVO;

/**
 * 日志查询引擎 可以替换查询的逻辑
 */
public interface ILogQueryEngine {

	
	/**
	 * 返回该文件路径所拥有的行记录
	 * 该文件必须为日志文件,filters 为查询条件
	 * 
	 * @param file
	 * @param filters
	 * @return
	 * @throws Exception 
	 */
	public HashVO[] query(File file, Filter[] filters) throws Exception;
	
}
