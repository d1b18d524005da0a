/*
 * Reads host metrics through one shared Sigar instance and turns them into plain values and small
 * info objects for CPU, memory, network interfaces and file systems. Every method is static and
 * queries the system afresh, so they can be called in any order. The array-returning info methods
 * skip entries that fail to read, and return null rather than an empty array when nothing is left.
 */
package nc.monitor.service.systemmonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nc.monitor.ui.newsystemonitor.SysCpuInfo;
import nc.monitor.ui.newsystemonitor.SysDiskInfo;
import nc.monitor.ui.newsystemonitor.SysMemInfo;
import nc.monitor.ui.newsystemonitor.SysNetInfo;
import nc.vo.pub.lang.UFDouble;

import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.FileSystemUsage;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.NetInterfaceConfig;
import org.hyperic.sigar.NetInterfaceStat;
import org.hyperic.sigar.Sigar;

/**
 * 低层接口
 * 完成对底层系统信息的获取，封装入对象供上层逻辑调用
 */
public class SysMonitorGetInfo {

	/**
	 * Single native handle used by every method in this class.
	 */
	private static Sigar sigar = new Sigar();

	public static double getMemPercent() throws Exception{
			Mem mem = sigar.getMem();
			return mem.getUsedPercent();
	}

	/**
	 * 获取CPU利用百分比
	 * @return CPU利用百分比列表
	 * @throws Exception
	 */
	public static double[] getCpuPerc() throws Exception {
		// Any failure here yields null rather than an exception.
		try {
			CpuPerc cpulist[] = sigar.getCpuPercList();
			double result[] = new double[cpulist.length];
			for (int i = 0; i < cpulist.length; i++) {
				// Combined load is a ratio scaled to percent, so 0.25 becomes 25.0, with one entry
				// per CPU in Sigar's list order.
				result[i] = cpulist[i].getCombined() * 100;
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}



	/**
	 * 得到可用网卡列表及网卡利用率信息
	 * */

	public static List<Map<String, Object>> getNet() throws Exception{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String[] ifnames = sigar.getNetInterfaceList();
		for (int i = 0; i < ifnames.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			String ifname = ifnames[i];
			NetInterfaceConfig ifconfig = sigar.getNetInterfaceConfig(ifname);
			// Drops interfaces whose type mentions loopback in any letter case, and those whose
			// lowest flag bit is clear.
			if (ifconfig.getType().toLowerCase().indexOf("loopback") != -1
					|| (ifconfig.getFlags() & 1L) <= 0L) {
				continue;
			}
			NetInterfaceStat ifstat = sigar.getNetInterfaceStat(ifname);
			long speed = ifstat.getSpeed() ;
			// The map keys are speed, ip, ifin (received bytes) and ifout (sent bytes), and the
			// byte figures are the counters as Sigar returns them.
			map.put("speed", speed);
			map.put("ip", ifconfig.getAddress());
			map.put("ifin", ifstat.getRxBytes());
			map.put("ifout", ifstat.getTxBytes());
			list.add(map);
		}
		return list;
	}

	public static SysMemInfo getMemInfo() throws Exception{

		Mem mem = sigar.getMem();
		SysMemInfo meminfo = new SysMemInfo();
		// Byte counts become megabytes by integer division, so 8,589,934,592 bytes gives 8192 and
		// any remainder is dropped.
		meminfo.setMemsum(mem.getTotal() / 1024L/1024L);
		meminfo.setMemused(mem.getUsed() / 1024L/1024L);
		meminfo.setMemfree(mem.getFree() / 1024L/1024L);
		return meminfo;
	}


	/**
	 * 得到可用网卡列表及网卡利用率信息
	 * */

	public static SysNetInfo[] getNetInfo() throws Exception{
		String[] ifnames = sigar.getNetInterfaceList();
		List<SysNetInfo> list = new ArrayList<SysNetInfo>();
		for (int i = 0; i < ifnames.length; i++) {
			// The try sits inside the loop, so one failing interface is printed and skipped while
			// the rest are still collected.
			try {
			String ifname = ifnames[i];
			NetInterfaceConfig ifconfig = sigar.getNetInterfaceConfig(ifname);

			String ip = ifconfig.getAddress();

			if ((ifconfig.getFlags() & 1L) <= 0L || "127.0.0.1".equals(ip) || "0.0.0.0".equals(ip)) {
				continue;
			}

			SysNetInfo info = new SysNetInfo();
			NetInterfaceStat ifstat = sigar.getNetInterfaceStat(ifname);
			long speed = ifstat.getSpeed() ;
			info.setIp(ip);
			info.setSpeed(speed);
			info.setTx(ifstat.getTxBytes());
			info.setRx(ifstat.getRxBytes());
			list.add(info);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list.size() > 0 ? list.toArray(new SysNetInfo[0]) : null;
	}


	public static SysDiskInfo[] getDiskInfo() throws Exception{
		FileSystem[] fslist = sigar.getFileSystemList();
		List<SysDiskInfo> list = new ArrayList<SysDiskInfo>();
		for (int i = 0; i < fslist.length; i++) {
			try {
			String name = fslist[i].getDevName();
			// Usage is read before the type is checked, so an error on a mount of any type is
			// swallowed and that entry is skipped.
			FileSystemUsage usage = sigar.getFileSystemUsage(fslist[i].getDirName());
			switch (fslist[i].getType()) {
			case 2:
				SysDiskInfo info = new SysDiskInfo();
				info.setDiskname(name);
				// Only file systems of type code 2 reach here. Sigar's usage figures are divided
				// by 1024 and truncated, and the free value is the available figure.
				info.setDisksum(usage.getTotal() / 1024L);
				info.setDiskused(usage.getUsed() / 1024L);
				info.setDiskfree(usage.getAvail() / 1024L);
				list.add(info);
				break;
			default:
			}
			}catch (Exception e) {
			}
		}
		return list.size() > 0 ? list.toArray(new SysDiskInfo[0]) : null;
	}



	public static SysCpuInfo[] getCpuInfo() throws Exception{
		CpuInfo[] cpuinfo = sigar.getCpuInfoList();
		// The two lists are matched by index, so processor i takes its usage from cpulist[i]. If
		// cpulist is shorter, the extra entries throw and are silently left out.
		CpuPerc[] cpulist = sigar.getCpuPercList();
		List<SysCpuInfo> list = new ArrayList<SysCpuInfo>();
		for (int i = 0; i < cpuinfo.length; i++)
			try {
				SysCpuInfo syscpuinfo = new SysCpuInfo();
				CpuInfo info = cpuinfo[i];
				syscpuinfo.setVendor(info.getVendor());
				syscpuinfo.setFreqency(info.getMhz());
				syscpuinfo.setSocket(info.getTotalSockets());
				syscpuinfo.setCores(info.getTotalCores());
				syscpuinfo.setModel(info.getModel());
				// User, system and idle ratios are scaled to percent, so 0.1234 becomes 12.34, and
				// each passes through setScale(2, 4) before it is stored as a double.
				UFDouble userperc = new UFDouble(cpulist[i].getUser() * 100);
				userperc = userperc.setScale(2, 4);
				syscpuinfo.setUsrused(userperc.doubleValue());
				UFDouble sysperc = new UFDouble(cpulist[i].getSys() * 100);
				sysperc = sysperc.setScale(2, 4);
				syscpuinfo.setSysused(sysperc.doubleValue());
				UFDouble freeperc = new UFDouble(cpulist[i].getIdle() * 100);
				freeperc = freeperc.setScale(2, 4);
				syscpuinfo.setFree(freeperc.doubleValue());
				list.add(syscpuinfo);
			} catch (Exception e) {
			}
		return list.size() > 0 ? list.toArray(new SysCpuInfo[0]) : null;
	}


}
