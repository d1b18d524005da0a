/*
 * Provides the patch-management service: upload, download, delete, query, apply and roll back
 * patches through RespositoryManager and PatchHandler, and deploy, build the login jar or restart
 * by generating and running a batch or shell script. The script operations run locally and are
 * forwarded to the other registered hosts by HTTP remote call. Most changing operations share one
 * static lock flag. Each takes the flag with getPatchManagerOperaLock, fails at once if it is
 * busy, and frees it in finally. Registration and the patch-file thread start only on the
 * service-center node.
 */
package nc.patchmanager.service;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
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

/**
 * 补丁管理
 */
public class PatchManager implements IServer {

  /**
   * Message for a caller who finds the operation lock already held; it is resolved through the
   * language resource once, at class load.
   */
  private static final String SYNC_ERROR_MSG = LangResUtil.getInstance().getRes("其它补丁管理操作正在执行,请稍后");

  /**
   * Static and replaced on every getServerResouce call, so it holds only the most recently
   * registered resource.
   */
  public static ServiceResource resource = null;

  /**
   * Built lazily by getLogger and reused after the first successful call.
   */
  private static Logger logger = null;

  /**
   * Inverted meaning: true means the lock is free. getPatchManagerOperaLock sets it to false, and
   * the release method sets it back to true.
   */
  private static boolean isLock = true;

  /**
   * 向service注册 service解析后可以访问的资源 service就是将这些资源注册
   */
  public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {

    // 如果不是服务注册中心则不注册服务
    if (!ServerEnv.getInstance().isServiceCenter()) return null;

    // Describes this host by its name, local address, socket port and URL, so the registry can
    // route requests for this service here.
    resource = new ServiceResource();
    resource.setDisplayName(ServerEnv.getHostName());
    resource.setHost(ServerEnv.getLocalAddr());
    resource.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
    resource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
    resource.setServiceName(serviceDesc.getServiceName());
    resource.setServiceDesc(serviceDesc);
    return new ServiceResource[] { resource };
  }

  public void refreshEnv() {
    // The property is in minutes and is converted to milliseconds; the default "60" gives 60 * 60
    // * 1000 = 3,600,000. A non-numeric value throws NumberFormatException.
    CodeVersionCompare.sleepInterval = Long.parseLong(ServerEnv.getInstance().getProp().getProperty("VERSION_COMPARE_INTERVAL", "60")) * 60 * 1000;
    // parseBoolean gives true only for "true" in any case; any other value gives false.
    PatchHandler.applyNeedServerDown = Boolean.parseBoolean(ServerEnv.getInstance().getProp().getProperty("APPLYPATCH_NEED_SERVERDOWN", "false"));
  }

  /**
   * 启动补丁信息文件处理线程
   */
  public void startServer() {
    // 如果不是服务注册中心则不启动
    if (!ServerEnv.getInstance().isServiceCenter()) return;

    // The static run flag is set before the thread starts; stopServer clears this same flag.
    PatchInfoFileProcess.setRun(true);
    new PatchInfoFileProcess("PatchFileProc").start();
  }

  public void stopServer() {

    // 停止补丁信息文件处理线程
    PatchInfoFileProcess.setRun(false);
  }

  /**
   * 上传补丁
   */
  public boolean upload(FileVO patch) throws RemoteException {
    // The lock is taken before the try block, so a busy caller throws without reaching the finally
    // block and cannot free a lock held by another operation.
    if (!getPatchManagerOperaLock()) throw new RemoteException(SYNC_ERROR_MSG);
    try {
      return RespositoryManager.getInstance().upload(patch);
    }
    catch (RemoteException e) {
      // Rethrown unchanged; other exception types still propagate, and the finally block frees the
      // lock in every case.
      throw e;
    }
    finally {
      releasePatchManagerOperaLock();
    }
  }

