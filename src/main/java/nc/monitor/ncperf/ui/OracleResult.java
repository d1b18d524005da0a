/*
 * Holds the preset Oracle parameter tables that OraclDbPerfAdvice turns into advice rows. A single
 * static map is keyed by an integer: keys 2 to 8 are per-GB memory profiles, key 0 holds optimizer
 * switches, and negative keys hold groups added by version and OS rules. getInstance fills the map
 * on its first call, and getResultmap returns the map object itself rather than a copy.
 */
package nc.monitor.ncperf.ui;

import java.util.HashMap;
import java.util.Map;

public class OracleResult {
    /**
     * Created by the first getInstance call; once it is non-null, initResult does not run again.
     */
    private static OracleResult result;
    
    /**
     * Static, so every instance shares it; each inner map goes from parameter name to the value
     * placed in the generated statement.
     */
    private static Map<Integer, Map<String, String>> resultmap = new HashMap<Integer, Map<String, String>>();
    
    public Map<Integer, Map<String, String>> getResultmap() {
		return resultmap;
	}

	public static OracleResult getInstance(){
    	if(result==null){
    		result = new OracleResult();
    		initResult();
    	}
    	return result;
    }
	

    private static void initResult(){
    	Map<String, String> map;
    	Map<String, String> map0;
    	Map<String, String> map1;
    	Map<String, String> mapg;
    	Map<String, String> map2;
    	Map<String, String> map3;
    	Map<String, String> map4;
    	Map<String, String> map5;
    	Map<String, String> map6;
    	Map<String, String> map7;
    	Map<String, String> map8;
    	Map<String, String> mapm;
    	
    	map = new HashMap<String, String>();
		map.put("deferred_segment_creation", "FALSE");
		map.put("use_indirect_data_buffers", "FALSE");
		
		// The value carries its own single quotes because addHashvo pastes values unquoted after
		// the equals sign.
		map.put("event","\'10949 trace name context forever, level 1\'" );
		map.put("audit_trail", "NONE");
		
		// The double quotes are part of the key, so the generated alter system statement names
		// this parameter as a quoted identifier; the same holds for the three names under key 0.
		map.put("\"_optimizer_group_by_placement\"", "FALSE");
		
		// Key -1 is added for versions whose text lacks "10".
		resultmap.put(-1, map);
		
		map0 = new HashMap<String, String>();
		map0.put("memory_target", "0");
		map0.put("memory_max_target", "0");
		// Key -2 is added only along with -1, and only when the OS is not Linux; its
		// memory_max_target row is the one getUp8G overwrites with the full memory size.
		resultmap.put(-2, map0);
		
		//自动作业处理
		map1 = new HashMap<String, String>();
		//统计信息收集任务
		map1.put("auto optimizer stats collection", "DISABLED");
		
		//自动空间Advisor任务
		map1.put("auto space advisor", "DISABLED");
		
		map1.put("sql tuning advisor", "DISABLED");
		// Key -3 names automatic tasks; addHashvo replaces their statements with
		// DBMS_AUTO_TASK_ADMIN calls, so DISABLED shows only in the tuningvalue column.
		resultmap.put(-3, map1);
		
		//收集任务
		 mapg = new HashMap<>();
		 mapg.put("gather_stats_job", "DISABLED");
		 // Key -4 is added only for versions containing "10g"; unlike -3 it keeps the generic
		 // alter system statement.
		 resultmap.put(-4, mapg);
		 
		 
		 mapm = new HashMap<String, String>();
		 mapm.put("\"_optimizer_cartesian_enabled\"", "FALSE");
		 mapm.put("\"_b_tree_bitmap_plans\"", "FALSE");
		 mapm.put("\"_optimizer_skip_scan_enabled\"", "FALSE");
		 // Key 0 is not requested by OraclDbPerfAdvice.
		 resultmap.put(0, mapm);
		 		
		 //当内存大于2G，小于8G的处理机制2-8
		 
		//当数据库分配的内存为2G时候：
		map2 = new HashMap<String, String>();
		map2.put("sga_max_size", "1024M");
		map2.put("db_cache_size", "500M");
		map2.put("shared_pool_size", "200M");
		map2.put("processes","80");
		map2.put("log_buffer", "5242880");
		map2.put("pga_aggregate_target", "300M");
		map2.put("sga_target", "0");
		map2.put("large_pool_size", "614400");
		map2.put("java_pool_size", "10971520");
		map2.put("open_cursors", "2000");
		map2.put("workarea_size_policy", "AUTO");
		map2.put("optimizer_index_cost_adj", "40");
		map2.put("optimizer_dynamic_sampling", "4");
		map2.put("lock_sga", "FALSE");
		resultmap.put(2, map2);
		
		//当数据库分配的内存为3G时候：
		map3 = new HashMap<String, String>();
		map3.put("sga_max_size", "1024M");
		map3.put("db_cache_size", "600M");
		map3.put("shared_pool_size", "200M");
		map3.put("processes","90");
		map3.put("log_buffer", "10485760");
		map3.put("pga_aggregate_target", "320M");
		map3.put("sga_target", "0");
		map3.put("large_pool_size", "614400");
		map3.put("java_pool_size", "10971520");
		map3.put("open_cursors", "2000");
		map3.put("workarea_size_policy", "AUTO");
		map3.put("optimizer_index_cost_adj", "40");
		map3.put("optimizer_dynamic_sampling", "4");
		map3.put("lock_sga", "FALSE");
		resultmap.put(3, map3);
		
		//当数据库分配的内存为4G时候
		map4 = new HashMap<String, String>();
		map4.put("sga_max_size", "1600M");
		map4.put("db_cache_size", "1000M");
		map4.put("shared_pool_size", "400M");
		map4.put("processes","120");
		map4.put("log_buffer", "15728640");
		map4.put("pga_aggregate_target", "500M");
		map4.put("sga_target", "0");
		map4.put("large_pool_size", "614400");
		map4.put("java_pool_size", "10971520");
		map4.put("open_cursors", "2000");
		map4.put("workarea_size_policy", "AUTO");
		map4.put("optimizer_index_cost_adj", "40");
		map4.put("optimizer_dynamic_sampling", "4");
		map4.put("lock_sga", "FALSE");
		resultmap.put(4, map4);
		
		//当数据库分配的内存为5G时候
		map5 = new HashMap<String, String>();
		map5.put("sga_max_size", "2500M");
		map5.put("db_cache_size", "1800M");
		map5.put("shared_pool_size", "600M");
		map5.put("processes","120");
		map5.put("log_buffer", "15728640");
		map5.put("pga_aggregate_target", "600M");
		map5.put("sga_target", "0");
		map5.put("large_pool_size", "614400");
		map5.put("java_pool_size", "10971520");
		map5.put("open_cursors", "2000");
		map5.put("workarea_size_policy", "AUTO");
		map5.put("optimizer_index_cost_adj", "40");
		map5.put("optimizer_dynamic_sampling", "4");
		map5.put("lock_sga", "FALSE");
		resultmap.put(5, map5);
		
		//当数据库分配的内存为6G时候
		map6 = new HashMap<String, String>();
		map6.put("sga_max_size", "3200M");
		map6.put("db_cache_size", "2600M");
		map6.put("shared_pool_size", "600M");
		map6.put("processes","140");
		map6.put("log_buffer", "15728640");
		map6.put("pga_aggregate_target", "800M");
		map6.put("sga_target", "0");
		map6.put("large_pool_size", "614400");
		map6.put("java_pool_size", "10971520");
		map6.put("open_cursors", "2000");
		map6.put("workarea_size_policy", "AUTO");
		map6.put("optimizer_index_cost_adj", "40");
		map6.put("optimizer_dynamic_sampling", "4");
		map6.put("lock_sga", "FALSE");
		resultmap.put(6, map6);
		
		//当数据库分配的内存为7G时候
		map7 = new HashMap<String, String>();
		map7.put("sga_max_size", "3800M");
		map7.put("db_cache_size", "3000M");
		map7.put("shared_pool_size", "600M");
		map7.put("processes","160");
		map7.put("log_buffer", "15728640");
		map7.put("pga_aggregate_target", "1000M");
		map7.put("sga_target", "0");
		map7.put("large_pool_size", "614400");
		map7.put("java_pool_size", "10971520");
		map7.put("open_cursors", "2000");
		map7.put("workarea_size_policy", "AUTO");
		map7.put("optimizer_index_cost_adj", "40");
		map7.put("optimizer_dynamic_sampling", "4");
		map7.put("lock_sga", "FALSE");
		resultmap.put(7, map7);
		
		//当数据库分配的内存为8G及以上时候
		map8 = new HashMap<String, String>();
		// Key 8 is used directly for 8 GB and as the base for larger memory. For larger memory,
		// getUp8G recomputes sga_max_size, db_cache_size, shared_pool_size, processes and
		// pga_aggregate_target and keeps the other values.
		map8.put("sga_max_size", "4500M");
		map8.put("db_cache_size", "3800M");
		map8.put("shared_pool_size", "600M");
		map8.put("processes","200");
		map8.put("log_buffer", "20971520");
		map8.put("pga_aggregate_target", "1300M");
		map8.put("sga_target", "0");
		map8.put("large_pool_size", "614400");
		map8.put("java_pool_size", "10971520");
		map8.put("open_cursors", "2000");
		map8.put("workarea_size_policy", "AUTO");
		map8.put("optimizer_index_cost_adj", "40");
		map8.put("optimizer_dynamic_sampling", "4");
		map8.put("lock_sga", "FALSE");
		resultmap.put(8, map8);		
		
    }
}
