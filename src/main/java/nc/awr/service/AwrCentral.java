/*
 * Manages Oracle workload-repository snapshots and HTML reports for every Oracle data source found
 * by getServerResouce. That method must run first, because it fills the static maps and list that
 * every other method reads to find a connection or an instance name. generateAwrByTimes is the
 * time-driven entry point: it reads the properties file, picks the day's snapshots in configured
 * hours, has generateAwr write a report file, records the report in a per-source index text file
 * through addAwrIndexToLog, and mails the day's reports. Settings are written by saveAwrConfig and
 * reloaded from disk on every getProp call, and the listing, deletion and download methods use the
 * same report directory layout.
 */
package nc.awr.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2Text;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Text2HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.db.DBExecutor;
import nc.monitor.service.db.DBSourceInfoHolder;
import nc.monitor.service.db.DbSourceInfo;
import nc.monitor.service.message.MailSender;
import nc.monitor.service.message.MailSenderInfo;
import nc.monitor.service.message.SimpleMailSender;
import nc.patchmanager.service.FileVO;
import nc.vo.jcom.lang.StringUtil;

public class AwrCentral implements IServer{

	/**
	 * Filled once by getServerResouce; once non-null it is returned as is and the data sources are
	 * not scanned again.
	 */
	public static ServiceResource[] resources = null;

	/**
	 * Lazily created by getInstance; later calls return the same object.
	 */
	private static AwrCentral central = null;

	//数据源和数据源信息的映射,缓存,key为数据源的名称
	private static Map<String,DbSourceInfo> dbsourceMap = new HashMap<String,DbSourceInfo>();
	//数据源和链接的映射，key为数据源的名称，缓存
	private static Map<String,DBExecutor> dbexecutorMap = new HashMap<String,DBExecutor>();
	//数据源和实例名称的映射，key为数据源的名称
	private static Map<String,String> dasourcetoInstanceMap = new HashMap<String,String>();
	//数据源和dbid的映射，key为数据源的名称
	private static Map<String,Long> dbidMap = new HashMap<String,Long>();
	//数据源和实例backnumber的映射
	private static Map<String,Long>dbinstanceMap = new HashMap<String,Long>();;
	//所有注册的数据源
	private static List<String> datasourcelist = new ArrayList<String>();;

	/**
	 * Replaced by a freshly loaded Properties on every getProp call.
	 */
	private Properties prop = null;

	public static AwrCentral getInstance(){
		if(central==null){
			central = new AwrCentral();
		}
		return central;
	}



	//生成快照
	public Boolean genarateSnapshot(String datasourcename){
		// getExecutor returns null for a name that getServerResouce never registered; the
		// resulting NullPointerException from callProc is caught below, so the method returns
		// false.
		DBExecutor executor = getExecutor(datasourcename);

		String sql = "call dbms_workload_repository.create_snapshot()";

		try {
			executor.callProc(sql);
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}

		return true;
	}

	//查询某数据源的快照，参数，制定的数据源
	public HashVO[] querySnapshotBydatasource(String datasourcename,String instancename) throws RemoteException{
		StringBuilder sb = new StringBuilder();

		// Joins snapshot history to gv$instance by instance_number so that only snapshots of the
		// named instance are listed, newest first; the name is escaped before being placed inside
		// the quoted literal.
		sb.append("select a.snap_id,to_char(a.begin_interval_time,'yyyy-mm-dd hh24:mi:ss') as begin_interval_time,to_char(a.end_interval_time,'yyyy-mm-dd hh24:mi:ss')as end_interval_time")
		  .append(" from dba_hist_snapshot a ")
		  .append("inner join gv$instance b on a.instance_number=b.instance_number ")
		  .append("where b.instance_name='")
		  .append(escapeLiteral(instancename))
		  .append("'")
		  .append("order by a.snap_id desc");
		String sql = sb.toString();

		try{
			DBExecutor executor = getExecutor(datasourcename);
			HashVO[] vos = executor.queryVOBySql(sql);
			// An empty result gives null, not an empty array, so callers must check for null; any
			// failure, including an unregistered source, becomes one RemoteException without its
			// cause.
			if(Toolkit.isEmpty(vos)){
				return null;
			}
			return vos;
		}catch(Exception e){
			throw new RemoteException("查询快照出错");
		}
	}

