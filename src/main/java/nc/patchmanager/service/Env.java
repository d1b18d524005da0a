/*
 * Builds the absolute paths the patch manager uses: the patch repository, backup, temp and index
 * files under IConfigConst.BASEDIR, and the bin scripts and digest cache under NC_HOME. The
 * directory constants end with a separator, so file names can be appended to them directly.
 */
package nc.patchmanager.service;

import java.io.File;

import nc.monitor.pub.IConfigConst;
import nc.monitor.service.center.ServerEnv;

public class Env {
	public static final String PATCH_BASE_DIR = new StringBuilder().append(
			IConfigConst.BASEDIR).append(File.separator).append("patch")
			.append(File.separator).toString();
	public static final String PATCH_REPOSITORY_DIR = new StringBuilder().append(
			Env.PATCH_BASE_DIR).append("repository")
			.append(File.separator).toString();
	public static final String PATCH_BACKUP_DIR = new StringBuilder().append(
			Env.PATCH_BASE_DIR).append("backup")
			.append(File.separator).toString();
	/**
	 * If BASEDIR is /opt/mon, this is /opt/mon/patch/repository/patchrespostoryindex.xml on Unix.
	 */
	public static final String PATCH_INDEX_FILE = new StringBuilder().append(
			Env.PATCH_REPOSITORY_DIR).append("patchrespostoryindex.xml").toString();
	public static final String PATCH_TEMP_DIR = new StringBuilder().append(
			Env.PATCH_BASE_DIR).append("temp").append(File.separator)
			.toString();
	
	/**
	 * Read from ServerEnv during class initialization, so it must stay declared above the
	 * constants built from it.
	 */
	public static final String NC_HOME = ServerEnv.getInstance().getProperty("NC_HOME");	
	public static final String NC_BIN_DIR = new StringBuilder().append(NC_HOME).append(
			File.separator).append("bin").append(File.separator).toString();
	public static final String NC_VERSION_DIGEST = new StringBuilder().append(
			NC_BIN_DIR).append("digest.cache").toString();
	public static final String NC_DEPLOY_PATCH = new StringBuilder().append(
			NC_BIN_DIR).append("deploy").toString();
	public static final String NC_LOGIN_PATCH = new StringBuilder().append(
			NC_BIN_DIR).append("genLoginJar").toString();
	
	public static final String NC_STARTUP = new StringBuilder().append(
			NC_HOME).append(File.separator).append("startup").toString();
	public static final String NC_STOP = new StringBuilder().append(
			NC_HOME).append(File.separator).append("stop").toString();

	/**
	 * The same path as PATCH_INDEX_FILE with .bak appended, so the backup sits beside the index.
	 */
	public static final String PATCH_INDEX_FILE_BACKUP = new StringBuilder().append(
			PATCH_INDEX_FILE).append(".bak").toString();
	public static final String PATCH_INDEX_TRANS_FILE = new StringBuilder().append(
			Env.PATCH_REPOSITORY_DIR).append("patchrespostoryindex.trans").toString();
}
