/*
 * Background thread that loops until MonitorEnv reports shutdown. Each pass fetches node system
 * data from SysDataHandler, publishes it to SystemDataEva, then sleeps. The interval is in
 * seconds, defaults to 10, and can be overridden once at start by the SYSTEM_MONITOR_TIME
 * property.
 */
package nc.system.service;

import java.util.Properties;

import nc.monitor.pub.HashVO;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.process.MonitorEnv;

public class SystemDataHandler extends Thread {
	
	private int freshtime = 10 ;//刷新间隔
	private static SystemDataHandler handler = null;
	public static SystemDataHandler getHandler(){
		if(handler==null){
			handler = new SystemDataHandler();
		}
		return handler;
	}
	/**
	 * Accepts any value; a non-positive one is replaced by 10 at the next check before sleeping.
	 */
	public void setFreshtime(int freshtime) {
		this.freshtime = freshtime;
	}
	/**
	 * Zero or negative becomes 10; positive values are left unchanged.
	 */
	private void checkFreshTime(int freshtime){
		if(freshtime<0||freshtime==0){
			this.freshtime = 10;
		}
	}
	@Override
	public void run() {
		Properties prop =ServerEnv.getInstance().getProp();
		String s = prop.getProperty("SYSTEM_MONITOR_TIME");
		// Without the property the default or a value set through setFreshtime is used.
		if(s!=null){
			// A value that is not a number makes parseInt throw; the current interval is kept.
			try {
				freshtime = Integer.parseInt(prop.getProperty("SYSTEM_MONITOR_TIME"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			checkFreshTime(freshtime);
		}
		while (!MonitorEnv.getInstance().isShutdown()) {
			HashVO[] vos = SysDataHandler.getInstance().getSysDataWithNode();
			SystemDataEva.getDataEva().setHashVO(vos);
			try {
				checkFreshTime(freshtime);
				// Seconds to milliseconds, e.g. 10 becomes 10000 ms.
				Thread.sleep(freshtime*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
