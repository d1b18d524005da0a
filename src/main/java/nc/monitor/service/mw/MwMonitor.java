/*
 * Runs a background thread that periodically sends a CHECK request to each middleware server known
 * to MonitorEnv over HTTP. Any string reply is forwarded as a message through MsgSender.
 * getServerResouce waits for MonitorEnv, builds one ServiceResource per server plus an "ALL" entry
 * when there are several, and caches them in resources; run does nothing until that array is
 * filled. startServer loads thresholds from ServerEnv into the shared requestentry and starts the
 * thread, and stopServer clears the flag that ends the loop. mwCall, mwCallWeb, masterCall and
 * dump forward one-off requests to one server or to all of them.
 */
package nc.monitor.service.mw;

import java.io.File;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;

import nc.bs.framework.comn.NetObjectInputStream;
import nc.bs.framework.mx.thread.RequestEntry;
import nc.bs.framework.mx.thread.ThreadEntry;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ISnapShot;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.message.MessageEntry;
import nc.monitor.service.message.MsgSender;
import nc.monitor.service.process.MonitorEnv;
import nc.monitor.service.process.MwServerInfo;
import nc.monitor.servlet.URLCommuniatcor;

public class MwMonitor extends Thread implements IServer,ISnapShot {
	/**
	 * Cached after the first successful getServerResouce call and never rebuilt, so servers added
	 * later to MonitorEnv are not picked up.
	 */
	private ServiceResource[] resources = null;
	/**
	 * CHECK request built by loadCfg and reused on every polling pass.
	 */
	private RequestEntry requestentry = null;
	/**
	 * Milliseconds between polling passes; the default is two minutes.
	 */
	private int interval = 2 * 60 * 1000;
	private boolean isRunning = false;

	public MwMonitor() {
	}

	/**
	 * Returns null without caching when no "processmonitor" server is registered or MonitorEnv
	 * reports no servers, so a later call retries.
	 */
	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		if (resources != null) {
			return resources;
		}

		Object obj = ServiceHolder.getInstance().getServer(
				"processmonitor");
		if (obj == null) {
			return null;
		}

		boolean isInited = false;
		// Blocks the calling thread until MonitorEnv is initialised, sleeping one second per
		// check, so it always waits at least one second.
		while (!isInited) {
			isInited = MonitorEnv.getInstance().isInited();

			try {
				sleep(1000);
			} catch (Exception e) {
			}
		}

		MwServerInfo[] servers = MonitorEnv.getInstance().getAllServerInfo();
		if (Toolkit.isEmpty(servers)) {
			return null;
		}

		// 只有一个server，不需要显示all
		int length = servers.length > 1 ? servers.length + 1 : servers.length;
		// For example, three servers give an array of four, where indexes 0 to 2 are the servers
		// and index 3 is "ALL"; one server gives an array of one.
		resources = new ServiceResource[length];
		for (int i = 0; i < servers.length; i++) {
			resources[i] = new ServiceResource();
			resources[i].setDisplayName(servers[i].getServerName());
			// Each resource points at this monitor's own host, socket port and URL, not at the
			// middleware server it names.
			resources[i].setHost(ServerEnv.getHostName());
			resources[i].setPort(ServerEnv.getInstance().getLocalSocket()
					.getPort());
			String url = ServerEnv.getInstance().getLocalUrl();
			resources[i].setRequestUrl(url);
			resources[i].setServiceDesc(serviceDesc);
			resources[i].setServiceName(serviceDesc.getServiceName());
		}

