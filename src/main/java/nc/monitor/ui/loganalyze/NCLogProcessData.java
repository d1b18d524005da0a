/*
 * Prepares parsed log records, each a HashVO with msg, file and callid fields, before they are
 * stored. processData pulls numeric "|key=value" entries out of msg into their own fields and
 * derives a server name from the file path. For records whose file path contains "summary", it
 * also parses msg as "key=value;..." into a separate summary record. Summary records are buffered
 * and written to summaryTable in batches of 1000 by addToList, and flush writes the remainder, so
 * setObject must supply the table name before the first write. The detail record itself is changed
 * in place: file becomes filename, rownum becomes rowcount, and its fields are passed through
 * trimFld with the detail columns.
 */
package nc.monitor.ui.loganalyze;

import java.util.ArrayList;
import java.util.StringTokenizer;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.ui.logdb.LogDB;
import nc.monitor.ui.logdb.LogDBCfg;

public class NCLogProcessData implements IProcessData{
	/**
	 * Each name is searched as "|name=", so "defcol" never matches "|defcol1=". A value is stored
	 * only when it is numeric after trimMeasure.
	 */
	private static final String[] KEYWORDS = new String[]{"costtime","flowsize","rownum","rowcount","defcol","defcol1","defcol2","defcol3","defcol4","defcol5"};
	/**
	 * Summary records waiting for insertion; addToList inserts them once 1000 are held.
	 */
	private ArrayList<HashVO> al = new ArrayList<HashVO>(1000);
	private String summaryTable = null;

	
	/**
	 * Column lists parsed from the logdetail and summary DDL in the constructor; trimFld uses them
	 * for detail and summary records.
	 */
	private String[] detailflds = null;
	private String[] summaryflds = null;


	public void processData(HashVO vo) {
		// Runs before getSumVO, which rewrites msg without newlines on this same record.
		initFldValue(vo);
	
		// Must run while file still holds the path, before it is moved to filename below; getSumVO
		// also copies server from this field.
		vo.setAttributeValue("server", this.getServer(vo.getStringValue("file")));
		
		//如果是summary doutput  格式 有msg  ts callid server
		if (isSummary(vo))
		{
			addToList(getSumVO(vo));			
		}
	
		if (vo.getAttributeValue("file") != null)
		{
			vo.setAttributeValue("filename", vo.getStringValue("file"));
			vo.setAttributeValue("file", null);
		}
		if (vo.getAttributeValue("rownum") != null)
		{
			vo.setAttributeValue("rowcount", vo.getStringValue("rownum"));
			vo.setAttributeValue("rownum", null);
		}
		
		vo.trimFld(detailflds, "msg");
		
		String msg = vo.getStringValue("msg");
		// When isAccess() is false, a message of 2500 characters is cut to its first 2000.
		if (!LogDBCfg.getInstance().isAccess() && msg != null && msg.length() >=2000)
		{
			vo.setAttributeValue("msg", msg.substring(0, 2000));
		}
	}
	

	public NCLogProcessData()
	{
		detailflds = Toolkit.getFldsByDDL(LogDBCfg.getInstance().getDdlLogDetailOfNCLOG("logdetail"));
		summaryflds = Toolkit.getFldsByDDL(LogDBCfg.getInstance().getDdlsummaryOfNCLOG("summary"));		
	}

	/**
	 * For msg "writetoclientbytes=512;costtime=30", the result holds writetoclientbytes=512 and
	 * costtime=30, plus callid and server. If writetoclientbytes is missing or not numeric, the
	 * result holds only the newline-stripped msg.
	 */
	private HashVO getSumVO(HashVO vo) {
		String msg = vo.getStringValue("msg");
		msg = msg.replace("\n", "");
		vo.setAttributeValue("msg", msg);
		StringTokenizer st = new StringTokenizer(msg, ";");
		HashVO voTarget = new HashVO();
		while(st.hasMoreElements())
		{
			String fld = null;
			String fldvalue = null;
			String ele = st.nextToken().trim();
			// Only the first two tokens are used: "a=b=c" gives field a and value b, and "a" with
			// no "=" gives field a with a null value.
			StringTokenizer st1 = new StringTokenizer(ele, "=");
			if (st1.hasMoreTokens())
				fld = st1.nextToken();
			
			if (Toolkit.isEmpty(fld))
				continue;
			
			if (st1.hasMoreElements())
				fldvalue = trimMeasure0(st1.nextToken());
			
			voTarget.setAttributeValue(fld.trim(), fldvalue);
		}
		
		//格式有问题返回原始字符串
		String sendBytes = voTarget.getStringValue("writetoclientbytes");
		if (!Toolkit.isNum(sendBytes))
		{
			voTarget = new HashVO();
			voTarget.setAttributeValue("msg", msg);
			System.out.println("format error" + vo.toString0());
		}
		voTarget.setAttributeValue("callid", vo.getStringValue("callid"));
		voTarget.setAttributeValue("server", vo.getStringValue("server"));
		voTarget.trimFld(summaryflds, null);
		return voTarget;
	}

