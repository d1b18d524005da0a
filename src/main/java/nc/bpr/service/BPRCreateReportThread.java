package nc.bpr.service;

import java.text.SimpleDateFormat;
import java.util.Date;

import nc.bpr.vo.BPRExecParaVO;
import nc.monitor.Exception.RemoteException;

/**
 * Checks once a minute and builds the report when the current minute reaches the configured time,
 * then stops; while another build holds the lock, it tries again the next minute.
 */
public class BPRCreateReportThread extends Thread{
	private BPRExecParaVO paraVO=null;
	private boolean procOver=false;
	
	public BPRCreateReportThread(String threadName,BPRExecParaVO paraVO){
		super(threadName);
		this.paraVO=paraVO;
	}
	
	public void run() {
		try{
			while (!procOver) {
				processTask();
				sleep(60000);
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	private void processTask() throws RemoteException {
		String execTime=paraVO.getExecTime();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String currTime=sdf.format(new Date());
		// Runs once the current minute reaches or passes the configured minute, so a sleep that
		// steps past it or a time already past still builds the report.
		if(currTime.compareTo(execTime)<0)return;
		try{
			new BPRCentral().createBPRReport(this.paraVO);
		}catch(RemoteException e){
			// While another build holds the lock, the report is tried again the next minute.
			if(BPRCentral.SYNC_ERROR_MSG.equals(e.getMessage()))return;
			throw e;
		}
		this.procOver=true;
	}

}
