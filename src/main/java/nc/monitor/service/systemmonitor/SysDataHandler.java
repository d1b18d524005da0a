/*
 * Collects local host metrics (CPU, memory, disk and network) through SysMonitorGetInfo on a
 * background thread and appends one formatted record per cycle to a systemmonitor log, raising
 * warning messages when a threshold is reached on several consecutive cycles. startServer reads
 * the interval and CPU threshold from properties and then starts the thread. run loops until the
 * MonitorEnv shutdown flag is set: it calls getSysDataWithNodeForLog, copies the values into a log
 * record, writes it and sleeps. Network throughput comes from the difference between byte counters
 * of consecutive samples, kept in static per-IP maps, so the first sample yields no rates.
 * getServerResouce must run before any warning is sent, because addMsg reads resources[0].
 */
package nc.monitor.service.systemmonitor;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.LogTool;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.message.MessageEntry;
import nc.monitor.service.message.MsgSender;
import nc.monitor.service.process.MonitorEnv;
import nc.monitor.ui.newsystemonitor.SysCpuInfo;
import nc.monitor.ui.newsystemonitor.SysDataVO;
import nc.monitor.ui.newsystemonitor.SysDiskInfo;
import nc.monitor.ui.newsystemonitor.SysMemInfo;
import nc.monitor.ui.newsystemonitor.SysNetInfo;
import nc.vo.pub.lang.UFDouble;

/**
 *
 * 这个类获得本机的数据信息，写入systemmonitor日志文件
 *
 */
public class SysDataHandler extends Thread implements IServer {
	/**
	 * Filled by getServerResouce; addMsg attaches the first element to every warning message.
	 */
	public static ServiceResource[] resources = null;
	private static Logger log=null;
	/**
	 * Last received and sent byte counters per IP. getNetInfo(SysDataVO) reads these to form a
	 * difference and then replaces them with the new sample.
	 */
	private static Map<String ,Long> ifinoct_before=new HashMap<String ,Long>();
	private static Map<String ,Long> ifoutoct_before=new HashMap<String ,Long>();
	/**
	 * Last computed Kbps rates per IP. getNetInfo() copies them into the SysNetInfo objects it
	 * returns.
	 */
	private static Map<String ,Long> upMbpsMap=new HashMap<String ,Long>();
	private static Map<String ,Long> downMbpsMap=new HashMap<String ,Long>();
	private static Map<String ,Long> sumMbpsMap=new HashMap<String ,Long>();
	private static Map<String ,Double> netperf=new HashMap<String ,Double>();
	private static SysDataHandler handler = null;
	/**
	 * When this equals 10, both snapshot methods return only their default values without
	 * sampling.
	 */
	private int checkcount=0;
	private static Set<String> failerServer=new HashSet<String>();
	/**
	 * Seconds between cycles. Defaults to 60 and is overwritten by SYSTEM_MONITOR_TIME in
	 * startServer.
	 */
	private int freshtime = 60;
	/**
	 * CPU percentage threshold, compared inclusively after rounding to two decimals.
	 */
	private double cpuwarning = 80;
	/**
	 * Each counter counts consecutive cycles at or above its limit and resets to 0 on the first
	 * cycle below it.
	 */
	private int cpuwarningcount = 0;
	private int memorywarningcount=0;
	private int diskwarningcount=0;
	/**
	 * Millisecond timestamp of the previous network sample; 0 means no sample has been taken yet.
	 */
	private long time = 0;
	
