/*
 * Drives one import of server log files. processFile routes each parsed record to the middleware
 * or msql handler by its file name, processSummary feeds the kept middleware records into
 * SummaryHandler, getPksummary reads the highest existing summary key, and saveSummaryandDB builds
 * all insert statements and sends them in one batch. The three handlers and their buffers live in
 * the one instance from getInstance, and process never empties them, so data accumulates across
 * calls until clearData is called.
 */
package nc.ubd.service;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Text2HashVO;
import nc.monitor.pub.Toolkit;
import nc.newpatchmanager.service.DBUtil;

public class ServerFileHandler {
	private MwFileHandler mwfilehandler = new MwFileHandler();
	private DBUtil dbutil = DBUtil.getInstance();
	private MsqlFilehandler  msqlfilehandler = new MsqlFilehandler(dbutil);
	/**
	 * Built during field initialization, before any setter can run, so SummaryHandler receives
	 * null for all three values; saveSummaryandDB re-stamps the summary rows with the current
	 * field values.
	 */
	private SummaryHandler summaryHandler = new SummaryHandler(this.getAppparam(),this.getMachineparam(),this.getProductvsersion());
	private String appparam = null;
	private String machineparam = null;
	private String productvsersion = null;
	public String getAppparam() {
		return appparam;
	}
	public void setAppparam(String appparam) {
		this.appparam = appparam;
	}
	public String getMachineparam() {
		return machineparam;
	}
	public void setMachineparam(String machineparam) {
		this.machineparam = machineparam;
	}
	public String getProductvsersion() {
		return productvsersion;
	}
	public void setProductvsersion(String productvsersion) {
		this.productvsersion = productvsersion;
	}
	private static ServerFileHandler handler;
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static ServerFileHandler getInstance(){
		if(handler==null){
			handler = new ServerFileHandler();
		}
		return handler;
	}
	public MwFileHandler getMwFilehandler() {
		return mwfilehandler;
	}
	public MsqlFilehandler getMsqlFilehandler() {
		return msqlfilehandler;
	}
	public void clearData(){
		mwfilehandler.clearData();
		msqlfilehandler.clearData();
		summaryHandler.clearData();
	}
	
	/**
	 * Order matters: summaries must exist before the key lookup and the save, since the save
	 * numbers them from the key read here.
	 */
	public void process(String filepath) throws Exception {
		processFile(filepath);
		processSummary();
		int pk_summary = getPksummary();
		saveSummaryandDB(pk_summary);
	}
	
