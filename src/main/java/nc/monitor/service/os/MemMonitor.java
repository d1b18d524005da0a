/*
 * Memory polling thread: it picks the Windows or Unix reader, reads total memory once, and then
 * every interval seconds takes a sample through init. Each sample is published as a one-entry
 * vosCur snapshot and a log line. A failed sample is logged and skipped, and the last snapshot
 * stays. Field names and the interval come from configuration in startServer, or from system
 * properties and arguments in main; stopServer ends the loop after its current sleep.
 */
package nc.monitor.service.os;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;

public class MemMonitor extends BaseMonitor implements IServer {
	private static int interval = 30;// 线程休眠间隔
	
	public static String FREESTR = "free";
	public static String PISTR = "pi";
	public static String POSTR = "po";

	private boolean isRuning = true;
	protected String total = null;
	protected String totalmemorycmd = null;

	public void run() {
		IMonitorMemory monitor = getMonitor();
		String[] flds = this.isWin() ? new String[] { "free", "total" }
				: new String[] { MemMonitor.FREESTR, MemMonitor.PISTR,
						MemMonitor.POSTR };// 若是windows下则
		monitor.setFields(flds);
		// Total is read only here, so later changes are not seen; a null result shows as n/a.
		total = monitor.getTotalMemory();// 先执行一次维护总体内存
		// One HashVO is reused on every pass, so the array from getCurStat holds an object that
		// later samples overwrite.
		HashVO voCur = new HashVO();
		while (isRuning) {
			try {
				monitor.init();
			} catch (Exception e1) {
				this.logger(e1.toString());
				try {
					Thread.sleep(interval * 1000);// 休息interval秒
				} catch (Exception e) {// 位置异常不进行处理
				}
				continue;
			}
			voCur.setAttributeValue("ts", Toolkit.getCurTime());// 时间
			voCur.setAttributeValue("host", ServerEnv.getHostName());// 计算机名(不管如何,显式的在日志文件上标识要)
			voCur.setAttributeValue("total", total == null ? "n/a" : total);// 总体内存
			voCur.setAttributeValue("free", monitor.getFreeMemory());// 空闲
			voCur.setAttributeValue("pi", monitor.getPi());// 换入量
			voCur.setAttributeValue("po", monitor.getPo());// 换出
			this.logger(voCur.toString0());
			vosCur = new HashVO[] { voCur };
			try {
				Thread.sleep(interval * 1000);// 休息interval秒
			} catch (Exception e) {// 位置异常不进行处理
			}
		}
	}

	private IMonitorMemory getMonitor() {
		return this.isWin() ? new MEMWIN() : new MEMUNIX();
	}

	public void initFldMap() {
		String osType = ServerEnv.getOStype();
		// Properties are keyed by OS type, such as <os>_MEM_FREE; MEMUNIX reads these statics at
		// each init.
		FREESTR = ServerEnv.getInstance().getProperty(osType + "_MEM_FREE");
		PISTR = ServerEnv.getInstance().getProperty(
				ServerEnv.getOStype() + "_MEM_PI");
		POSTR = ServerEnv.getInstance().getProperty(
				ServerEnv.getOStype() + "_MEM_PO");
		interval = Integer.parseInt(ServerEnv.getInstance().getProperty(
				"MEM_CHECK_DURATION"));
	}

	@SuppressWarnings("deprecation")
	public static final void main(String args[]) {
		// args[0] is the interval in seconds; the column names come from the FreeStr, PiStr and
		// PoStr system properties.
		if (args != null && args.length > 0 && args[0] != null)
			interval = new Integer(args[0]).intValue();
		FREESTR = System.getProperty("FreeStr");
		PISTR = System.getProperty("PiStr");
		POSTR = System.getProperty("PoStr");
		new MemMonitor().start();
	}

	String getMonitorObj() {
		return "memory";
	}

	public void startServer() {
		// Read here, not in run, so a standalone start keeps its arguments.
		this.initFldMap();// 进行字段的赋值
		this.start();
		isRuning = true;
		this.setName("MemMonitor");
	}

	public void stopServer() {
		isRuning = false;
	}

	public HashVO[] getCurStat() {
		return super.getCurStat();
	}

	public void refreshEnv() {
		this.initFldMap();
	}
}