		if (length > 1) {
			resources[resources.length - 1] = new ServiceResource();
			resources[resources.length - 1].setDisplayName("ALL");
			resources[resources.length - 1].setHost(ServerEnv.getHostName());
			resources[resources.length - 1]
					.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
			String url = ServerEnv.getInstance().getLocalUrl();
			resources[resources.length - 1].setRequestUrl(url);
			resources[resources.length - 1].setServiceDesc(serviceDesc);
			resources[resources.length - 1].setServiceName(serviceDesc
					.getServiceName());
		}
		return resources;
	}

	/**
	 * Config must load before the thread starts, because run passes requestentry to mwCall; a
	 * Thread can start only once, so a second call throws IllegalThreadStateException.
	 */
	public void startServer() {
		loadCfg();
		isRunning = true;
		this.start();
	}

	public void loadCfg() {
		Object o = ServerEnv.getInstance().getProperty(
				"MW_THREAD_CHECK_INTERVAL");
		// Properties are given in seconds and stored in milliseconds, e.g. "30" becomes 30000; a
		// non-numeric value throws NumberFormatException.
		interval = (o == null) ? 2 * 60 * 1000 : Integer
				.parseInt(o.toString())
				* 1000;
		System.out.println(new StringBuilder().append("##mw thread check interal=").append(interval).append("ms").toString());
		
		o = ServerEnv.getInstance().getProperty("MW_THREAD_CHECK_MAXCOSTTIME");
		long maxCosttime = (o == null) ? 3 * 60 * 1000 : Long.parseLong(o
				.toString())*1000;
		System.out.println(new StringBuilder().append("##mw thread check maxCosttime=").append(maxCosttime).append("ms").toString());
		
		o = ServerEnv.getInstance().getProperty("MW_THREAD_CHECK_MAXCOUNTOFSQL");
		// A count, so it is not scaled by 1000.
		long maxCountSql = (o == null) ? 1000 : Long.parseLong(o.toString());		
		System.out.println(new StringBuilder().append("##mw thread check maxcountofSql=").append(maxCountSql).toString());
		
		o = ServerEnv.getInstance().getProperty("MW_THREAD_CHECK_MAXCOSTOFONESQL");
		long maxCostSql = (o == null) ? 2 * 60 * 1000 : Long
				.parseLong(o.toString()) * 1000;
		System.out.println(new StringBuilder().append("##mw thread check maxcosttime of one Sql=").append(maxCostSql).append("ms").toString());
		
		
		// A fresh entry replaces the old one, so refreshEnv changes what the next polling pass
		// sends.
		requestentry = new RequestEntry();
		requestentry.setCheckCosttime(maxCosttime);
		requestentry.setCheckMaxCostSql(maxCostSql);
		requestentry.setCheckMaxCountofSql(maxCountSql);
		requestentry.setCmd("CHECK");
	}


	public void stopServer() {
		// The loop exits only after its current sleep, which can last up to interval.
		isRunning = false;
	}

	public Object mwCall(String serverName, RequestEntry entry) {
		if (serverName == null) {
			return null;
		}

		// "ALL" fans out by recursion to every server and collects the non-empty replies in an
		// ArrayList, not the per-server result type.
		if (serverName.equalsIgnoreCase("ALL")) {
			MwServerInfo[] servers = MonitorEnv.getInstance()
					.getAllServerInfo();
			ArrayList<Object> al = new ArrayList<Object>();
			for (int i = 0; i < servers.length; i++) {
				Object res = mwCall(servers[i].getServerName(), entry);
				if (!Toolkit.isEmpty(res)) {
					al.add(res);
				}
			}
			return al;
		}

		MwServerInfo serverinfo = MonitorEnv.getInstance().getServerInfo(
				serverName);
		if (serverinfo == null) {
			return null;
		}

		// Only servers whose status is 1 are contacted; others yield null.
		if (serverinfo.getStatus() != 1) {
			return null;
		}

		String url = new StringBuilder().append("http://").append(serverinfo.getHost()).append(":").append(serverinfo.getPort()).append("/service/monitorservlet").toString();
		return URLCommuniatcor.remoteCall(entry, url);
	}
	
	public Object mwCallWeb(String serverName, RequestEntry entry) {
		if (serverName == null) {
			return null;
		}
		
		if (serverName.equalsIgnoreCase("ALL")) {
			MwServerInfo[] servers = MonitorEnv.getInstance()
					.getAllServerInfo();
			ArrayList<Object> al = new ArrayList<Object>();
			for (int i = 0; i < servers.length; i++) {
				// Same fan-out as mwCall, except each ThreadEntry[] reply is filtered before it is
				// collected.
				Object res = mwCall(servers[i].getServerName(), entry);
				if (!Toolkit.isEmpty(res) ) {
					if(res instanceof ThreadEntry[])
						res=filtWeb((ThreadEntry[])res);					
				}
				if(!Toolkit.isEmpty(res)) 
					al.add(res);
			}
			return al;
		}

		MwServerInfo serverinfo = MonitorEnv.getInstance().getServerInfo(
				serverName);
		if (serverinfo == null) {
			return null;
		}

		if (serverinfo.getStatus() != 1) {
			return null;
		}

		String url = new StringBuilder().append("http://").append(serverinfo.getHost()).append(":").append(serverinfo.getPort()).append("/service/monitorservlet").toString();
		Object o=URLCommuniatcor.remoteCall(entry, url);
		if(!Toolkit.isEmpty(o) && o instanceof ThreadEntry[])
			return filtWeb((ThreadEntry[])o);
		
		return o;		
	}
	
	/**
	 * Keeps the entries whose isService is false; returns null for empty input and may return a
	 * zero-length array.
	 */
	public ThreadEntry[] filtWeb(ThreadEntry[] entrys)
	{
		if(Toolkit.isEmpty(entrys))
			return null;
		
		ArrayList<ThreadEntry> al=new ArrayList<ThreadEntry>();
		for(int i=0;i<entrys.length;i++)
		{
			if(!entrys[i].isService())
				al.add(entrys[i]);
		}
		return  al.toArray(new ThreadEntry[al.size()]);
	}

	public Object masterCall(RequestEntry entry) {
		// Sends the request to whichever server MonitorEnv reports as master.
		String serverName = MonitorEnv.getInstance().getMaster()
				.getServerName();
		return mwCall(serverName, entry);
	}
	
	/**
	 * Sends QUERY to the server named by the resource and keeps entries that are non-service or in
	 * debug mode, each as a HashVO "msg" holding its toString; for "ALL" the reply is an
	 * ArrayList, so the result is an empty array.
	 */
	public Object dump(ServiceResource resource) {
		RequestEntry entry = new RequestEntry();
		entry.setCmd("QUERY");
		Object o = mwCall(resource.getDisplayName(), entry);

		if (o == null)
			return null;

		HashVO voThread = null;
		ArrayList<HashVO> al = new ArrayList<HashVO>();

		if (o instanceof ThreadEntry[]) {
			ThreadEntry[] entrys = (ThreadEntry[]) o;
			for (int i = 0; i < entrys.length; i++) {
				if (!entrys[i].isService() || entrys[i].isDebug()) {
					voThread = new HashVO();
					voThread.setAttributeValue("msg", entrys[i].toString());
					al.add(voThread);
				}
			}
		}
		return al.toArray(new HashVO[al.size()]);
	}

	public void run() {

		// The "ALL" entry is skipped because every server is already checked on its own; only
		// String replies become messages.
		while (isRunning) {
			if (!Toolkit.isEmpty(resources)) {
				for (int i = 0; i < resources.length; i++) {
					if (!resources[i].getDisplayName().equalsIgnoreCase("ALL")) {
						Object oRes = mwCall(resources[i].getDisplayName(),
								requestentry);
						if (!Toolkit.isEmpty(oRes)&&oRes instanceof String) {
							MsgSender.send(getMsg(resources[i], (String)oRes));
						}
					}
				}

			}
			try {
				sleep(interval);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Returns null for a null resource or empty text; otherwise marks the message as needing a
	 * dump and stamps it with the current time.
	 */
	private MessageEntry getMsg(ServiceResource resource, String msg) {
		if (resource == null || Toolkit.isEmpty(msg)) {
			return null;
		}

		MessageEntry entry = new MessageEntry();
		entry.setMsg(msg);
		entry.setMsgResource(resource);
		entry.setNeedDump(true);
		entry.setTs(Toolkit.getCurTime());

		return entry;
	}
	
	/**
	 * Reloads the thresholds; a new interval takes effect after the sleep already in progress.
	 */
	public void refreshEnv() {
		loadCfg();
	}
	
	/**
	 * Manual driver that posts a Hashtable whose "parameter" key holds a query string to a local
	 * monitor servlet, then streams back the reply.
	 */
	public static void main(String[] args) {
		MwMonitor m=new MwMonitor();
		Hashtable<String, Object> hm=new Hashtable<String, Object>();
		String sql="select server/m from nclogs where ts>=2012-12-19 08:48:23" +
				"and ts<=2012-12-19 08:50:08 and userid=0001Z010000000000R0D";
		String url1="http://127.0.0.1:80/service/monitorservlet";
		
		hm.put("parameter", new String[]{sql,});
		
		
		try {
			URL url = new URL(url1);
			URLConnection con = url.openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);
			ObjectOutputStream outPut = new ObjectOutputStream(con.getOutputStream());			
			 outPut.writeObject(hm);		
			NetObjectInputStream inputStream = null;
			inputStream = new NetObjectInputStream(con.getInputStream());
		
			// The reply begins with a long, which is read before the string objects.
			Long l = inputStream.readLong();
			int i=0;
			File file=new File("./recordlog");   
		      if(!file.exists())   
		      {    
		    	  file.mkdirs();    
		      }  
			// read until the end marker "0x99" arrives
			while (true) {
				i++;
				if (inputStream != null)
				{
					// Each string, including the end marker, goes to Toolkit.writeFile before the
					// marker check.
					String a1=(String) inputStream.readObject();
					 Toolkit.writeFile(file.getName(), a1.getBytes());
					if(a1.equals("0x99")){
						break;
					}
				}
				
			}
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
