/*
 * Runs a background loop that, once the configured HH:mm arrives or a retry is pending, takes the
 * patch manager lock and moves applied patch records from the repository query into xml files
 * under the repository directory, at most FILE_PATCH_LIMIT records per file. Every file about to
 * be overwritten is first copied to a ".bak" sibling, and every file it creates is tracked. On
 * success the backups are deleted. On an exception the new files are deleted and the backups are
 * renamed back over their sources. The per-pass lists are rebuilt at the start of processTask, and
 * the helpers rely on them.
 */
package nc.patchmanager.service;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2XML;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.service.center.ServerEnv;
import nc.vo.pub.lang.UFDateTime;

/**
 * 解析patch_index文件，并将其写入repository目录下的xml文件中
 * ***/
public class PatchInfoFileProcess extends Thread {
	//是否强制更新完patch_index文件
	private boolean noCheck = false;
	//未进入patch_index的记录
	private ArrayList<HashVO> saveList = null;
	//repository文件中的每个文件最多存储FILE_PATCH_LIMIT条记录
	private int FILE_PATCH_LIMIT = -1;
	//需要写入的patch记录
	private ArrayList<HashVO> needWriteVOs = null;
	//每天处理的时间
	private String PROC_TIME = null;
	//每次处理生成的备份文件
	private ArrayList<File> backupFiles = null;
	//新生成的xml文件
	private ArrayList<File> newFiles = null;
    /**
     * Static, so it is shared by all instances; run keeps looping while it is true, and
     * setRun(false) ends the loop after the current pass.
     */
    private static boolean isRun = false;
	
	/**
	 * Sorts by ts, latest first: when o2 is later than o1 it returns 1, which places o1 after o2.
	 */
	public class PatchVOComparator implements Comparator<HashVO> {
		@Override
		public int compare(HashVO o1, HashVO o2) {
			String o1ts = o1.getStringValue("ts");
			String o2ts = o2.getStringValue("ts");
			UFDateTime uft1 = new UFDateTime(o1ts);
			UFDateTime uft2 = new UFDateTime(o2ts);
			if(uft2.compareTo(uft1) > 0) return 1;
			else if(uft2.compareTo(uft1) < 0)
				return -1;
			return 0;
		}
	}
	
	public PatchInfoFileProcess(String name){
		super(name);
	}
	
	private void clearRespositoryFile() throws Exception{
		HashVO[] vos = null;
		// When there are no unapplied records it passes null rather than an empty array.
		if(saveList.size() > 0) vos = saveList.toArray(new HashVO[saveList.size()]);
		RespositoryManager.getInstance().writeToXmlPatchIdxWithBackup(vos);
	}
	
	private void deleteBackFiles(){
		if(backupFiles.size() > 0){
			for(File f : backupFiles){
				f.delete();
			}
		}
	}
	
	/***
	 * 得到需要写入的文件对象
	 * */
	private File getWriteFile() throws Exception{
		// Reuses the last history file only when it holds fewer than FILE_PATCH_LIMIT records. Its
		// records are added to needWriteVOs because writePatch2File overwrites the whole file. For
		// example, with a limit of 500 and 480 stored records, the file is returned with those 480
		// records loaded.
		List<File> list = RespositoryManager.getInstance().getHistoryFiles();
		if(Toolkit.isEmpty(list)) return null;
		File f = list.get(list.size() -1);
		HashVO[] vos = Xml2HashVO.convertToVO(f.getCanonicalPath(),"patch");
		if(Toolkit.isEmpty(vos)) return null;
		if(vos.length < FILE_PATCH_LIMIT){
			for(HashVO vo : vos)	needWriteVOs.add(vo);
			return f;
		}
		// A null result (no files, an empty file, or a full file) makes writePatch2File create a
		// new file.
		return null;
	}
	
	private void processTask(){
		needWriteVOs = new ArrayList<HashVO>();
		backupFiles = new ArrayList<File>();
		newFiles = new ArrayList<File>();
		saveList = new ArrayList<HashVO>();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String currTime = sdf.format(new Date());
		PROC_TIME = ServerEnv.getInstance().getProperty("PATCH_INDEX_FILE_UPDATE");
		if(Toolkit.isEmpty(PROC_TIME)) PROC_TIME = "00:00";
		String count = ServerEnv.getInstance().getProperty("FILE_PATCH_LIMIT");
		if(Toolkit.isEmpty(count)) FILE_PATCH_LIMIT = 500;
		else FILE_PATCH_LIMIT = Integer.valueOf(count);
		// In dev mode the time check is skipped, so every pass does the work.
		if(!ServerEnv.getInstance().isDev()){
			if(!currTime.equals(PROC_TIME) && !noCheck) return;
		}
		//请求资源
		if(!PatchManager.getPatchManagerOperaLock()){
			// If the lock is busy, the next pass, a minute later, retries regardless of the time.
			noCheck = true;
			return;
		}
		try {
			boolean needProc = transPatchIndexFile();
			// Returning here still runs finally, which releases the lock and clears the retry
			// flag.
			if(!needProc) return;
			clearRespositoryFile();
			//无异常删除备份文件
			deleteBackFiles();
		} catch (Exception e) {
			e.printStackTrace();
			//出现异常进行回退
			rollBackFiles();
		}finally{
			PatchManager.releasePatchManagerOperaLock();
			noCheck = false;
		}
	}
	
