/*
 * Labels for a master high-availability scheme, read through LangResUtil, plus the scheme
 * directory, which is the fixed relative path ./masterha/.
 */
package nc.ha.master;

import nc.ui.pub.lang.LangResUtil;

/**
 * Interface fields are static and final, so each LangResUtil lookup runs once, when the interface
 * is initialized, and the value is then kept.
 */
public interface IMasterHAConst {

	/** 名称 */
	String MASTER_HA_SCHEME_NAME = LangResUtil.getInstance().getRes("名称");
	
	/** 描述 */
	String MASTER_HA_SCHEME_DESC = LangResUtil.getInstance().getRes("描述");
	
	/** 备用Master */
	String MASTER_HA_SCHEME_MASTER = LangResUtil.getInstance().getRes("备用Master");
	
	/** profile路径 */
	String MASTER_HA_SCHEME_PROF = LangResUtil.getInstance().getRes("Profile路径");
	
	/** 目录 */
	String MASTER_HA_SCHEME_DIR = "./masterha/";
	
	/** 脚本路径 */
	String MASTER_HA_SCHEME_SCRIPT_PATH = LangResUtil.getInstance().getRes("方案脚本路径");
	
	/** 切换脚本 */
	String MASTER_HA_SCHEME_SWITCH = LangResUtil.getInstance().getRes("切换脚本");
	
	/** 恢复脚本 */
	String MASTER_HA_SCHEME_RECOVERY = LangResUtil.getInstance().getRes("恢复脚本");
}
