/*
 * Provides the patch-management service that the monitor's service center registers. It uploads,
 * queries, applies, rolls back and deletes patches by delegating to RespositoryManager and
 * PatchHandler, and it reads patch SQL text and class lists directly from the nmc_patch and
 * nmc_patchsqltext tables through DBUtil. Each mutating operation first takes one static try-lock
 * through getPatchManagerOperaLock and releases it in a finally block, so a concurrent second
 * operation fails at once with SYNC_ERROR_MSG instead of waiting. Deploy, login-jar generation and
 * restart write a callforpatch script under Env.PATCH_TEMP_DIR and launch it through the OS shell.
 * The *All variants run the local step first and then call the same method on each registered
 * remote host, one host at a time.
 */
package nc.newpatchmanager.service;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.UploadResultBuilder;
import nc.monitor.pub.UploadResultVO;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.center.ServiceRegister;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.loganalyze.Filter;
import nc.monitor.service.loganalyze.LogXmlFormater;
import nc.monitor.service.process.MonitorEnv;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.ui.pub.lang.LangResUtil;

public class PatchManager implements IServer {

	/**
	 * Resolved once at class load through LangResUtil and reused for every failed lock
	 * acquisition, both in returned results and in thrown RemoteExceptions.
	 */
	private static final String SYNC_ERROR_MSG = LangResUtil.getInstance().getRes("其它补丁管理操作正在执行,请稍后");
	/**
	 * Static, so the resource built by the latest getServerResouce call on a service-center
	 * instance stays visible to other code, and each new call replaces it.
	 */
	public static ServiceResource resource = null;
	/**
	 * Created lazily by getLogger and stays null until the first log call.
	 */
	private static Logger logger = null;
	// 写锁
	private static boolean isLock = true;

	/**
	 * Returns null on instances that are not the service center, so only the center advertises
	 * this service. Otherwise it publishes exactly one resource carrying the local host name,
	 * address, socket port and URL.
	 */
	@Override
	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {

		// 判断 当前 server实例 是否是 中心服务
		if (!ServerEnv.getInstance().isServiceCenter()) {
			return null;
		}
		resource = new ServiceResource();
		resource.setDisplayName(ServerEnv.getHostName());
		resource.setHost(ServerEnv.getLocalAddr());
		resource.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
		resource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
		resource.setServiceName(serviceDesc.getServiceName());
		resource.setServiceDesc(serviceDesc);

		return new ServiceResource[] {resource};

	}

	/**
	 * VERSION_COMPARE_INTERVAL is given in minutes (default 60) and converted to milliseconds, for
	 * example 60 * 60 * 1000 = 3,600,000. A non-numeric value makes Long.parseLong throw
	 * NumberFormatException. Boolean.parseBoolean yields false for anything other than a
	 * case-insensitive "true".
	 */
	@Override
	public void refreshEnv() {
	  //版本对比任务的间隔
	  CodeVersionCompare.sleepInterval = Long.parseLong(ServerEnv.getInstance().getProp().getProperty("VERSION_COMPARE_INTERVAL","60")) * 60L *1000L;
	  //管理平台应用补丁时,是否需要将相应的NC节点关闭
	  PatchHandler.applyNeedServerDown = Boolean.parseBoolean(ServerEnv.getInstance().getProp().getProperty("APPLYPATCH_NEED_SERVERDOWN", "false"));
	}

	@Override
	public void startServer() {
		if (!ServerEnv.getInstance().isServiceCenter()) {
			return;
		}
	}

	@Override
	public void stopServer() {

	}

