/*
 * Collects host load figures over SNMP and logs them. getSysDataWithNode builds a list of distinct
 * hosts from the middleware server list and the database source URLs. For each host it polls CPU,
 * memory and interface octet counters through getSNMP, and handlerNet turns counter deltas into a
 * network-load figure. Per-host state lives in static maps shared by all calls: cached interface
 * index lists, current and previous counter arrays, and the set of hosts that failed. Separately,
 * the thread started by startServer wakes each minute, reads cached rows from SystemDataEva and
 * writes selected fields to one logger per host.
 */
package nc.system.service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.LogTool;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.db.DBSourceInfoHolder;
import nc.monitor.service.db.DbSourceInfo;
import nc.monitor.service.process.MonitorEnv;
import nc.monitor.service.process.MwServerInfo;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.PDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * 系统数据处理
 */
public class SysDataHandler extends Thread implements IServer {
	/**
	 * Holds the descriptor most recently built by getServerResouce; it is replaced on every call
	 * made on the service center.
	 */
	public static ServiceResource resource = null;
	/**
	 * Loggers cached by file name ("host" or "serverName-host"), so each host keeps writing to the
	 * same logger across cycles.
	 */
	private static Map<String, Logger> logmap = new HashMap<String, Logger>();

	/**
	 * Counter arrays from the previous handlerNet call, keyed by hostname; handlerNet subtracts
	 * them from the current arrays to get octets moved since then.
	 */
	private static Map<String, Long[]> ifinoct_before = new HashMap<String, Long[]>();
	private static Map<String, Long[]> ifoutoct_before = new HashMap<String, Long[]>();
	/**
	 * Latest per-interface counter arrays, keyed by IP; getIfInOcts and getIfOutOcts write them
	 * and handlerNet reads them. A poll that finds no usable interface leaves the old array in
	 * place.
	 */
	private static Map<String, Long[]> ifinoct_array = new HashMap<String, Long[]>();
	private static Map<String, Long[]> ifoutoct_array = new HashMap<String, Long[]>();
	/**
	 * Interface indexes taken from the host's IP address table, cached per IP after the first
	 * successful fetch and shared by the in and out octet readers.
	 */
	private static Map<String, int[]> ipifMap = new HashMap<String, int[]>();
	/**
	 * Interface index column per IP, cached the same way; a position in it lines up with the same
	 * position in the other interface columns.
	 */
	private static Map<String, int[]> ifindexMap = new HashMap<String, int[]>();
	/**
	 * One entry per distinct host address, filled once by initIpHashVo and kept for the life of
	 * the process.
	 */
	private static List<MwServerInfo> iphashvo = new ArrayList<MwServerInfo>();
	
	private static SysDataHandler handler = null;
	private MwServerInfo[] serverinfo = null;
	private MwServerInfo[] dbsourceinfos = null;
	/**
	 * Counts getSysDataWithNode calls from 0 up to 10 and stays at 10. It decides whether the call
	 * returns placeholders only (0) and when failed hosts stop being polled (10).
	 */
	private int checkcount = 0;
	/**
	 * IPs whose SNMP read threw SnmpGetNullException. Entries are never removed, so once
	 * checkcount is 10 those hosts always get zero rows.
	 */
	private static Set<String> failerServer = new HashSet<String>();
	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static SysDataHandler getInstance() {
		if (handler == null) {
			handler = new SysDataHandler();
		}
		return handler;
	}

