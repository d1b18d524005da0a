/*
 * Builds Oracle tuning advice rows from the preset tables in OracleResult. Memory of 8 GB or less
 * uses the table for that exact size, while larger memory starts from the 8 GB rows and overwrites
 * the main memory parameters with values scaled from the input. getDbPerfAdvice stores memory, OS
 * and version in fields that the private helpers then read, so those fields must be set before any
 * helper runs.
 */
package nc.monitor.ncperf.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nc.monitor.pub.HashVO;

public class OraclDbPerfAdvice implements IDbPerfAdvice {
	private String dbversion;

	private String os;

	private Integer mem;

	@Override
	public HashVO[] getDbPerfAdvice(DbParamVo vo) throws Exception {
		String memory = vo.getMem();
		mem = Integer.valueOf(memory);
		os = vo.getOs();
		dbversion = vo.getDbversion();
		// oracle数据库，分配内存大于8G
        if (mem <= 8) {
        	return getBelow8G(mem);
        }else{
        	return getUp8G();
        }

		

	}
	
	private HashVO[] getUp8G(){
		HashVO[] vos = getBelow8G(8);
		
		double pga_aggregate_target = 0;
		double sga_max_size = 0;
		double shared_pool_size = 0;
		double db_cache_size = 0;
		double others = 0;
		int processes = 0;
		double memory_max_target = 0;

		// Example 16 GB: pga is 0.15*16384 = 2457.6, below 6000, and sga is 0.7*16384 = 11468.8.
		// Example 40 GB: 6144 reaches the cap, so pga is 6000 and sga is 0.85*40960 - 6000 =
		// 28816.
		if(0.15 * mem * 1024 < 6000){
			pga_aggregate_target = 0.15 * mem * 1024;
			sga_max_size = 0.7 * mem * 1024;
		}else{
			pga_aggregate_target = 6000; 
			sga_max_size = 0.85 * mem * 1024 - 6000;
		}
	
		shared_pool_size = 0.15 * sga_max_size;
		// For 16 GB the shared pool of 1720.32 is under 2000, so others is also 1720.32 and the db
		// cache is 8028.16. For 40 GB the shared pool of 4322.4 caps others at 2000, leaving a db
		// cache of 22493.6.
		if(shared_pool_size < 2000)
			others = 0.15 * sga_max_size;
		else
			others = 2000;
		db_cache_size = sga_max_size - shared_pool_size - others;
		processes = 35 * mem;
		memory_max_target = mem * 1024;
		
		// Only rows already present are updated; a memory_max_target row exists only when the
		// version lacks "10" and the OS is not Linux. Values are doubles, so the text reads like
		// 2457.6M.
		for(HashVO vo:vos){
			String name = (String)vo.getAttributeValue("NAME");
			if(name.equals("pga_aggregate_target")){
				vo.setAttributeValue("tuningvalue", pga_aggregate_target +"M");
				String sql = "alter system set  pga_aggregate_target =' "+pga_aggregate_target+"M ' scope=spfile;";
				vo.setAttributeValue("turning_sql", sql);
			}else if(name.equals("sga_max_size")){
				vo.setAttributeValue("tuningvalue", sga_max_size + "M");
				String sql = "alter system set  sga_max_size =' "+sga_max_size+"M ' scope=spfile;";
				vo.setAttributeValue("turning_sql", sql);
			}else if(name.equals("shared_pool_size")){
				vo.setAttributeValue("tuningvalue", shared_pool_size +"M");
				String sql = "alter system set  shared_pool_size =' "+shared_pool_size+"M ' scope=spfile;";
				vo.setAttributeValue("turning_sql", sql);
			}else if(name.equals("db_cache_size")){
				vo.setAttributeValue("tuningvalue", db_cache_size+"M");
				String sql = "alter system set  db_cache_size =' "+db_cache_size+"M ' scope=spfile;";
				vo.setAttributeValue("turning_sql", sql);
			}else if(name.equals("processes")){
				vo.setAttributeValue("tuningvalue", processes);
				String sql = "alter system set  processes = "+ processes + "  scope=spfile;";
				vo.setAttributeValue("turning_sql", sql);
			}else if(name.equals("memory_max_target")){
				vo.setAttributeValue("tuningvalue", memory_max_target + "M");
				String sql = "alter system set  memory_max_target =' "+memory_max_target+"M ' scope=spfile;";
				vo.setAttributeValue("turning_sql", sql);
				
			}
		
		}
		return vos;
	}

	private HashVO[] getBelow8G(int Mem){
		List<HashVO> list = new ArrayList<HashVO>(); 
		
		addHashvo(Mem,list);
		
		// Example: 11g on Linux gets the size table, -1 and -3; 11g on Windows also gets -2; 10g
		// gets the size table and -4.
		if (dbversion.indexOf("10") <= -1) {
			addHashvo(-1,list);
            if (!os.equalsIgnoreCase("linux")) {
            	addHashvo(-2,list);
            }
        }
        if (dbversion.indexOf("10g") <= -1) {
        	addHashvo(-3,list);
        }
        if(dbversion.indexOf("10g")!= -1){
        	
        	addHashvo(-4,list);
        }

		return list.toArray(new HashVO[0]);
	}
	
	private void addHashvo(int num,List<HashVO> list){
		HashVO vo;
		String sql;
		String value;
		Map<String, String> map1;
		Set<String> set1;
		map1 = OracleResult.getInstance().getResultmap().get(num);
		set1 = map1.keySet();
		for(String str:set1){
			vo = new HashVO();
			//存放内存大小
			vo.setAttributeValue("MEM_GB", mem);
			//名称
			vo.setAttributeValue("NAME", str);
			value = map1.get(str);
			vo.setAttributeValue("tuningvalue", value);
			//sql语句
			sql = "alter system set  " +str +" = " + value + "  scope=spfile;";
			
			//处理auto optimizer stats collection
			if(str.indexOf("auto optimizer stats collection")!=-1){
				sql="BEGIN dbms_auto_task_admin.disable(client_name => 'auto optimizer stats collection',operation   => NULL,window_name => NULL);end;";
				
			}
			//处理auto space advisor
			if(str.indexOf("auto space advisor")!=-1){
				sql="DBMS_AUTO_TASK_ADMIN.disable( client_name => 'auto space advisor',operation   => NULL, window_name => NULL);";
			}
			//处理sql tuning advisor
			if(str.indexOf("sql tuning advisor")!=-1){
				sql = "  DBMS_AUTO_TASK_ADMIN.disable(client_name => 'sql tuning advisor',operation => NULL,window_name => NULL);END;";
			}
			
			// Keys naming the three automatic tasks get DBMS_AUTO_TASK_ADMIN calls in place of the
			// alter system text. Other keys, gather_stats_job included, keep the generic
			// statement. Row order follows HashMap iteration.
			vo.setAttributeValue("turning_sql", sql);
			list.add(vo);
			
		}
	}
	

}
