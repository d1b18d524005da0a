/*
 * Runs the SQL of each configured item against one data source and collects the outcomes grouped
 * by each item's "group" value. process records the file being handled, which is used only in
 * error messages, then hands each item to procItmeVO. procItmeVO asks getFunctionResult to build a
 * result named after the item's "function" and filled by execSql. Results build up across process
 * calls in a map keyed by group, and getResults flattens them into one array.
 */
package nc.bpr.plugins;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import nc.bpr.itf.IBPRPluginItf;
import nc.bpr.service.BPRResourceManager;
import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.npr.vo.XPRPluginResult;
import nc.ui.pub.lang.LangResUtil;

public class BPRPlugin implements IBPRPluginItf { 
	//存放各插件Core类执行后的结果集
	private Map<String,List<XPRPluginResult>> mapResults=new HashMap<String,List<XPRPluginResult>>();
	private File currProcFile=null;
	private String dataSource =null;
	
	public BPRPlugin(String data_source){
		dataSource=data_source;
	}
	@Override
	public void process(File file, HashVO[] vos) throws RemoteException {
		currProcFile=file;
		if(Toolkit.isEmpty(vos))return;
		for(HashVO itemVO:vos){//每一个子项配置	
			procItmeVO(itemVO);
		}
	}
	
	public void procItmeVO(HashVO itemVO)throws RemoteException{
		String groupName=itemVO.getStringValue("group");
		if(Toolkit.isEmpty(groupName)){ 
			// A missing group stops the whole process call, but results from items handled earlier
			// stay in the map.
			throw new RemoteException(LangResUtil.getInstance().getRes("处理文件")+"【"+currProcFile.getName()+"】"+LangResUtil.getInstance().getRes("时发生错误，没有当前item的group子节点"));
		}
		XPRPluginResult result=getFunctionResult(groupName, itemVO);
		if(Toolkit.isEmpty(result))return;//获得具体的统计数据
		result.setParentNode(groupName);
		// The first result of a group creates its list; for example, two items in group "A" and
		// one in "B" give lists of two and one.
		List<XPRPluginResult> list=mapResults.get(groupName);
		if(Toolkit.isEmpty(list)){
			list=new ArrayList<XPRPluginResult>();
			mapResults.put(groupName, list);
		}
		list.add(result);	
	}
	
	protected XPRPluginResult getFunctionResult(String groupName,HashVO hsvo) throws RemoteException {	
		String fucntion=hsvo.getStringValue("function");
		if(Toolkit.isEmpty(fucntion)){
			throw new RemoteException(LangResUtil.getInstance().getRes("处理文件")+"【"+currProcFile.getName()+"】"+LangResUtil.getInstance().getRes("时发生错误，没有当前item的function子节点"));
		}
		XPRPluginResult result=new XPRPluginResult(fucntion);
		String sql=hsvo.getStringValue("sql");
		if(Toolkit.isEmpty(fucntion)){
			throw new RemoteException(LangResUtil.getInstance().getRes("处理文件")+"】"+currProcFile.getName()+"】"+LangResUtil.getInstance().getRes("时发生错误，没有当前item的sql子节点"));
		}
		HashVO vos[]=null;
		vos=execSql(sql);	
		result.setContentVos(vos);
		return result;
	}	

	protected HashVO[] execSql(String sql){
		HashVO retVOs[]=null;
		try {
			retVOs=(HashVO[])BPRResourceManager.getDBMonitor().exec(dataSource, sql);
		} catch (Exception e) {
			System.out.println(LangResUtil.getInstance().getRes("执行错误")+",SQL【"+sql+"】");
			e.printStackTrace();
			// A failed query does not throw. It becomes a one-row result whose single attribute,
			// the localized failure label, holds the exception message, so the remaining items
			// still run.
			retVOs=new HashVO[1];
			retVOs[0]=new HashVO();
			retVOs[0].setAttributeValue(LangResUtil.getInstance().getRes("分析失败"), e.getMessage());
		}
		return retVOs;
	}
	@Override
	public XPRPluginResult[] getResults() throws RemoteException {
		// Returns null rather than an empty array when nothing was collected.
		if(mapResults.size()==0)return null;		
		ArrayList<XPRPluginResult> retList=new ArrayList<XPRPluginResult>();
		// Groups come out in HashMap order, not the order they first appeared, while each group
		// keeps its own insertion order.
		for(Iterator<Entry<String, List<XPRPluginResult>>> ite=mapResults.entrySet().iterator();ite.hasNext();){
			Entry<String, List<XPRPluginResult>> entry=ite.next();
			List<XPRPluginResult> list=entry.getValue();
			if(Toolkit.isEmpty(list))continue;
			retList.addAll(list);
		}
		return retList.toArray(new XPRPluginResult[mapResults.size()]);
	}
}