  public String upload(FileVO[] patchs) throws RemoteException {
    // Here too the lock check stays outside the try, so only a call that got the lock releases it.
    if (!getPatchManagerOperaLock()) throw new RemoteException(SYNC_ERROR_MSG);
    StringBuilder sbret = new StringBuilder();
    try {
      // Results are numbered from 1, one line per patch, e.g. "(1)" followed by the localized
      // patch word, the name and the success or failure text.
      int i = 1;
      for (FileVO vo : patchs) {
        // Per-file try: a RemoteException on one patch is written into the report and the loop
        // moves on to the next patch. Any other exception ends the loop, and the outer finally
        // frees the lock.
        try {
          sbret.append("(").append(i++).append(")");
          boolean success = RespositoryManager.getInstance().upload(vo);
          if (success) {
            sbret.append(LangResUtil.getInstance().getRes("补丁")).append(vo.getName()).append(LangResUtil.getInstance().getRes("上传成功"));
          }
          else {
            sbret.append(LangResUtil.getInstance().getRes("补丁")).append(vo.getName()).append(LangResUtil.getInstance().getRes("上传【失败】"));
          }
        }
        catch (RemoteException e) {
          sbret.append(LangResUtil.getInstance().getRes("补丁")).append(vo.getName()).append(LangResUtil.getInstance().getRes("上传【失败】，原因")).append(e.getMessage());
        }
        finally {
          // Each entry ends with a newline, whatever its outcome.
          sbret.append("\n");
        }
      }
    }
    finally {
      releasePatchManagerOperaLock();
    }
    return sbret.toString();
  }

  public FileVO downdload(String id, String filepath) {
    // Read-only, so it runs without the operation lock.
    return RespositoryManager.getInstance().downdload(id, filepath);
  }

  public boolean delPatch(String id, String filepath) throws RemoteException {
    if (!getPatchManagerOperaLock()) throw new RemoteException(SYNC_ERROR_MSG);
    try {
      return RespositoryManager.getInstance().delPacth(id, filepath);
    }
    catch (RemoteException e) {
      throw e;
    }
    finally {
      releasePatchManagerOperaLock();
    }
  }

  public HashVO[] queryPatchInfo(Filter[] filters) {
    return RespositoryManager.getInstance().queryPatch(filters);
  }

  public HashVO[] queryPatchByCount(Filter[] filters, int count) throws RemoteException {
    try {
      // Any exception is printed and replaced by a generic localized message, so the caller never
      // sees the cause.
      return RespositoryManager.getInstance().queryPatch(filters, count);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new RemoteException(LangResUtil.getInstance().getRes("查询补丁记录出错"));
    }
  }

  public Object applyPatch(String id, String filepath) throws RemoteException {
    if (!getPatchManagerOperaLock()) throw new RemoteException(SYNC_ERROR_MSG);
    try {
      // Runs under the operation lock, unlike the FileVO overload below, which calls PatchHandler
      // directly.
      return PatchHandler.getInstance().applyPatch(id, filepath);
    }
    catch (RemoteException e) {
      throw e;
    }
    finally {
      releasePatchManagerOperaLock();
    }
  }

  public void applyPatch(FileVO patch) throws RemoteException {
    // Does not take or check the operation lock.
    PatchHandler.getInstance().applyPatch(patch);
  }

  /**
   * 补丁回退
   * 
   * @param id
   *          -数据记录ID
   * @param fileName
   *          -备份文件名
   */
  public String rollback(String id, String fileName) throws RemoteException {
    if (!getPatchManagerOperaLock()) throw new RemoteException(SYNC_ERROR_MSG);
    try {
      return PatchHandler.getInstance().rollback(id, fileName);
    }
    catch (RemoteException e) {
      throw e;
    }
    finally {
      releasePatchManagerOperaLock();
    }
  }

  public void rollback(List<String> backupClass, FileVO backup) throws RemoteException {
    // Does not take or check the operation lock.
    PatchHandler.getInstance().rollback(backupClass, backup);
  }

  public HashVO[] queryOperLog(String beginTime, String endTime) {
    return RespositoryManager.getInstance().queryOperLog(beginTime, endTime);
  }

  /**
   * Launches the generated script and returns without waiting for it. Callers that need the script
   * to finish wait for the flag file, as callBatch does.
   */
  private void execCmd() {
    try {
      String command = null;
      // 0 表示 Windows
      if (MonitorEnv.getInstance().getOStype() == 0) {
        // On Windows, start /D makes the temp directory the script's working directory.
        command = "cmd /c start /D \"" + getCanonicalPath(Env.PATCH_TEMP_DIR) + "\" callforpatch.bat";
        Runtime.getRuntime().exec(command);
      }
      else {
        command = getCanonicalPath(Env.PATCH_TEMP_DIR) + "/callforpatch.sh";
        // The chmod and sh commands are started as two separate processes, and neither is waited
        // on.
        Runtime.getRuntime().exec("chmod 755 " + command);
        Runtime.getRuntime().exec("sh " + command);
      }
      log(command);
    }
    catch (Exception e) {
      e.printStackTrace();
      // Failures are wrapped as unchecked exceptions, so the *All methods turn them into a generic
      // RemoteException.
      throw new RuntimeException(e);
    }
  }