	//获取SysDataHandler实例
	public static SysDataHandler getInstance(){
		// Creates the shared instance on the first call; later calls return the same object.
		if(handler == null){
			handler = new SysDataHandler();
		}
		return handler;
	}
	/**
	 * 启动线程，循环调用getSysDataWithNodeForLog（），获取本机的系统数据信息并写入日志，然后sleep
	 * 通过刷新时间为freshtime的时间来改变等待时间
	 */
	@Override
	public void run() {
		this.setName("systemmonitor");
		
		
		
		// The flag is checked once per cycle, so a shutdown takes effect only after the current
		// sleep ends.
		while (!MonitorEnv.getInstance().isShutdown()) {
			HashVO vo=getSysDataWithNodeForLog();
			if (vo != null) {
				//cpu的负载率
				HashVO logvo = new HashVO();
				logvo.setAttributeValue("ts", Toolkit.getCurTime());
				double cpuload = (Double)vo.getAttributeValue("cpuload%");
				UFDouble cpu=new UFDouble(cpuload);
				//报警机制
				if(cpu.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()>cpuwarning||cpu.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()==cpuwarning){
					cpuwarningcount=cpuwarningcount+1;
					// A warning is sent on the fifth consecutive high cycle and again on every
					// later high cycle. With the default interval, the first warning comes about
					// five minutes in.
					if(cpuwarningcount>5||cpuwarningcount==5){
						this.addMsg("[Warning]cpu负载率达到"+cpuwarning+"%");
					}
					
				}else{
					cpuwarningcount=0;
				}
				logvo.setAttributeValue("cpuload",cpu.setScale(2, BigDecimal.ROUND_HALF_UP)+"%");
				//内存的负载率
				double memoryload = (Double)vo.getAttributeValue("memoryused%");
				UFDouble memory=new UFDouble(memoryload);
				//报警机制
				if(memory.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()>100||memory.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()==100){
					memorywarningcount=memorywarningcount+1;
					if(memorywarningcount>5||memorywarningcount==5){
						this.addMsg("[Warning]内存负载率达到100%");
					}
					
				}else{
					memorywarningcount=0;
				}
				logvo.setAttributeValue("memoryload",memory.setScale(2, BigDecimal.ROUND_HALF_UP)+"%");
				//内存信息
				SysMemInfo meminfo = (SysMemInfo)vo.getAttributeValue("meminfo");
				if(!Toolkit.isEmpty(meminfo)){
					long memsum=meminfo.getMemsum();
					long memused=meminfo.getMemused();
					long memfree=meminfo.getMemfree();
					logvo.setAttributeValue("memory",memsum+"M");
					logvo.setAttributeValue("memory_used",memused+"M");
					logvo.setAttributeValue("memory_free",memfree+"M");
				}
				//硬盘信息
				SysDiskInfo[] diskinfo = (SysDiskInfo[])vo.getAttributeValue("diskinfo");
				if(!Toolkit.isEmpty(diskinfo)){
					long disksum =0;
					long diskused=0;
					long diskfree=0;
					// The totals sum all disks. The log appends "M" to each value.
					for(int i=0;i<diskinfo.length;i++){
						disksum =disksum+diskinfo[i].getDisksum();
						diskused=diskused+diskinfo[i].getDiskused();
						diskfree=diskfree+diskinfo[i].getDiskfree();
					}
					// A warning is counted only when total used equals total size across all
					// disks, so a single full disk alongside free ones does not count.
					if(disksum==diskused){
						diskwarningcount=diskwarningcount+1;
						if(diskwarningcount>5||diskwarningcount==5){
							this.addMsg("[Warning]磁盘使用率达到100%");
						}
						
					}else{
						diskwarningcount=0;
					}
					logvo.setAttributeValue("disk",disksum+"M");
					logvo.setAttributeValue("disk_used",diskused+"M");
					logvo.setAttributeValue("disk_free",diskfree+"M");
				}
				//网络信息
				SysNetInfo[] infos=(SysNetInfo[]) vo.getAttributeValue("netinfo");
				if(!Toolkit.isEmpty(infos)){
					for(int i=0;i<infos.length;i++){
						String ip = infos[i].getIp();
						long upmbps=infos[i].getUpMbps();
						long downmbps=infos[i].getDownMbps();
						long summbps = infos[i].getSumMbps();
						// The first interface writes to the unsuffixed keys and every later one to
						// the keys ending in 1. With three interfaces, the third overwrites the
						// second.
						if(i==0){
							logvo.setAttributeValue("ip", ip);
							logvo.setAttributeValue("upthroughtput", upmbps+"Kbps");
							logvo.setAttributeValue("downthroughtput",downmbps+"Kbps");
							logvo.setAttributeValue("totalthroughtput",summbps+"Kbps");
						}else{
							logvo.setAttributeValue("ip1", ip);
							logvo.setAttributeValue("upthroughtput1", upmbps+"Kbps");
							logvo.setAttributeValue("downthroughtput1",downmbps+"Kbps");
							logvo.setAttributeValue("totalthroughtput1",summbps+"Kbps");
						}

					}

				}

				//网络流量
				logvo.setAttributeValue("networkload",vo.getAttributeValue("networkload%")+"%");
				// This key is logged only when there are at least two interfaces, and its value is
				// written without a "%" suffix.
				if(infos!=null&&infos.length>1)
					logvo.setAttributeValue("networkload1",vo.getAttributeValue("networkload1%"));
				logvo.setAttributeValue("hostname", vo.getStringValue("hostname"));//保存主机名
				
				//写入日志文件
				log(logvo.toString0(),vo.getStringValue("hostname"),vo.getStringValue("host"));

			}

			//等待刷新时间
			try {
				// The interval is converted to milliseconds. An interrupt only prints a stack
				// trace and the loop carries on.
				Thread.sleep(freshtime*1000);

			} catch (InterruptedException e) {
				e.printStackTrace();

			} 

		}
	}
	/**
	 * 报警提醒
	 * @param msg
	 */
	 private void addMsg(String msg) {
	        // Messages are sent without a dump. resources[0] must already be set by
	        // getServerResouce.
	        MessageEntry entry = new MessageEntry();
	        entry.setMsg(msg);
	        entry.setMsgResource(resources[0]); 
	        entry.setTs(Toolkit.getCurTime());
	        entry.setNeedDump(false);
	        MsgSender.send(entry);
	 }
		/**
		 * 设置SystemDataHandler的刷新时间
		 * @param refreshtime
		 */
	 public void setRefreshTime(int refreshtime){
		 // The value goes to the handler returned by SystemDataHandler.getHandler(); this thread's
		 // freshtime is not changed here.
		 SystemDataHandler.getHandler().setFreshtime(refreshtime);
	 }
	 /**
	  * 写入日志
	  */
	public void log(String msg,String serverName,String host){
		Logger tem=
		this.getLogger(serverName,host);
		tem.info(msg);
	}
	/**
	 * 获取log属性,第一次用时创建
	  * @param serverName
	 * @param host 
	  * @return
	  */
	public Logger getLogger(String serverName,String host){
		 String filename =null;
		 if(Toolkit.isEmpty(serverName)){
			 filename=host;
		 }else{
			 filename=serverName+"-"+host;
		 }
		 // The logger is created once and cached in a static field, so the file name from the
		 // first call stays in use. For example, server "node1" and host "h" give "node1-h", and
		 // an empty server name gives just "h".
		 if(log==null){
			 log = LogTool.createLogger("systemmonitor","systemmonitor",filename);
		 }
		return log;
	}
	/**
	 * 获得本机的服务资源
	 */
	@Override
	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		// Builds a single resource describing the local host and stores it in the static resources
		// field so that warnings can refer to it.
		ServiceResource resource = new ServiceResource();
		resource = new ServiceResource();
		resource.setDisplayName(ServerEnv.getHostName());
		resource.setHost(ServerEnv.getHostName());
		resource.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
		resource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
		resource.setServiceName(serviceDesc.getServiceName());
		resource.setServiceDesc(serviceDesc);
		resources =  new ServiceResource[]{resource};
		return new ServiceResource[]{resource};
	}
	public HashVO getSysData(){
		return getSysDataWithNode();
	}
	/**
	 * 获取本机节点数据
	 */
	public HashVO getSysDataWithNode(){
		
		// Defaults make sure every key exists even if collection fails. This client variant uses
		// getNetInfoForClient, which returns raw interface data with no throughput, and it never
		// sets a network load.
		HashVO sysvo = new HashVO();
		sysvo.setAttributeValue("calculatime",System.currentTimeMillis());
		sysvo.setAttributeValue("ts", Toolkit.getCurTime());
		sysvo.setAttributeValue("cpuload%", 0);
		sysvo.setAttributeValue("memoryused%", 0);
		sysvo.setAttributeValue("handler", new int[1]);
		sysvo.setAttributeValue("hostname", ServerEnv.getHostName());
		sysvo.setAttributeValue("networkload%", 0);
		sysvo.setAttributeValue("ifinocts", 0);
		sysvo.setAttributeValue("ifoutocts", 0);
		sysvo.setAttributeValue("ifspeed", 0);
		if(checkcount==10){
			return sysvo;
		}
		SysDataVO vo = new SysDataVO();
		SysNetInfo[] sysnetvos= null;
		SysMemInfo sysmemvo=null;
		SysDiskInfo[] sysdiskvos=null;
		SysCpuInfo[] syscpuvos=null;
		
		// These fill vo. If a probe throws, vo keeps its own defaults for that value.
		getCpuAvailability(vo);
		getMemoryAvailability(vo);
		
		sysnetvos = getNetInfoForClient();
		sysmemvo = getMemInfo();
		sysdiskvos = getDiskInfo();
		syscpuvos = getCpuInfo();
		
		sysvo.setAttributeValue("cpuload%", vo.getCpuavailability());
		sysvo.setAttributeValue("memoryused%", vo.getMemavailability());
		sysvo.setAttributeValue("handler", vo.getHandlerava());
		sysvo.setAttributeValue("cpuinfo", syscpuvos);
		sysvo.setAttributeValue("diskinfo", sysdiskvos);
		sysvo.setAttributeValue("meminfo", sysmemvo);
		sysvo.setAttributeValue("netinfo", sysnetvos);
	

		return sysvo;
	}
	
	
	/**
	 * 获取本机节点数据
	 */
	public HashVO getSysDataWithNodeForLog(){
		Date enddate=new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		String currenttime=formatter.format(enddate).toString();
		
		HashVO sysvo = new HashVO();
		sysvo.setAttributeValue("calculatime",System.currentTimeMillis());
		sysvo.setAttributeValue("ts", Toolkit.getCurTime());
		sysvo.setAttributeValue("cpuload%", 0);
		sysvo.setAttributeValue("memoryused%", 0);
		sysvo.setAttributeValue("handler", new int[1]);
		sysvo.setAttributeValue("hostname", ServerEnv.getHostName());
		sysvo.setAttributeValue("networkload%", 0);
		sysvo.setAttributeValue("ifinocts", 0);
		sysvo.setAttributeValue("ifoutocts", 0);
		sysvo.setAttributeValue("ifspeed", 0);
		if(checkcount==10){
			return sysvo;
		}
		SysDataVO vo = new SysDataVO();
		SysNetInfo[] sysnetvos= null;
		SysMemInfo sysmemvo=null;
		SysDiskInfo[] sysdiskvos=null;
		SysCpuInfo[] syscpuvos=null;
		
	
		getCpuAvailability(vo);
		getMemoryAvailability(vo);
		// getNetInfo(vo) must run before getNetInfo() because it refreshes the per-IP rate maps
		// that getNetInfo() copies. Swapping the two calls would log rates from the previous
		// cycle.
		getNetInfo(vo);
		sysnetvos = getNetInfo();

		sysmemvo = getMemInfo();
		sysdiskvos = getDiskInfo();
		syscpuvos = getCpuInfo();
		

		
		sysvo.setAttributeValue("cpuload%", vo.getCpuavailability());
		sysvo.setAttributeValue("memoryused%", vo.getMemavailability());
		sysvo.setAttributeValue("handler", vo.getHandlerava());
		sysvo.setAttributeValue("networkload%", vo.getNetavailability());
		sysvo.setAttributeValue("networkload1%", vo.getNetavailability1());
		sysvo.setAttributeValue("cpuinfo", syscpuvos);
		sysvo.setAttributeValue("diskinfo", sysdiskvos);
		sysvo.setAttributeValue("meminfo", sysmemvo);
		sysvo.setAttributeValue("netinfo", sysnetvos);
		

		return sysvo;
	}
	
	/**
	 * 获取网络信息 for client
	 * @return
	 */
	private SysNetInfo[] getNetInfoForClient() {
		try {
			// On failure this prints the error and returns null, and callers then skip the network
			// section.
			SysNetInfo[] netinfos=SysMonitorGetInfo.getNetInfo();
			return netinfos;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("获取网络信息失败");
		}
		return null;
	}
	/**
	 * 获取网络信息
	 * @return
	 */
	private SysNetInfo[] getNetInfo() {
		try {
			SysNetInfo[] netinfos=SysMonitorGetInfo.getNetInfo();
		     long upmbps=0;
		     long downbps=0;
		     long sumbps=0;
			// The rate variables are declared before the loop, so an IP with no stored rate gets
			// the values set for the preceding interface, or 0 when it is the first interface.
			for(SysNetInfo info:netinfos){
				String ip=info.getIp();
				if(upMbpsMap.get(ip)!=null){
					upmbps=upMbpsMap.get(ip);
				}
				if(downMbpsMap.get(ip)!=null){
					downbps=downMbpsMap.get(ip);
				}
				if(sumMbpsMap.get(ip)!=null){
					sumbps=sumMbpsMap.get(ip);
				}
				info.setUpMbps(upmbps);
				info.setDownMbps(downbps);
				info.setSumMbps(sumbps);
				}
			
			return netinfos;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("获取网络信息失败");
		}
		return null;
		}
	/**
	 * 获取内存信息
	 * @return
	 */
	private SysMemInfo getMemInfo() {
		try {
			SysMemInfo meminfos=SysMonitorGetInfo.getMemInfo();
			return meminfos;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("获取内存信息失败");
		}
		return null;
	}
	/**
	 * 获取硬盘信息
	 * @return 
	 */
	private SysDiskInfo[] getDiskInfo() {
		try {
			SysDiskInfo[] diskinfo=SysMonitorGetInfo.getDiskInfo();
			return diskinfo;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("获取硬盘信息失败");
		}
		return null;
	}
	/**
	 * 获取CPU信息
	 * @return
	 */
	private SysCpuInfo[] getCpuInfo() {
		try {
			SysCpuInfo[] cpuinfos= SysMonitorGetInfo.getCpuInfo();
			return cpuinfos;
		} catch (Exception e) {
			System.out.println("获取cpu信息失败");
		}
		return null;
	}
	
	
	
	/**
	 * 获取网络带宽信息	
	 */
	private void getNetInfo(SysDataVO vo){
		// Elapsed whole seconds since the previous sample are computed here. The first call
		// assumes 60; for example, a gap of 61,500 ms gives 61.
		long now=System.currentTimeMillis();
		int time2=60;
		if(time!=0){
			time2=(int)(now-time)/1000;
		}
		time=now;
		try {

			SysNetInfo[] vos=SysMonitorGetInfo.getNetInfo();
			for(int i=0;i<vos.length;i++){
				String address=vos[i].getIp();
				Long ifin=vos[i].getRx();
				
				long ifout=Long.valueOf(vos[i].getTx());
				long speed=Long.valueOf(vos[i].getSpeed());
				// A non-positive link speed falls back to 100,000,000 bits per second.
				if(speed<0||speed==0){
					speed=100000000;//如果获取不到speed，给个默认值100Mbps
				}
				// Rates are computed only when a previous counter exists for this address, so the
				// first cycle just records the counters.
				if(ifinoct_before.get(address)!=null||ifoutoct_before.get(address)!=null){
					long ifinbefore=ifinoct_before.get(address);
					long ifoutbefore=ifoutoct_before.get(address);
					
					// Bytes are multiplied by 8 to get bits, then divided by 1000 and by the
					// elapsed seconds to get Kbps. For example, 7,500,000 bytes over 60 s gives
					// 60,000,000/60,000 = 1000 Kbps.
					long downmbps=(ifin-ifinbefore)*8/(1000*time2);
					long upmbps=(ifout-ifoutbefore)*8/(1000*time2);
					long summbps=upmbps+downmbps;
					upMbpsMap.put(address, upmbps);
					downMbpsMap.put(address, downmbps);
					sumMbpsMap.put(address, summbps);
					// This is the combined traffic as a percentage of link capacity. For example,
					// 75,000,000 bytes in 60 s on a 100,000,000 bit/s link gives 75e6*800/(1e8*60)
					// = 10.
					double perfc=(ifin-ifinbefore+(ifout-ifoutbefore))*800.0/(speed*time2);
					UFDouble net=new UFDouble(perfc);
					double temp=net.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble();
					// The result is capped at 100 because the counters and the speed can give more
					// than full capacity.
					if(temp>100){//如果大于100%，显示100%
						temp=100;
					}
					// Only index 0 sets netavailability; every other interface sets
					// netavailability1, so the last one wins.
					if(i==0){
						vo.setNetavailability(temp);
						
					}else{
						vo.setNetavailability1(temp);

					}
				}
				
				// Counters are stored on every call, including the first, so the next cycle has a
				// baseline.
				ifinoct_before.put(address, ifin);
				ifoutoct_before.put(address,ifout);

			}
			
		} catch (Exception e) {
			System.out.println("获取网络失败");
		}

		
		
	}
	
	/**
	 * 获取当前cpu的使用率并保存
	 */
	public void getCpuAvailability(SysDataVO vo){
		try {
			// The per-core percentages are averaged; for example, {20, 60} gives 40. The raw array
			// is also kept as handlerava.
			double[] cpuinfo=SysMonitorGetInfo.getCpuPerc();	
			double availability = 0.0d;
			double availabilitysum = 0.0d;
			for (int j = 0; j < cpuinfo.length; j++) {
				availabilitysum += cpuinfo[j];
			}
			availability = (availabilitysum) / cpuinfo.length;
			vo.setHandlerava(cpuinfo);
			vo.setCpuavailability(availability);
		} catch (Exception e) {
			System.out.println("获取cpu的使用率失败");
		}
	}
	/**
	 * 计算内存使用率
	 */
	public void getMemoryAvailability(SysDataVO vo){
		double memPerc;
		try {
			memPerc = SysMonitorGetInfo.getMemPercent();
			vo.setMemavailability(memPerc);
		} catch (Exception e) {
			System.out.println("获取内存使用率失败");
		}
	}
	/**
	 * 根据属性重新设置刷新时间
	 */
	@Override
	public void refreshEnv() {
		Properties prop = ServerEnv.getInstance().getProp();
        // A missing or unparsable value keeps the current interval, as in startServer.
        try{
        int refreshtime = Integer.parseInt(prop.getProperty("SYSTEM_MONITOR_TIME"));
      setRefreshTime(refreshtime);
        }catch(NumberFormatException e){
        }
	}
	/**
	 * 启动本线程
	 */
	@Override
	public void startServer() {
		Properties prop = ServerEnv.getInstance().getProp();
        
        // Unparsable values are ignored silently, leaving the defaults of 60 seconds and 80
        // percent.
        String s = prop.getProperty("SYSTEM_MONITOR_TIME");
        try{
        if (s != null) {
            freshtime = Integer.parseInt(prop.getProperty("SYSTEM_MONITOR_TIME"));
        }
        }catch(Exception e){
        	
        }
        s=prop.getProperty("SYSTEM_CPUMONITOR");
        try{
        	if(s!=null){
        		cpuwarning=Double.parseDouble(s);
        	}
        }catch(Exception e){
        	
        }
		// The thread starts only after the settings above are in place. A Thread can be started
		// only once.
		this.start();
	}
	/**
	 * 停止本线程
	 */
	@Override
	public void stopServer() {
		//停止循环
		MonitorEnv.getInstance().setShutdown(true);
		
		// After the loop flag is set, each node agent registered in MonitorEnv is stopped by name.
		String[] names = MonitorEnv.getInstance().getServerNames();
		for (int i = 0; i < names.length; i++) {
			MonitorEnv.getInstance().getNodeAgent(names[i]).stop();
		}
	}
	/**
	 * Applies the network-load formula to two fixed pairs of tx/rx counters with a fixed divisor
	 * and prints the result. The monitoring service does not call it.
	 */
	public static void main(String[] args) {
		long tx1=15669144780l;
		long tx2=15678083809l;
		long rx1=23769760010l;
		long rx2=23787025558l;
		double perfc=(tx2-tx1+(rx2-rx1))*800.0/(1000*1000*1000);
		System.out.println(perfc);
	}

}
