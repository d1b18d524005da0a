package nc.ubd.service;

import nc.monitor.pub.HashVO;

/**
 * Each handler buffers records in memory until getContent reads them or clearData empties them.
 */
public interface ContentProcess {
/**
 * 加载文件到内存 
 * @param vo 封装的文件名与消息
 * @throws Exception 如果加载过程中出现问题，则抛出异常
 */
	public void addContent(HashVO vo) throws Exception;
	public Object getContent();
	public void clearData();
}