	private boolean isSummary(HashVO vo) {
		
		String filename = vo.getStringValue("file");
		// Matches anywhere in the path, so a directory named summary also counts.
		if (filename.indexOf("summary") > -1){
			return true;
		}
		
		return false;
	}

	/**
	 * For "test|costtime=23ms|", "|costtime=" is found at 4, the next "|" at 18, substring(14,18)
	 * is "23ms", and trimMeasure gives "23", which is stored as costtime.
	 */
	public void initFldValue(HashVO vo)
	{
		String message = vo.getStringValue("msg");
		String swords = null;
		for(int i=0; i<KEYWORDS.length; i++)
		{
			swords = "|"+KEYWORDS[i]+"=";
			int iPos = message.indexOf(swords);
			int iEndPos = -1;
			if (iPos > -1)
			{
				// A keyword with no closing "|" after it takes the value up to the end of the message.
				iEndPos = message.indexOf("|", iPos+1);
				if (iEndPos < 0)
					iEndPos = message.length();
				String value = message.substring(iPos+swords.length(), iEndPos);
				String cost = trimMeasure(value);
				//必须是数字
				if (Toolkit.isNum(cost))
					vo.setAttributeValue(KEYWORDS[i], trimMeasure(value));
			}
		}
		
		
	}
	/**
	 * Cuts at the first "ms" and keeps the text before it; a value without "ms" comes back
	 * unchanged.
	 */
	public String trimMeasure(String value)
	{
		int iPosMeasure = value.indexOf("ms");
		if (iPosMeasure > -1)
		{
			value = value.trim().substring(0, iPosMeasure);
		}
		return value;
	}
	
	public String trimMeasure0(String value)
	{
		return value;
	}
	
	/**
	 * Builds one SQL statement per record for summaryTable and runs them all as one batch; a
	 * failure is rethrown unchecked.
	 */
	private void insertDB(HashVO[] vos)
	{
		if (Toolkit.isEmpty(vos))
			return;
				
		LogDB db = LogDB.getLogDB();
		String[] sqls = new String[vos.length];
		for(int i=0; i<vos.length; i++)
		{
			sqls[i] = vos[i].toSql(summaryTable);
		}
		try {
			db.executeBatch(sqls);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private void addToList(HashVO vo)
	{ 
		// The 1001st record triggers the insert of the first 1000, so the buffer never holds more
		// than 1000.
		if (al.size() >= 1000)
		{
			insertDB(al.toArray(new HashVO[al.size()]));			
			al.clear();
		}
		
		al.add(vo);
	}
	 
	/**
	 * Runs initFldValue on a sample message and prints 23.
	 */
	public static final void main(String[] args) {
		NCLogProcessData  process = new NCLogProcessData();
		HashVO vo =  new HashVO() ;
		vo.setAttributeValue("msg", "test|costtime=23ms|");
		vo.setAttributeValue("callid", "1234422502272-1429");
		vo.setAttributeValue("file", "summary.log");
		process.initFldValue(vo);
		System.out.println(vo.getStringValue("costtime"));
	}

	/**
	 * A null argument keeps the table name set earlier.
	 */
	public void setObject(Object o) {
		if (o != null)
		{
			summaryTable = (String)o;
		}		
	}

	/**
	 * Call after the last processData; until then, up to 1000 summary records exist only in
	 * memory.
	 */
	public void flush() {
		if (al.size() > 0)
		{
			insertDB(al.toArray(new HashVO[al.size()]));			
			al.clear();
		}
	}
	
	/**
	 * "D:\\nc\\server1\\a.log" becomes "D:/nc/server1", then "server1". A path with no slash, such
	 * as "a.log", is returned whole.
	 */
	private String getServer(String path)
	{
		path = path.replace("\\", "/");
		if (path.lastIndexOf("/") > -1)
		{
			path = path.substring(0, path.lastIndexOf("/"));
		}
		
		return path.substring(path.lastIndexOf("/")+1, path.length());
	}
}
