/*
 * CPU polling thread: it picks the Windows or Unix reader, then every interval seconds runs one
 * sample and turns each reported CPU row into a HashVO. Rows that pass the idle threshold become
 * the vosCur snapshot and log lines. Busy rows (idle under 5) add to a counter, and any pass
 * without one resets it; once the counter reaches maxCheckTimes, a warning goes out through
 * sendMsg. Column names, interval and threshold are static, set by initFldMap from configuration
 * or by main from system properties and arguments.
 */
package nc.monitor.service.os;

import java.util.ArrayList;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ISnapShot;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceResource;

public class CPUMonitor extends BaseMonitor implements IServer, ISnapShot {

	private static int interval = 30;// 线程休眠间隔
	/**
	 * Rows whose idle exceeds 100 minus this value are not recorded: with 1 only idle 100 is
	 * dropped, with 20 anything above 80.
	 */
	private static int busyThreshold = 1;
	
	/**
	 * These static names are shared with CPUUNIX, which looks up each row's values by them.
	 */
	public static String USERSTR = "us";
	public static String SYSSTR = "sy";
	public static String WAITSTR = "wa";
	public static String IDLESTR = "idl";
	public static String CPUIDSTR = "cpu";

	private boolean isRuning = true;

	public void run() {
		IMonitorCPU monitor = getMonitor();
		// The Windows columns are fixed and match the names CPUWIN reads; on Unix the configured
		// names are copied into the reader once, when run starts.
		String[] flds = isWin() ? new String[] { "deviceid", "loadpercentage" }// 若是windows下则
				: new String[] { USERSTR, SYSSTR, WAITSTR, IDLESTR, CPUIDSTR };
		monitor.setFlds(flds);
		HashVO voCur = null;
		ArrayList<HashVO> al = null;
		int checkTimes = 0;//cpu繁忙连续出现的次数
		boolean hasEvent = false;// 是否有繁忙情况
		while (isRuning) {
			// The counter survives only while every pass has a busy row; one quiet pass, or a
			// failed begin, zeroes it on the next loop.
			if (!hasEvent)
				checkTimes = 0;
			hasEvent = false;
			// It counts busy rows, not passes: one busy CPU per pass warns at the start of the
			// pass after the 30th, four busy CPUs after the 8th (4 × 8 = 32).
			if (checkTimes >= maxCheckTimes) {
				sendMsg("[WARNING]cpu at server "+ServerEnv.getHostName()+" is busy!");
				checkTimes = 0;
			}
			try {
				monitor.begin();
			} catch (Exception e) {
				this.logger(e.toString());
				try {
					Thread.sleep(interval * 1000);// 休息interval秒
				} catch (Exception e1) {// 位置异常不进行处理
				}
				continue;
			}
			al = new ArrayList<HashVO>();
			while (monitor.next()) {
				voCur = new HashVO();
				voCur.setAttributeValue("ts", Toolkit.getCurTime());// 时间
				voCur.setAttributeValue("host", ServerEnv.getHostName());// 计算机名(不管如何,显式的在日志文件上标识要)
				voCur.setAttributeValue("cpuid", monitor.getCPUID());// cpu编号
				voCur.setAttributeValue("user", monitor.getUsertime());// 用户占用cpu比例
				voCur.setAttributeValue("sys", monitor.getSystime());// 系统占用cpu比例
				voCur.setAttributeValue("wait", monitor.getWaitTime());// cpu等待占用
				voCur.setAttributeValue("idle", monitor.getIdleTime());// cpu空闲占用
				// 测试是否繁忙
				if (monitor.getIdleTime() > (100-busyThreshold))
					continue;
				if (monitor.getIdleTime() < 5) {
					checkTimes++;
					hasEvent = true;
				}
				// Skipped rows never reach the busy check, so they neither count nor show in the
				// snapshot.
				al.add(voCur);// 可以记录的项目,仅对繁忙时的cpu记录日志
				logger(voCur.toString0());
			}
			// A pass that records nothing keeps the previous snapshot.
			if (al.size() > 0) {
				vosCur = al.toArray(new HashVO[al.size()]);
			}
			try {
				Thread.sleep(interval * 1000);// 休息interval秒
			} catch (Exception e) {// 位置异常不进行处理
			}
		}
	}

	private void initFldMap() {
		String osType = ServerEnv.getOStype();
		USERSTR = ServerEnv.getInstance().getProperty(osType + "_CPU_USER");
		SYSSTR = ServerEnv.getInstance().getProperty(
				ServerEnv.getOStype() + "_CPU_SYS");
		WAITSTR = ServerEnv.getInstance().getProperty(
				ServerEnv.getOStype() + "_CPU_WAIT");
		IDLESTR = ServerEnv.getInstance().getProperty(
				ServerEnv.getOStype() + "_CPU_IDLE");
		CPUIDSTR = ServerEnv.getInstance().getProperty(
				ServerEnv.getOStype() + "_CPU_CPUNAME");
		// A missing or non-numeric value makes parseInt throw, so startServer stops before the
		// thread starts.
		interval = Integer.parseInt(ServerEnv.getInstance().getProperty(
				"CPU_CHECK_DURATION"));
		busyThreshold = Integer.parseInt(ServerEnv.getInstance().getProperty("CPU_LOG_THREDTHOLD"));//控制阀值
	}

	private IMonitorCPU getMonitor() {
		return isWin() ? new CPUWIN() : new CPUUNIX();
	}

	@SuppressWarnings("deprecation")
	public static final void main(String args[]) {
		// args[0] is the interval in seconds, args[1] the busy threshold.
		if (args != null && args.length > 0) {
			if (args[0] != null)
				interval = new Integer(args[0]).intValue();
			if (args.length > 1 && args[1] != null) {
				busyThreshold = new Integer(args[1]).intValue(); 
			}
		}
		USERSTR = System.getProperty("UserStr");
		SYSSTR = System.getProperty("SysStr");
		WAITSTR = System.getProperty("WaitStr");
		IDLESTR = System.getProperty("IdleStr");
		CPUIDSTR = System.getProperty("CpuIdStr");
		new CPUMonitor().start();
	}

	String getMonitorObj() {
		return "cpu";
	}

	public void startServer() {
		// Field names come from configuration, so initFldMap must run before the monitor reads
		// any column; it runs here, not in run, so a standalone start keeps its arguments.
		initFldMap();
		this.start();
		this.setName("CPUMonitor");
	}

	public void stopServer() {
		// The loop tests the flag only at its top, so it exits after the current sample and sleep.
		isRuning = false;

	}

	public HashVO[] getCurStat() {
		return super.getCurStat();
	}

	public Object dump(ServiceResource dumpResource) {
		return null;
	}

	public void refreshEnv() {
		// Interval and threshold apply from the next pass, since run reads the statics on each
		// pass.
		initFldMap();
	}

}