  public Object[] deployAll() throws RemoteException {
    if (!getPatchManagerOperaLock()) throw new RemoteException(SYNC_ERROR_MSG);
    try {
      // Deploys locally first. Remote nodes are called only when this is not a WAS server.
      Object result = deploy();
      if (!MonitorEnv.getInstance().isWasServer()) {
        Object[] remoteResults = callRemoteNodes("deploy", new Class[] {}, new Object[] {});
        if (!Toolkit.isEmpty(remoteResults)) {
          // Local result first, then remote ones in host order; e.g. two remote results give a
          // 3-element array with the local one at index 0.
          Object[] results = new Object[remoteResults.length + 1];
          results[0] = result;
          for (int i = 0; i < remoteResults.length; i++) {
            results[i + 1] = remoteResults[i];
          }
          return results;
        }
      }
      return new Object[] { result };
    }
    catch (Exception e) {
      // Every failure, including a remote call exception, becomes the same localized message, and
      // the cause is dropped.
      throw new RemoteException(LangResUtil.getInstance().getRes("部署发生错误"));
    }
    finally {
      releasePatchManagerOperaLock();
    }
  }

  public Object[] genLoginJarAll() throws RemoteException {
    if (!getPatchManagerOperaLock()) throw new RemoteException(SYNC_ERROR_MSG);
    try {
      Object result1 = genLoginJar();
      // Unlike deployAll, this calls the remote nodes even on a WAS server.
      Object[] result2 = callRemoteNodes("genLoginJar", new Class[] {}, new Object[] {});

      if (!Toolkit.isEmpty(result2)) {
        Object[] results = new Object[result2.length + 1];
        results[0] = result1;
        for (int i = 0; i < result2.length; i++) {
          results[i + 1] = result2[i];
        }
        return results;
      }
      return new Object[] { result1 };
    }
    catch (Exception e) {
      throw new RemoteException(LangResUtil.getInstance().getRes("生成ncLogin.jar发生错误"));
    }
    finally {
      releasePatchManagerOperaLock();
    }
  }

  public boolean restartAll() throws RemoteException {
    if (!getPatchManagerOperaLock()) throw new RemoteException(SYNC_ERROR_MSG);
    try {
      // Thrown inside the try, so it is caught below and replaced by the generic restart message.
      if (MonitorEnv.getInstance().isWasServer()) throw new RemoteException("cann't restart was server!");
      restart();
      // Remote results are ignored; the method returns true whenever nothing threw.
      callRemoteNodes("restart", new Class[] {}, new Object[] {});
    }
    catch (Exception e) {
      throw new RemoteException(LangResUtil.getInstance().getRes("重启发生错误"));
    }
    finally {
      releasePatchManagerOperaLock();
    }
    return true;
  }

  // 以下都是linux及windows自动部署
  public Object deploy() {
    return callBatch(new String[] { Env.NC_DEPLOY_PATCH });
  }

  public Object genLoginJar() {
    return callBatch(new String[] { Env.NC_LOGIN_PATCH });
  }

  public void restart() {
    // No log redirection and no finish flag, so restart returns as soon as the script is launched.
    createBat(new String[] { Env.NC_STOP, Env.NC_STARTUP }, false, false);
    execCmd();
  }

  public byte[] callBatch(String[] batFiles) {
    // 判断命令行所在目录是否存在，不存在就创建
    if (!new File(Env.PATCH_TEMP_DIR).exists()) {
      new File(Env.PATCH_TEMP_DIR).mkdirs();
    }
    String tmpFlag = getCanonicalPath(Env.PATCH_TEMP_DIR + "callforpatchflag.tmp");
    String callforpatchLog = getCanonicalPath(Env.PATCH_TEMP_DIR + "callforpatch.log");
    // Old flag and log files are deleted first. A leftover flag would end the wait below at once,
    // and an old log would mix with this run's output.
    if (new File(tmpFlag).exists()) new File(tmpFlag).delete();
    if (new File(callforpatchLog).exists()) new File(callforpatchLog).delete();
    createBat(batFiles, true, true);
    execCmd();
    // 等待脚本执行完成后生成标志文件
    do {
      try {
        Thread.sleep(5000);
      }
      catch (InterruptedException e) {
        // An interrupted wait ends with an error, so the caller releases the operation lock.
        Thread.currentThread().interrupt();
        throw new RuntimeException(e);
      }
    } while (!new File(tmpFlag).exists());
    new File(tmpFlag).delete();
    // The generated script is deleted, but the log is kept and returned as bytes.
    if (MonitorEnv.getInstance().getOStype() == 0) new File(Env.PATCH_TEMP_DIR + "callforpatch.bat").delete();
    else new File(Env.PATCH_TEMP_DIR + "callforpatch.sh").delete();
    return Toolkit.getFileBytes(callforpatchLog);
  }

