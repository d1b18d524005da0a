/*
 * Produces DB2 tuning advice from a memory figure. getDbPerfAdvice multiplies the input by 1024,
 * derives shared and application memory and the cache sizes, and stores them in fields.
 * calculateHashvo then turns four fixed name lists into rows. Each row is a HashVO with type,
 * name, turning_value, turning_sql (a db2 update command) and comment. The fields carry state from
 * the first step to the second, so the rows reflect the last input given to getDbPerfAdvice.
 */
package nc.monitor.ncperf.ui;

import java.util.ArrayList;
import java.util.List;

import nc.monitor.pub.HashVO;

public class DB2PerfAdvice implements IDbPerfAdvice {
	/**
	 * Holds the input multiplied by 1024; the 8 * 1024 threshold below is compared against this
	 * value.
	 */
	private int Mem = 0;
	private int v_pckcaches = 0;
	private int v_catalogcache_sz = 0;
	private int v_logbufsz = 0;
	private int v_util_heap_sz = 0;
	private double v_database_memory = 0;
	private double v_appl_memory = 0;
	/**
	 * The fields from here down keep their initial values, because getDbPerfAdvice never changes
	 * them.
	 */
	private int v_locklist = 100 * 1024;
	private int v_logfilsiz = 50*1024;
	private int v_logprimary = 20;
	private int v_logsecond = 10;
	private int v_mincommit = 1;
	private int v_maxappls = 1000;
	private int v_maxlocks = 90;
	
	
	/**
	 * Parameters in this list get db2 update dbm cfg commands; the rows from type2 to type4 all
	 * use db cfg.
	 */
	private String[] type1={
			  "aslheapsz",
			  "dft_mon_bufpool",
			  "dft_mon_lock",
			  "dft_mon_stmt",
			  "dft_mon_uow",
			  "mon_heap_sz",
			 };
	private String[] type2={
			  "database_memory",
			  "dbheap",
			  "pckcachesz",
			  "catalogcache_sz",
			  "logbufsz",
			  "util_heap_sz",
			  "sheapthres_shr",
			  "locklist",
			  "auto_runstats"
			 };
	private String[] type3={
			  "appl_memory",
			  "applheapsz",
			  "sortheap",
			  "stmtheap",
			  "stat_heap_sz"
			 };
	private String[] type4={
			  "maxlocks",
			  "num_iocleaners",
			  "num_ioservers",
			  "maxappls",
			  "avg_appls",
			  "logfilsiz",
			  "logprimary",
			  "logsecond",
			  "mincommit",
			 };
	@Override
	public HashVO[] getDbPerfAdvice( DbParamVo vo) {
		// parseInt throws NumberFormatException for a null or non-numeric value. For "16", Mem is
		// 16384, database memory is 13107.2 (80%) and application memory is 3276.8 (20%), and the
		// larger sizes apply because 16384 is not below 8192.
		Mem = Integer.parseInt(vo.getMem()) * 1024;
		v_database_memory =  Mem *0.8;
		v_appl_memory = Mem *0.2;
		// Below 8 GB the smaller cache sizes are used; otherwise the larger ones are used.
		if(Mem < 8 * 1024)
		{
			v_pckcaches = 50*1024;
			v_catalogcache_sz = 25*1024;
			v_logbufsz = 512;
			v_util_heap_sz = 2560;
		}
		else
		{
			v_pckcaches=200000;
			v_catalogcache_sz=32000*4;
			v_logbufsz =2048;
			v_util_heap_sz = 5*1024;
		}
		return calculateHashvo();
	}
	private HashVO[] calculateHashvo()
	{
		// Rows are added in list order from type1 to type4, 29 in all.
		List<HashVO> list = new ArrayList<>();
		for (String str : type1) {
			HashVO hv = new HashVO();
			// Rows from type1 share this category label, and the rows from type2 to type4 share a
			// different one.
			hv.setAttributeValue("type","\u6570\u636e\u5e93\u7ba1\u7406\u5668\u7ea7\u522b");
			hv.setAttributeValue("name", str);
			if(str.equals("aslheapsz"))
			{
				hv.setAttributeValue("turning_value", 1024);
				hv.setAttributeValue("turning_sql", "db2 update dbm cfg using aslheapsz 1024");
				hv.setAttributeValue("comment", "\u4e3a\u5e94\u7528\u7a0b\u5e8f\u652f\u6301\u5c42\u5806 aslheapsz \u5206\u914d 4M!");
			}
			else if(str.equals("mon_heap_sz"))
			{
				hv.setAttributeValue("turning_value", 5120);
				hv.setAttributeValue("turning_sql", "db2 update dbm cfg using mon_heap_sz 5120");
				hv.setAttributeValue("comment", "\u4e3a\u6570\u636e\u5e93\u76d1\u89c6\u5668\u5806 mon_heap_sz\u5206\u914d 20M!");
			}
			else
			{
				hv.setAttributeValue("turning_value", "on");
				// Only in this branch is the parameter name wrapped in single quotes inside the
				// command.
				hv.setAttributeValue("turning_sql", "db2 update dbm cfg using '"+str+"' on");
				hv.setAttributeValue("comment", "\u5b9e\u4f8b\u7ea7\u76d1\u63a7\u5f00\u5173 '"+str+"' \u4e3a\u6253\u5f00\u72b6\u6001!");
			}
			list.add(hv);
		}
		for (String str : type2) {
			HashVO hv = new HashVO();
			hv.setAttributeValue("type","\u6570\u636e\u5e93\u7ea7\u522b");
			hv.setAttributeValue("name", str);
			if(str.equals("database_memory")){
				// The value is the memory figure *1024/4 truncated to whole pages, e.g. 13107.2 gives
				// 3355443, and it is printed as an integer in the command.
				hv.setAttributeValue("turning_value", (long)(v_database_memory*1024.0/4.0));
				hv.setAttributeValue("turning_sql", "db2 update db cfg using database_memory " + (long)(v_database_memory*1024.0/4.0));
				hv.setAttributeValue("comment", "\u4e3a\u5171\u4eab\u5185\u5b58database_memory\u5206\u914d  '"+v_database_memory+"' MB!");
			}
			else if(str.equals("pckcachesz")){
				hv.setAttributeValue("turning_value", v_pckcaches);
				hv.setAttributeValue("turning_sql", "db2 update db cfg using pckcachesz "+v_pckcaches);
				hv.setAttributeValue("comment", "\u4e3a\u7a0b\u5e8f\u5305\u9ad8\u901f\u7f13\u5b58 pckcachesz\u5206\u914d '"+v_pckcaches+"' MB!");
			}
			else if(str.equals("catalogcache_sz")){
				hv.setAttributeValue("turning_value",v_catalogcache_sz);
				hv.setAttributeValue("turning_sql", "db2 update db cfg using catalogcache_sz "+v_catalogcache_sz);
				// The MB figure is the value times 4 divided by 1024 in integer arithmetic, so
				// 25600 gives 100 and 128000 gives 500.
				hv.setAttributeValue("comment", "\u4e3a\u76ee\u5f55\u9ad8\u901f\u7f13\u5b58 catalogcache_sz\u5206\u914d '"+(v_catalogcache_sz*4/1024)+"' MB!");
			}
			else if(str.equals("logbufsz")){
				hv.setAttributeValue("turning_value",v_logbufsz);
				hv.setAttributeValue("turning_sql", "db2 update db cfg using logbufsz "+v_logbufsz);
				// By the same conversion, 512 gives 2 MB and 2048 gives 8 MB.
				hv.setAttributeValue("comment", "\u4e3a\u65e5\u5fd7\u7f13\u5b58\u533a logbufsz\u5206\u914d '"+(v_logbufsz*4/1024)+"' MB!");
			}
			else if(str.equals("locklist")){
				hv.setAttributeValue("turning_value",v_locklist);
				hv.setAttributeValue("turning_sql", "db2 update db cfg using locklist "+v_locklist);
				// The fixed 102400 gives 400 MB.
				hv.setAttributeValue("comment", "\u4e3a\u9501\u5b9a\u5217\u8868locklist\u5206\u914d '"+(v_locklist*4/1024)+"MB!");
			}
			else if(str.equals("util_heap_sz")){
				hv.setAttributeValue("turning_value",v_util_heap_sz);
				hv.setAttributeValue("turning_sql", "db2 update db cfg using util_heap_sz " + v_util_heap_sz);
				// 2560 gives 10 MB and 5120 gives 20 MB.
				hv.setAttributeValue("comment", "\u4e3a\u5b9e\u7528\u7a0b\u5e8f\u5806util_heap_sz\u5206\u914d '"+(v_util_heap_sz*4/1024)+"MB!");
			}
			else if(str.equals("auto_runstats"))
			{
				hv.setAttributeValue("turning_value", "OFF");
				hv.setAttributeValue("comment", "\u5173\u95ed\u6570\u636e\u5e93\u81ea\u52a8 runstats \u529f\u80fd!");
				hv.setAttributeValue("turning_sql", "db2 update db cfg using auto_runstats off");
			}
			else
			{
				// Only dbheap and sheapthres_shr reach this branch.
				hv.setAttributeValue("turning_value", "automatic");
				hv.setAttributeValue("turning_sql", "db2 update db cfg using "+str+" automatic");
				hv.setAttributeValue("comment", "\u4e3a '"+str+"'\u81ea\u52a8\u5206\u914d\u5185\u5b58!");
			}
			list.add(hv);
		}
		for (String str : type3) {
			HashVO hv = new HashVO();
			hv.setAttributeValue("type","\u6570\u636e\u5e93\u7ea7\u522b");
			hv.setAttributeValue("name", str);
			if(str.equals("appl_memory")){
				// Uses the same truncating conversion as database_memory, so 3276.8 gives 838860.
				hv.setAttributeValue("turning_value", (long)(v_appl_memory*1024.0/4.0));
				hv.setAttributeValue("turning_sql", "db2 update db cfg using appl_memory "+(long)(v_appl_memory*1024.0/4.0));
				hv.setAttributeValue("comment", "\u4e3a\u5e94\u7528\u7a0b\u5e8f\u5185\u5b58 appl_memory\u5206\u914d '"+v_appl_memory+"MB !");
			}
			else{
				// applheapsz, sortheap, stmtheap and stat_heap_sz all get automatic here.
				hv.setAttributeValue("turning_value", "automatic");
				hv.setAttributeValue("turning_sql", "db2 update db cfg using "+str+" automatic");
                hv.setAttributeValue("comment", "\u4e3a '"+str+"' \u81ea\u52a8\u5206\u914d\u5185\u5b58 !");
			}
			list.add(hv);
		}
		for (String str : type4) {
			HashVO hv = new HashVO();
			hv.setAttributeValue("type","\u6570\u636e\u5e93\u7ea7\u522b");
			hv.setAttributeValue("name", str);
			if(str.equals("maxappls")){
				hv.setAttributeValue("turning_value", v_maxappls);
				hv.setAttributeValue("turning_sql", "db2 update db cfg using maxappls "+v_maxappls);
				hv.setAttributeValue("comment", "\u4e3a\u6700\u5927\u6d3b\u52a8\u5e94\u7528\u7a0b\u5e8f\u6570  maxappls \u5206\u914d "+v_maxappls+" \u4e2a !");
			}
			else if(str.equals("logfilsiz")){
				hv.setAttributeValue("turning_value", v_logfilsiz);
				hv.setAttributeValue("turning_sql", "db2 update db cfg using logfilsiz "+v_logfilsiz);
				// The fixed 51200 gives 200 MB.
				hv.setAttributeValue("comment", "\u4e3a\u65e5\u5fd7\u6587\u4ef6\u5927\u5c0f  logfilsiz \u5206\u914d "+(v_logfilsiz*4/1024)+" MB!");
			}
			else if(str.equals("logprimary")){
				hv.setAttributeValue("turning_value", v_logprimary);
				hv.setAttributeValue("turning_sql", "db2 update db cfg using logprimary "+v_logprimary);
				hv.setAttributeValue("comment", "\u4e3a\u4e3b\u65e5\u5fd7\u6587\u4ef6\u6570 logprimary \u5206\u914d "+v_logprimary+" \u4e2a !");
			}
			else if(str.equals("logsecond")){
				hv.setAttributeValue("turning_value", v_logsecond);
				hv.setAttributeValue("turning_sql","db2 update db cfg using logsecond "+v_logsecond);
				hv.setAttributeValue("comment", "\u4e3a\u8f85\u52a9\u65e5\u5fd7\u6587\u4ef6\u6570  logsecond \u5206\u914d "+v_logsecond+" \u4e2a !");
			}
			else if(str.equals("mincommit")){
				hv.setAttributeValue("turning_value", v_mincommit);
				hv.setAttributeValue("turning_sql","db2 update db cfg using mincommit "+v_mincommit);
				hv.setAttributeValue("comment", "\u4e3a\u7ec4\u63d0\u4ea4\u8ba1\u6570  mincommit \u5206\u914d "+v_mincommit+" !");
			}
			else if(str.equals("maxlocks")){
				hv.setAttributeValue("turning_value", v_maxlocks);
				hv.setAttributeValue("turning_sql", "db2 update db cfg using maxlocks "+v_maxlocks);
				hv.setAttributeValue("comment", "\u6bcf\u4e2a\u5e94\u7528\u7a0b\u5e8f\u7684\u9501\u5b9a\u767e\u5206\u6bd4\u5217\u8868\u4e3a"+v_maxlocks+"% !");
			}
			else{
				// num_iocleaners, num_ioservers and avg_appls reach this branch.
				hv.setAttributeValue("turning_value", "automatic");
				hv.setAttributeValue("turning_sql","db2 update db cfg using "+str+" automatic");
				hv.setAttributeValue("comment", "\u4e3a "+str+" \u81ea\u52a8\u5206\u914d\u5927\u5c0f!");
			}
			
			list.add(hv);
		}
		HashVO[] rets = list.size() == 0?null: list.toArray(new HashVO[0]);
		return rets;
	}
}
