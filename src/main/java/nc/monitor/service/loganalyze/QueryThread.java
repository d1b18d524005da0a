/*
 * A worker thread that takes files from the shared QueryThreadManager until pickFile returns null.
 * It searches each file with the configured ILogQueryEngine using the manager's filters and hands
 * the records to recordRes. A failing file is printed and skipped, and isFinish turns true once no
 * files remain.
 */
package nc.monitor.service.loganalyze;

import java.io.File;

import nc.monitor.pub.HashVO;
import nc.monitor.service.center.ServerEnv;

/**
 * 每个文件的遍历分析线程
 *
 */
public class QueryThread extends Thread
{

	QueryThreadManager manager = null;
	ILogQueryEngine engine = null;
	private boolean isFinish = false;

	public boolean isFinish() {
	    return isFinish;
    }

	@Override
    public void run()
	{
		File file = null;
		Filter[] filters = manager.getFilters();
		while((file = manager.pickFile())!=null)
		{
			try {
				//需要获得遍历这个文件的队列结果	
				HashVO[] vos = getEngine().query(file, filters);
			   manager.recordRes(vos);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		isFinish  = true;
	}

	public QueryThread(QueryThreadManager manager)
	{
		this.manager = manager;
	}
	
	/**
	 * 可参数化
	 * @return
	 */
	public ILogQueryEngine getEngine()
	{
		if(engine == null)
		{
			//可配置
			String classname = ServerEnv.getInstance().getProperty("LOG_QUERY_ENGINE_CLASS");
			try {
				// The engine class is named by the LOG_QUERY_ENGINE_CLASS property and is created
				// through its no-argument constructor, once per thread.
				engine = (ILogQueryEngine) Thread.currentThread().getContextClassLoader().loadClass(classname).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return engine ;
	}

}