	/**
	 * Only tests whether the path exists, so a directory at Env.PATCH_CONFIG_FILE also returns
	 * true.
	 */
	public boolean isExsitPatchConfigFile() {
		File file = new File(Env.PATCH_CONFIG_FILE);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	public HashVO getPatchConfigFile() throws RemoteException {
		return RespositoryManager.getInstance().getConfigContent();
	}

	/**
	 * Reports every failure inside the result object instead of throwing, and that includes a busy
	 * lock. The busy path returns before the try block, so finally releases the lock only after
	 * this call has acquired it.
	 */
	public UploadResultVO upload(FileVO patch) {
		if(!getPatchManagerOperaLock()){
			return  new UploadResultBuilder().binedIsSuccess(false).binedException(new Exception(SYNC_ERROR_MSG)).bind();
		}
		try {
			boolean issuccess  =  RespositoryManager.getInstance().upload(patch);
			return new UploadResultBuilder().binedIsSuccess(issuccess).bind();
		} catch (Exception e) {
			e.printStackTrace();
			
			return new UploadResultBuilder().binedIsSuccess(false).binedException(e).bind();
			
		} finally {
			releasePatchManagerOperaLock();
			
		}
	}

	/**
	 * Uploads the files in array order and writes one numbered line per file, such as "(1)"
	 * followed by the patch label, the name and a success or failure text. An exception on one
	 * file is written into its line and the loop goes on. Only a busy lock makes the method throw.
	 */
	public String upload(FileVO[] patchs) throws Exception {
		if(!getPatchManagerOperaLock()){
			throw new RemoteException(SYNC_ERROR_MSG);
		}
		boolean success = false;
		StringBuilder sbret = new StringBuilder();
		try{
		int i = 1;

		for (FileVO vo : patchs) {
			try {
				// The number is appended before the upload, so a file whose upload throws still
				// gets its number.
				sbret.append("(").append(i++).append(")");
				success = RespositoryManager.getInstance().upload(vo);
				if (success) {
					sbret.append(LangResUtil.getInstance().getRes("补丁")).append(vo.getName()).append(LangResUtil.getInstance().getRes("上传成功"));
				} else {
					sbret.append(LangResUtil.getInstance().getRes("补丁")).append(vo.getName()).append(LangResUtil.getInstance().getRes("上传【失败】"));
				}
			} catch (Exception ex) {
				sbret.append(LangResUtil.getInstance().getRes("补丁")).append(vo.getName()).append(LangResUtil.getInstance().getRes("上传【失败】，原因")).append(ex.getMessage());

			} finally {
				// Appending the newline in finally keeps exactly one line per file, whatever the
				// outcome.
				sbret.append("\n");
			}

		}
		}finally{
			releasePatchManagerOperaLock();
		}
		return sbret.toString();
	}

	// 转义 SQL 字符串值中的单引号
	private static String escapeSql(String value) {
		// Doubling each single quote keeps the value inside its quoted SQL literal, so O'Brien
		// becomes O''Brien. A null input is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Sets istest on the row matching id within the current NC home, and adds the pk_project
	 * condition only when pk_project is non-empty. It returns true whenever execUpdate does not
	 * throw; the number of affected rows is not checked.
	 */
	public  Boolean updateTestState(String id, String pk_project, String state) throws Exception {

		String nchome = RespositoryManager.getNCHome();
		String sql = "update nmc_patch set istest='" + escapeSql(state) + "' where id='" + escapeSql(id) + "' and nchome='" + escapeSql(nchome) + "'";
		if (!Toolkit.isEmpty(pk_project)) {
			sql += " and pk_project='" + escapeSql(pk_project) + "' ";
		}

		try {
			DBUtil.getInstance().execUpdate(sql);
			
		} catch (Exception e) {
			throw e;
		}

		return new Boolean(true);
	}
	
	/**
	 * Works like updateTestState, but writes the issyn column.
	 */
	public  Boolean updateSynState(String id, String pk_project, String state) throws Exception {

		String nchome = RespositoryManager.getNCHome();
		String sql = "update nmc_patch set issyn='" + escapeSql(state) + "' where id='" + escapeSql(id) + "' and nchome='" + escapeSql(nchome) + "'";
		if (!Toolkit.isEmpty(pk_project)) {
			sql += " and pk_project='" + escapeSql(pk_project) + "' ";
		}

		try {
			DBUtil.getInstance().execUpdate(sql);
			
		} catch (Exception e) {
			throw e;
		}

		return new Boolean(true);
	}

	public FileVO downdload(String id, String pk_project) {

		return RespositoryManager.getInstance().downdload(id, pk_project);
	}

	/**
	 * Holds the operation lock for the whole deletion, so it cannot overlap an upload, apply,
	 * rollback, deploy or restart started through this class.
	 */
	public boolean delPatch(String id, String pk_project) throws Exception {
		if(!getPatchManagerOperaLock()){
			throw new RemoteException(SYNC_ERROR_MSG);
		}
		
		try {

			return RespositoryManager.getInstance().delPacth(id, pk_project);
		} catch (Exception e) {

			throw e;
		}finally{
			releasePatchManagerOperaLock();
		}

	}

	public HashVO[] queryPatchInfo(Filter[] filters) {

		return RespositoryManager.getInstance().queryPatch(filters);
	}

	/**
	 * Exceptions from the query are printed and swallowed, so the caller receives null on error.
	 */
	public HashVO[] queryPatchByCount(Filter[] filters, int count) throws Exception {

		try {

			return RespositoryManager.getInstance().queryPatch(filters, count);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Joins all 'text' rows in showorder first and then splits on ';', so a statement spread
	 * across two rows is rebuilt before splitting. Example: rows "a;b" and "c;" join to "a;bc;",
	 * which splits into ["a","bc"] and gives "a\nbc\n". Returns null when no row matches.
	 */
	public String getTextConentByidAndPro(String id, String pk_project) throws Exception {

		String nchome = RespositoryManager.getNCHome();
		String sql = "select content from nmc_patchsqltext where id='" + escapeSql(id) + "' and nchome='" + escapeSql(nchome) + "'";
		if (!Toolkit.isEmpty(pk_project)) {
			sql += " and pk_project='" + escapeSql(pk_project) + "'";
		}
		sql += " and contenttype='text' order by showorder";

		try {
			HashVO[] vos = DBUtil.getInstance().queryVoBySql(sql);
			if (!Toolkit.isEmpty(vos)) {

				StringBuffer strbuf = new StringBuffer();
				for (HashVO vo : vos) {
					strbuf.append(vo.getStringValue("content"));
				}
				// String.split drops trailing empty strings, so a final ';' does not add a blank
				// line.
				String[] contents = strbuf.toString().split(";");
				// Clears the buffer so it can be reused to build the line-per-statement result.
				strbuf.delete(0, strbuf.length());
				for (String content : contents) {
					strbuf.append(content);
					strbuf.append("\n");

				}

				return strbuf.toString();

			}

		} catch (Exception e) {
			throw e;
		}

		return null;
	}

	/**
	 * Unlike the other lookups, this one always filters on pk_project, even when it is empty. It
	 * takes the comma-separated modifiedJavaClasses from the first row, appends each non-empty
	 * 'patchext' content, then puts one entry per line, so "a.A,b.B" becomes "a.A\nb.B\n". Any
	 * exception is swallowed and yields null.
	 */
	public String getModifiedClasses(String id, String pk_project) throws Exception {
		String nchome = RespositoryManager.getNCHome();
		String sql = "select modifiedJavaClasses from nmc_patch where id='" + escapeSql(id) + "' and pk_project='" + escapeSql(pk_project)
				+ "' and nchome='" + escapeSql(nchome) + "'";

		try {
			HashVO[] vos = DBUtil.getInstance().queryVoBySql(sql);
			if (!Toolkit.isEmpty(vos)) {
				if (vos[0] != null) {

					StringBuffer modifiedbuf = new StringBuffer();
					modifiedbuf.append(vos[0].getStringValue("modifiedJavaClasses"));

					sql = "select content from nmc_patchsqltext where contenttype='patchext'" + " and id='" + escapeSql(id)
							+ "' and pk_project ='" + escapeSql(pk_project) + "' and nchome='" + escapeSql(nchome) + "' ";

					HashVO[] patchextvos = DBUtil.getInstance().queryVoBySql(sql);
					if (!Toolkit.isEmpty(patchextvos)) {
						for (HashVO patchextvo : patchextvos) {
							String content = patchextvo.getStringValue("content");
							if (!Toolkit.isEmpty(content)) {
								modifiedbuf.append(content);
							}

						}

					}

					String modified = modifiedbuf.toString();

					// The 'patchext' text is appended with no separator, so it is split only where
					// commas appear in the stored text itself.
					String[] classes = modified.split(",");
					String result = "";

					for (String str : classes) {
						result = result + str + "\n";
					}

					return result;

				}

			}

		} catch (Exception e) {

		}

		return null;
	}

	/**
	 * Works like getTextConentByidAndPro, but the caller chooses contenttype. Any failure is
	 * rethrown as a RemoteException that keeps only the original message.
	 */
	public String getsqlConentByidAndPro(String id, String pk_project, String type) throws Exception {

		String nchome = RespositoryManager.getNCHome();
		String sql = "select content from nmc_patchsqltext where id='" + escapeSql(id) + "' and nchome='" + escapeSql(nchome)
				+ "' and contenttype='" + escapeSql(type) + "' ";
		if (!Toolkit.isEmpty(pk_project)) {
			sql += " and pk_project='" + escapeSql(pk_project) + "'";
		}
		sql += " order by showorder";

		try {
			HashVO[] vos = DBUtil.getInstance().queryVoBySql(sql);
			if (!Toolkit.isEmpty(vos)) {

				StringBuffer strbuf = new StringBuffer();
				for (HashVO vo : vos) {
					strbuf.append(vo.getStringValue("content"));
				}
				String[] contents = strbuf.toString().split(";");
				strbuf.delete(0, strbuf.length());
				for (String content : contents) {
					strbuf.append(content);
					strbuf.append("\n");

				}

				return strbuf.toString();

			}

		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}

		return null;
	}

	/**
	 * Runs PatchHandler's apply under the operation lock. Any exception propagates because the
	 * method declares Exception, and finally releases the lock on every path.
	 */
	public Object applyPatch(String id, String pk_project) throws Exception {
		
		if(!getPatchManagerOperaLock()){
			throw new RemoteException(SYNC_ERROR_MSG);
		}
		try{
			return PatchHandler.getInstance().applyPatch(id, pk_project);
		}catch(RemoteException e){
			
			throw e;
		}finally{
			releasePatchManagerOperaLock();
			
		}
	}

	/**
	 * Unlike the id-based overload, this one runs without taking the operation lock.
	 */
	public boolean applyPatch(FileVO patch) throws RemoteException {

		return PatchHandler.getInstance().applyPatch(patch);

	}

	/**
	 * Holds the operation lock while PatchHandler rolls the patch back and releases it in finally.
	 */
	public String rollback(String id, String pk_project) throws RemoteException {
		if(!getPatchManagerOperaLock()){
			throw new RemoteException(SYNC_ERROR_MSG);
		}
		
		try {
			
			return PatchHandler.getInstance().rollback(id, pk_project);
			
		} catch (RemoteException e) {
			throw e;
		}finally{
			releasePatchManagerOperaLock();
		}
	}

	/**
	 * Runs without the operation lock, unlike the id-based rollback.
	 */
	public boolean rollback(List<String> backupClass, FileVO backup) throws RemoteException {

		return PatchHandler.getInstance().rollback(backupClass, backup);
	}

	public HashVO[] queryOperLog(String beginTime, String endTime) {

		return RespositoryManager.getInstance().queryOperLog(beginTime, endTime);
	}

	/**
	 * OS type 0 takes the Windows branch: "start /D" opens the script in a new window with the
	 * temp directory as its working directory. Other systems run chmod and then sh on the .sh
	 * script. None of the started processes is waited on; callBatch detects completion through the
	 * flag file. Failures are wrapped in RuntimeException.
	 */
	private void execCmd() {
		try {
			String command = null;

			if (MonitorEnv.getInstance().getOStype() == 0) {
				command = "cmd /c start /D \"" + getCanonicalPath(Env.PATCH_TEMP_DIR) + "\" callforpatch.bat";
				// 开启窗口
				Runtime.getRuntime().exec(command);

			} else {
				command = getCanonicalPath(Env.PATCH_TEMP_DIR) + "/callforpatch.sh";
				Runtime.getRuntime().exec("chmod 755 " + command);
				Runtime.getRuntime().exec("sh " + command);

			}
			log(command);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Deploys locally first, which blocks until the script finishes, and then on remote nodes
	 * unless this is a WAS server. Index 0 of the result holds the local output and later indexes
	 * hold remote results in registry order, so two remote hosts give a length of 3. Every
	 * exception becomes one generic RemoteException.
	 */
	public Object[] deployAll() throws RemoteException {

		if(!getPatchManagerOperaLock()){
			throw new RemoteException(SYNC_ERROR_MSG);
		}
		try{
		Object result = deploy();

		if (!MonitorEnv.getInstance().isWasServer()) {
			// callRemoteNodes is synchronized static, so remote hosts are called one after
			// another.
			Object[] subResults = callRemoteNodes("deploy", new Class[] {}, new Object[] {});
			if (!Toolkit.isEmpty(subResults)) {
				// result 为 con相应
				Object[] results = new  Object[subResults.length + 1];
				results[0] = result;
				for (int i = 0; i < subResults.length; i++) {
					results[i + 1] = subResults[i];
				}
				return results;
			}
		}

		return new Object[] {result};
		}catch(Exception e){
			throw new RemoteException(LangResUtil.getInstance().getRes("部署发生错误"));
		}finally{
			releasePatchManagerOperaLock();
		}
	}

	/**
	 * Same flow as deployAll, but without the WAS check, so remote nodes are always called.
	 */
	public Object[] genLoginJarAll() throws RemoteException {
		if(!getPatchManagerOperaLock()){
			throw new RemoteException(SYNC_ERROR_MSG);
		}
		try{
		Object result1 = genLoginJar();
		// 串行执行远程节点
		Object[] result2 = callRemoteNodes("genLoginJar", new Class[] {}, new Object[] {});

		if (!Toolkit.isEmpty(result2)) {
			// result 为 con相应
			Object[] results = new Object[result2.length + 1];
			results[0] = result1;
			for (int i = 0; i < result2.length; i++) {
				results[i + 1] = result2[i];
			}
			return results;
		}

		return new Object[] {result1};
		}catch(Exception e){
			throw new RemoteException(LangResUtil.getInstance().getRes("生成ncLogin.jar发生错误"));
		}finally{
			releasePatchManagerOperaLock();
		}
	}

	/**
	 * Returns true only when nothing threw. The WAS refusal thrown inside the try is caught by the
	 * catch below, so the caller sees the generic restart error instead.
	 */
	public boolean restartAll() throws RemoteException{
		if(!getPatchManagerOperaLock()){
			throw new RemoteException(SYNC_ERROR_MSG);
		}
		try{
			if(MonitorEnv.getInstance().isWasServer()){
				throw new RemoteException("cann't restart was server!");
				
			}
			restart();
			// 串行执行远程节点
			callRemoteNodes("restart", new Class[] {}, new Object[] {});
		}catch (Exception e) {
			throw new RemoteException(LangResUtil.getInstance().getRes("重启发生错误"));
		}finally{
			releasePatchManagerOperaLock();
		}
		return true;
		
		
	}
	
	/**
	 * Returns the bytes of callforpatch.log that the deploy script produced.
	 */
	public Object deploy() {
		return callBatch(new String[] {Env.NC_DEPLOY_PATCH});
	}

	public Object genLoginJar() {

		return callBatch(new String[] {Env.NC_LOGIN_PATCH});

	}

	/**
	 * Builds the script with no log redirection and no finish flag, so nothing waits for stop and
	 * startup to complete.
	 */
	public void restart() {

		createBat(new String[] {Env.NC_STOP, Env.NC_STARTUP}, false, false);
		execCmd();
	}

	/**
	 * Deletes any stale flag and log first, so an earlier run cannot end the wait early and the
	 * returned log holds only this run. It then polls every 5 seconds, with no time limit, until
	 * the script's last line creates the flag.
	 */
	public byte[] callBatch(String[] batFiles) {

		if (!new File(Env.PATCH_TEMP_DIR).exists()) {
			new File(Env.PATCH_TEMP_DIR).mkdirs();
		}
		// Must resolve to the same path createBat writes the flag to; both canonicalize the same
		// file name.
		String tmpFlag = getCanonicalPath(Env.PATCH_TEMP_DIR + "callforpatchflag.tmp");
		String callforpatchLog = getCanonicalPath(Env.PATCH_TEMP_DIR + "callforpatch.log");
		if (new File(tmpFlag).exists()) {
			new File(tmpFlag).delete();
		}
		if (new File(callforpatchLog).exists()) {
			new File(callforpatchLog).delete();
		}

		createBat(batFiles, true, true);
		execCmd();
		// 等待结束
		while (true) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				// An interrupted wait ends with an error, so the caller releases the operation
				// lock.
				Thread.currentThread().interrupt();
				throw new RuntimeException(e);
			}

			if (new File(tmpFlag).exists()) {
				break;
			}
		}
		// Removes the flag so the next call starts with a clean state.
		new File(tmpFlag).delete();
		// 删除 callforpatch.bat 或callforpatch.sh文件
		if (MonitorEnv.getInstance().getOStype() == 0) {
			new File(Env.PATCH_TEMP_DIR + "callforpatch.bat").delete();
		} else {
			new File(Env.PATCH_TEMP_DIR + "callforpatch.sh").delete();
		}

		// The returned log contains the redirected output of every script listed in batFiles.
		return Toolkit.getFileBytes(callforpatchLog);
	}
	
	

	/**
	 * 生成 callforpatch 脚本,依次调用 batFiles;<br>
	 * toLog 时输出写入 callforpatch.log,finishFlag 时结束后生成标志文件
	 */
	public void createBat(String[] batFiles, boolean toLog, boolean finishFlag) {
		if (!new File(Env.PATCH_TEMP_DIR).exists()) {
			new File(Env.PATCH_TEMP_DIR).mkdirs();
			
		}

		String tmpFlag = Env.PATCH_TEMP_DIR + "callforpatchflag.tmp";
		tmpFlag = this.getCanonicalPath(tmpFlag);

		String callforpatchLog = Env.PATCH_TEMP_DIR + "callforpatch.log";
		callforpatchLog = this.getCanonicalPath(callforpatchLog);

		String newBat = Env.PATCH_TEMP_DIR + "callforpatch";
		newBat = this.getCanonicalPath(newBat);
		StringBuffer sb = new StringBuffer();
		// OS type 0 is handled as Windows; every other value gets a shell script.
		if (MonitorEnv.getInstance().getOStype() == 0) {
			// windows
			newBat += ".bat";
			// Removes any previous script before the new content is written.
			if (new File(newBat).exists()) {
				new File(newBat).delete();
			}

			sb.append("@echo on");
			sb.append(System.getProperty("line.separator"));
			// "set JAVA_HOME=" with no value clears JAVA_HOME for the called scripts in the cmd
			// session.
			sb.append("set JAVA_HOME=");
			sb.append(System.getProperty("line.separator"));

			for (String batFile : batFiles) {
				batFile = this.getCanonicalPath(batFile);
				// ".bat" is appended to each entry, so batFiles holds base paths without
				// extension. "call" returns control afterwards, so the scripts run in sequence.
				sb.append("call \"" + batFile + ".bat\"");

				if (toLog) {
					sb.append(" >> " + callforpatchLog);
				}
				sb.append(System.getProperty("line.separator"));

			}

			sb.append(System.getProperty("line.separator"));
			if (finishFlag) {
				// callBatch only checks whether the flag file exists, so its content does not
				// matter.
				sb.append("set flag = \"finish\"");
				sb.append(System.getProperty("line.separator"));
				sb.append("set flag > " + tmpFlag);
				sb.append(System.getProperty("line.separator"));

			}

			Toolkit.writeFile(newBat, sb.toString().getBytes());

		} else {
			// unix, linux, solaris

			newBat += ".sh";
			if (new File(newBat).exists()) {
				new File(newBat).delete();
			}

			// Points JAVA_HOME at this JVM's java.home in canonical form, and keeps the raw value
			// if canonicalization fails.
			String javaHome = System.getProperty("java.home", "");
			if (!Toolkit.isEmpty(javaHome)) {
				File jhf = new File(javaHome);
				try {
					javaHome = jhf.getCanonicalPath();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			sb.append("JAVA_HOME=" + javaHome);
			sb.append(System.getProperty("line.separator"));

			for (String batFile : batFiles) {
				batFile = this.getCanonicalPath(batFile);
				// Unlike the Windows branch, output is appended to the log whether or not toLog is
				// set.
				sb.append(batFile + ".sh" + " >> " + callforpatchLog);
				sb.append(System.getProperty("line.separator"));
			}

			sb.append(System.getProperty("line.separator"));
			if (finishFlag) {
				// The flag is touched only after every listed script has returned, and that ends
				// callBatch's wait.
				sb.append("touch " + tmpFlag);
				sb.append(System.getProperty("line.separator"));
			}
			Toolkit.writeFile(newBat, sb.toString().getBytes());
		}

	}

	/**
	 * Falls back to the path as given when canonicalization throws IOException.
	 */
	private String getCanonicalPath(String path) {
		String canonical = path;

		try {
			canonical = new File(path).getCanonicalPath();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return canonical;
	}

	public String compareVersion() {

		return new CodeVersionCompare().compareVersion();
	}
	
	public void reScanCode(){
	  PatchHandler.getInstance().rescan();
	}
	
	public  Map<String, String> getDigest(){
	  return CodeVersionCompare.getDigest();
	}
	
	
	// 串行执行 远程节点

	public synchronized static Map<String, String> callRemoteNodesForApplyPatch(String method, Class<?>[] paramTyes, Object[] params, String patchid, String patchname,
			String busiaction) {

		// Returns a map whose "success" and "failure" values list hosts, each followed by a comma,
		// such as "h1,h2,". A null result or an exception counts as failure. Returns null when no
		// serviceregister service exists, and two empty strings when it lists no hosts.
		Object[] results = null;
		ServiceRegister sg = (ServiceRegister) ServiceHolder.getInstance().getServer("serviceregister");
		StringBuffer buf = new StringBuffer();
		StringBuffer failurebuf = null;
		if (!Toolkit.isEmpty(sg)) {

			String[] remotes = sg.getRemoteHost();
			if (!Toolkit.isEmpty(remotes)) {
				results = new Object[remotes.length];
			}
			StringBuffer successbuf = new StringBuffer();
			failurebuf = new StringBuffer();
			
			// results stays null when the host list is empty, and that skips the loop.
			for (int i = 0; results != null && i < remotes.length; i++) {
				try {
					results[i] = callRemoteNode(remotes[i], method, paramTyes, params);
					if (results[i] != null) {
						successbuf.append(remotes[i]).append(",");
						
					} else {
						failurebuf.append(remotes[i]).append(",");
					}
				} catch (Exception e) {
					buf.append(remotes[i] + " " + busiaction + " " + patchid + "  failure!" + "\n");
					failurebuf.append(remotes[i]).append(",");
				}
			}
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("success", successbuf.toString());
			map.put("failure", failurebuf.toString());
			return map;
		}

		return null;
	}
	
	
	
	//串行执行远程节点
	public synchronized static Object[] callRemoteNodes(String method, Class<?>[] paramTyes, Object[] params) {

		// Returns null when there is no registry or no host; otherwise one result per host in
		// registry order. An exception from one host propagates and the remaining hosts are not
		// called.
		Object[] results = null;
		ServiceRegister sg = (ServiceRegister) ServiceHolder.getInstance().getServer("serviceregister");
		if (!Toolkit.isEmpty(sg)) {

			String[] remotes = sg.getRemoteHost();
			if (!Toolkit.isEmpty(remotes)) {
				results = new Object[remotes.length];
			}
			for (int i = 0; results != null && i < remotes.length; i++) {
				results[i] = callRemoteNode(remotes[i],  method, paramTyes, params);
			}
			
		} 
		return results;
	}
	

	public synchronized static Object callRemoteNode(String remote, String method, Class<?>[] paramTyes, Object[] params) {
		String url = null;
		RequestInfo request = new RequestInfo();
		request.setMethodName(method);
		request.setServiceName("newpatchmanager");
		request.setParametertypes(paramTyes);
		request.setParameter(params);
		request.setServer2Server(true);
		url = "http://" + remote + "/remotecall";
		Object obj = URLCommuniatcor.remoteCall(request, url);

		return obj;
	}

	/**
	 * Creates ./logs/patch relative to the working directory on each call. The first successful
	 * call swaps the "remotecall" logger's handlers for one rotating XML file handler that
	 * appends, with a 2,048,000-byte limit and 2 files. Returns null when setup throws.
	 */
	public static Logger getLogger() {
		try {
			if (!new File("./logs").exists()) {

				new File("./logs").mkdir();
			}
			if (!new File("./logs/patch").exists()) {
				new File("./logs/patch").mkdir();
			}
			if (logger == null) {

				logger = Logger.getLogger("remotecall");

				Handler[] handler = logger.getHandlers();
				if (handler != null) {
					for (int i = 0; i < handler.length; i++) {
						logger.removeHandler(handler[i]);
					}
				}
				FileHandler fh1 = new FileHandler("./logs/patch/patch.log", 2048000, 2, true);
				fh1.setFormatter(new LogXmlFormater());
				logger.addHandler(fh1);

				// Not using the parent's handlers stops these records from also reaching the root
				// logger's output.
				logger.setUseParentHandlers(false);

			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return logger;
	}

	public static void log(String msg) {

		// Records the current time and the message as a HashVO and writes its text form at INFO
		// level.
		HashVO vo = new HashVO();
		vo.setAttributeValue("ts", Toolkit.getCurTime());
		vo.setAttributeValue("operation", msg);

		getLogger().info(vo.toString0());

	}

	public static void main(String[] args) {

		// Reads a fixed local file and prints it decoded with the platform default charset.
		byte[] content = Toolkit.getFileBytes("d:/a.log");
		String str = new String(content);
		System.out.println(str);

	}
	
	/**
	 * isLock true means free. Testing and clearing it under the class monitor makes acquisition
	 * atomic and non-blocking. The lock is not reentrant, so a holder that calls another locked
	 * method gets false.
	 */
	public synchronized static boolean getPatchManagerOperaLock(){
		if(isLock){
			setLock(false);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Frees the lock unconditionally. Every caller invokes it only in a finally block after a
	 * successful acquire.
	 */
	public synchronized static void releasePatchManagerOperaLock(){
		setLock(true);
	}
	
	/**
	 * Called only from the synchronized lock methods, so every write to isLock happens under the
	 * class monitor.
	 */
	private static void setLock(boolean newlock) {
		isLock = newlock;
	}
}