	/**
	 * Loops until MonitorEnv reports shutdown. It reads the rows already cached by SystemDataEva
	 * rather than polling, logs each row, then sleeps 60 seconds. An interrupt during the sleep is
	 * printed and the loop goes on, so only the shutdown flag ends it.
	 */
	public void run() {
		this.setName("systemmonitor");
		while (!MonitorEnv.getInstance().isShutdown()) {
			HashVO[] vos = this.getSysData();
			if (vos != null) {
				for (HashVO vo : vos) {
					HashVO logvo = new HashVO();
					logvo.setAttributeValue("ts", Toolkit.getCurTime());
					logvo.setAttributeValue("cpuload%", vo.getAttributeValue("cpuload%"));
					logvo.setAttributeValue("memoryused%", vo.getAttributeValue("memoryused%"));
					logvo.setAttributeValue("ifinocts", vo.getAttributeValue("ifinocts"));
					logvo.setAttributeValue("ifoutocts", vo.getAttributeValue("ifoutocts"));
					logvo.setAttributeValue("ifspeed", vo.getAttributeValue("ifspeed"));
					logvo.setAttributeValue("networkload%", vo.getAttributeValue("networkload%"));
					logvo.setAttributeValue("hostname", vo.getStringValue("hostname"));
					this.log(logvo.toString0(), vo.getStringValue("hostname"), vo.getStringValue("host"));
				}
			}
			try {
				Thread.sleep(60 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Passes the interval to the SystemDataHandler singleton; this thread's own 60-second sleep is
	 * not changed.
	 */
	public void setRefreshTime(int refreshtime) {
		SystemDataHandler.getHandler().setFreshtime(refreshtime);
	}

	public void log(String msg, String serverName, String host) {
		this.getLogger(serverName, host).info(msg);
	}

	/**
	 * 获取日志记录器
	 * 
	 * @return
	 */
	public Logger getLogger(String serverName, String host) {
		// With no server name the host alone names the log, for example "dbhost"; otherwise it is
		// "app1-dbhost", so two servers on one host get separate logs.
		String filename = null;
		if (Toolkit.isEmpty(serverName)) {
			filename = host;
		} else {
			filename = serverName + "-" + host;
		}
		Logger logger1 = logmap.get(filename);
		if (logger1 == null) {
			logger1 = LogTool.createLogger("systemmonitor", "systemmonitor", filename);
		}
		logmap.put(filename, logger1);
		return logger1;
	}

	/**
	 * Only the service center answers. It returns a single resource that describes the local host,
	 * port and URL under the requested service; any other node gets null.
	 */
	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		if (!ServerEnv.getInstance().isServiceCenter())
			return null;
		resource = new ServiceResource();
		resource.setDisplayName(ServerEnv.getHostName()); 
		resource.setHost(ServerEnv.getLocalAddr());
		resource.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
		resource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
		resource.setServiceName(serviceDesc.getServiceName());
		resource.setServiceDesc(serviceDesc);

		return new ServiceResource[] { resource };
	}

	/**
	 * 
	* 获取缓存系统数据
	* @return
	 */
	public HashVO[] getSysData() {
		return SystemDataEva.getDataEva().getHashVO();
	}
	
	/**
	 * 
	* 根据IP初始化数据
	* @param vos
	 */
	private void initIpHashVo(MwServerInfo[] vos) {
		// Keeps the first server seen for each host address and drops later ones with the same
		// host, so a machine that runs several servers is polled once. A null host counts as one
		// distinct entry.
		List<String> iplist = new ArrayList<String>();
		
		for (MwServerInfo vo : vos) {
			String ip = vo.getHost();
			if (!iplist.contains(ip)) {
				iplist.add(ip);
				iphashvo.add(vo);
			}
		}
	}

	private String getIp(String url, String databaseType) {
		try {
			String ip = null;
			url = url.trim();
			if (databaseType.toUpperCase().indexOf("SQLSERVER") != -1 || databaseType.toUpperCase().indexOf("ORACLE") != -1) {
				int length = url.length();
				int startindex = url.indexOf("@");
				if (startindex == -1) {
					return null;
				}
				String substr = url.substring(startindex + 1, length);
				int endindex = substr.indexOf(":");
				ip = substr.substring(0, endindex);
				return ip;
			} else if (databaseType.toUpperCase().indexOf("POSTGRESQL") != -1 || databaseType.toUpperCase().indexOf("DB2") != -1) {
				int length = url.length();
				int startindex = url.indexOf("://");
				String substr = url.substring(startindex + 3, length);
				int endindex = substr.indexOf(":");
				ip = substr.substring(0, endindex);
				return ip;
			} else if (databaseType.toUpperCase().indexOf("GBASE") != -1) {
				int endindex = url.indexOf(":5029");
				ip = url.substring(13, endindex);
				return ip;
			}
			return ip;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 模板调用系统信息
	 */
	public HashVO[] getSysDataWithNode() {

		// Produces one row per distinct host with CPU, memory, per-processor loads and network
		// figures. The first call only returns zero placeholders; later calls poll over SNMP.
		Date enddate = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		String end = format.format(enddate).toString();

		// 解析
		if (Toolkit.isEmpty(serverinfo)) {
			Properties prop = ServerEnv.getInstance().getProp();
			String propFile = prop.getProperty("propfile");
			if (propFile == null) {
				ServerEnv.getInstance().loadProp();
				propFile = prop.getProperty("propfile");
				if (propFile == null) {
					propFile = "../../ierp/bin/prop.xml";
				}
			}
			serverinfo = MonitorEnv.getInstance().initServerForSystemMonitor(propFile);
		}

		// Database hosts come from DBSourceInfoHolder when it has entries, otherwise from the
		// "dataSource" elements of the property file. A URL that getIp cannot parse leaves that
		// entry with no host.
		if (Toolkit.isEmpty(dbsourceinfos)) {
			DbSourceInfo[] dbsources = DBSourceInfoHolder.getInstance().getAllServerInfo();
			if (!Toolkit.isEmpty(dbsources)) {
				this.dbsourceinfos = new MwServerInfo[dbsources.length];
				for (int i = 0; i < dbsources.length; i++) {
					dbsourceinfos[i] = new MwServerInfo();
					String url = dbsources[i].getUrl();
					String dbtype = dbsources[i].getDbtype();
					String result = getIp(url, dbtype);
					if (result != null) {
						dbsourceinfos[i].setHost(result);
					}
				}
			} else {
				try {
					HashVO[] vosDataSource = Xml2HashVO.convertToVO(ServerEnv.getInstance().getProperty("propfile"), "dataSource");
					if (!Toolkit.isEmpty(vosDataSource)) {
						this.dbsourceinfos = new MwServerInfo[vosDataSource.length];
						for (int i = 0; i < vosDataSource.length; i++) {
							dbsourceinfos[i] = new MwServerInfo();
							String url = vosDataSource[i].getStringValue("databaseUrl");
							String dbtype = vosDataSource[i].getStringValue("databaseType");
							String result = getIp(url, dbtype);
							if (result != null) {
								dbsourceinfos[i].setHost(result);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Nothing to poll: the caller gets null rather than an empty array.
		if (serverinfo == null && dbsourceinfos == null) {
			System.out.println("系统监控没有获取到任何服务器信息-----");
			return null;
		}
		// 创建HashVO
		if (iphashvo.size() == 0) {
			List<MwServerInfo> mwlist = new ArrayList<MwServerInfo>();
			if (serverinfo != null) {
				for (MwServerInfo mwinfo : serverinfo) {
					mwlist.add(mwinfo);
				}
			}
			if (dbsourceinfos != null) {
				for (MwServerInfo info : dbsourceinfos) {
					mwlist.add(info);
				}
			}
			initIpHashVo(mwlist.toArray(new MwServerInfo[0]));
		}
		HashVO[] vos = new HashVO[iphashvo.size()];
		// The first call fills every row with zeros and returns without polling. The SNMP loop
		// below runs from the second call on.
		if (checkcount == 0) {
			for (int i = 0; i < iphashvo.size(); i++) {
				SysDataVO vo = new SysDataVO();
				String port = "161";
				String ip = iphashvo.get(i).getHost();
				String otherhead = iphashvo.get(i).getHostName();
				vos[i] = new HashVO();
				vos[i].setAttributeValue("ts", Toolkit.getCurTime());
				vos[i].setAttributeValue("cpuload%", Integer.valueOf(0));
				vos[i].setAttributeValue("memoryused%", Integer.valueOf(0));
				vos[i].setAttributeValue("handler", new int[1]);
				vos[i].setAttributeValue("ifspeed", Long.valueOf(0));
				if (Toolkit.isEmpty(otherhead)) {
					vos[i].setAttributeValue("hostname", ip);
				} else {
					vos[i].setAttributeValue("hostname", otherhead);
				}
				vos[i].setAttributeValue("host", ip);
				vos[i].setAttributeValue("port", iphashvo.get(i).getPort());
				vos[i].setAttributeValue("networkload%", Integer.valueOf(0));
				vos[i].setAttributeValue("ifinocts", Integer.valueOf(0));
				vos[i].setAttributeValue("ifoutocts", Integer.valueOf(0));
				vos[i].setAttributeValue("ifspeed", Integer.valueOf(0));
			}
			checkcount++;
			return vos;
		} else if (checkcount < 10) {
			checkcount++;
		}
		for (int i = 0; i < iphashvo.size(); i++) {
			SysDataVO vo = new SysDataVO();
			String port = "161";
			String ip = iphashvo.get(i).getHost();
			String otherhead = iphashvo.get(i).getHostName();
			// 采集失败过的服务器不再轮询，直接填零值
			if (checkcount == 10 && failerServer.contains(ip)) {
				vos[i] = new HashVO();
				vos[i].setAttributeValue("ts", Toolkit.getCurTime());
				vos[i].setAttributeValue("cpuload%", Integer.valueOf(0));
				vos[i].setAttributeValue("memoryused%", Integer.valueOf(0));
				vos[i].setAttributeValue("handler", new int[1]);
				vos[i].setAttributeValue("ifspeed", Long.valueOf(0));
				if (Toolkit.isEmpty(otherhead)) {
					vos[i].setAttributeValue("hostname", ip);
				} else {
					vos[i].setAttributeValue("hostname", otherhead);
				}
				vos[i].setAttributeValue("host", ip);
				vos[i].setAttributeValue("port", iphashvo.get(i).getPort());
				vos[i].setAttributeValue("networkload%", Integer.valueOf(0));
				vos[i].setAttributeValue("ifinocts", Integer.valueOf(0));
				vos[i].setAttributeValue("ifoutocts", Integer.valueOf(0));
				vos[i].setAttributeValue("ifspeed", Integer.valueOf(0));
				continue;
			} else {
				// Order matters: CPU and memory throw SnmpGetNullException on an empty reply. The
				// octet readers refresh the shared counter arrays that handlerNet reads for this
				// host.
				try {
					this.getCpuAvailability(ip, port, vo);
					this.getMemoryAvailability(ip, port, vo);
					this.getIfInOcts(ip, port, vo);
					this.getIfOutOcts(ip, port, vo);
				} catch (SnmpGetNullException e) {
					failerServer.add(ip);
					vos[i] = new HashVO();
					vos[i].setAttributeValue("ts", Toolkit.getCurTime());
					vos[i].setAttributeValue("cpuload%", Integer.valueOf(0));
					vos[i].setAttributeValue("memoryused%", Integer.valueOf(0));
					vos[i].setAttributeValue("handler", new int[1]);
					vos[i].setAttributeValue("ifspeed", Long.valueOf(0));
					if (Toolkit.isEmpty(otherhead)) {
						vos[i].setAttributeValue("hostname", ip);
					} else {
						vos[i].setAttributeValue("hostname", otherhead);
					}
					vos[i].setAttributeValue("host", ip);
					vos[i].setAttributeValue("port", iphashvo.get(i).getPort());
					handlerNet(vos[i]);
					continue;
				}
				// Success path: the row takes the values the four readers stored in vo, including
				// the summed link speed in bits as getNetspeed.
				vos[i] = new HashVO();
				vos[i].setAttributeValue("ts", Toolkit.getCurTime());
				vos[i].setAttributeValue("cpuload%", vo.getCpuavailability());
				vos[i].setAttributeValue("memoryused%", vo.getMemavailability());
				vos[i].setAttributeValue("handler", vo.getHandlerava());
				vos[i].setAttributeValue("ifspeed", vo.getNetspeed());
				if (Toolkit.isEmpty(otherhead)) {
					vos[i].setAttributeValue("hostname", ip);
				} else {
					vos[i].setAttributeValue("hostname", otherhead);
				}
				vos[i].setAttributeValue("host", ip);
				vos[i].setAttributeValue("port", iphashvo.get(i).getPort());
				handlerNet(vos[i]);
			}
		}
		return vos;
	}

	/**
	 * 
	* 处理流量
	* @param vo
	 */
	private void handlerNet(HashVO vo) {
		// Turns the current and previous counter arrays into octets since the last call and a load
		// percentage. It writes networkload%, ifinocts and ifoutocts, and converts ifspeed from
		// bits to bytes.
		if (Toolkit.isEmpty(vo))
			return;
		String hostname = vo.getStringValue("hostname");
		String ip = vo.getStringValue("host");
		Long ifspeed = (Long) vo.getAttributeValue("ifspeed");
		Long ifinoct_before1[] = ifinoct_before.get(hostname);
		Long[] ifinoct = ifinoct_array.get(ip);
		Long[] ifoutoct = ifoutoct_array.get(ip);
		// A zero link speed would divide by zero below, so the load is set to 0. The
		// previous-counter maps are not updated in that case.
		if (ifspeed == 0) {
			vo.setAttributeValue("networkload%", 0);
			return;
		}
		// With no baseline yet, or with a different number of interfaces, the current array is
		// used as its own baseline, so every delta this call is 0.
		if (ifinoct_before1 == null || ifinoct_before1.length != ifinoct.length) {
			ifinoct_before1 = ifinoct;
		}
		Long ifin = new Long(0);
		for (int i = 0; i < ifinoct.length; i++) {
			Long ifinx = ifinoct[i] - ifinoct_before1[i];
			if (ifinx < 0) {
				// A negative delta means the counter wrapped, so the 32-bit range is added back.
				ifinx += 0xffffffffL;
			}
			ifin = ifin + ifinx;
		}
		Long ifout = new Long(0);
		Long ifoutoct_before1[] = ifoutoct_before.get(hostname);
		if (ifoutoct_before1 == null || ifoutoct_before1.length != ifoutoct.length) {
			ifoutoct_before1 = ifoutoct;
		}
		for (int i = 0; i < ifoutoct.length; i++) {
			Long ifoutx = ifoutoct[i] - ifoutoct_before1[i];
			if (ifoutx < 0) {
				ifoutx += 0xffffffffL; // 32位计数器回绕
			}
			ifout = ifout + ifoutx;
		}
		double ifinoctava;
		// Equals total bytes times 8 times 100, divided by the link speed times 60. For example,
		// 750,000 bytes on a link of 1,000,000 gives 750,000*800/60,000,000 = 10.0.
		ifinoctava = (double) ((ifout + ifin) * 10 * 8 * 10) / (ifspeed * 60);
		vo.setAttributeValue("networkload%", ifinoctava);
		vo.setAttributeValue("ifinocts", ifin);
		vo.setAttributeValue("ifoutocts", ifout);
		vo.setAttributeValue("ifspeed", ifspeed / 8);// 将ifspeed换成字节

		// The current arrays become the baseline for this hostname on the next call. The arrays
		// are read by IP but the baselines are kept by hostname.
		ifinoct_before.put(hostname, ifinoct);
		ifoutoct_before.put(hostname, ifoutoct);
	}

	/**
	 * 实现snmp PDU 发送
	 * 
	 * @param stOID
	 *            OID 字符串
	 * @param iType
	 *            int 发送内容类型
	 * @return 要发送的 PDU
	 */
	public PDU getPDU(String stOID, int iType) {
		// Builds a one-binding PDU of the given type for the OID.
		PDU pdu = new PDU();
		pdu.add(new VariableBinding(new OID(stOID)));
		pdu.setType(iType);
		return pdu;
	}

	/**
	 * 实现snmp 路由目标
	 * 
	 * @param stIP
	 *            String "目的IP地址/端口"
	 * @return snmp路由目标
	 */
	public Target getTarget(String stIP) {
		// SNMP v1 target with a 1000 ms timeout and 2 retries, so one request can wait about three
		// seconds before giving up.
		Address targetAddress = GenericAddress.parse(stIP);
		CommunityTarget target = new CommunityTarget();
		target.setCommunity(new OctetString("public"));
		target.setAddress(targetAddress);
		target.setVersion(SnmpConstants.version1);
		target.setTimeout(1000L);
		target.setRetries(2);
		return target;

	}

	/**
	 * 取得CPU使用率
	 * 
	 * @param stIP
	 *            目的IP地址
	 * @param stPort
	 *            目的端口
	 * @param vo
	 *            存放结果
	 */
	public void getCpuAvailability(String stIP, String stPort, SysDataVO vo) throws SnmpGetNullException {
		// Averages the per-processor load column. For example, loads 20 and 40 give 30.0, and
		// handlerava holds [20, 40]. An empty or failed reply stores 0 and a one-element array,
		// then throws.
		VariableBinding[] vbs;
		double availability = 0;
		int availabilitysum = 0;
		vbs = this.getSNMP(stIP, stPort, "1.3.6.1.2.1.25.3.3.1.2", PDU.GET);

		if (vbs == null || vbs.length == 0) {
			vo.setCpuavailability(Double.valueOf(0));
			vo.setHandlerava(new int[1]);
			throw new SnmpGetNullException();
		}
		int[] handlerava = new int[vbs.length];
		for (int j = 0; j < vbs.length; j++) {
			handlerava[j] = vbs[j].getVariable().toInt();
			availabilitysum += vbs[j].getVariable().toInt();
		}
		availability = (double) (availabilitysum) / vbs.length;
		vo.setHandlerava(handlerava);
		vo.setCpuavailability(availability);

	}

	/**
	 * Any of the four columns being empty stores 0 and throws. The first value of the memory-size
	 * reply is taken as the total.
	 */
	public void getMemoryAvailability(String stIP, String stPort, SysDataVO vo) throws SnmpGetNullException {
		VariableBinding[] vb_memory_size;
		VariableBinding[] vb_memory_unit;

		vb_memory_size = this.getSNMP(stIP, stPort, "1.3.6.1.2.1.25.2.2", PDU.GET); // 内存大小
		vb_memory_unit = this.getSNMP(stIP, stPort, "1.3.6.1.2.1.25.2.3.1.4", PDU.GET); // 内存分配单元
		if (vb_memory_size == null || vb_memory_size.length == 0) {
			vo.setMemavailability(Double.valueOf(0));
			throw new SnmpGetNullException();
		}
		if (vb_memory_unit == null || vb_memory_unit.length == 0) {
			vo.setMemavailability(Double.valueOf(0));
			throw new SnmpGetNullException();
		}

		int memory_size = vb_memory_size[0].getVariable().toInt();

		VariableBinding[] vb_storage_desc;
		VariableBinding[] vb_storage_used;

		vb_storage_desc = this.getSNMP(stIP, stPort, "1.3.6.1.2.1.25.2.3.1.3", PDU.GET); // 描述
		vb_storage_used = this.getSNMP(stIP, stPort, "1.3.6.1.2.1.25.2.3.1.6", PDU.GET); // 分配单元数

		if (vb_storage_desc == null || vb_storage_desc.length == 0) {
			vo.setMemavailability(Double.valueOf(0));
			throw new SnmpGetNullException();
		}
		if (vb_storage_used == null || vb_storage_used.length == 0) {
			vo.setMemavailability(Double.valueOf(0));
			throw new SnmpGetNullException();
		}
		int memory_used = 0;
		int memory_unit = 0;
		double memory_availability = 0;
		// Rows are matched by position across the description, used and unit columns. Only
		// descriptions containing "memory" together with "real" or "physical" count, and if
		// several match the last one wins.
		for (int i = 0; i < vb_storage_desc.length; i++) {
			String desc = vb_storage_desc[i].getVariable().toString();
			if (desc.toLowerCase().indexOf("memory") != -1) {
				if (desc.toLowerCase().indexOf("real") != -1 || desc.toLowerCase().indexOf("physical") != -1) {
					memory_used = vb_storage_used[i].getVariable().toInt();
					memory_unit = vb_memory_unit[i].getVariable().toInt();

				}

			}
		}
		// The unit is scaled to 1024-byte blocks before dividing by the total. For example,
		// 2,000,000 used units of 4096 bytes give 2,000,000*4.0/16,000,000 = 0.5, stored as 50.0.
		double unit = memory_unit / 1024.0;
		memory_availability = memory_used * unit / memory_size;
		vo.setMemavailability(memory_availability * 100);
	}

	public SysDataVO getIfInOcts(String stIP, String stPort, SysDataVO vo) {
		VariableBinding[] vb_ifphyaddress;
		VariableBinding[] vb_ifinocts_before;
		VariableBinding[] vb_ifphyspeed;
		// The address, in-octet and speed columns are read on every call. The two index lists are
		// fetched only when not yet cached for this IP.
		vb_ifphyaddress = this.getSNMP(stIP, stPort, "1.3.6.1.2.1.2.2.1.6", PDU.GET); // 物理地址
		vb_ifinocts_before = this.getSNMP(stIP, stPort, "1.3.6.1.2.1.2.2.1.10", PDU.GET); // 获得入流量
		vb_ifphyspeed = this.getSNMP(stIP, stPort, "1.3.6.1.2.1.2.2.1.5", PDU.GET); // 最大网络带宽

		VariableBinding[] vb_ipif;
		VariableBinding[] vb_ifindex;
		int iptemp[] = ipifMap.get(stIP);

		if (iptemp == null || iptemp.length == 0) {
			vb_ipif = this.getSNMP(stIP, stPort, "1.3.6.1.2.1.4.20.1.2", PDU.GET); // 同一台机器IP
			if (vb_ipif == null || vb_ipif.length == 0) {
				vo.setIfinocts(Long.valueOf(0));
				return vo;
			}
			iptemp = new int[vb_ipif.length];
			for (int i = 0; i < vb_ipif.length; i++) {
				iptemp[i] = vb_ipif[i].getVariable().toInt();
			}
			ipifMap.put(stIP, iptemp);
		}
		int[] iptemp1 = ifindexMap.get(stIP);
		if (iptemp1 == null || iptemp1.length == 0) {
			vb_ifindex = this.getSNMP(stIP, stPort, "1.3.6.1.2.1.2.2.1.1", PDU.GET); // 接口号（根据该参数索引）
			if (vb_ifindex == null || vb_ifindex.length == 0) {
				vo.setIfinocts(Long.valueOf(0));
				return vo;
			}
			iptemp1 = new int[vb_ifindex.length];
			for (int i = 0; i < vb_ifindex.length; i++) {
				iptemp1[i] = vb_ifindex[i].getVariable().toInt();
			}
			ifindexMap.put(stIP, iptemp1);
		}
		if (vb_ifphyaddress == null || vb_ifphyaddress.length == 0) {
			vo.setIfinocts(0L);
			return vo;
		}
		if (vb_ifinocts_before == null || vb_ifinocts_before.length == 0) {
			vo.setIfinocts(0L);
			return vo;
		}
		long ifspeed = 0;
		List<Long> inocts = new ArrayList<Long>();
		List<String> phyaddresslist = new ArrayList<String>();
		// For every interface index in the address table, finds the matching position j in the
		// index column and uses column j of the other replies. An interface is skipped when its
		// physical address is empty, its counter is 0, or that physical address was already
		// counted, so an interface holding several IPs counts once.
		for (int i = 0; i < iptemp.length; i++) {
			for (int j = 0; j < iptemp1.length; j++) {
				if (iptemp[i] == iptemp1[j]) {
					String phyaddress = vb_ifphyaddress[j].getVariable().toString();
					Long ifinoct = vb_ifinocts_before[j].getVariable().toLong();
					if (Toolkit.isEmpty(phyaddress) || Toolkit.isEmpty(ifinoct) || ifinoct == 0 || phyaddresslist.contains(phyaddress)) {
						continue;
					}
					inocts.add(ifinoct);
					// The speed column may be missing or shorter than the others; the speed is
					// added only when position j exists. The total speed is the sum over the
					// accepted interfaces.
					if (vb_ifphyspeed != null && j < vb_ifphyspeed.length && vb_ifphyspeed[j] != null) {
						ifspeed = ifspeed + vb_ifphyspeed[j].getVariable().toLong();// 获得网络带宽
					}
					phyaddresslist.add(phyaddress);
				}
			}
		}
		// Only replaces the stored array when at least one interface passed the filter. Otherwise
		// handlerNet keeps working from the last good array.
		if (inocts.size() > 0) {
			ifinoct_array.put(stIP, inocts.toArray(new Long[0]));

		}
		vo.setNetspeed(ifspeed);
		return vo;
	}

	/**
	 * Mirrors getIfInOcts for the out-octet column, reusing the index lists cached by it. It does
	 * not add up link speed.
	 */
	public SysDataVO getIfOutOcts(String stIP, String stPort, SysDataVO vo) {
		VariableBinding[] vb_ifphyaddress;
		VariableBinding[] vb_ifoutocts_before;
		VariableBinding[] vb_ipif;
		vb_ifphyaddress = this.getSNMP(stIP, stPort, "1.3.6.1.2.1.2.2.1.6", PDU.GET); // 物理地址
		vb_ifoutocts_before = this.getSNMP(stIP, stPort, "1.3.6.1.2.1.2.2.1.16", PDU.GET); // 获得出流量
		VariableBinding[] vb_ifindex;
		int iptemp[] = ipifMap.get(stIP);
		if (iptemp == null || iptemp.length == 0) {
			vb_ipif = this.getSNMP(stIP, stPort, "1.3.6.1.2.1.4.20.1.2", PDU.GET); // 同一台机器IP
			if (vb_ipif == null || vb_ipif.length == 0) {
				vo.setIfinocts(Long.valueOf((0)));
				return vo;
			}
			iptemp = new int[vb_ipif.length];
			for (int i = 0; i < vb_ipif.length; i++) {
				iptemp[i] = vb_ipif[i].getVariable().toInt();
			}
			ipifMap.put(stIP, iptemp);
		}
		int[] iptemp1 = ifindexMap.get(stIP);
		if (iptemp1 == null || iptemp1.length == 0) {
			vb_ifindex = this.getSNMP(stIP, stPort, "1.3.6.1.2.1.2.2.1.1", PDU.GET); // 接口号（根据该参数索引）
			if (vb_ifindex == null || vb_ifindex.length == 0) {
				vo.setIfinocts(0L);
				return vo;
			}
			iptemp1 = new int[vb_ifindex.length];
			for (int i = 0; i < vb_ifindex.length; i++) {
				iptemp1[i] = vb_ifindex[i].getVariable().toInt();
			}
			ifindexMap.put(stIP, iptemp1);
		}
		if (vb_ifphyaddress == null || vb_ifphyaddress.length == 0) {
			vo.setIfoutocts(0L);
			return vo;
		}
		if (vb_ifoutocts_before == null || vb_ifoutocts_before.length == 0) {
			vo.setIfoutocts(0L);
			return vo;
		}
		List<Long> outocts = new ArrayList<Long>();
		List<String> phyaddresslist = new ArrayList<String>();
		for (int i = 0; i < iptemp.length; i++) {
			for (int j = 0; j < iptemp1.length; j++) {
				if (iptemp[i] == iptemp1[j]) {
					String phyaddress = vb_ifphyaddress[j].getVariable().toString();
					Long ifoutoct = vb_ifoutocts_before[j].getVariable().toLong();
					if (Toolkit.isEmpty(phyaddress) || Toolkit.isEmpty(ifoutoct) || ifoutoct == 0 || phyaddresslist.contains(phyaddress)) {
						continue;
					}
					outocts.add(ifoutoct);
					phyaddresslist.add(phyaddress);
				}
			}
		}
		if (outocts.size() > 0) {
			ifoutoct_array.put(stIP, outocts.toArray(new Long[0]));
		}
		return vo;
	}

	/**
	 * Walks the requested column as a table and returns every binding in row order, or null when
	 * the walk yields nothing or throws.
	 */
	public VariableBinding[] getSNMP(String stIP, String stPort, String stOID, int iType) {
		// The address string uses the "ip/port" form parsed by GenericAddress. Each call opens its
		// own UDP session, which is closed when the walk completes or fails.
		Target target = getTarget(stIP + "/" + stPort);
		Snmp snmp = null;
		try {
			DefaultUdpTransportMapping udpTransportMap = new DefaultUdpTransportMapping();
			snmp = new Snmp(udpTransportMap);
			snmp.listen();
			PDUFactory pf = new DefaultPDUFactory(PDU.GET);
			TableUtils tu = new TableUtils(snmp, pf);
			OID[] columns = new OID[1];
			columns[0] = (new VariableBinding(new OID(stOID))).getOid();
			// Null lower and upper bounds walk the whole column. Each TableEvent contributes its
			// non-empty column bindings.
			List list = tu.getTable(target, columns, null, null);
			List<VariableBinding> vblist = new ArrayList<VariableBinding>();
			for (int i = 0; i < list.size(); i++) {
				TableEvent te = (TableEvent) list.get(i);
				VariableBinding vb[] = te.getColumns();
				if (null != vb && vb.length > 0) {
					vblist.addAll(Arrays.asList(vb));
				}
			}
			snmp.close();
			return vblist.size() == 0 ? null : vblist.toArray(new VariableBinding[0]);
		} catch (Exception e) {
			e.printStackTrace();
			if (snmp != null) {
				try {
					snmp.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Reads SYSTEM_MONITOR_TIME from the server properties. Integer.parseInt throws
	 * NumberFormatException when it is missing or not a number.
	 */
	public void refreshEnv() {
		Properties prop = ServerEnv.getInstance().getProp();
		int refreshtime = Integer.parseInt(prop.getProperty("SYSTEM_MONITOR_TIME"));
		this.setRefreshTime(refreshtime);
	}

	/**
	 * Starts the SystemDataHandler singleton first, then this thread. Thread.start throws
	 * IllegalThreadStateException if either is started twice.
	 */
	public void startServer() {
		SystemDataHandler.getHandler().start();
		this.start();
	}

	/**
	 * Setting the shutdown flag ends the run loop after its current sleep. Each named node agent
	 * is then stopped.
	 */
	public void stopServer() {
		MonitorEnv.getInstance().setShutdown(true);
		String names[] = MonitorEnv.getInstance().getServerNames();
		for (int i = 0; i < names.length; i++) {
			MonitorEnv.getInstance().getNodeAgent(names[i]).stop();
		}
	}

	/**
	 * 测试
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Runs getIp on a sample PostgreSQL URL and prints the host it extracts.
		String url = "jdbc:postgresql://203.0.113.21:5432/nc63design";
		String type = "POSTGRESQL";
		SysDataHandler handler = SysDataHandler.getInstance();
		String result = handler.getIp(url, type);
		System.out.println("ip is"+result);
	}
}