	/***
	 * 因为使用的是备份,因此只需把备份文件做到源文件上就好了
	 * 
	 * ***/
	private void rollBackFiles(){
		// New files only hold records from the failed pass, so they are removed rather than
		// restored.
		if(newFiles.size() > 0){
			for(File f : newFiles){
				f.delete();
			}
		}
		if(backupFiles.size() > 0){
			for(File f : backupFiles){
				String name = f.getName();
				String srcName = name.replaceAll(".bak", "");
				File fSrc = new File(f.getParentFile(), srcName);
				if(fSrc.exists()) fSrc.delete();
				f.renameTo(new File(f.getParentFile().getPath() + File.separator + srcName));
			}
		}
	}
	
	//每分钟执行一次
	@Override
	public void run(){
		while(isRun){
			try {
				processTask();
				sleep(60 * 1000);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }
	
	private boolean transPatchIndexFile() throws Exception{
		//查询仓库中的补丁记录
		HashVO[] vos = RespositoryManager.getInstance().queryRespFilePatch(null);
		if(Toolkit.isEmpty(vos)) return false;
		
		File respFile = new File(Env.PATCH_INDEX_FILE);
		// The index is backed up before anything is written, so a rollback can restore it.
		RespositoryManager.getInstance().copyFile(respFile.getPath(), respFile.getPath() + ".bak");
		backupFiles.add(new File(respFile.getPath() + ".bak"));
		//repository目下最后一个xml文件
		File file = getWriteFile();
		
		for(HashVO vo : vos){
			String apply = vo.getStringValue("apply");
			// Only the exact string "true" counts as applied. Anything else, including a missing
			// value, goes to saveList.
			if("true".equals(apply)) needWriteVOs.add(vo);
			//未进入patch_index的记录，更新其索引
			else saveList.add(vo);
		}
		Toolkit.sort(needWriteVOs, new PatchVOComparator());
		writePatch2File(file, needWriteVOs);
		return true;
	}
	
	/***
	 * 将生成的补丁写入xml文件中
	 * ***/
	private void writePatch2File(File file,List<HashVO> listVOs)throws Exception{
		// An empty list returns before any backup or new file is made.
		if(Toolkit.isEmpty(listVOs)) return;
		
		if(!Toolkit.isEmpty(file)){
			RespositoryManager.getInstance().copyFile(file.getPath(), file.getPath() + ".bak");
			backupFiles.add(new File(file.getPath() + ".bak"));
		}
		else{
			String ts = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
			// Names new files with a millisecond timestamp; the sleep(1) before recursing keeps
			// consecutive names distinct.
			file = new File(Env.PATCH_REPOSITORY_DIR + RespositoryManager.INDEX_FILE_PRE + ts + ".xml");
			if(!file.exists()){
				file.createNewFile();
				newFiles.add(file);
			}
		}
		
		List<HashVO> list = new ArrayList<HashVO>();
		int i = 0;
		// Writes at most FILE_PATCH_LIMIT records and passes the rest to a recursive call on a
		// fresh file. For example, with a limit of 500, 1200 records end up as files of 500, 500
		// and 200.
		for(;i < FILE_PATCH_LIMIT && i < listVOs.size(); i++) list.add(listVOs.get(i));
		HashVO[] hsvos = list.toArray(new HashVO[list.size()]);
		RespositoryManager.handleVos(hsvos);
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.write(HashVO2XML.getXml(hsvos, "patch").getBytes());
		}
		
		if(i < listVOs.size()){
			list.clear();
			list.addAll(listVOs.subList(i, listVOs.size()));
			sleep(1);
			writePatch2File(null,list);
		}
	}

	/**
	 * Must be set to true before start, or run exits at once.
	 */
	public static void setRun(boolean isRun) {
		PatchInfoFileProcess.isRun = isRun;
	}
	
	/**
	 * Standalone check that reads one fixed file, sorts its records by ts as plain strings in
	 * ascending order, and prints them.
	 */
	public static void main(String[] args) {
		try {
			File f = new File("D:\\NC_UAP_MODULES\\nmc\\server\\patch\\repository\\index20120527000053932.xml");
			HashVO[] vos = Xml2HashVO.convertToVO(f.getAbsolutePath(),"patch");
			Collections.sort(Arrays.asList(vos), new Comparator<HashVO>() {
				@Override
				public int compare(HashVO o1, HashVO o2) {
					String ts1 = (String) o1.getAttributeValue("ts");
					String ts2 = (String) o2.getAttributeValue("ts");
					return ts1.compareTo(ts2);
				}
			});
			for (HashVO vo : vos) {
				System.out.println(vo.getAttributeValue("ts"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