  /**
   * toLog adds output redirection to the Windows call lines, and finishFlag adds a last command
   * that creates the flag file callBatch waits for.
   */
  public void createBat(String[] batFiles, boolean toLog, boolean finishFlag) {
    // 判断命令行所在目录是否存在，不存在就创建
    if (!new File(Env.PATCH_TEMP_DIR).exists()) {
      new File(Env.PATCH_TEMP_DIR).mkdirs();
    }
    String tmpFlag = getCanonicalPath(Env.PATCH_TEMP_DIR + "callforpatchflag.tmp");
    String callforpatchLog = getCanonicalPath(Env.PATCH_TEMP_DIR + "callforpatch.log");
    String newBat = getCanonicalPath(Env.PATCH_TEMP_DIR + "callforpatch");
    StringBuffer sb = new StringBuffer();
    if (MonitorEnv.getInstance().getOStype() == 0) {
      newBat = newBat + ".bat";
      if (new File(newBat).exists()) {
        new File(newBat).delete();
      }
      // Echo is left on, and JAVA_HOME is given an empty value for the script's own environment.
      sb.append("@echo on");
      sb.append(System.getProperty("line.separator"));
      sb.append("set JAVA_HOME=");
      sb.append(System.getProperty("line.separator"));
      for (String batFile : batFiles) {
        batFile = getCanonicalPath(batFile);
        // ".bat" is added to each canonical path, e.g. a path ending in startup becomes call
        // "...startup.bat".
        sb.append("call \"" + batFile + ".bat\"");
        if (toLog) {
          sb.append(" >> " + callforpatchLog);
        }
        sb.append(System.getProperty("line.separator"));
      }
      sb.append(System.getProperty("line.separator"));
      if (finishFlag) {
        sb.append("set flag = \"finish\"");
        sb.append(System.getProperty("line.separator"));
        // Redirecting the set output creates the flag file; its existence, not its content, is
        // what callBatch checks.
        sb.append("set flag > " + tmpFlag);
        sb.append(System.getProperty("line.separator"));
      }
      // 生成处理批处理文件
      Toolkit.writeFile(newBat, sb.toString().getBytes());
    }
    else {
      newBat = newBat + ".sh";
      if (new File(newBat).exists()) {
        new File(newBat).delete();
      }
      // Uses the running JVM's java.home made canonical. If that fails, the raw value is kept.
      String javaHome = System.getProperty("java.home", "");
      if (!Toolkit.isEmpty(javaHome)) {
        File jhf = new File(javaHome);
        try {
          javaHome = jhf.getCanonicalPath();
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
      sb.append("JAVA_HOME=" + javaHome);
      sb.append(System.getProperty("line.separator"));
      for (String batFile : batFiles) {
        batFile = getCanonicalPath(batFile);
        // On this branch every script's output is appended to the log, whatever the value of
        // toLog.
        sb.append(batFile + ".sh >> " + callforpatchLog);
        sb.append(System.getProperty("line.separator"));
      }
      sb.append(System.getProperty("line.separator"));
      if (finishFlag) {
        // touch creates the empty flag file that ends callBatch's polling.
        sb.append("touch " + tmpFlag);
        sb.append(System.getProperty("line.separator"));
      }
      // 生成处理批处理文件
      Toolkit.writeFile(newBat, sb.toString().getBytes());
    }
  }

  /**
   * Returns the input path unchanged when canonical resolution throws.
   */
  private String getCanonicalPath(String path) {
    String str = path;
    File f = new File(path);
    try {
      str = f.getCanonicalPath();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    return str;
  }

  public String compareVersion() {
    // A new comparer is made for each call; getDigest below goes through a static method instead.
    CodeVersionCompare ed = new CodeVersionCompare();
    return ed.compareVersion();
  }

  public Map<String, String> getDigest() {
    return CodeVersionCompare.getDigest();
  }

  /**
   * Calls each registered remote host and records "success!" or "failure!" per host in one
   * semicolon-separated string. An exception is recorded, not rethrown. It returns an empty string
   * when there is no registry or no hosts.
   */
  public static synchronized String callRemoteNodesForApplyPatch(String method, Class<?>[] paramTyes, Object[] params, String patchname) {
    Object[] results = null;
    ServiceRegister sg = (ServiceRegister) ServiceHolder.getInstance().getServer("serviceregister");
    StringBuffer buf = new StringBuffer();
    if (!Toolkit.isEmpty(sg)) {
      String[] remotes = sg.getRemoteHost();
      if (!Toolkit.isEmpty(remotes)) {
        results = new Object[remotes.length];
      }
      // With no hosts, results stays null and the loop does not run.
      for (int i = 0; results != null && i < remotes.length; i++) {
        try {
          results[i] = callRemoteNode(remotes[i], method, paramTyes, params);
          buf.append(remotes[i] + " apply " + patchname + "success!" + ";");
        }
        catch (Exception e) {
          buf.append(remotes[i] + " apply " + patchname + " failure!" + ";");
        }
      }
    }
    return buf.toString();
  }

  /**
   * Returns null when there is no registry or no remote host. The first failing host's exception
   * propagates and skips the rest. As a static synchronized method it holds the class monitor
   * during the HTTP calls, so getPatchManagerOperaLock blocks until they finish.
   */
  public static synchronized Object[] callRemoteNodes(String method, Class<?>[] paramTyes, Object[] params) {
    Object[] results = null;
    ServiceRegister sg = (ServiceRegister) ServiceHolder.getInstance().getServer("serviceregister");
    if (!Toolkit.isEmpty(sg)) {
      String[] remotes = sg.getRemoteHost();
      if (!Toolkit.isEmpty(remotes)) {
        results = new Object[remotes.length];
      }
      for (int i = 0; results != null && i < remotes.length; i++) {
        results[i] = callRemoteNode(remotes[i], method, paramTyes, params);
      }
      return results;
    }
    return results;
  }

  public static synchronized Object callRemoteNode(String remote, String method, Class<?>[] paramTyes, Object[] params) {
    RequestInfo request = new RequestInfo();
    request.setMethodName(method);
    request.setServiceName("patchmanager");
    request.setParametertypes(paramTyes);
    request.setParameter(params);
    request.setServer2Server(true);
    String url = "http://" + remote + "/remotecall";
    return URLCommuniatcor.remoteCall(request, url);
  }

  // 补丁操作日志，写入 ./logs/patch/patch.log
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

        // Existing handlers are removed so records go only to the patch log file.
        if (handler != null) {
          for (int i = 0; i < handler.length; i++) {
            logger.removeHandler(handler[i]);
          }
        }
        FileHandler fileHandler = new FileHandler("./logs/patch/patch.log", 2048000, 2, true);
        fileHandler.setFormatter(new LogXmlFormater());
        logger.addHandler(fileHandler);

        // 为了防止将数据在控制台上输出
        logger.setUseParentHandlers(false);
      }

      return logger;
    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public static void log(String msg) {
    // Each record holds a timestamp and the operation text, written as one info entry.
    HashVO vo = new HashVO();
    vo.setAttributeValue("ts", Toolkit.getCurTime());
    vo.setAttributeValue("operation", msg);
    getLogger().info(vo.toString0());
  }

  public static void main(String[] args) {
    // The bytes are decoded with the platform's default charset.
    byte[] content = Toolkit.getFileBytes("d:/a.log");
    String str = new String(content);
    System.out.println(str);
  }

  /**
   * Test-and-set on the class monitor: it returns true and marks the lock taken only when the lock
   * is free. It never waits for a busy lock.
   */
  public static synchronized boolean getPatchManagerOperaLock() {
    if (isLock) {
      setLock(false);
      return true;
    }
    return false;
  }

  public static synchronized void releasePatchManagerOperaLock() {
    // Frees the lock without checking who took it, so callers call this only after a successful
    // acquire.
    setLock(true);
  }

  private static void setLock(boolean newlock) {
    // Not synchronized itself; both callers hold the class monitor when they call it.
    isLock = newlock;
  }

}
