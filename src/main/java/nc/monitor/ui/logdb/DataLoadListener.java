/*
 * Receives parse events, passes each record to an optional processor, and buffers the record's
 * insert SQL, built by toSql with the configured table name, for batch execution through the
 * shared LogDB. An add event queues one statement; an end event runs whatever remains and then
 * flushes the processor. The table name must be set before add events arrive, because each
 * statement is built as it arrives.
 */
package nc.monitor.ui.logdb;

import java.util.ArrayList;

import nc.monitor.pub.DataloaderEvent;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.IDataLoaderListener;
import nc.monitor.pub.Toolkit;
import nc.monitor.ui.loganalyze.IProcessData;

public class DataLoadListener implements IDataLoaderListener {
	private IProcessData processor =null;
	
	private ArrayList<String> alSql =new ArrayList<String> ();
	
	private String tablename =null;
	
	public String getTablename() {
		return tablename;
	}


	public void setTablename(String tablename) {
		this.tablename = tablename;
	}


	public DataLoadListener(IProcessData processor)
	{
		this.processor =processor;
	}
	public void processEvent(DataloaderEvent event) throws Exception {
		String eventname =event.getEvent();
		if (eventname.equals("add"))
		{
			processData(event.getVo());
		}
		
		if (eventname.equals("end"))
		{
			if (!Toolkit.isEmpty(alSql))
			{
				// The list is cleared after running so a later end event does not repeat the
				// statements.
				getLogDB().executeBatch(alSql.toArray(new String[alSql.size()]));
				alSql.clear();
			}
			if (processor!=null)
			{
				processor.flush();
			}
		}
	}

	private void processData(HashVO vo) throws Exception
	{
		if (vo==null) return;

		if (processor!=null)//调用处理方法
		{
			processor.processData(vo);
		}

		String sql =vo.toSql(tablename);
		addSqlToList(sql);
	}
	
	private void addSqlToList(String sql) throws Exception
	{
		if (alSql==null) alSql =new ArrayList ();
		
		// The batch is run before adding, so each full batch is exactly 1000 statements and the
		// 1001st starts a new list.
		if (alSql.size()>=1000)//每1000个，就批处理
		{
			//使用批处理
			getLogDB().executeBatch(alSql.toArray(new String[alSql.size()]));
			alSql.clear();
		}
		
		alSql.add(sql);
	}
	
	public LogDB getLogDB()
	{
		LogDB db =LogDB.getLogDB();
		return db;
	}
}
