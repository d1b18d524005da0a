/*
 * Buffers msql-log records as HashVO rows keyed by call id and writes them in batches to the
 * ubd_sql table through the DBUtil given at construction. Each addContent first flushes the buffer
 * if it holds more than 2000 rows, then parses the new record's msg into the buffer. Rows that
 * remain below the threshold are read through getContent and written by the caller.
 */
package nc.ubd.service;

import java.util.ArrayList;
import java.util.List;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.newpatchmanager.service.DBUtil;

public class MsqlFilehandler implements ContentProcess {
	/**
	 * Pending rows, emptied after each batch write or by clearData.
	 */
	private List<HashVO> list = new ArrayList<HashVO>();
	private int fileindex = 0;//临时存放文件的索引
	private DBUtil dbutil = null;
	public MsqlFilehandler(DBUtil dbutil){
		this.dbutil = dbutil;
	}

	/**
	 * The flush runs before the new row is added, so a batch goes out on the call after the buffer
	 * reaches 2001 rows, and the new row starts the next batch. Records with an empty msg are
	 * skipped, and an exception while parsing drops only that record.
	 */
	public void addContent(HashVO vo) throws Exception {
		saveToDb();//入库
		try {
			String callid = vo.getStringValue("callid");
			String msg = vo.getStringValue("msg");
			if (!Toolkit.isEmpty(msg)) {
				HashVO msqlvo = new HashVO();
				msqlvo.setAttributeValue("callid", callid);
				msqlvo.convertMsqlVo(msqlvo,msg);
				list.add(msqlvo);
			}
		} catch (Exception e) {
			
		}
		
	}
	/**
	 * Long SQL text is spread over columns in 2500-character slices: a 6000-character statement
	 * becomes sql_text (0-2500), sql_text1 (2500-5000) and sql_text2 (5000-6000). There are at
	 * most six slices, so characters past 15000 are not stored.
	 */
	public void saveToDb() throws Exception{
		if(list.size()>2000){//list封装的实体类超过2000条进行批量入库
			//拼装入库的sql
			HashVO[] vos = list.toArray(new HashVO[0]);//VO
			List<String> sqllist = new ArrayList<String>();
			for(HashVO vo:vos){
				String sql_text = vo.getStringValue("sql_text");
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
				// A missing costtime or sqlrownum becomes 0 before the insert statement is built.
				if(Toolkit.isEmpty(vo.getAttributeValue("costtime"))){
					vo.setAttributeValue("costtime",0);
				}
				if(Toolkit.isEmpty(vo.getAttributeValue("sqlrownum"))){
					vo.setAttributeValue("sqlrownum",0);
				}
				
				String sql = vo.toSql("ubd_sql");
				sqllist.add(sql);
			}
			dbutil.execbatch(sqllist.toArray(new String[0]));
			// Cleared only after execbatch returns; if it throws, the rows stay buffered for the
			// next flush.
			list.clear();
		}
	}
	public static void main(String[] args){
		String path = "d:/recordlog";
		int lastindex = path.indexOf("/");
		String newpath = path.substring(0,lastindex);
		System.out.println(newpath);
	}
	
	public Object getContent() {
		return list;
	}
	public void clearData() {
		list.clear();
	}
	

}
