package nc.awr.service;

import nc.monitor.Exception.RemoteException;
import nc.monitor.service.process.MonitorEnv;

public class AwrScheduleThread extends Thread
{
	public void run()
	{
		while (!MonitorEnv.getInstance().isShutdown())
		{
			try
			{
				// One pass, then a 60 s pause; a failing pass is logged and still followed by
				// the pause before the next retry.
				try
				{
					executeTask();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				sleep(60000);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 执行定时计划记录统计
	 * 
	 * @throws RemoteException
	 */
	private void executeTask() throws RemoteException
	{
		AwrCentral.getInstance().generateAwrByTimes();
	}
}
