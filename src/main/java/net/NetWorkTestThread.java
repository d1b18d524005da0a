/*
 * Runs a network timing test on its own thread: it makes a fixed number of calls through
 * callRemote, each carrying a random upload buffer, and times each round trip minus the execution
 * time the remote side reports. Each timing goes into running totals and into one of four duration
 * buckets, and each call adds a fixed-width row to the dialog's text area. After every call,
 * procSumLog rebuilds the summary entries in sumvo from the counters, and procTest prints that
 * summary block once the loop ends. setStop lets another caller end the loop after the current
 * call.
 */
package net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextArea;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.vo.pub.lang.UFDouble;

public class NetWorkTestThread extends Thread {
	/**
	 * Supplies the text area all output goes to; it must be set before the thread starts, because
	 * the no-arg constructor leaves it null and setValue calls it without a check.
	 */
	private NetWorkTestDialog contentpanel = null;
	/**
	 * Checked once per call in test's finally block; when true, the loop writes the summary
	 * entries and returns.
	 */
	private boolean isStop=false;
	/**
	 * Written in the download column of a failed call's row instead of a byte count.
	 */
	private String failinfor="N/A";
	private String beginTime=null;
	private String endTime=null;
	/**
	 * Running totals across all calls; sumdownload adds the planned download size for every call,
	 * failed or not.
	 */
	private long sumcosttime=0;
	private long sumupload=0;
	private long sumdownload=0;
	private int sumcalltimes=0;
	private int sccuessCount=0;
	private int failCount=0;
	private int uploadSize=0;
	private int downloadSize=0;
	private int callTimes=0;
	private HashVO sumvo=null;
	
	/**
	 * Split of the timed cost between successful and failed calls, used for the per-kind averages.
	 */
	private long successCostTime=0;
	private long failCostTime=0;
	/**
	 * These start at the extreme long values so that the first recorded cost sets both.
	 */
	private long maxCostTime=Long.MIN_VALUE;
	private long minCostTime=Long.MAX_VALUE;
	/**
	 * Set once the column header has been written, so the header appears only once.
	 */
	private boolean istitle=false;
	/**
	 * Bucket counts of per-call cost in milliseconds: <=10, 10 to 1000, 1000 to 10000, and above
	 * 10000.
	 */
	private int time1=0;
	private int time2=0;
	private int time3=0;
	private int time4=0;
	public NetWorkTestThread(){}
	/**
	 * Takes the call count and the client and server byte sizes from the "callnums", "clientbytes"
	 * and "serverbytes" entries of paramvo.
	 */
	public NetWorkTestThread(HashVO paramvo,NetWorkTestDialog contentpanel){
		callTimes=paramvo.getIntegerValue("callnums");
		uploadSize=paramvo.getIntegerValue("clientbytes");
		downloadSize=paramvo.getIntegerValue("serverbytes");
		this.contentpanel=contentpanel;
	}
	public NetWorkTestDialog getContentpanel() {
		return contentpanel;
	}

	public void setContentpanel(NetWorkTestDialog contentpanel) {
		this.contentpanel = contentpanel;
	}

	public int getUploadSize() {
		return uploadSize;
	}

	
	public void setUploadSize(int uploadSize) {
		this.uploadSize = uploadSize;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}

	public int getCallTimes() {
		return callTimes;
	}

	public void setCallTimes(int callTimes) {
		this.callTimes = callTimes;
	}

