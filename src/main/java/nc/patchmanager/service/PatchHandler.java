/*
 * Applies and rolls back patch jars in Env.NC_HOME, both on this node and, through PatchManager,
 * on remote nodes. applyPatch(id, filepath) looks up the patch record and moves aside the files
 * the jar will overwrite into a backup directory for that id. It then unpacks the jar, sends it to
 * remote nodes (which run applyPatch(FileVO)) and marks the record applied in the index file.
 * rollback(id, fileName) first refuses if a later applied patch overlaps. It then deletes the
 * patch's files, rebuilds a jar from the backup directory, unpacks it and sends it to remote nodes
 * (which run rollback(List, FileVO)). The static applyNeedServerDown flag gates both operations.
 */
package nc.patchmanager.service;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.process.MonitorEnv;
import nc.monitor.service.process.MwServerInfo;
import nc.ui.pub.lang.LangResUtil;
import nc.vo.jcom.io.FileFilterFactory;
import nc.vo.jcom.io.FileUtil;

public class PatchHandler {
	/**
	 * Template filled by rescan with the master's host and port; rescan opens both streams so the
	 * request is sent, and it only prints failures.
	 */
	public final static String URL = "http://%s:%s/provision?command=rescan";
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static PatchHandler instance = null;
	
	private PatchHandler() {
		
	}
	
	public static PatchHandler getInstance(){
		if(instance == null){
			instance = new PatchHandler();
		}
		return instance;
	}
	
	/**
	 * Read once when the class loads, defaulting to false; when true, both apply and rollback
	 * require every server to report status 0.
	 */
	public static boolean applyNeedServerDown = Boolean.parseBoolean(ServerEnv.getInstance().getProp().getProperty("APPLYPATCH_NEED_SERVERDOWN", "false"));
	
