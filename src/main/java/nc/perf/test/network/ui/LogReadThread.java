/*
 * Background poller that moves test output from PerfTestEventHandler onto the screen. Every tick
 * it drains all queued row VOs into the header table and pushes the current statistics VO into the
 * statistics tab. It then sleeps for the refresh interval, never less than 200 ms. The stop flag
 * is checked only after a read, so rows queued before setStop are still shown once.
 */
package nc.perf.test.network.ui;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;

public class LogReadThread extends Thread {
	
	// 日志队列
	private LinkedList<HashVO> logQueue = null;
	// 事件处理器
	private PerfTestEventHandler handler = null;
	// 控制线程的停止
	private boolean isStop = false;
	private List<HashVO> list = null;
	private int refreshInterval = 0;
	
	public LogReadThread(PerfTestEventHandler handler,int refreshInterval) {
		super("LogReadFromQueue"); //$NON-NLS-1$
		// The queue reference is taken once here; a later onNetwork or testFromCmd gives the
		// handler a new list, which this thread never sees.
		this.logQueue = handler.getQueue_tstvo();
		this.handler = handler;
		list = new ArrayList<HashVO>();
		this.refreshInterval = refreshInterval;
	}

	public void run() {
		try {
			while(true){
				readLog();
				readBodyLog();
				if(isStop){
					return;
				}
				// The value is in milliseconds: 150 becomes 200 ms, and 500 stays 500 ms.
				if(refreshInterval > 200){
					sleep(refreshInterval);
				}else{
					sleep(200);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从队列读取日志信息
	 */
	private void readLog() throws Exception{
		if (Toolkit.isEmpty(logQueue)) {
			return;
		}
		while (logQueue.size() > 0) {
			HashVO vo = logQueue.poll();
			// Inserting at index 0 reverses the order, so queued a, b, c become c, b, a. Together
			// with the handler inserting at row 0, the newest row ends up on top.
			list.add(0, vo);
		}
		if (list.size() == 0) {
			return;
		}
		handler.setVOs2Header(list.toArray(new HashVO[list.size()]));
		// Cleared after each hand-off so rows already shown are not sent again.
		list.clear();
	}

	/**
	 * 设置停止标志
	 * @param isStop
	 */
	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
	
	/**
	 * 读取body
	 */
	private void readBodyLog() throws Exception{
		// The same statistics VO is re-sent every tick even when unchanged; a null VO skips the
		// update.
		HashVO vo = handler.getBodyVO();
		if(Toolkit.isEmpty(vo)){
			return ;
		}
		handler.setVOs2Body(vo);
	}
	
}
