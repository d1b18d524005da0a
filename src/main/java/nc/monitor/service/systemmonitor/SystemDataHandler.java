/*
 * Background thread that, until the monitor environment reports shutdown, fetches a system
 * snapshot, stores it in the SystemDataEva cache and then sleeps for freshtime seconds.
 */
package nc.monitor.service.systemmonitor;

import nc.monitor.pub.HashVO;
import nc.monitor.service.process.MonitorEnv;

/**
 * 系统信息刷新线程
 *
 */
public class SystemDataHandler extends Thread{

	private int freshtime = 10;

	private static SystemDataHandler handler = null;

	public static SystemDataHandler getHandler(){
		if(handler == null){
			handler = new SystemDataHandler();
		}
		return handler;
	}

	/**
	 * 设置刷新间隔
	 * @param freshtime
	 */
	public void setFreshtime(int freshtime){
		this.freshtime = freshtime;
	}


	/**
	 * 检查刷新间隔
	 * @param freshtime
	 */
	private void checkFreshTime(int freshtime){
		// Resets the field, so a zero or negative interval, such as setFreshtime(-5), means a
		// 10-second sleep.
		if(freshtime < 0 || freshtime == 0){
			this.freshtime = 10;
		}
	}

	public void run(){
		while(!MonitorEnv.getInstance().isShutdown()){

			//从底层得到数据对象
			HashVO vo = SysDataHandler.getInstance().getSysDataWithNode();

			//把得到的对象放入缓存对象
			SystemDataEva.getDataEva().setHashVO(vo);

			try {

				checkFreshTime(freshtime);

				Thread.sleep(freshtime * 1000);

			} catch (InterruptedException e) {

				// An interrupt only ends the current sleep early, and the loop goes on.
				e.printStackTrace();

			}
		}
	}

}
