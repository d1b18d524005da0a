/*
 * Builds one map snapshot for mobile clients from several sources. These are middleware server
 * rows from MonitorEnv, data source rows from DBSourceInfoHolder, online users from OnlineUser,
 * and the latest messages from MsgProcessor. Each server or data source becomes a HashVO keyed by
 * attribute name. The lifecycle methods of IServer do nothing here.
 */
package nc.monitor.service.mobile;

import java.util.HashMap;
import java.util.Map;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.client.OnlineUser;
import nc.monitor.service.db.DBSourceInfoHolder;
import nc.monitor.service.db.DbSourceInfo;
import nc.monitor.service.message.MsgProcessor;
import nc.monitor.service.process.MonitorEnv;
import nc.monitor.service.process.MwServerInfo;

public class MobileService implements IServer {

	public Map<String, Object> getServerInfo()
	{
		MwServerInfo[] serverinfos=MonitorEnv.getInstance().getAllServerInfo();
		HashVO vo;
		Map<String, Object> map=new HashMap<String, Object>();
		
		// Total requests per minute across all servers, e.g. two servers at 40 and 25 give 65.
		int tpm=0;
		// When no server info exists, neither "mw" nor "tpm" is put, so readers must allow these
		// keys to be missing.
		if(!Toolkit.isEmpty(serverinfos))
		{
			HashVO[] vos=new HashVO[serverinfos.length];
			int i=0;
		for( MwServerInfo serverinfo :serverinfos)
		{
			vo=new HashVO();
			vo.setAttributeValue("servername", serverinfo.getServerName());
			vo.setAttributeValue("status",serverinfo.getStatus());
			vo.setAttributeValue("hostname", serverinfo.getHostName());
			vo.setAttributeValue("port", serverinfo.getPort());
			vo.setAttributeValue("request/min", serverinfo.getThroughput());
			tpm+=serverinfo.getThroughput();
			vo.setAttributeValue("threadpoolrange",serverinfo.getTreadPoolRange());
			vo.setAttributeValue("threadpoolused", serverinfo.getThreadPoolUsed());
			vo.setAttributeValue("lastcheckcost", serverinfo.getLastcheckcost());
			vos[i++]=vo;
		}
		map.put("mw", vos);
		map.put("tpm", tpm);
		}
		
		DbSourceInfo[] dbs=DBSourceInfoHolder.getInstance().getAllServerInfo();
		// Likewise "db" is absent when there are no data sources.
		if(!Toolkit.isEmpty(dbs)){
			HashVO[] vos=new HashVO[dbs.length];
			int i=0;
		for( DbSourceInfo db :dbs)
		{
			vo=new HashVO();
			vo.setAttributeValue("dbactionseesions", db.getActiveSession());
			vo.setAttributeValue("lastcheckmsg",db.getLastcheckMsg());
			vo.setAttributeValue("datasourcename", db.getDatasourcename());
			vo.setAttributeValue("dbtype", db.getDbtype());
			// Pool size as "min~max", e.g. 5 and 50 become "5~50".
			vo.setAttributeValue("con", new StringBuilder().append(db.getMinCon()).append("~").append(db.getMaxCon()).toString());
			vos[i++]=vo;
		}
		map.put("db", vos);}
		
		// Online users and messages are stored even when null.
		Object obj=OnlineUser.getInstance().getOnlineUsers();
		map.put("onlineuser", obj);
		
		HashVO[] vos=MsgProcessor.getInstance().getLatestMsg();
		map.put("msg", vos);
		
		return map;
	}

	@Override
	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		// Offers no resources to the service center.
		return null;
	}

	@Override
	public void refreshEnv() {
		
	}

	@Override
	public void startServer() {
		
	}

	@Override
	public void stopServer() {
		
	}
	
}