	@Override
	public void run(){
		// Any exception only prints its stack trace, so a failure that escapes test ends the
		// thread without a summary.
		try {
			procTest();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void procTest() throws Exception{
		SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss.SSS");
		long start=System.currentTimeMillis();
		beginTime=sdf.format(new Date(start));
		test();//start the thread test
		// sumvo is created only by procSumLog, so when callTimes is 0 no call runs and nothing is
		// printed.
		if(sumvo!=null){
			logBody2File(sumvo);//write the summary after all calls
		}
	}
	
	private void test() throws Exception{
		SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss.SSS");
		// Fills the buffer at random with the byte values 0 and 1; the same buffer is sent on
		// every call.
		byte[] bytes=new byte[uploadSize];
		for(int j=0;j<uploadSize;j++){
			if(Math.random()>0.5){
				bytes[j]=(byte)1;
			}else{
				bytes[j]=(byte)0;
			}
		}
		Map<String, Object>  map=new HashMap<String, Object>();
		//upload stream used for testing, plus the number of bytes the remote side should send back
		map.put("downbytes", downloadSize);
		map.put("upload",bytes);
		for (int i = 0; i < callTimes; i++) {
			StringBuilder sb_sysout=new StringBuilder();
			HashVO vo=new HashVO();
			vo.setAttributeValue("id", i+1);
			long end=0;
			long costtime=0;
			
			// Counted before the call, so procSumLog always sees sumcalltimes of at least 1 and
			// the failure ratio never divides by zero.
			sumcalltimes+=1;
			sumupload+=uploadSize;
			//get client time
			long begin=System.currentTimeMillis();
			try{
			Object obj=callRemote(map);
			end=System.currentTimeMillis();
		
			//subtract the execution time reported by the remote side from the round trip
				Map<String, Object> returnmap=new HashMap<String, Object>();
				if(obj instanceof Map){
					returnmap=(Map<String, Object>)obj;
				}
			 // If the reply is not a Map or has no "costtime" entry, unboxing null throws
			 // NullPointerException, and the catch below counts the call as failed.
			 long excutetime=(Long) returnmap.get("costtime");
  			costtime=end-begin-excutetime;//the difference may be negative
		    // Example: a 1502ms round trip with a reported 1ms gives a cost of 1501ms, which lands
		    // in time3; a reported time larger than the round trip is clamped to 0.
		    if(costtime<0){
		    	costtime=0;
		    }
			
			if(costtime<=10){
            	time1++;
			}else if(10<costtime && costtime<=1000){
            	time2++;
			}else if(costtime>1000 && costtime<=10*1000){
            	time3++;
			}else{
            	time4++;
			}
			
			successCostTime+=costtime;
			sccuessCount+=1;
			endTime=sdf.format(new Date(System.currentTimeMillis()));
			}catch(Exception ex){
				end=System.currentTimeMillis();
				endTime=sdf.format(new Date(end));
				// A failed call is charged its full round trip, since there is no reported
				// execution time to subtract.
				costtime=end-begin;
				failCostTime+=costtime;
				failCount+=1;
				vo.setAttributeValue("执行结果", "失败");
				String sendtime=sdf.format(new Date(begin));
				vo.setAttributeValue("发送时间", sendtime);
				sb_sysout.append("发送时间="+sendtime);
				vo.setAttributeValue("接收时间", endTime);
				sb_sysout.append("  接收时间="+endTime);
				vo.setAttributeValue("上行流量",uploadSize);
				sb_sysout.append("  上行流量="+uploadSize);
				vo.setAttributeValue("下行流量",failinfor);
				sb_sysout.append("  下行流量="+failinfor);
				vo.setAttributeValue("耗时", costtime+"ms");
				sb_sysout.append("  耗时="+costtime+"ms");
				this.logDetail2File(vo);
				// The continue still runs the finally block first, so the failed call's cost goes
				// into sumcosttime, max and min, and the stop check, only after this snapshot is
				// taken.
				procSumLog();
				continue;
			}finally{
			sumcosttime+=costtime;
			sumdownload+=downloadSize;
			if(costtime>maxCostTime){
				maxCostTime=costtime;
			}
			if(costtime<minCostTime){
				minCostTime=costtime;
			}
			// On a successful call that is stopped, the return skips that call's detail row, but
			// its totals are already counted.
			if(isStop){
				procSumLog();
				return;
			}
			}
			vo.setAttributeValue("执行结果", "成功");
			String sendtime=sdf.format(new Date(begin));
			vo.setAttributeValue("发送时间", sendtime);
			sb_sysout.append("发送时间="+sendtime);
			String receivetime=sdf.format(new Date(end));
			vo.setAttributeValue("接收时间", receivetime);
			sb_sysout.append("  接收时间="+receivetime);
			vo.setAttributeValue("上行流量",uploadSize);
			sb_sysout.append("  上行流量="+uploadSize);
			vo.setAttributeValue("下行流量",downloadSize);
			sb_sysout.append("  下行流量="+downloadSize);
			vo.setAttributeValue("耗时", costtime+"ms");
			sb_sysout.append("  耗时="+costtime+"ms");
			// The summary entries are refreshed before the row is written, so sumvo always
			// reflects every completed call.
			procSumLog();
			logDetail2File(vo);
		}
	}
	
	/**
	 * Writes one row per call: each value is padded with spaces to a fixed column width, for
	 * example id "7" to 18 characters, and the result column comes last without padding.
	 */
	private void logDetail2File(HashVO vo) throws IOException{
		if(!istitle){
			String sp=getSomeSpace(null,15);
			// The header uses a 15-space gap between titles, while the rows use per-column widths,
			// so the two line up only roughly.
			String title="标识"+sp+"发送时间"+sp+"接收时间"+sp+"上行流量"+sp+"下行流量"+sp+"耗时"+sp+"执行结果"+sp+"\n";
           setValue(title);
           istitle=true;
		}
		StringBuilder sbDetail=new StringBuilder();
		String id=vo.getStringValue("id");
		sbDetail.append(getSomeSpace(id, 18));
		
		String sendTime=vo.getStringValue("发送时间");
		sbDetail.append(getSomeSpace(sendTime,22));
		
		String receiveTime=vo.getStringValue("接收时间");
		sbDetail.append(getSomeSpace(receiveTime,25));

		String upload=vo.getStringValue("上行流量");
		sbDetail.append(getSomeSpace(upload,23));
		
		String download=vo.getStringValue("下行流量");
		sbDetail.append(getSomeSpace(download,22));
		
		String costtime=vo.getStringValue("耗时");
		sbDetail.append(getSomeSpace(costtime,22));
		
		String result=vo.getStringValue("执行结果");
		sbDetail.append(result);
		
		sbDetail.append("\n");
		setValue(sbDetail.toString());
	}
	
	/**
	 * Builds the closing report from the strings last stored in sumvo, then appends the
	 * four-bucket histogram.
	 */
	private void logBody2File(HashVO vo) throws Exception{
		StringBuilder sbSumInfo=new StringBuilder();
		sbSumInfo.append("\n"+"-----------------"+"\n");
		
		sbSumInfo.append("统计结果：");
		
		sbSumInfo.append("\n\t");
		String starttime=sumvo.getStringValue("开始时间");
		sbSumInfo.append("开始时间="+starttime);
		
		sbSumInfo.append("\n\t");
		String overtime=sumvo.getStringValue("结束时间");
		sbSumInfo.append("结束时间"+"="+overtime);
		
		sbSumInfo.append("\n\t");
		sbSumInfo.append("总耗时"+"="+sumvo.getStringValue("总耗时"));
		
		sbSumInfo.append("\n\t");
		sbSumInfo.append("单次上行流量"+"="+sumvo.getStringValue("单次上行流量"));
		
		sbSumInfo.append("\n\t");
		sbSumInfo.append("单次下行流量"+"="+sumvo.getStringValue("单次下行流量"));
		
		sbSumInfo.append("\n\t");
		sbSumInfo.append("上行流量总计"+"="+sumvo.getStringValue("上行流量总计"));

		sbSumInfo.append("\n\t");
		sbSumInfo.append("下行流量总计"+"="+sumvo.getStringValue("下行流量总计"));
		
		sbSumInfo.append("\n\t");
		sbSumInfo.append("连接次数"+"="+sumvo.getStringValue("连接次数"));
		
		sbSumInfo.append("\n\t");
		sbSumInfo.append("成功次数"+"="+sumvo.getStringValue("成功次数"));
		
		sbSumInfo.append("\n\t");
		sbSumInfo.append("成功比例"+"="+sumvo.getStringValue("成功比例"));
		
		sbSumInfo.append("\n\t");
		sbSumInfo.append("失败次数"+"="+sumvo.getStringValue("失败次数"));
		
		sbSumInfo.append("\n\t");
		sbSumInfo.append("失败比例"+"="+sumvo.getStringValue("失败比例"));
		
		
		sbSumInfo.append("\n\t");
		sbSumInfo.append("最长耗时"+"="+sumvo.getStringValue("最长耗时"));
		
		sbSumInfo.append("\n\t");
		sbSumInfo.append("最短耗时"+"="+sumvo.getStringValue("最短耗时"));
		
		sbSumInfo.append("\n\t");
		sbSumInfo.append("平均每次耗时"+"="+sumvo.getStringValue("平均每次耗时"));
		
		sbSumInfo.append("\n\t");
		sbSumInfo.append("网络吞吐量"+"="+sumvo.getStringValue("网络吞吐量"));
		
		sbSumInfo.append("\n"+"-----------------"+"\n");
		sbSumInfo.append("costtime histogram："); 
		sbSumInfo.append("\n\t"); //<=10ms 10ms<cost<=1s 1s<costtime<=10s 10s<costtime
		// Each bucket's count is read live from its time field, while the percentage is the string
		// procSumLog last stored under the matching key.
		String time11=sumvo.getStringValue("time1");
		sbSumInfo.append("costtime<=10ms："+"       "+time1+"次"+"("+time11+"%"+")");
		sbSumInfo.append("\n\t");
		String time22=sumvo.getStringValue("time2");
		sbSumInfo.append("10ms<costtime<=1s："+"       "+time2+"次"+"("+time22+"%"+")");
		sbSumInfo.append("\n\t");
		String time33=sumvo.getStringValue("time3");
		sbSumInfo.append("1s<costtime<=10s："+"        "+time3+"次"+"("+time33+"%"+")");
		sbSumInfo.append("\n\t");
		String time44=sumvo.getStringValue("time4");
		sbSumInfo.append("10s<costtime："+"       "+time4+"次"+"("+time44+"%"+")");
		sbSumInfo.append("\n\t");
		setValue(sbSumInfo.toString());
	}
	/**
	 * Appends to the text area and then moves the caret to the end of the text, so the view
	 * follows the newest output.
	 */
	private void setValue(String msg){
		JTextArea textarea = contentpanel.getTextArea();
		if(textarea != null){
			textarea.append(msg);
			if (textarea.getText() != null)
				textarea.setCaretPosition(textarea.getText().length());
			textarea.repaint();
	    }
	}
	/**
	 * Pads str on the right with spaces up to length characters; an empty value becomes all
	 * spaces, and a value already longer than length is returned unchanged, because the count goes
	 * negative and the loop never runs.
	 */
	private String getSomeSpace(String str,int length){
		StringBuilder sb=new StringBuilder();
		int count=0;
		if(Toolkit.isEmpty(str)){
			count=length;
			str="";
		}else{
			count=length-str.length();
		}
		for(int i=0;i<count;i++){
			sb.append(" ");
		}
		return str+sb.toString();
	}
	
	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
	
	/**
	 * Recomputes every summary entry from the running counters each time it is called, so the
	 * latest call's snapshot wins.
	 */
	private void procSumLog(){
		if(Toolkit.isEmpty(sumvo)){
			sumvo=new HashVO();
		}
		sumvo.setAttributeValue("开始时间", beginTime);
		sumvo.setAttributeValue("结束时间", endTime);
		sumvo.setAttributeValue("总耗时", sumcosttime+"ms");
		sumvo.setAttributeValue("失败总耗时",failCostTime+"ms");
		
		sumvo.setAttributeValue("单次上行流量",uploadSize+"bytes");
		sumvo.setAttributeValue("单次下行流量",downloadSize+"bytes");
		// sumupload/1024 is long division, so whole kilobytes are truncated before scaling; for
		// example 3000 bytes gives 2 and shows "2.00KB".
		UFDouble dSumUpload=new UFDouble(sumupload/1024);
		dSumUpload= dSumUpload.setScale(2, 4);
		sumvo.setAttributeValue("上行流量总计",dSumUpload.toString()+"KB");
		UFDouble dSumDownload=new UFDouble(sumdownload/1024);
		dSumDownload=dSumDownload.setScale(2, 4);
		sumvo.setAttributeValue("下行流量总计",dSumDownload.toString()+"KB");
		UFDouble dSum=new UFDouble(0);
		if(successCostTime!=0){
			// This is long arithmetic, so the result is truncated before scaling; for example 2048
			// bytes over 1501ms gives 2048000/1537024 = 1, shown as "1.00KB/S".
			dSum=new UFDouble((sumupload+sumdownload)*1000/(1024*sumcosttime));
			dSum=dSum.setScale(2, 4);
		}else if(successCostTime==0 && (sumcalltimes-failCount)!=0){
			dSum=new UFDouble((sumupload+sumdownload)*1000/(1024));
			dSum=dSum.setScale(2, 4);
		}
		
		sumvo.setAttributeValue("网络吞吐量",dSum.toString()+"KB/S");
		sumvo.setAttributeValue("连接次数",sumcalltimes);
		sumvo.setAttributeValue("成功次数",sccuessCount);
		sumvo.setAttributeValue("失败次数",failCount);
		// Failure ratio is failCount/sumcalltimes*100, and the success ratio is 100 minus that;
		// for example 1 failure in 3 calls gives 33.33% and 66.67%.
		UFDouble percent=new UFDouble(failCount);
		
		percent=percent.div(sumcalltimes);
		percent= percent.multiply(100.0);
		percent=percent.setScale(2, 4);
		UFDouble successpercent=new UFDouble(100.0-percent.getDouble());
		successpercent=successpercent.setScale(2, 4);
		sumvo.setAttributeValue("失败比例", percent.toString()+"%");
		sumvo.setAttributeValue("成功比例", successpercent.toString()+"%");
		sumvo.setAttributeValue("最长耗时", maxCostTime+"ms");
		sumvo.setAttributeValue("最短耗时", minCostTime+"ms");
		if(sumcalltimes!=0){
			UFDouble result=new UFDouble(sumcosttime).div(sumcalltimes);
			UFDouble avg=new UFDouble(result.getDouble());
			//ROUND_HALF_UP
           avg=avg.setScale(2, 4);
			sumvo.setAttributeValue("平均每次耗时", avg.toString()+"ms");
		}else{
			sumvo.setAttributeValue("平均每次耗时", sumcosttime+"ms");
		}
		if(successCostTime!=0){
			// sumcalltimes minus failCount equals the success count, and this branch runs only
			// when there is success time to divide.
			UFDouble result=new UFDouble(successCostTime).div((sumcalltimes-failCount));
			UFDouble avg=new UFDouble(result.getDouble());
			//ROUND_HALF_UP
           avg=avg.setScale(2, 4);
			sumvo.setAttributeValue("平均成功耗时",avg.toString()+"ms");
		}else{
			sumvo.setAttributeValue("平均成功耗时","0ms");
		}
		if(failCount!=0){
			UFDouble result=new UFDouble((failCostTime)).div(failCount);
			UFDouble avg=new UFDouble(result.getDouble());
			//ROUND_HALF_UP
           avg=avg.setScale(2, 4);
			sumvo.setAttributeValue("平均失败耗时", avg.toString()+"ms");
		}else{
			sumvo.setAttributeValue("平均失败耗时", "0ms");
		}
		// Guarding on callTimes keeps the bucket divisions from dividing by zero; when it is 0,
		// the time keys are never stored.
		if(callTimes!=0){
			UFDouble pertime1=new UFDouble(time1).div(callTimes);
			pertime1= pertime1.multiply(100.0);
			pertime1=pertime1.setScale(2, 4);
			sumvo.setAttributeValue("time1", pertime1.toString());
			
			UFDouble pertime2=new UFDouble(time2).div(callTimes);
			pertime2=pertime2.multiply(100.0);
			pertime2=pertime2.setScale(2, 4);
			sumvo.setAttributeValue("time2", pertime2.toString());
			
			UFDouble pertime3=new UFDouble(time3).div(callTimes);
			pertime3=pertime3.multiply(100.0);
			pertime3=pertime3.setScale(2, 4);
			sumvo.setAttributeValue("time3", pertime3.toString());
			// The last bucket is computed from its own count like the other three. They are taken
			// against the planned callTimes, not the calls made so far, so shares can look low
			// while the test is still running or after a stop.
			UFDouble pertime4=new UFDouble(time4).div(callTimes);
			pertime4=pertime4.multiply(100.0);
			pertime4=pertime4.setScale(2, 4);
			sumvo.setAttributeValue("time4", pertime4.toString());
		}
	}
	
	//simulated remote call: waits and reports 1ms of execution time
	private Object callRemote(Map<String,Object> map) throws Exception{
		ObjectOutputStream outPut=null;
		ObjectInputStream input=null;
		Map<String, Object>  map1=new HashMap<String, Object>();
		  // The reply always reports 1ms of execution time, which test subtracts from the measured
		  // round trip.
		  map1.put("costtime", new Long(1));
		try{
		// The fixed 1500ms wait puts each successful call's cost at about 1499ms or more, which
		// lands in the 1s to 10s bucket. An interruption is rethrown and counted as a failed call.
		Thread.sleep(1500);
		return map1;
		}
		catch(Exception e){
			throw e;
		}finally{
			if(outPut!=null){
			outPut.close();
			}
			if(input!=null){
			input.close();
			}
		}
	}
	
}