	//获取系统配置参数
	public Properties getProp() {
			// Reloads on every call; a missing or unreadable file gives null, which callers treat
			// as "no configuration".
			prop = new Properties();
			File file = new File(IConfigConst.AWRFILE);
			if(!file.exists()){
				return null;
			}

			try {
				prop.load(new FileInputStream(IConfigConst.AWRFILE));

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return prop;

	}

	//按时间去生成awr，由定时器去调用
	public void generateAwrByTimes() throws RemoteException {

		//读取配置
		Properties pros = getProp();
		// Without a configuration file the scheduled run does nothing.
		if(pros==null){
			return;
		}

		//是否启用
		String enable = pros.getProperty("AWR_CONFIG_ENABLE");

		Date date = new Date();
		// Only an empty value or the exact text "false" disables the run; any other value, such as
		// "true" or "no", lets it go on.
		if(Toolkit.isEmpty(enable)||enable.equals("false")){
			return;
		}
		//执行起始开始时间1
		String begin_time1 = pros.getProperty("AWR_GENERATE_STARTTIME1");
		String end_time1 = pros.getProperty("AWR_GENERATE_ENDTIME1");
		//执行起始开始时间2
		String begin_time2 = pros.getProperty("AWR_GENERATE_STARTTIME2");
		String end_time2 = pros.getProperty("AWR_GENERATE_ENDTIME2");
		//配置的执行时间
		String starttime = pros.getProperty("AWR_CONFIG_EXCUTE_TIME");;
		// 时间格式对象
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// The current HH:mm must equal the configured time as a string: "02:30" matches only
		// during that minute, while "2:30" never matches because HH is zero-padded.
		String nowtime = sdf.format(date);


		// Each window runs independently and only when both its start and end hours are
		// configured.
		if(nowtime.equals(starttime)&&begin_time1!=null&&end_time1!=null&&datasourcelist!=null&&datasourcelist.size()>0){
			for(String datasourcename:datasourcelist){
				generateAwrByBeginAndEndTime(begin_time1,end_time1,datasourcename);
			}
		}

		if(nowtime.equals(starttime)&&begin_time2!=null&&end_time2!=null&&datasourcelist!=null&&datasourcelist.size()>0){
			for(String datasourcename:datasourcelist){
				generateAwrByBeginAndEndTime(begin_time2,end_time2,datasourcename);
			}
		}

		// Mail goes out at the execution time even when neither window is configured; sendEmail
		// then attaches only the reports indexed today.
		if(nowtime.equals(starttime)&&datasourcelist.size()>0){
			//发送邮件
			for(String datasourcename:datasourcelist){
				sendEmail(datasourcename);
			}
		}
	}

	//根据开始时间和结束时间，查询当天结束时间落在这两个小时内的快照，用第一个和最后一个snapshotid生成awr报告
	public void generateAwrByBeginAndEndTime(String begin,String end,String datasourcename) throws RemoteException{

		// The instance name was taken from the JDBC URL in getServerResouce.
		String instance_name = dasourcetoInstanceMap.get(datasourcename);
		DBExecutor excutor = getExecutor(datasourcename);
		//关于dba_hist_snapshot的说明，snap_id代表快照id，唯一
		//dbid代表某个数据库，实例代表某个instance
		StringBuilder sbs = new StringBuilder();
		// begin and end are hour strings appended to today's yyyymmdd and compared with
		// end_interval_time as yyyymmddhh24. A begin of "08" matches snapshots ending from 08:00
		// to 08:59 today, but "8" matches nothing because hh24 is zero-padded.
		sbs.append("select b.snap_id,b.begin_interval_time,b.end_interval_time")
		   .append(" from   dba_hist_snapshot b   ")
		   .append(" where   to_char(b.end_interval_time,'yyyymmddhh24')=to_char(sysdate,'yyyymmdd')||'")
		   .append(escapeLiteral(begin))
		   .append("'")
		   .append(" or to_char(b.end_interval_time,'yyyymmddhh24')=to_char(sysdate,'yyyymmdd')||'")
		   .append(escapeLiteral(end))
		   .append("' ")
		   .append("order by b.snap_id");

		HashVO[] vos = null;
		try {
			vos = excutor.queryVOBySql(sbs.toString());
		} catch (Exception e1) {
			throw new RemoteException("根据起止时间查询snapshotid出错");

		}
		//未找到
		if(vos.length<2){
			return;
		}

		// Rows are ordered by snap_id, so the first and last rows give the widest range: from the
		// earliest snapshot in the begin hour to the latest in the end hour.
		String begin_snapid = vos[0].getStringValue("snap_id");
		String  end_snapid = vos[vos.length-1].getStringValue("snap_id");

		generateAwr(Integer.parseInt(begin_snapid),Integer.parseInt(end_snapid),datasourcename,instance_name,"自动生成");

	}
	/**
	 * Doubles each single quote so the value can sit inside a SQL string literal; null is returned
	 * as null, and StringBuilder then appends the text "null".
	 */
	private static String escapeLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Keeps the text before the first colon and appends ":10", so "14:35" becomes "14:10"; input
	 * without a colon makes substring throw because indexOf returns -1.
	 */
	private String handlerTime(String time){
		int begingtimeindex = time.indexOf(":");
		String before = time.substring(0, begingtimeindex);
		return before+":10";
	}


	//保存awr配置
	public void saveAwrConfig(HashVO vo) throws RemoteException{

		// An empty value object leaves the stored configuration unchanged.
		if(Toolkit.isEmpty(vo)){
			return;
		}

		// Existing keys are kept and only non-empty values from vo overwrite them, so this method
		// cannot clear a setting.
		Properties prop = getProp();
		if(getProp()==null){
			prop = new Properties();
		}

		String awraccount = vo.getStringValue("AWRCOUNT");
		if(!Toolkit.isEmpty(awraccount)){
			prop.setProperty("AWRCOUNT", awraccount);
		}

		String emailreceiver = vo.getStringValue("AWR_EMAIL_RECEVIER");
		if(!Toolkit.isEmpty(emailreceiver)){
			prop.setProperty("AWR_EMAIL_RECEVIER", emailreceiver);
		}

		String excutetime = vo.getStringValue("AWR_CONFIG_EXCUTE_TIME");
		if(!Toolkit.isEmpty(excutetime)){
			prop.setProperty("AWR_CONFIG_EXCUTE_TIME", excutetime);
		}
		//enable
		String enable = vo.getStringValue("AWR_CONFIG_ENABLE");
		if(!Toolkit.isEmpty(enable)){
			prop.setProperty("AWR_CONFIG_ENABLE", enable);
		}
		//begin_time1
		String begin_time1 = vo.getStringValue("AWR_GENERATE_STARTTIME1");
		if(!Toolkit.isEmpty(begin_time1)){
			prop.setProperty("AWR_GENERATE_STARTTIME1", begin_time1);
		}
		//end_time1
		String end_time1 = vo.getStringValue("AWR_GENERATE_ENDTIME1");
		if(!Toolkit.isEmpty(end_time1)){
			prop.setProperty("AWR_GENERATE_ENDTIME1", end_time1);
		}
		//end_time2
		String end_time2 = vo.getStringValue("AWR_GENERATE_ENDTIME2");
		if(!Toolkit.isEmpty(end_time2)){
			prop.setProperty("AWR_GENERATE_ENDTIME2", end_time2);
		}
		//begin_time2
		String begin_time2 = vo.getStringValue("AWR_GENERATE_STARTTIME2");
		if(!Toolkit.isEmpty(begin_time2)){
			prop.setProperty("AWR_GENERATE_STARTTIME2", begin_time2);
		}

		try {
			// Rewrites the whole file with a comment header; both kinds of I/O failure reach the
			// caller as a RemoteException carrying the message.
			prop.store(new FileOutputStream(new File(IConfigConst.AWRFILE)), "awr配置");
		} catch (FileNotFoundException e) {
			throw new RemoteException(e.getMessage());
		} catch (IOException e) {
			throw new RemoteException(e.getMessage());
		}

	}

	//通过天数查询快照,参数是天，当前时间往前计算
	public HashVO[] querySnapShotByDays(int day,String datasourcename) throws RemoteException{
		// The window runs from now minus day days up to now, so day 0 gives a window of almost no
		// length and a negative day puts the start after the end.
		DBExecutor executor = getExecutor(datasourcename);

		Date enddate = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, -day);

		// Milliseconds are written after a colon, and the FF9 fraction mask below reads them back.
		// A snapshot is listed only when both its begin and its end fall inside the window.
		String begintime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(calendar.getTime()).toString();
		String endtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(enddate).toString();

		datasourcename = datasourcename.toUpperCase();

		//关于dba_hist_snapshot的说明，snap_id代表快照id，唯一
		//dbid代表某个数据库，实例代表某个instance
		StringBuilder sbs = new StringBuilder();
		sbs.append("select b.snap_id,b.begin_interval_time,b.end_interval_time")
		   .append(" from  dba_hist_snapshot b ")
		   .append(" where  b.begin_interval_time >=to_timestamp('")
		   .append(begintime)
		   .append("','YYYY-MM-DD HH24:MI:SS:FF9')")
		   .append("and b.end_interval_time<=to_timestamp('")
		   .append(endtime)
		   .append("','YYYY-MM-DD HH24:MI:SS:FF9')");

		HashVO[] vos = null;
		try {
			vos = executor.queryVOBySql(sbs.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("根据天数查询快照错误");
		}
		return vos;
	}



	//查询当前的日志
	public HashVO[] queryAwrLog(String datasourcename){
		HashVO[] logvos = null;
		// The index file is parsed with the same "$$" separator that addAwrIndexToLog and
		// writeToTxtFile write.
		if(ServerEnv.getInstance().isDev()){
			logvos = new Text2HashVO().convertToVO("D:/views/NC_UAP_FW_NEW6.3_dev_2/NC6_UAP_VOB/NC_UAP_FW/UAPBASE/monitor/logs/awr/"+datasourcename+"/awrindex.txt","$$" );
		}else{
			logvos = new Text2HashVO().convertToVO("./logs/awr/"+datasourcename+"awrindex.txt","$$" );
		}

		return logvos;

	}

	//生成awr
	public HashVO[] generateAwr(int beginsnapid,int endsnapid,String datasourcename,String instance_name,String msg) throws RemoteException{


		try {
			// The dbid is read from v$database once per data source and then cached for later
			// reports.
			Long dbid = dbidMap.get(datasourcename);
			if(dbid==null){

				HashVO[] dbvos = getExecutor(datasourcename).queryVOBySql("select dbid from v$database");
				if(Toolkit.isEmpty(dbvos)){
					return null;
				}
				dbid = Long.parseLong(dbvos[0].getStringValue("dbid"));
				dbidMap.put(datasourcename, dbid);
			}

			StringBuilder sb = new StringBuilder();
			// The join returns one row per snapshot of the named instance, so only the first row's
			// instance_number is used; no row means the instance has no history and no report is
			// made.
			sb.append("select a.instance_number from gv$instance a ");
			sb.append("inner join dba_hist_snapshot b on a.instance_number=b.instance_number ");
			sb.append("where a.instance_name='");
			sb.append(escapeLiteral(instance_name));
			sb.append("'");

			HashVO[] instancevos = getExecutor(datasourcename).queryVOBySql(sb.toString());
			if(Toolkit.isEmpty(instancevos)){
				return null;
			}

			String instance_number = instancevos[0].getStringValue("instance_number");


			// All four values are numbers, so they are concatenated without quoting. Each output
			// row is one line of the HTML report and is joined with a newline.
			String sql = "select output from table(DBMS_WORKLOAD_REPOSITORY.awr_report_html("+dbid+","+instance_number+","+beginsnapid+","+endsnapid+"))";

			StringBuffer buffer = new StringBuffer();
			HashVO[] vos =  getExecutor(datasourcename).queryVOBySql(sql);
			if(Toolkit.isEmpty(vos)){
				return null;
			}
			for(HashVO vo : vos){
				buffer.append(vo.getStringValue("output"));
				buffer.append("\n");
			}

			Date date = new Date();
			String dateString = new SimpleDateFormat("yyyyMMdd").format(date);

			String desdir= null;
			if(ServerEnv.getInstance().isDev()){
				desdir = "D:/NC_UAP_MODULES/nmc/server/logs/awr/"+datasourcename+"/";
			}else{
				desdir = "./logs/awr/"+datasourcename+"/";
			}

			// The name joins the source, today's date and both snapshot ids, for example
			// ORCL-<yyyyMMdd>-120-124.html.
			String filename = datasourcename+"-"+dateString+"-"+beginsnapid+"-"+endsnapid+".html";

			Toolkit.writeFile(desdir+filename, buffer.toString().getBytes());

			// Ordering by snap_id puts the begin snapshot's row first. When beginsnapid equals
			// endsnapid only one row comes back, so reading timesvo[1] throws and ends in the
			// RemoteException below.
			String endtimeidsql = "select to_char(END_INTERVAL_TIME,'yyyy-mm-dd hh24:mi:ss') as end_interval_time from dba_hist_snapshot where snap_id in("+beginsnapid+","+endsnapid+") order by snap_id";

			HashVO[] timesvo = getExecutor(datasourcename).queryVOBySql(endtimeidsql);


			String logbegintime =null;
			String logendtime = null;
			if(!Toolkit.isEmpty(timesvo[0])){
				logbegintime = timesvo[0].getStringValue("end_interval_time");
			}
			if(!Toolkit.isEmpty(timesvo[1])){
				logendtime = timesvo[1].getStringValue("end_interval_time");
			}
			addAwrIndexToLog(filename,datasourcename,logbegintime,logendtime,msg);


			//返回生成的报告日志
			return queryAwrLog(datasourcename);

		} catch (Exception e) {
			// Every failure in the report path is reported with the same message.
			e.printStackTrace();
			throw new RemoteException("生成awr报告出错");
		}

	}

	//将生成的awr日志写入日志文件

	public void addAwrIndexToLog(String filename,String datasourcename,String logbegintime,String logendtime,String msg) throws RemoteException{

		//先把日志查询出来
		HashVO[] vos = queryAwrLog(datasourcename);

		//日志vo,将要添加的vo
		HashVO logvo = new HashVO();
		// sendEmail reads the first ten characters of ts as the date, and the rotation sort below
		// compares ts values as strings.
		logvo.setAttributeValue("ts", Toolkit.getCurTime());
		logvo.setAttributeValue("begin_interval_time", logbegintime);
		logvo.setAttributeValue("end_interval_time", logendtime);
		logvo.setAttributeValue("filename", filename);
		logvo.setAttributeValue("remark", msg);

		//要加入的日志
		HashVO[] newvos = null;

		//日志容量
		Properties awrprop = getProp();
		// AWRCOUNT defaults to 100 when absent; a non-numeric value makes parseInt throw
		// NumberFormatException.
		String awrnum = awrprop==null?null:awrprop.getProperty("AWRCOUNT");

		int awrcount = 0;
		if(Toolkit.isEmpty(awrnum)){
			awrcount = 100;
		}else{

			awrcount = Integer.parseInt(awrnum);
		}

		//日志索引文件最多保留AWRCOUNT个报告内容（默认100）
		if(vos.length==awrcount){
			newvos = new HashVO[awrcount];
			//按ts从新到旧排序
			List<HashVO> list = Arrays.asList(vos);
			Collections.sort(list, new Comparator<HashVO>() {
				@Override
				public int compare(HashVO o1, HashVO o2) {
					String ts1 = (String)o1.getAttributeValue("ts");
					String ts2 = (String)o2.getAttributeValue("ts");

					return ts2.compareTo(ts1);
				}
			});
			//最旧的就是要删除的
			HashVO deletevo = list.get(awrcount-1);
			//排序结束

			for(int i = 0;i<vos.length-1;i++){
				newvos[i] = list.get(i);
			}
			//加入新的日志
			newvos[awrcount-1] = logvo;


			//删除多余的日志文件
			String oldFilename = deletevo.getStringValue("filename");
			String desdir= null;
			if(ServerEnv.getInstance().isDev()){
				desdir = "D:/NC_UAP_MODULES/nmc/server/logs/awr/"+datasourcename+"/";
			}else{
				desdir = "./logs/awr/"+datasourcename+"/";
			}
			// Failure to delete the file is ignored; the entry is gone from the index either way.
			File file = new File(desdir+oldFilename);
			if(file.exists()){
				file.delete();
			}

		}else{
			//现有的没有达到容量
			newvos = new HashVO[vos.length+1];
			//旧有的加入
			for(int i = 0;i <vos.length;i++){
				newvos[i] = vos[i];
			}
			newvos[vos.length]=logvo;
		}

		String indexdes = null;
		if(ServerEnv.getInstance().isDev()){
			indexdes = "D:/views/NC_UAP_FW_NEW6.3_dev_2/NC6_UAP_VOB/NC_UAP_FW/UAPBASE/monitor/logs/awr/"+datasourcename+"/awrindex.txt";
		}else{
			indexdes = "./logs/awr/"+datasourcename+"awrindex.txt";
		}
		File file = new File(indexdes);

		// Parent directories and the file are created first so the writer has a target.
		if (!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		// 文件不存在，创建文件
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		//写入内容
		HashVO2Text h2Text = new HashVO2Text();
		// Rewrites the whole index with the new array.
		h2Text.writeToFile(file, newvos, "$$");

	}

	/**
	 * Drops the first entry in file order, not the oldest by ts. The index is rewritten before the
	 * report file is deleted, so a failed write raises an exception and leaves the file in place.
	 * An empty index makes the array size negative.
	 */
	public void deleteAwrByts(String datasourcename) throws RemoteException{

		HashVO[]vos = queryAwrLog(datasourcename);
		//去掉第一条后剩余的日志
		HashVO[] newvos = new HashVO[vos.length-1];

		for(int i = 0;i<vos.length-1;i++){
			newvos[i] = vos[i+1];
		}

		try {
			writeToTxtFile(newvos,datasourcename);
		} catch (Exception e) {
			throw new RemoteException("删除awr报告出错");
		}



		//删除对应的报告文件
		String filename = vos[0].getStringValue("filename");

		String desdir= null;
		if(ServerEnv.getInstance().isDev()){
			desdir = "D:/NC_UAP_MODULES/nmc/server/logs/awr/"+datasourcename+"/";
		}else{
			desdir = "./logs/awr/"+datasourcename+"/";
		}
		File file = new File(desdir+filename);
		if(file.exists()){
			file.delete();
		}

	}


	/**
	 * Refusing "..", "/" and "\" in either name keeps the path inside the per-source report
	 * directory; a missing file gives null.
	 */
	public FileVO downLoadAwr(String datasourcename,String filename) throws RemoteException {

		//只允许下载报告目录下的文件
		if(filename!=null&&(filename.contains("..")||filename.contains("/")||filename.contains("\\"))){
			return null;
		}
		if(datasourcename!=null&&(datasourcename.contains("..")||datasourcename.contains("/")||datasourcename.contains("\\"))){
			return null;
		}

		String awrPath = null;
		if(ServerEnv.getInstance().isDev()){
			awrPath = "D:/NC_UAP_MODULES/nmc/server/logs/awr/"+datasourcename+"/";
		}else{
			awrPath = "./logs/awr/"+datasourcename+"/";
		}

		String realFilename = awrPath+filename;

		File file = new File(realFilename);
		if(file.exists()){
			FileVO vo = new FileVO();
			byte[] fileBytes = Toolkit.getFileBytes(realFilename);
			vo.setContent(fileBytes);
			vo.setName(filename);
			return vo;
		}else{
			return null;
		}
	}



	/**
	 * Writes to the same index path used by addAwrIndexToLog but, unlike it, does not create
	 * missing parent directories, so createNewFile then throws to the caller.
	 */
	private void writeToTxtFile(HashVO[] vos,String datasourcename) throws Exception{
		String indexdes = null;
		if(ServerEnv.getInstance().isDev()){
			indexdes = "D:/views/NC_UAP_FW_NEW6.3_dev_2/NC6_UAP_VOB/NC_UAP_FW/UAPBASE/monitor/logs/awr/"+datasourcename+"/awrindex.txt";
		}else{
			indexdes = "./logs/awr/"+datasourcename+"awrindex.txt";
		}
		File file  = new File(indexdes);
		if(!file.exists()){
			file.createNewFile();
		}
		new HashVO2Text().writeToFile(file, vos, "$$");

	}

	public void sendEmail(String datasourcename) throws RemoteException{

		HashVO[] vos = queryAwrLog(datasourcename);
		// getProp returns null when the configuration file is missing, and calling getProperty on
		// it then throws.
		String emailAddrs =  getProp().getProperty("AWR_EMAIL_RECEVIER");

		if(Toolkit.isEmpty(vos)||Toolkit.isEmpty(emailAddrs)){
			return;
		}
		//所有当天生成的awr文件名
		List<String> filename = new ArrayList<String>();

		Date currdate = new Date();
		//获取当前日期
		String now = new SimpleDateFormat("yyyy-MM-dd").format(currdate);


		String desdir = null;
		if(ServerEnv.getInstance().isDev()){
			desdir = "D:/NC_UAP_MODULES/nmc/server/logs/awr/"+datasourcename+"/";
		}else{
			desdir = "./logs/awr/"+datasourcename+"/";
		}

		for(HashVO vo:vos){

			//获取生成日志的时间
			String ts = vo.getStringValue("ts");

			// The first ten characters of ts are compared with today's yyyy-MM-dd, so only reports
			// indexed today are attached.
			String time = ts.substring(0, 10);

			if(time.equals(now)){
				String name = vo.getStringValue("filename");
				filename.add(desdir+name);
			}
		}

		//收件人数组
		String[] addrs =null;
		// Two addresses separated by ";" give two recipients; each one gets a separate mail with
		// the same attachments.
		if(emailAddrs.indexOf(";")>-1){
			addrs = StringUtil.split(emailAddrs, ";");
		}else{
			addrs = new String[]{emailAddrs};
		}




		// The MailSender's shared info object is changed in place: subject and attachments are set
		// once, and the recipient is replaced on each pass of the loop.
		MailSenderInfo mailInfo = MailSender.getInstance().getMailInfo();
		mailInfo.setSubject("AWR Performance Report("+Toolkit.getCurTime()+")");

		mailInfo.setAttachFileNames(filename.toArray(new String[0]));

		StringBuilder sb = new StringBuilder();
		sb.append("<p>了解数据库性能状态请查看附件AWR报告(为保证图标正常显示，推荐使用浏览器：Chrome、FireFox、IE8及以上版本)。</p>");
		sb.append("<p>若要了解更详细的信息，请在NMC中打开附件中列出的文件名</p>");
		sb.append("<p><br />此报告基于AWR1.0.20130422，由系统自动生成并发布，请勿回复！</p>");

		for(String addr: addrs){

			mailInfo.setToAddress(addr);

			mailInfo.setContent(sb.toString());
			SimpleMailSender sms = new SimpleMailSender();
			sms.sendTextMail(mailInfo);
		}

	}


	/**
	 * Returns the cached executor when there is one, otherwise builds one from the info registered
	 * by getServerResouce; an unregistered name gives null.
	 */
	private DBExecutor getExecutor(String datasourcename) {
		DBExecutor executor = dbexecutorMap.get(datasourcename);
		if(executor==null){
			DbSourceInfo info = dbsourceMap.get(datasourcename);
			if(info==null){
				return null;
			}
			executor = new DBExecutor(info.getDriverClassName(), info.getUrl(), info.getUsername(),
					info.getPassword());
		}
		return executor;
	}

	/**
	 * 启动awr调度线程
	 */
	@Override
	public void startServer() {
		// Each call starts a new schedule thread.
		AwrScheduleThread thread = new AwrScheduleThread();
		thread.start();
	}

	/**
	 * Does not stop the thread started by startServer.
	 */
	@Override
	public void stopServer() {
	}

	/**
	 * 获取服务资源信息
	 */
	@Override
	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		// Registration runs only while resources is null. When no data sources or no Oracle
		// sources are found it returns null and leaves resources null, so the next call tries
		// again.
		if(resources==null){

		DbSourceInfo[] dbsources = DBSourceInfoHolder.getInstance().getAllServerInfo();
		List<ServiceResource> list = new ArrayList<ServiceResource>();
		if(dbsources==null){
			return null;
		}
		//将oracle的数据源取出
		for(DbSourceInfo info:dbsources){
			// A source counts as Oracle when its type contains "ORA", ignoring case.
			if(info.getDbtype().toUpperCase().indexOf("ORA")!=-1){
				ServiceResource resource = new ServiceResource();
				resource.setDisplayName(info.getDatasourcename());
				resource.setHost(ServerEnv.getHostName());
				resource.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
				resource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
				resource.setServiceName(serviceDesc.getServiceName());
				resource.setServiceDesc(serviceDesc);
				resource.setInstanceName(info.getUrl());
				resource.setUserName(info.getUsername());
				resource.setPassWord(info.getPassword());

				// The instance name is the URL text after the last colon, so
				// "jdbc:oracle:thin:@host:1521:orcl" gives "orcl".
				int index = info.getUrl().lastIndexOf(":");

				String instancename = info.getUrl().substring(index+1);

				dbsourceMap.put(info.getDatasourcename(), info);
				dasourcetoInstanceMap.put(info.getDatasourcename(), instancename);
				list.add(resource);
				datasourcelist.add(info.getDatasourcename());
			}
		}

		if(list==null||list.size()==0){
			return null;
		}

		resources = list.toArray(new ServiceResource[0]);
		return resources;
		}


		return resources;
	}

	@Override
	public void refreshEnv() {

	}
	/**
	 * Prints the current epoch milliseconds and the same moment formatted; the pattern's hh is the
	 * 12-hour clock.
	 */
	public static void main(String args[]){
		long millis = System.currentTimeMillis();

		Date date = new Date(System.currentTimeMillis());

		String datetime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS").format(date).toString();

		System.out.println(millis);

		System.out.println(datetime);


	}

}