	/**
	 * Returns Boolean true when there is neither a conflict text nor a remote message, otherwise a
	 * String array holding whichever is present, conflict first. If no record matches id, nothing
	 * is applied and true is returned.
	 */
	public Object applyPatch(String id,String filepath) throws RemoteException{
		if(applyNeedServerDown){
			MwServerInfo[] serverInfos = MonitorEnv.getInstance().getAllServerInfo();
			if(!Toolkit.isEmpty(serverInfos)){
				for(MwServerInfo serverInfo:serverInfos){
					// Any status other than 0 counts as running; apply throws here, while rollback
					// returns the same text as its result.
					if(serverInfo.getStatus() != 0){
						throw new RemoteException("server is not shutdown!");
					}
				}
			}
		}
		
		String conflicRes = null;
		String msg = null;
		HashVO patchInfo = RespositoryManager.getInstance().queryPatchByid(id, filepath);
		if(!Toolkit.isEmpty(patchInfo)){
			String patchPath = RespositoryManager.getInstance().getDestPath(patchInfo);
			// The list is read from the jar before unpacking, so it names exactly the files the
			// jar is about to overwrite.
			List<String> needBackup = getNeedBackupFile(patchPath);
			// Only .class names that existed and were moved come back, so isBackup is true when at
			// least one class file was saved; the same names drive the conflict search.
			ArrayList<String> backupRes=backupFile(needBackup, id);
			boolean isBackup=backupRes.size()>0;
			conflicRes=getConficRes(id,backupRes);
			try {
				// Unpacks after the backup step, so the moved originals stay in the backup
				// directory even if unpacking fails.
				JarUtil.unjar(new File(patchPath), new File(Env.NC_HOME));
			} catch (Exception e) {
				throw new RemoteException("unjar error");
			}
			// The jar bytes are fetched here to be shipped to the other nodes.
			FileVO patch = RespositoryManager.getInstance().downdload(id, filepath);
			msg = PatchManager.callRemoteNodesForApplyPatch("applyPatch", new Class[]{FileVO.class}, new Object[]{patch},
					(String) patchInfo.getAttributeValue("patchname"));
			// An empty filepath passes a null file to the index lookup.
			updateApplyIndex(id, true, isBackup,Toolkit.isEmpty(filepath)?null:new File(filepath));
			PatchManager.log("ayyly a patch: $$patchName=" + patchInfo.getAttributeValue("patchname") + " $$id=" + id + " $$backup=" + true);
			if(!Toolkit.isEmpty(msg)){
				PatchManager.log("apply a patch: $$patchName="+patchInfo.getAttributeValue("patchname")+" $$id="+id+" $$backup="+true+msg);
			}
		}
		if(Toolkit.isEmpty(msg) && Toolkit.isEmpty(conflicRes)){
			return new Boolean(true);
		}else if(Toolkit.isEmpty(msg) && !Toolkit.isEmpty(conflicRes)){
			return new String[]{conflicRes};
		}else if(!Toolkit.isEmpty(msg) && Toolkit.isEmpty(conflicRes)){
			return new String[]{msg};
		}else{
			return new String[]{conflicRes,msg};
		}
		
	}
	/**
	 * Asks the repository for another patch that contains any of the backed-up resources and
	 * builds a message naming both patch ids and the overwritten patch's name. Any exception is
	 * printed and yields null, so a failed lookup never stops an apply.
	 */
	private String getConficRes(String id,ArrayList<String> backupRes){
	try {
		HashVO vo=RespositoryManager.getInstance().queryPatchAllFileByRes(id, backupRes);
		if(vo==null)
			return null;
		StringBuffer sb=
		new StringBuffer("补丁id="+id+"覆盖了补丁id="+vo.getStringValue("id"));
		sb.append("\n被覆盖的补丁名称="+vo.getStringValue("patchname"));
		sb.append("\n请注意回归测试!");
		return sb.toString();
	} catch (Exception e) {
		e.printStackTrace();
		return null;
	}
}
	
	
	private void rescan(){
		MwServerInfo msi = MonitorEnv.getInstance().getMaster();
		String host = msi.getHost();
		// A blank master host falls back to the loopback address.
		if(host == null || host.trim().equals("")){
			host = "127.0.0.1";
		}
		String urlStr = String.format(URL, host,msi.getPort());
		URL url = null;
		try {
            url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.getOutputStream();
            conn.getInputStream();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Remote-node side of apply. The name is checked first, so a name such as "../x.jar" that
	 * resolves outside the temp directory is rejected before anything is written.
	 */
	public void applyPatch(FileVO patch) throws RemoteException {
		String tmpName = Env.PATCH_TEMP_DIR + patch.getName();
		if(!isUnderDir(Env.PATCH_TEMP_DIR, new File(tmpName))){
			throw new RemoteException("invalid patch name");
		}
		
		if(!new File(Env.PATCH_TEMP_DIR).exists()){
			new File(Env.PATCH_TEMP_DIR).mkdirs();
		}
		Toolkit.writeFile(tmpName, patch.getContent());
		
		List<String> needBackup = getNeedBackupFile(tmpName);
		// The sender's backup flag decides whether the overwritten files are moved into the backup
		// directory or simply deleted.
		if(patch.isBackup()){
			backupFile(needBackup, patch.getId());
		}else{
			deleteFile(needBackup);
		}
		
		try {
			JarUtil.unjar(new File(tmpName), new File(Env.NC_HOME));
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("unjar error");
		}finally{
			// The temporary jar is removed whether unpacking succeeds or fails.
			new File(tmpName).delete();
		}
		
		PatchManager.log("ayyly a patch: $$patchName=" + patch.getName() + " $$id=" + patch.getId() + " $$backup=" + patch.isBackup());
	}
	
	/**
	 * Only records whose id matches are changed, but all records are written back; a rollback sets
	 * applytime to "0", the value that checkPatchReference later compares as a string.
	 */
	private void updateApplyIndex(String id,boolean isApply,boolean isBackup,File file){
		HashVO[] vos = null;
		vos = RespositoryManager.getInstance().queryRespFilePatch(file);
		if(!Toolkit.isEmpty(vos)){
			for(int i = 0;i < vos.length;i++){
				if(vos[i].getAttributeValue("id").equals(id)){
					vos[i].setAttributeValue("apply", isApply);
					vos[i].setAttributeValue("backup", isBackup);
					vos[i].setAttributeValue("lastmodifier", ServerEnv.getInstance().getUserName());
					if(isApply){
						vos[i].setAttributeValue("applytime",Toolkit.getCurTime());
					}else{
						vos[i].setAttributeValue("applytime","0");
					}
				}
			}
			RespositoryManager.handleVos(vos);
			RespositoryManager.getInstance().writeToXmlPatchIdxWithBackup(vos, file);
		}
	}
	
	/**
	 * Collects the jar entry names except META-INF ones and those resolving outside NC_HOME. On an
	 * IOException it returns whatever was gathered so far, possibly nothing.
	 */
	private List<String> getNeedBackupFile(String patchName){
		List<String> backups = new ArrayList<String>();
		JarFile jarFile = null;
		try {
			jarFile = new JarFile(new File(patchName));
			Enumeration<JarEntry> en = jarFile.entries();
			while(en.hasMoreElements()){
				JarEntry jarEntry = en.nextElement();
				if(!jarEntry.getName().startsWith("META-INF")
						&& isUnderDir(Env.NC_HOME, new File(Env.NC_HOME + File.separator + jarEntry.getName()))){
					backups.add(jarEntry.getName());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(jarFile != null){
					jarFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return backups;
	}
	
	/**
	 * Moves each existing file to PATCH_BACKUP_DIR+id plus its entry name, keeping its
	 * modification time. The source must lie inside NC_HOME and the destination inside the backup
	 * directory. Every such file is moved, but only .class names are returned.
	 */
	private ArrayList<String> backupFile(List<String> fileNames,String id){
		ArrayList<String> backres=new ArrayList<String>();
		if(!Toolkit.isEmpty(fileNames)){
			
			if(!new File(Env.PATCH_BACKUP_DIR).exists()){
				new File(Env.PATCH_BACKUP_DIR).mkdirs();
			}
			String backDir = Env.PATCH_BACKUP_DIR+id;
			
			for(String fileName:fileNames){
				String resPath = Env.NC_HOME + File.separator + fileName;
				File file = new File(resPath);
				if(file.exists() && isUnderDir(Env.NC_HOME, file)
						&& isUnderDir(Env.PATCH_BACKUP_DIR, new File(backDir + File.separator + fileName))){
					if(fileName.endsWith(".class"))
					backres.add(fileName);
					String destPath = backDir + File.separator + fileName;
					// Jar entry names use '/', so cutting at the last slash gives the parent; for
					// example, nc/a/B.class gives the directory holding B.class.
					String destDir = destPath.substring(0, destPath.lastIndexOf("/"));
					if(!new File(destDir).exists()){
						new File(destDir).mkdirs();
					}
					RespositoryManager.getInstance().copyFile(resPath, destPath);
					File destFile = new File(destPath);
					destFile.setLastModified(file.lastModified());
					// Deleting the original leaves the backup copy as the only saved version
					// before unpacking writes the new file.
					file.delete();
				}
			}
		}
		return backres;
	}
	
	private void deleteFile(List<String> fileNames){
		if(!Toolkit.isEmpty(fileNames)){
			for(String fileName:fileNames){
				String resPath = Env.NC_HOME + File.separator + fileName;;
				File file = new File(resPath);
				if(file.exists() && isUnderDir(Env.NC_HOME, file)){
					file.delete();
				}
			}
		}
	}
	/**
	 *   回滚补丁：删除补丁中的文件，并用备份恢复
	 * @param id   
	 * @param fileName 补丁索引文件
	 * @return
	 * @throws RemoteException
	 */
	public String rollback(String id,String fileName) throws RemoteException{
		// A missing index file name or record means the list shown to the user is stale.
		if(Toolkit.isEmpty(fileName)){
			throw new RemoteException(LangResUtil.getInstance().getRes("补丁列表状态发生变化,请刷新"));
		}
		
		HashVO patchInfo = RespositoryManager.getInstance().queryPatchByid(id, fileName);
		if(Toolkit.isEmpty(patchInfo)){
			throw new RemoteException(LangResUtil.getInstance().getRes("补丁列表状态发生变化,请刷新"));
		}
		// Checks the current index file first, then each history index file.
		ArrayList<File> fileList = new ArrayList<File>();
		fileList.add(new File(Env.PATCH_INDEX_FILE));
		List<File> files = RespositoryManager.getInstance().getHistoryFiles();
		if(!Toolkit.isEmpty(files)){
			fileList.addAll(files);
		}
		String msg = null;
		for(File f : fileList){
			// The first overlap message is returned and nothing is rolled back.
			msg = checkPatchReference(id, patchInfo, f);
			if(!Toolkit.isEmpty(msg)){
				return msg;
			}
		}
		
		if(applyNeedServerDown){
			MwServerInfo[] serverInfos = MonitorEnv.getInstance().getAllServerInfo();
			if(!Toolkit.isEmpty(serverInfos)){
				for(MwServerInfo serverInfo:serverInfos){
					if(serverInfo.getStatus() != 0){
						return "server is not shutdown!";
					}
				}
			}
		}
		
		List<String> needBackup = null;
		if(!Toolkit.isEmpty(patchInfo)){
			String patchPath = RespositoryManager.getInstance().getDestPath(patchInfo);
			needBackup = getNeedBackupFile(patchPath);
			
			// These names were already filtered by isUnderDir in getNeedBackupFile.
			if(!Toolkit.isEmpty(needBackup)){
				for(String str:needBackup){
					if(new File(Env.NC_HOME+File.separator+str).exists()){
						new File(Env.NC_HOME+File.separator+str).delete();
						PatchManager.log("rollback delete file: "+new File(Env.NC_HOME+File.separator+str).getAbsolutePath());
					}
				}
			}
			
		}
		
		String patchDir = Env.PATCH_BACKUP_DIR + id;
		File patchDirFile = new File(patchDir);
		List<File> backup = FileUtil.listFiles(patchDirFile, FileFilterFactory.fileFileFilter());
		FileVO vo = new FileVO();
		vo.setId(id);
		vo.setName((String)patchInfo.getAttributeValue("patchname"));
		// With backups present, they are re-jarred, unpacked over NC_HOME and sent. Otherwise the
		// remote nodes receive empty content and only delete files.
		if(!Toolkit.isEmpty(backup)){
			//创建临时目录
			if(!new File(Env.PATCH_TEMP_DIR).exists()){
				new File(Env.PATCH_TEMP_DIR).mkdirs();
			}
			String tmpJar = Env.PATCH_TEMP_DIR+id+".jar";
			//压缩成一个jar文件
			try {
				JarUtil.jar(new File(patchDir), new File(tmpJar), false);
				JarUtil.unjar(new File(tmpJar), new File(Env.NC_HOME));
			} catch (IOException e) {
				throw new RemoteException("jar or unjar file error!");
			}
			
			vo.setContent(Toolkit.getFileBytes(tmpJar));
			vo.setFileSize(vo.getContent().length);
			
			PatchManager.callRemoteNodes("rollback", new Class[]{List.class,FileVO.class}, new Object[]{needBackup,vo});
		}else{
			vo.setContent(null);
			vo.setFileSize(0);
			PatchManager.callRemoteNodes("rollback", new Class[]{List.class,FileVO.class}, new Object[]{needBackup,vo});
		}
		// Marks the record as not applied and not backed up.
		updateApplyIndex(id, false, false, new File(fileName));
		PatchManager.log("rollback a patch: $$patchName=" + patchInfo.getAttributeValue("patchname") + " $$id=" + id);
		return null;
	}
	
	/**
	 * Finds other applied patches of the same module, matching apply as the string "true". If one
	 * of this patch's ";"-separated resources appears in such a patch's resource text and that
	 * patch's applytime string compares greater, it returns a message asking to roll that patch
	 * back first. For example, resources "a.class;b.class" against a later patch whose resource
	 * text contains "b.class" report b.class.
	 */
	private String checkPatchReference(String id,HashVO patchInfo,File file){
		String moduleName = patchInfo.getStringValue("modules");
		HashVO[] patchInfos = RespositoryManager.getInstance().queryRespFilePatch(file);
		
		if(patchInfos == null || patchInfos.length <= 0){
			return null;
		}
		List<HashVO> otherPatchInfos = new ArrayList<HashVO>();
		for(HashVO pi:patchInfos){
			//是已经应用 且是同一模块 的其他补丁
			if(!id.equals(pi.getAttributeValue("id"))
					&& pi.getStringValue("apply").equals("true")
					&& moduleName.equals(pi.getStringValue("modules"))){
				
				otherPatchInfos.add(pi);
			}
		}
		if(!Toolkit.isEmpty(patchInfo.getStringValue("resource"))){
			String resourceStr = patchInfo.getStringValue("resource");
			String applytime = patchInfo.getStringValue("applytime");
			String[] resources = resourceStr.split(";");
			for(HashVO otherPatchInfo:otherPatchInfos){
				String otherResource = otherPatchInfo.getStringValue("resource");
				String otherapplytime = otherPatchInfo.getStringValue("applytime");
				for(String resource:resources){
					if(otherResource.indexOf(resource) != -1 && otherapplytime.compareTo(applytime) > 0){
						return "[" + resource +LangResUtil.getInstance().getRes("]被更新的补丁[ ")+otherPatchInfo.getStringValue("id")+LangResUtil.getInstance().getRes("]覆盖，请先回滚补丁[")+otherPatchInfo.getStringValue("id")+"]";
					}
				}
			}
		}
		return null;
	}

	/**
	 * Remote-node side of rollback: it deletes the listed files inside NC_HOME, then unpacks the
	 * backup jar if it has content.
	 */
	public void rollback(List<String> backupClass, FileVO backup) throws RemoteException{
		if(!Toolkit.isEmpty(backupClass)){
			for(String str:backupClass){
				if(new File(Env.NC_HOME+File.separator+str).exists()
						&& isUnderDir(Env.NC_HOME, new File(Env.NC_HOME+File.separator+str))){
					new File(Env.NC_HOME+File.separator+str).delete();
					PatchManager.log("rollback delete file: "+new File(Env.NC_HOME+File.separator+str).getAbsolutePath());
				}
			}
		}
		
		//解压备份包 到NC_HOME  部署  jar模块包
		if(!new File(Env.PATCH_TEMP_DIR).exists()){
			new File(Env.PATCH_TEMP_DIR).mkdirs();
		}
		if(!Toolkit.isEmpty(backup.getContent())){
			String tmpJar = Env.PATCH_TEMP_DIR+File.separator+backup.getId()+".jar";
			if(!isUnderDir(Env.PATCH_TEMP_DIR, new File(tmpJar))){
				throw new RemoteException("invalid patch id");
			}
			Toolkit.writeFile(tmpJar, backup.getContent());
			try {
				JarUtil.unjar(new File(tmpJar), new File(Env.NC_HOME));
			} catch (IOException e) {
				throw new RemoteException("unjar file error!");
			}finally{
				new File(tmpJar).delete();
			}
		}
		
		PatchManager.log("rollback a patch: $$patchName=" + backup.getName() + " $$id=" + backup.getId());
	}
	
	/**
	 * Canonical paths resolve ".." and links, and the trailing separator keeps a sibling such as
	 * /opt/nc2 from matching base /opt/nc; the base itself never matches. An IOException yields
	 * false, so callers skip or reject the path.
	 */
	private static boolean isUnderDir(String baseDir, File file){
		try {
			String base = new File(baseDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
}
