/*
 * Applies patch archives to the local home directory and to the other server nodes, and rolls them
 * back, recording each patch's state in the nmc_patch table. On the central side, applying a patch
 * first optionally checks that every server has status 0. It then looks up the stored archive and
 * moves any existing files the archive will replace into a backup folder for that patch id. Next
 * it unpacks the archive, sends the archive bytes to the remote nodes, which run
 * applyPatch(FileVO), marks the patch applied and builds a text report. Rolling back refuses while
 * later applied patches share resources with the patch, deletes the patch's files, restores the
 * backup locally, and sends the zipped backup to the nodes, which run rollback(List, FileVO). The
 * singleton instance and the static server-down flag are shared by all callers.
 */
package nc.newpatchmanager.service;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.process.MonitorEnv;
import nc.monitor.service.process.MwServerInfo;
import nc.ui.pub.lang.LangResUtil;
import nc.vo.jcom.io.FileFilterFactory;
import nc.vo.jcom.io.FileUtil;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class PatchHandler {

	public static final String URL = "http://%s:%s/provision?command=rescan";
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static PatchHandler instance = null;
	/**
	 * Read once when the class loads, from the APPLYPATCH_NEED_SERVERDOWN property (default
	 * false); when true, an apply is stopped if any server's status is not 0.
	 */
	public static boolean applyNeedServerDown = Boolean.parseBoolean(ServerEnv.getInstance().getProp().getProperty("APPLYPATCH_NEED_SERVERDOWN", "false"));// 目前可以配置
	
	private PatchHandler() {

	}

	/**
	 * Returns the shared handler, creating it on first use; there is no synchronization around the
	 * null check.
	 */
	public static PatchHandler getInstance() {
		if (instance == null) {
			instance = new PatchHandler();
		}
		return instance;
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil; null stays null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	
	/**
	 * 客户端发送给服务器节点
	 * 
	 * @param id
	 * @return
	 * @throws RemoteException
	 */
	public boolean applyRemotePatch(String id,String pk_project) throws RemoteException {
		// 校验监控端是否需要关闭
		if (applyNeedServerDown) {
			// Any server with a status other than 0 aborts the apply before any file is touched.
			MwServerInfo[] serverInfos = MonitorEnv.getInstance().getAllServerInfo();
			if (!Toolkit.isEmpty(serverInfos)) {
				for (MwServerInfo serverInfo : serverInfos) {
					if (serverInfo.getStatus() != 0) {
						throw new RemoteException("server is not shutdown!");
					}
				}
			}
		}

		// If no patch matches id and project, nothing below runs and the method still returns
		// true.
		HashVO patchInfo = RespositoryManager.getInstance().queryPatchByid(id,pk_project);
		if (!Toolkit.isEmpty(patchInfo)) {
			String patchPath = RespositoryManager.getInstance().getDestPath(patchInfo);// 补丁包的文件绝对路径
			// Backup must run before unpacking: it copies each file the archive will replace into
			// the backup folder and then deletes the original, which is what rollback later
			// restores; isBackup is true only if at least one existing file was moved.
			List<String> needBackup = getNeedBackupFile(patchPath);
			boolean isBackup = backupFile(needBackup, id);
			try {
				HashVO[] vos = getInstallInfo(patchPath);
				if (!Toolkit.isEmpty(vos)) {
					ZipUtil.unjar(new File(patchPath), vos);
				}
			} catch (Exception e) {
				// Every unpack failure is reported only as "unjar error"; by this point the
				// replaced originals have already been removed from the home directory.
				throw new RemoteException("unjar error");
			}
			 FileVO patch = RespositoryManager.getInstance().downdload(id,pk_project);
			// Each remote node receives the full archive bytes and runs applyPatch(FileVO) on
			// them.
			PatchManager.callRemoteNodes("applyPatch", new Class[] { FileVO.class }, new Object[] { patch });
			updateApplyIndex(id, true, isBackup,pk_project);
			PatchManager.log(new StringBuilder().append("ayyly a patch: ").append("$$patchName=").append(patchInfo.getAttributeValue("patchname")).append(" $$id=").append(id)
					.append(" $$backup=").append(true).toString());
		}
		return true;
	}

	/**
	 * 客户端直接调用 执行对于多服务器的 将补丁下发到各个服务器节点上
	 * 
	 * @param id
	 * @return
	 * @throws RemoteException
	 */
	public Object applyPatch(String id,String pk_project) throws RemoteException {
		// 校验监控端是否需要关闭
		if (applyNeedServerDown) {
			// Same server-down check as applyRemotePatch; it throws rather than returning a
			// message.
			MwServerInfo[] serverInfos = MonitorEnv.getInstance().getAllServerInfo();
			if (!Toolkit.isEmpty(serverInfos)) {
				for (MwServerInfo serverInfo : serverInfos) {
					if (serverInfo.getStatus() != 0) {
						throw new RemoteException("server is not shutdown!");
					}
				}
			}
		}
		HashVO patchInfo = RespositoryManager.getInstance().queryPatchByid(id,pk_project);//通过ID 查询补丁的其他字段
		StringBuffer result = new StringBuffer();
		if (!Toolkit.isEmpty(patchInfo)) {
			String patchPath = RespositoryManager.getInstance().getDestPath(patchInfo);// 补丁包的文件绝对路径
			List<String> needBackup = getNeedBackupFile(patchPath);
			boolean isBackup = backupFile(needBackup, id);
			// Conflicts are only looked up when at least one existing file was replaced; with
			// nothing backed up the report has no conflict section.
			String confictmsg = null;
			if (isBackup) {
				confictmsg = getApplyConflict(id, patchInfo.getStringValue("patchName"),pk_project);
			}
			try {
				HashVO[] vos = getInstallInfo(patchPath);
				if (!Toolkit.isEmpty(vos)) {
					ZipUtil.unjar(new File(patchPath), vos);
				}
			} catch (Exception e) {
				throw new RemoteException("unjar error");
			}
			 FileVO patch = RespositoryManager.getInstance().downdload(id,pk_project);
			// The returned map is read below under the keys success and failure, each holding host
			// text for the report.
			Map<String, String> map = PatchManager.callRemoteNodesForApplyPatch("applyPatch", new Class[] { FileVO.class }, new Object[] { patch }, patchInfo
					.getStringValue("id"), patchInfo.getStringValue("patchName"), "apply");
			updateApplyIndex(id, true, isBackup,pk_project);
			PatchManager.log(new StringBuilder().append("ayyly a patch: ").append("$$patchName=").append(patchInfo.getAttributeValue("patchname")).append(" $$id=").append(id)
					.append(" $$backup=").append(true).toString());
			String success = map.get("success");
			result.append("以下服务器应用此补丁成功：\n");
			if (!Toolkit.isEmpty(success)) {
				result.append(success);
			}
			// The local host is always listed as a success, since the unpack above has already
			// completed on this server.
			result.append(ServerEnv.getInstance().getServiceCenter().getHost() + "\n");
			String failure = map.get("failure");
			if (!Toolkit.isEmpty(failure)) {
				result.append("以下服务器应用此补丁失败：\n");
				result.append(failure + "\n");
			}
			if (!Toolkit.isEmpty(confictmsg)) {
				result.append(confictmsg);
			}
			PatchManager.log(result.toString());
			return result.toString();
		}
		// Callers receive either the String report or Boolean false when the patch is not found.
		return new Boolean(false);
	}

	/**
	 * 获取应用补丁时的补丁覆盖文件
	 * 
	 * @param patchid
	 * @param patchname
	 * @return
	 * @throws RemoteException
	 */
	public String getApplyConflict(String patchid, String patchname,String pk_project) throws RemoteException {
		// Gathers this patch's resource list: modifiedJavaClasses, followed by every patchext
		// content row in showorder. The pieces are concatenated with nothing between them and then
		// split on commas, so "a.class,b.class" plus ",c.class" yields three entries.
		String querysql = new StringBuilder().append("select modifiedJavaClasses from nmc_patch where id='").append(escapeSql(patchid)).append("'").toString();
		StringBuffer modifiedbuf = new StringBuffer();
		HashVO[] queryVos = null;
		try {
			queryVos = DBUtil.getInstance().queryVoBySql(querysql);
			if (Toolkit.isEmpty(queryVos)) {
				return null;
			}
			modifiedbuf.append(queryVos[0].getStringValue("modifiedJavaClasses"));
			querysql = new StringBuilder().append("select content from nmc_patchsqltext where id='").append(escapeSql(patchid)).append("' and contenttype='patchext' order by showorder").toString();
			queryVos = DBUtil.getInstance().queryVoBySql(querysql);
			if (!Toolkit.isEmpty(queryVos)) {
				for (HashVO sqlVo : queryVos) {
					modifiedbuf.append(sqlVo.getStringValue("content"));
				}
			}
		} catch (Exception e1) {
			// Query failures are only printed; the method continues with whatever was gathered,
			// and an empty result returns null.
			e1.printStackTrace();
		}
		if (Toolkit.isEmpty(modifiedbuf)) {
			return null;
		}
		String[] resources = modifiedbuf.toString().split(",");
		List resourcelist = Arrays.asList(resources);
		String nchome = RespositoryManager.getNCHome();
		// Candidates are other applied patches in the same home directory, newest applytime first,
		// narrowed to the project when one is given.
		String sql = new StringBuilder().append("select id,patchName,modifiedJavaClasses from nmc_patch where nchome='").append(nchome).append("'").append(" and apply='true' and id!='").append(escapeSql(patchid)).append("'").toString();
		if (!Toolkit.isEmpty(pk_project)) {
			sql = sql + " and pk_project='" + escapeSql(pk_project) + "'";
		}
		sql += " order by applytime desc ";
		try {
			 // The rows returned here are listed in the report by id and patchname; an empty
			 // result means no conflict and null is returned.
			 HashVO[] vos = DBUtil.getInstance().getConfilicPatch(sql,pk_project,nchome,resourcelist);
			if (!Toolkit.isEmpty(vos)) {
				StringBuffer buf = new StringBuffer("此补丁覆盖了以下补丁，建议回归测试：\n");
				for (HashVO vo : vos) {
					String id = vo.getStringValue("id");
					String name = vo.getStringValue("patchname");
					buf.append("补丁id=" + id + "补丁名称=" + name + "\n");
				}
				return buf.toString();
			} else {
				return null;
			}
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}

	}

	/**
	 * Scans the archive for an entry named exactly installpatch.xml and converts it with the tag
	 * name copy; the result stays null when no such entry exists, and ZipUtil.unjar is then
	 * skipped by callers.
	 */
	private HashVO[] getInstallInfo(String patchPath) throws RemoteException {
		ZipFile file = null;
		HashVO[] hashvos = null;
		try {
			file = new ZipFile(patchPath);
			Enumeration<ZipEntry> zipentrys = file.getEntries();
			while (zipentrys.hasMoreElements()) {
				ZipEntry zipentry = zipentrys.nextElement();
				if (!zipentry.getName().equals("installpatch.xml")) {
					continue;
				}
				InputStream in = file.getInputStream(zipentry);
				if (in != null) {
					try {
						hashvos = Xml2HashVO.convertToVO(in, "copy");
					} catch (Exception e) {
						// A conversion error is rethrown as RemoteException carrying only the
						// message.
						throw new RemoteException(e.getMessage());
					}
				}
				if (in != null) {
					in.close();
				}
				file.close();
				break;
			}
		} catch (IOException e) {
			throw new RemoteException(e.getMessage());
		}
		return hashvos;

	}

	/**
	 * 扫描 tip 新内容
	 */
	public void rescan() {
		// A blank master host falls back to the loopback address 127.0.0.1.
		MwServerInfo msi = MonitorEnv.getInstance().getMaster();
		String host = msi.getHost();
		if (host == null || host.trim().equals("")) {
			host = "127.0.0.1";
		}
		String urlStr = String.format(URL, host, msi.getPort());
		URL url = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Enabling output and opening the output stream makes HttpURLConnection send a POST;
			// opening the input stream completes the exchange, but the response body is not read.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.getOutputStream();// 请求内容
			conn.getInputStream();// 请求返回值
		} catch (Exception e) {
			// Failures are only printed, so a rescan that fails does not stop the caller.
			e.printStackTrace();
		}
	}

	/**
	 * Node-side apply: writes the received bytes to a temporary archive, clears the files it will
	 * replace, unpacks it, and always deletes the temporary file.
	 */
	public boolean applyPatch(FileVO patch) throws RemoteException {
		// The path is the temp directory string followed directly by the patch name, with no
		// separator added here.
		String tmpName = new StringBuilder().append(Env.PATCH_TEMP_DIR).append(patch.getName()).toString();
		if (!new File(Env.PATCH_TEMP_DIR).exists()) {
			new File(Env.PATCH_TEMP_DIR).mkdirs();
		}
		Toolkit.writeFile(tmpName, patch.getContent());
		List<String> needBackup = getNeedBackupFile(tmpName);
		// When the patch is flagged for backup, existing files are moved into the backup folder
		// for this id; otherwise they are deleted outright with no copy kept.
		if (patch.isBackup()) {
			backupFile(needBackup, patch.getId());
		} else {
			deleteFile(needBackup);
		}
		try {
			HashVO[] vos = getInstallInfo(tmpName);
			if (!Toolkit.isEmpty(vos)) {
				ZipUtil.unjar(new File(tmpName), vos);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("unjar error");
		} finally {
			// Runs whether the unpack succeeds or fails, so no temporary archive is left behind.
			new File(tmpName).delete();
		}
		PatchManager.log(new StringBuilder().append("ayyly a patch: ").append("$$patchName=").append(patch.getName()).append(" $$id=").append(patch.getId()).append(" $$backup=")
				.append(patch.isBackup()).toString());
		return true;
	}

	/**
	 * 更新补丁的应用状态
	 * 
	 * @param id
	 * @param isApply
	 * @param isBackup
	 */
	private void updateApplyIndex(String id, boolean isApply, boolean isBackup,String pk_project) throws RemoteException {
		// Both branches stamp ts with the current time, which checkPatchReference compares to
		// decide which patches came later. Only the apply branch sets applytime, which
		// getApplyConflict orders by.
		String sql = null;
		String nchome = RespositoryManager.getNCHome();
		id = escapeSql(id);
		pk_project = escapeSql(pk_project);
		// With an empty id no statement is built or run.
		if (!Toolkit.isEmpty(id)) {
			if (isApply) {
				sql = new StringBuilder().append("update nmc_patch set apply='").append(isApply)
						.append("',isbackup='")
						.append(isBackup)
						.append("' ,ts='")
						.append(Toolkit.getCurTime())
						.append("',lastmodifier='")
						.append(ServerEnv.getInstance().getUserName())
						.append("',applytime='")
						.append(Toolkit.getCurTime())
						.append("' where id='")
						.append(id).append("' ").toString();
				if (!Toolkit.isEmpty(pk_project)) {
					sql += " and pk_project='" + pk_project + "' ";
				}
				if (!Toolkit.isEmpty(nchome)) {
					sql += " and nchome='" + nchome + "'";
				}
			} else {
				sql = new StringBuilder().append("update nmc_patch set apply='").append(isApply)
						.append("',isbackup='")
						.append(isBackup)
						.append("' ,ts='")
						.append(Toolkit.getCurTime())
						.append("',lastmodifier='")
						.append(ServerEnv.getInstance().getUserName()).append("' where id='").append(id)
						.append("' ").toString();
				if (!Toolkit.isEmpty(pk_project)) {
					sql += " and pk_project='" + pk_project + "' ";
				}
				if (!Toolkit.isEmpty(nchome)) {
					sql += " and nchome='" + nchome + "'";
				}
			}
			try {
				DBUtil.getInstance().execUpdate(sql);
			} catch (Exception e) {
				// Any database failure is reported as the patch database not being configured,
				// regardless of the actual cause.
				throw new RemoteException(LangResUtil.getInstance().getRes("您还没有配置补丁数据库的相关信息,请先配置补丁数据库的相关信息"));
			}
		}
	}

	/**
	 * Returns the names of all non-directory archive entries under replacement/, prefix kept.
	 * Callers strip it to get the path under the home directory, e.g. replacement/modules/a.jar
	 * maps to NC_HOME/modules/a.jar.
	 */
	private List<String> getNeedBackupFile(String patchName) throws RemoteException {
		List<String> backups = new ArrayList<String>();
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(new File(patchName));
			Enumeration<ZipEntry> en = zipFile.getEntries();
			while (en.hasMoreElements()) {
				ZipEntry zipEntry = en.nextElement();
				if (zipEntry.getName().startsWith("replacement/")) {
					if (!zipEntry.isDirectory()) {
						backups.add(zipEntry.getName());
					}
				}
			}
			return backups;
		} catch (IOException e) {
			e.printStackTrace();
			throw new RemoteException(e.getMessage());
		} finally {
			try {
				if (zipFile != null) {
					// Closed in finally so the archive is released on both the success and the
					// error path.
					zipFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 备份补丁将替换的文件
	 * 
	 * @param fileNames
	 * @param id
	 * @return
	 */
	private boolean backupFile(List<String> fileNames, String id) {
		// Files that do not exist in the home directory are skipped, and an empty list returns
		// false without creating the backup folder.
		boolean isBackup = false;
		if (!Toolkit.isEmpty(fileNames)) {
			if (!new File(Env.PATCH_BACKUP_DIR).exists()) {
				new File(Env.PATCH_BACKUP_DIR).mkdirs();
			}
			String backDir = new StringBuilder().append(Env.PATCH_BACKUP_DIR).append(File.separator).append(id).toString();
			for (String fileName : fileNames) {
				// An entry equal to the bare prefix leaves an empty name and is skipped.
				fileName = fileName.substring("replacement/".length());
				if (!Toolkit.isEmpty(fileName)) {
					String resPath = new StringBuilder().append(Env.NC_HOME).append(File.separator).append(fileName).toString();
					File file = new File(resPath);
					if (file.exists()) {
						String destPath = new StringBuilder().append(backDir).append(File.separator).append(fileName).toString();
						// The parent folder is cut at the last forward slash, which zip entry
						// names use as their separator.
						String destDir = destPath.substring(0, destPath.lastIndexOf("/"));
						if (!new File(destDir).exists()) {
							new File(destDir).mkdirs();
						}
						RespositoryManager.getInstance().copyFile(resPath, destPath);
						File destFile = new File(destPath);
						// Copies the original's modification time onto the backup, so restored
						// files keep their old timestamp.
						destFile.setLastModified(file.lastModified()); // 修改时间
						// Removing the original leaves its path free for the unpack that follows.
						file.delete();// 删除该文件
						isBackup = true;
					}
				}
			}
			return isBackup;
		} else {
			return isBackup;
		}

	}

	/**
	 * Used by node-side apply when no backup is wanted: removes each existing target file without
	 * copying it first.
	 */
	private void deleteFile(List<String> fileNames) {
		if (!Toolkit.isEmpty(fileNames)) {
			for (String fileName : fileNames) {
				fileName = fileName.substring("replacement/".length());
				String resPath = new StringBuilder().append(Env.NC_HOME).append(File.separator).append(fileName).toString();
				File file = new File(resPath);
				if (file.exists()) {
					file.delete();
				}
			}
		} else {
			return;
		}
	}

	/**
	 * 回滚补丁并通知各服务器节点
	 * 
	 * @param id
	 * @throws RemoteException
	 */
	public String rollback(String id,String pk_project) throws RemoteException {

		// Checks run in order: patch missing throws, overlap with later patches returns a message,
		// then running servers return a message; the first two checks leave all files unchanged.
		HashVO patchInfo =  RespositoryManager.getInstance().queryPatchByid(id,pk_project);
		if (Toolkit.isEmpty(patchInfo)) {
			throw new RemoteException("patch not found!");
		}
		// A non-empty message names later patches that must be rolled back first.
		String msg = checkPatchReference(id, patchInfo);
		if (!Toolkit.isEmpty(msg)) {
			return msg;
		}
		// 校验监控端是否需要关闭
		if (applyNeedServerDown) {
			MwServerInfo[] serverInfos = MonitorEnv.getInstance().getAllServerInfo();
			if (!Toolkit.isEmpty(serverInfos)) {
				for (MwServerInfo serverInfo : serverInfos) {
					if (serverInfo.getStatus() != 0) { // 不为监控端关闭状态的服务器
						return "server is not shutdown!";
					}
				}
			}
		}
		List<String> needBackup = null;
		if (!Toolkit.isEmpty(patchInfo)) {
			// Deletes every file the archive placed under the home directory, logging each
			// removal.
			String patchPath = RespositoryManager.getInstance().getDestPath(patchInfo);// 补丁包的文件绝对路径
			needBackup = getNeedBackupFile(patchPath);
			if (!Toolkit.isEmpty(needBackup)) {
				for (String backupPath : needBackup) {
					backupPath = backupPath.substring("replacement/".length());
					if (new File(new StringBuilder().append(Env.NC_HOME).append(File.separator).append(backupPath).toString()).exists()) {
						new File(new StringBuilder().append(Env.NC_HOME).append(File.separator).append(backupPath).toString()).delete();
						PatchManager.log("rollback delete file: " + new File(new StringBuilder().append(Env.NC_HOME).append(File.separator).append(backupPath).toString()).getAbsolutePath());
					}
				}
			}
		}
		// The id is appended with no separator here, unlike backupFile, which inserts
		// File.separator.
		String patchDir = new StringBuilder().append(Env.PATCH_BACKUP_DIR).append(id).toString();
		File patchDirFile = new File(patchDir);
		List<File> backup = FileUtil.listFiles(patchDirFile, FileFilterFactory.fileFileFilter());
		FileVO vo = new FileVO();
		vo.setId(id);
		vo.setName((String) patchInfo.getAttributeValue("patchname"));
		StringBuffer result = new StringBuffer();
		Map<String, String> map = new HashMap<String, String>();
		if (!Toolkit.isEmpty(backup)) {
			if (!new File(Env.PATCH_TEMP_DIR).exists()) {
				new File(Env.PATCH_TEMP_DIR).mkdirs();
			}
			String tmpJar = new StringBuilder().append(Env.PATCH_TEMP_DIR).append(id).append(".zip").toString();
			try {
				// The backup folder is zipped to a temporary id.zip and unpacked over the home
				// directory to restore the originals locally; the same bytes are then sent to the
				// nodes.
				ZipUtil.jar(new File(patchDir), new File(tmpJar), false);
				ZipUtil.unBackJar(new File(tmpJar), new File(new StringBuilder().append(Env.NC_HOME).append(File.separatorChar).toString()));
			} catch (IOException e) {
				throw new RemoteException("zip file error!");
			}
			vo.setContent(Toolkit.getFileBytes(tmpJar));
			vo.setFileSize(vo.getContent().length);
			map = PatchManager.callRemoteNodesForApplyPatch("rollback", new Class[] { List.class, FileVO.class }, new Object[] { needBackup, vo }, patchInfo.getStringValue("id"),
					(String) patchInfo.getAttributeValue("patchname"), "回滚");
		} else {
			// With no backup, nodes receive null content and only delete the patch's files.
			vo.setContent(null);
			vo.setFileSize(0);
			map = PatchManager.callRemoteNodesForApplyPatch("rollback", new Class[] { List.class, FileVO.class }, new Object[] { needBackup, vo }, patchInfo.getStringValue("id"),
					(String) patchInfo.getAttributeValue("patchname"), "回滚");
		}
		// Marks the patch not applied and not backed up, and stamps a new ts.
		updateApplyIndex(id, false, false,pk_project);
		PatchManager.log(new StringBuilder().append("roolback a patch: ").append("$$patchName=").append(patchInfo.getAttributeValue("patchname")).append(" $$id=").append(id).toString());
		String successstr = map.get("success");
		result.append("以下服务器回滚此补丁成功：\n");
		if (!Toolkit.isEmpty(successstr)) {
			result.append(successstr);
		}
		// The local host is always reported as successful, since files here were already deleted
		// and restored.
		result.append(ServerEnv.getInstance().getServiceCenter().getHost() + "\n");
		String failure = map.get("failure");
		if (!Toolkit.isEmpty(failure)) {
			result.append("以下服务器回滚此补丁失败：\n");
			result.append(failure + "\n");
		}
		return result.toString();
	}

	/**
	 * 判断补丁回滚时涉及的资源文件是否被其它已应用的补丁覆盖
	 * @param id
	 * @param patchInfo
	 * @return
	 * @throws RemoteException
	 */
	private String checkPatchReference(String id, HashVO patchInfo) throws RemoteException {
		// A blank modifiedJavaClasses on the passed record means no check is done and null is
		// returned.
		String resourceStr = patchInfo.getStringValue("modifiedJavaClasses");
		String ts = patchInfo.getStringValue("ts");
		String nchome = patchInfo.getStringValue("nchome");
		String pk_project = patchInfo.getStringValue("pk_project");
		patchInfo.getStringValue("patchName");
		StringBuffer resourcebuf = new StringBuffer();
		if (Toolkit.isEmpty(resourceStr)) {
			return null;
		}
		// The resource list is re-read from the database, in the same way as in getApplyConflict,
		// with commas splitting the concatenated text.
		String querysql = new StringBuilder().append("select modifiedJavaClasses from nmc_patch where nmc_patch.id='").append(escapeSql(id)).append("'").toString();
		HashVO[] queryVos = null;
		try {
			queryVos = DBUtil.getInstance().queryVoBySql(querysql);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (Toolkit.isEmpty(queryVos)) {
			return null;
		} 
		resourcebuf.append(queryVos[0].getStringValue("modifiedJavaClasses"));
		querysql = new StringBuilder().append("select content from nmc_patchsqltext where id='").append(escapeSql(id)).append("' and contenttype='patchext'  order by showorder").toString();
		try {
			queryVos = DBUtil.getInstance().queryVoBySql(querysql);
			if (!Toolkit.isEmpty(queryVos)) {
				for (HashVO sqlVo : queryVos) {
					String content = sqlVo.getStringValue("content");
					resourcebuf.append(content);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] resources = resourcebuf.toString().split(",");
		// Candidates are applied patches whose ts is later than this patch's. With
		// updateApplyIndex stamping ts on each apply, these are patches applied after this one,
		// compared as strings.
		String sql = new StringBuilder().append("select modifiedJavaClasses,id,patchName from nmc_patch where apply='true' and ts>'").append(ts).append("'").toString();
		if (!Toolkit.isEmpty(nchome)) {
			sql = sql + " and nchome='" + nchome + "'";
		}
		if (!Toolkit.isEmpty(pk_project)) {
			sql = sql + " and pk_project='" + pk_project + "'";
		}
		try {
			HashVO[] confictvos = DBUtil.getInstance().getConfilicPatch(sql, pk_project, nchome, Arrays.asList(resources));
			if (!Toolkit.isEmpty(confictvos)) {
				// Any overlapping candidate blocks the rollback; the message asks for those
				// patches to be rolled back first.
				StringBuffer buf = new StringBuffer("此补丁已被覆盖，请先回滚以下补丁：\n");
				for (HashVO vo : confictvos) {
					buf.append("补丁id=" + vo.getStringValue("id") + "补丁名称=" + vo.getStringValue("patchname") + "\n");
				}
				return buf.toString();
			} else {
				return null;
			}
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * 在服务器节点上回滚补丁：删除补丁文件并恢复备份
	 * 
	 * @param backup
	 * @return
	 * @throws RemoteException
	 */
	public boolean rollback(List<String> backupClass, FileVO backup) throws RemoteException {
		// Node-side rollback: deletes the patch's files, then unpacks the received backup archive
		// over the home directory if it has content.
		if (!Toolkit.isEmpty(backupClass)) {
			for (String backupPath : backupClass) {
				// Entry names arrive with the replacement/ prefix, which is stripped to form the
				// home-directory path.
				backupPath = backupPath.substring("replacement/".length());
				if (new File(new StringBuilder().append(Env.NC_HOME).append(File.separator).append(backupPath).toString()).exists()) {
					new File(new StringBuilder().append(Env.NC_HOME).append(File.separator).append(backupPath).toString()).delete();
					PatchManager.log("rollback delete file: " + new File(new StringBuilder().append(Env.NC_HOME).append(File.separator).append(backupPath).toString()).getAbsolutePath());
				}
			}
		}
		if (!new File(Env.PATCH_TEMP_DIR).exists()) {
			new File(Env.PATCH_TEMP_DIR).mkdirs();
		}

		// Null or empty content means the central side had no backup, so only the deletions above
		// take effect.
		if (!Toolkit.isEmpty(backup.getContent())) {
			String tmpJar = new StringBuilder().append(Env.PATCH_TEMP_DIR).append(File.separator).append(backup.getId()).append(".jar").toString();
			Toolkit.writeFile(tmpJar, backup.getContent());
			try {
				ZipUtil.unBackJar(new File(tmpJar), new File(new StringBuilder().append(Env.NC_HOME).append(File.separatorChar).toString()));
			} catch (IOException e) {
				throw new RemoteException("unjar file error!");
			} finally {
				// The temporary archive is removed whether or not the restore succeeded.
				new File(tmpJar).delete();
			}
		}
		PatchManager.log(new StringBuilder().append("rollback a patch: ").append("$$patchName=").append(backup.getName()).append(" $$id=").append(backup.getId()).toString());
		return true;
	}

}
