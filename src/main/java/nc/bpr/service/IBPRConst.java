/*
 * Constants shared by the BPR service classes: configuration directories and tokens for each
 * product version, element and attribute names read from module XML files, result keys, and the
 * property keys of the schedule file. It extends IMonitorConst, so implementers also see the
 * monitor constants.
 */
package nc.bpr.service;

import nc.monitor.pub.IMonitorConst;

/**
 * BPR提供的一些可能用到的常量
 * 提供以下常量：
 * BPR服务名 | BPR配置文件默认路径 | BPR配置文件相关标签 | BPR结果 | BPR调度配置参数
 * 
 */
public interface IBPRConst extends IMonitorConst {

	//系统配置
	/**
	 * BPR服务名
	 */
	public static final String BPR_SERVICE_NAME="bprcentral";
	
	//配置文件路径
	public static final String BPR_CONFIG_PATH_5X = "./conf/bpr/5.x/";
	/**
	 * These paths are relative to the process working directory.
	 */
	public static final String BPR_CONFIG_PATH_6X = "./conf/bpr/6.x/";
	public static final String BPR_NC_VERSION = "bpr_nc_version";
	/**
	 * These are tokens compared with equals in getConfigPath, not version strings read from the
	 * database.
	 */
	public static final String BPR_NC_VERSION_5X = "bpr_nc_version_5x";
	public static final String BPR_NC_VERSION_6X = "bpr_nc_version_6x";
	
	///////////////////////////////插件配置文件xml对应的域//////////////////////////////////////
	public static final String BPR_CONFIG_XML_FILE_NAME = "filename";
	/**
	 * The name attribute on the first module-summary entry gives the module name used for
	 * captions.
	 */
	public static final String BPR_CONFIG_XML_MODULE = "module-summary";
	public static final String BPR_CONFIG_XML_NAME = "name";
	/**
	 * The item entries are parsed into the configuration VOs passed to the plugin.
	 */
	public static final String BPR_CONFIG_XML_ITEM = "item";
	public static final String BPR_CONFIG_XML_GROUP = "group";
	public static final String BPR_CONFIG_XML_FUNCTION = "function";
	public static final String BPR_CONFIG_XML_SQL = "sql";
	
	//BPR结果
	public static final String BPR_REPORT_URL = "report_url";
	public static final String BPR_REPORT_COST_TIME = "cost_time";
	
	
	//BPR调度文件配置参数
	public static final String BPR_SCHEDULE_ENABLE = "BPR_SCHEDULE_ENABLE";
	/**
	 * Each key serves both as the property name in the schedule file and as the attribute name on
	 * the configuration VO.
	 */
	public static final String BPR_SCHEDULE_FIRST_RUN_TIME = "BPR_SCHEDULE_FIRST_RUN_TIME";
	public static final String BPR_SCHEDULE_INTERVAL_HOURS = "BPR_SCHEDULE_INTERVAL_HOURS";
	public static final String BPR_SCHEDULE_EMAIL_ADDR = "BPR_SCHEDULE_EMAIL_ADDR";
}