	/**
	 * A directory contributes its direct entries from listFiles, a single file is processed alone,
	 * and an empty or missing path does nothing.
	 */
	private void processFile(String filepath) throws Exception{
		if(Toolkit.isEmpty(filepath)){
			return;
		}
		File file = new File(filepath);
		if(file.exists()){
			File files[] = null;
			if(file.isDirectory()){//文件夹
				files = file.listFiles();
			}else{
				files = new File[]{file};
			}
			for(int i = 0;i<files.length;i++){
				Text2HashVO text2hashvo = new Text2HashVO();
				// Text2HashVO converts each file into records; "$$" is passed to the converter.
				HashVO[] vos = text2hashvo.convertToVO(files[i].getCanonicalPath(),"$$");
				for(HashVO vo:vos){
					try {
						String filename = vo.getStringValue("file");
						// Routing uses the record's own file attribute, not the path on disk.
						// Records matching neither name are ignored, and a failure on one record
						// is swallowed so the rest continue.
						if(filename.indexOf("mwsummary-log")!=-1){
							mwfilehandler.addContent(vo);
						}else if(filename.indexOf("msql-log")!=-1){
							msqlfilehandler.addContent(vo);
						}
					} catch (Exception e) {
					}
				}
			}
		}
		
	}
	private void processSummary() throws Exception{
		List<HashVO> mwcontent = (List<HashVO>)mwfilehandler.getContent();
		if(Toolkit.isEmpty(mwcontent)){
			return;
		}
		for(HashVO vo :mwcontent){
			summaryHandler.addContent(vo);
		}
	}
	/**
	 * Sorted ascending, so the last row holds the highest key; an empty table gives 0, and the
	 * first summary then gets 1.
	 */
	private int getPksummary() throws Exception{//获取pk_summary值
		String sql = "select pk_summary from ubd_summary order by pk_summary";
		HashVO[] vos = (HashVO[])dbutil.execQuery(sql);
		if(vos!=null&&vos.length>0){
			return vos[vos.length-1].getIntegerValue("pk_summary");
		}
		return 0;
	}
	/**
	 * Each summary takes the next key, e.g. with 41 stored the summaries become 42, 43 and so on.
	 * Every remote record in the same busiaction group is written to ubd_remote with that same key
	 * after file, userid, msg, server and remoteaddr are removed.
	 */
	private void saveSummaryandDB(int pk_summary) throws Exception{//拼装入库用的sql
		List<HashVO> mwcontent = (List<HashVO>)mwfilehandler.getContent();
		List<HashVO> summarycontent = (List<HashVO>)summaryHandler.getContent();
		//拼装sql
		List<String> sqllist = new ArrayList<String>();
		List<HashVO> msqlcontent = (List<HashVO>)msqlfilehandler.getContent();
		Map<String,List<HashVO>> remoteMapToSummary = summaryHandler.getRemoteToSummary();
		if(!Toolkit.isEmpty(summarycontent)){
			for(HashVO vo:summarycontent){
				pk_summary++;
				vo.setAttributeValue("pk_summary",pk_summary);
				vo.setAttributeValue("productversion",productvsersion);
				vo.setAttributeValue("machineparam",machineparam);
				vo.setAttributeValue("appparam",appparam);
				String sql = vo.toSql("ubd_summary");
				sqllist.add(sql);
				//从map中找出业务action对应的vo所有remote
				String busiaction = vo.getStringValue("busiaction");
				// The map's keys are the same busiaction values that produced the summaries, so
				// each summary finds its group here.
				List<HashVO> listvo = remoteMapToSummary.get(busiaction);
				for(HashVO remotevo:listvo){
					remotevo.setAttributeValue("pk_summary",pk_summary);
					String removeattributes[] = {"file","userid","msg","server","file","remoteaddr"};
					remotevo.removeAttributeValues(removeattributes);
					sql = remotevo.toSql("ubd_remote");
					sqllist.add(sql);
				}
			
			}
			// Each summary adds at least one statement, so buffered msql rows are written only
			// when there is at least one summary; otherwise they stay in MsqlFilehandler.
			if(!Toolkit.isEmpty(sqllist)){
				//拼装msql的sql
				for(HashVO vo:msqlcontent){
					String sql_text = vo.getStringValue("sql_text");
					// Same 2500-character slicing as MsqlFilehandler.saveToDb, applied to rows
					// still below that class's batch threshold.
					if(sql_text.length()>2500&&sql_text.length()<=5000){
						String str = sql_text.substring(0,2500);//分成两个字段存储sql
						vo.setAttributeValue("sql_text",str);
						vo.setAttributeValue("sql_text1",sql_text.substring(2500));
					}else if(sql_text.length()>5000&&sql_text.length()<=7500){
						String str = sql_text.substring(0,2500);//分成多个字段存储sql
						vo.setAttributeValue("sql_text",str);
						str = sql_text.substring(2500,5000);
						vo.setAttributeValue("sql_text1",str);
						str = sql_text.substring(5000);
						vo.setAttributeValue("sql_text2",str);
					}else if(sql_text.length()>7500&&sql_text.length()<=10000){
						String str = sql_text.substring(0,2500);//分成多个字段存储sql
						vo.setAttributeValue("sql_text",str);
						str = sql_text.substring(2500,5000);
						vo.setAttributeValue("sql_text1",str);
						str = sql_text.substring(5000,7500);
						vo.setAttributeValue("sql_text2",str);
						str = sql_text.substring(7500);
						vo.setAttributeValue("sql_text3",str);
					}else if(sql_text.length()>10000&&sql_text.length()<=12500){
						String str = sql_text.substring(0,2500);//分成多个字段存储sql
						vo.setAttributeValue("sql_text",str);
						str = sql_text.substring(2500,5000);
						vo.setAttributeValue("sql_text1",str);
						str = sql_text.substring(5000,7500);
						vo.setAttributeValue("sql_text2",str);
						str = sql_text.substring(7500,10000);
						vo.setAttributeValue("sql_text3",str);
						str = sql_text.substring(10000);
						vo.setAttributeValue("sql_text4",str);
					}else if(sql_text.length()>12500){
						String str = sql_text.substring(0,2500);//分成多个字段存储sql
						vo.setAttributeValue("sql_text",str);
						str = sql_text.substring(2500,5000);
						vo.setAttributeValue("sql_text1",str);
						str = sql_text.substring(5000,7500);
						vo.setAttributeValue("sql_text2",str);
						str = sql_text.substring(7500,10000);
						vo.setAttributeValue("sql_text3",str);
						str = sql_text.substring(10000,12500);
						vo.setAttributeValue("sql_text4",str);
						str = sql_text.substring(12500,Math.min(sql_text.length(),15000));
						vo.setAttributeValue("sql_text5",str);
					}
					if(Toolkit.isEmpty(vo.getAttributeValue("costtime"))){
						vo.setAttributeValue("costtime",0);
					}
					if(Toolkit.isEmpty(vo.getAttributeValue("sqlrownum"))){
						vo.setAttributeValue("sqlrownum",0);
					}
					
					String sql = vo.toSql("ubd_sql");
					sqllist.add(sql);
				}
			}
		}
		
		// All statements go in a single batch; with no summaries the array is empty.
		dbutil.execbatch(sqllist.toArray(new String[0]));//批量入库
		
	}
	
	

	/**
	 * Runs one import against a fixed local log path and prints any failure.
	 */
	public static void main(String[] args) {
		ServerFileHandler handler = ServerFileHandler.getInstance();
		try {
			handler.process("d:/recordlog2/serverlog10.log");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	
	}

}
