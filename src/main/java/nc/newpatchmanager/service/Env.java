/*
 * Holds fixed paths as static constants: the patch repository, backup, temp and index files under
 * IConfigConst.BASEDIR, plus locations under NC_HOME such as bin, startup and stop. All values are
 * fixed when the class initializes, so later changes to NC_HOME are not seen.
 */
package nc.newpatchmanager.service;

import java.io.File;

import nc.monitor.pub.IConfigConst;
import nc.monitor.service.center.ServerEnv;

public class Env {
	public static final String PATCH_BASE_DIR =  IConfigConst.BASEDIR + File.separator + "patch" + File.separator;
	public static final String PATCH_REPOSITORY_DIR = PATCH_BASE_DIR + "repository" + File.separator;
	public static final String PATCH_BACKUP_DIR = PATCH_BASE_DIR + "backup" + File.separator;
	public static final String PATCH_INDEX_FILE = PATCH_REPOSITORY_DIR + "patchrespostoryindex.xml";
	public static final String PATCH_TEMP_DIR = PATCH_BASE_DIR + "temp" + File.separator;
	/**
	 * Read once from ServerEnv; if the property is missing, string joining makes every path below
	 * begin with "null".
	 */
	public static final String NC_HOME = ServerEnv.getInstance().getProperty("NC_HOME"); 
	public static final String NC_BIN_DIR = NC_HOME + File.separator +  "bin" + File.separator;
	public static final String NC_VERSION_DIGEST = NC_BIN_DIR + "digest.cache";
	public static final String NC_DEPLOY_PATCH = NC_BIN_DIR + "deploy";
	public static final String NC_LOGIN_PATCH = NC_BIN_DIR + "genLoginJar";
	public static final String NC_STARTUP = NC_HOME + File.separator +  "startup";
	public static final String NC_STOP = NC_HOME + File.separator +  "stop";
	
	public static final String PATCH_INDEX_FILE_BACKUP = PATCH_INDEX_FILE + ".bak";
	
	public static final String PATCH_INDEX_TRANS_FILE = PATCH_REPOSITORY_DIR + "patchrespostoryindex.trans";
	
	/**
	 * Uses '/' instead of File.separator; java.io.File also accepts '/' on Windows.
	 */
	public static final String PATCH_CONFIG_FILE =IConfigConst.BASEDIR+"/conf/patchdatasource.xml";
	
	public static final String PATCH_SERVER_FILE =IConfigConst.BASEDIR+"/conf/patchserveraddr.xml";
}
