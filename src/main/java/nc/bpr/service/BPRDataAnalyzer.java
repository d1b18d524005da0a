/*
 * Turns each selected module configuration file into plugin results and flattens them into one
 * ordered array for a report. getBPRPluginResults resolves each file name through a
 * BPRResourceManager, reads the module name from the file's module-summary entry, runs a new
 * BPRPlugin over the file's item entries, and buckets the results by module name. sortResults then
 * lays the buckets out as a data-source header, one caption per module, a group caption whenever
 * the parent node changes, and the result rows. The show-level attribute set by getPluginInfo
 * marks each entry's depth.
 */
package nc.bpr.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import nc.bpr.plugins.BPRPlugin;
import nc.bpr.vo.BPRExecParaVO;
import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.service.db.DBSourceInfoHolder;
import nc.monitor.service.db.DbSourceInfo;
import nc.npr.vo.XPRPluginResult;
import nc.ui.pub.lang.LangResUtil;

/**
 * 用来进行业务分析并将结果整理好的类
 *
 */
public class BPRDataAnalyzer {
	

	/**
	 * Any failure while handling one selected file aborts the whole run with a RemoteException, so
	 * either all files produce results or the caller gets none.
	 */
	public XPRPluginResult[] getBPRPluginResults(BPRExecParaVO paraVO) throws RemoteException {
		Set<String> setFileName = paraVO.getSelectXmlFileNameSet();
		if(Toolkit.isEmpty(setFileName)) {
			throw new RemoteException(LangResUtil.getInstance().getRes("请至少选择一个模块进行分析"));
		}
		BPRResourceManager resMnger = new BPRResourceManager(paraVO);
		XPRPluginResult[] retvos;
		BPRPlugin bprPlugin = null;
		Map<String,ArrayList<XPRPluginResult>> map = new HashMap<String, ArrayList<XPRPluginResult>>();
		for(String fileName : setFileName) {
			File file = resMnger.getBPRConfigXmls(fileName);
			String moduleName = null;
			try {
				HashVO[] groupVOs = Xml2HashVO.convertToVO(new FileInputStream(file), IBPRConst.BPR_CONFIG_XML_MODULE);
				// The RemoteException thrown here is itself caught by the generic handler below,
				// so the caller sees the parse-error message rather than the missing-module-name
				// one.
				if(Toolkit.isEmpty(groupVOs)||Toolkit.isEmpty(groupVOs[0])){
					throw new RemoteException(LangResUtil.getInstance().getRes("文件")+file.getName()+LangResUtil.getInstance().getRes("没有指定模块名称,请修改配置文件"));
				}else{
					moduleName=groupVOs[0].getStringValue(IBPRConst.BPR_CONFIG_XML_NAME);
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				throw new RemoteException(LangResUtil.getInstance().getRes("未找到指定的模块配置文件"));
			} catch (Exception e){
				e.printStackTrace();
				throw new RemoteException(LangResUtil.getInstance().getRes("配置文件解析错误"));
			}
			HashVO[] vos = resMnger.getConfigVOs(file);
			// A fresh plugin is created for each file and bound to the chosen data source, so
			// results never carry over between files.
			bprPlugin = new BPRPlugin(paraVO.getDataSrcName());
			bprPlugin.process(file, vos);
			retvos = bprPlugin.getResults();
			// A file that yields no results adds no module entry, so its module gets no caption in
			// the report.
			if(Toolkit.isEmpty(retvos)) continue;
			for(XPRPluginResult r : retvos) {
				// Two files that declare the same module name share one list, and their results
				// are merged under a single caption.
				ArrayList<XPRPluginResult> list = map.get(moduleName);//分模块
				if(Toolkit.isEmpty(list)) {
					list = new ArrayList<XPRPluginResult>();
					map.put(moduleName, list);
				}
				// Level 2 marks a data row, below module captions (0) and group captions (1).
				r.setPluginInfo(getPluginInfo(2));
				r.setFormat("table");
				list.add(r);
			}
		}
		return sortResults(map,paraVO);
	}
	
	/**
	 * Returns null when no file produced results, which BPRReportBuilder treats as no report.
	 * Module order follows HashMap iteration, not the order in which files were selected.
	 */
	private XPRPluginResult[] sortResults(Map<String,ArrayList<XPRPluginResult>> map,BPRExecParaVO paraVO) {
		if(Toolkit.isEmpty(map)) return null;
		ArrayList<XPRPluginResult> retList = new ArrayList<XPRPluginResult>();
		//添加数据源信息作为第一个caption
		retList.add(getDataSourceInfo(paraVO.getDataSrcName()));
		String currKey = null;
		String tempKey = null;
		for(Map.Entry<String, ArrayList<XPRPluginResult>> entry : map.entrySet()) {
			tempKey = entry.getKey();
			// Map keys are unique, so this test is true for every entry and each module gets
			// exactly one caption.
			if(!tempKey.equals(currKey)) {
				currKey = tempKey;
				XPRPluginResult caption = new XPRPluginResult(tempKey);
				caption.setPluginInfo(getPluginInfo(0));
				retList.add(caption);
			}   
			String currgroup = null;
			String tempgroup = null;
			for(XPRPluginResult r : entry.getValue()) {
				//每遇到新的分组时先加入分组标题项
				tempgroup = r.getParentNode();
				// A group caption is added whenever the parent node differs from the previous
				// row's, so parents A, A, B, A produce captions A, B, A with the last A repeated.
				if(!tempgroup.equals(currgroup)) {
					currgroup = tempgroup;
					XPRPluginResult group = new XPRPluginResult(tempgroup);
					group.setParentNode(tempKey);
					group.setPluginInfo(getPluginInfo(1));
					retList.add(group);
				}
				retList.add(r);
			}
		}
		return retList.toArray(new XPRPluginResult[retList.size()]);
	}
	
	/**
	 * When the data source is unknown, the header is still returned, but with no content rows.
	 */
	private XPRPluginResult getDataSourceInfo(String dataSrc) {
		DbSourceInfo dbinfo = DBSourceInfoHolder.getInstance().getDBserverInfo(dataSrc);
		XPRPluginResult result = new XPRPluginResult(LangResUtil.getInstance().getRes("数据源信息"));
		result.setPluginInfo(getPluginInfo(0));
		result.setFormat("table");
		if(Toolkit.isEmpty(dbinfo)) return result;
		HashVO vo = new HashVO();
		vo.setAttributeValue(LangResUtil.getInstance().getRes("数据源名称"), dbinfo.getDatasourcename());
		vo.setAttributeValue(LangResUtil.getInstance().getRes("数据库类型"), dbinfo.getDbtype());
		vo.setAttributeValue(LangResUtil.getInstance().getRes("数据库地址"), dbinfo.getUrl());
		vo.setAttributeValue(LangResUtil.getInstance().getRes("用户名"), dbinfo.getUsername());
		vo.setAttributeValue(LangResUtil.getInstance().getRes("最大连接数"), dbinfo.getMaxCon());
		vo.setAttributeValue(LangResUtil.getInstance().getRes("最小连接数"), dbinfo.getMinCon());
		result.setContentVos(new HashVO[]{vo});
		return result;
	}
	
	/**
	 * Used with 0 for top-level captions, 1 for group captions and 2 for result rows.
	 */
	private HashVO getPluginInfo(int level){
		HashVO pluginfo = new HashVO();
		pluginfo.setAttributeValue("show-level", level);
		return pluginfo;
	}

}
