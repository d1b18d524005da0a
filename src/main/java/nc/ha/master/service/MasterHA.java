/*
 * Manages master high-availability schemes across the hosts known to the service register. On the
 * service center, saveScheme sends schemeExecute to each remote host over HTTP. Each host backs up
 * its prop.xml under ./masterha/<scheme>. For each backup master it writes a prop.xml in which
 * that server's peer entry becomes the mgr, plus a switch script and a recovery script that stop
 * the local servers, copy a prop.xml into place and start them again. The results are merged into
 * the scheme, which is appended to a log file; refreshScheme, delete and validateSchemeName read
 * that file back. recoveryMaster asks each host to run its recovery script. The instance shares
 * the static logPath, the lazily built logger1 and the isWindows flag that schemeExecute sets
 * before the script builders read it.
 */
package nc.ha.master.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import nc.ha.master.IMasterHAConst;
import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.LogTool;
import nc.monitor.pub.Text2HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.center.ServiceRegister;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.process.MonitorEnv;
import nc.monitor.service.process.MwServerInfo;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.ui.pub.lang.LangResUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Start, stop and refresh hooks are empty; all work happens in the public scheme methods, which
 * are called locally or by method name through remote requests.
 */
public class MasterHA implements IServer {
	// 资源描述
	public static ServiceResource resource = null;

	/**
	 * Relative to the process working directory. getHALogs reads it and delete removes it; because
	 * it is static, the development override in getHALogs affects every instance.
	 */
	private static String logPath = "./logs/masterha/masterhalog.idx.log";

	/**
	 * Set only by schemeExecute and read by generateSysScript and restartScript, so scripts built
	 * without schemeExecute running first take the non-Windows form. recovery uses its own local
	 * flag instead.
	 */
	private boolean isWindows = false;

	@Override
	public void startServer() {

	}

	@Override
	public void stopServer() {
	}

	/**
	 * 获得服务的资源描述信息，仅在服务中心上返回资源描述。
	 */
	@Override
	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		// Only the service center advertises this service; every other node returns null.
		if (!ServerEnv.getInstance().isServiceCenter()) {
			return null;
		}
		resource = new ServiceResource();
		resource.setDisplayName("MasterHA");
		resource.setHost(ServerEnv.getLocalAddr());
		resource.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
		resource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
		resource.setServiceName(serviceDesc.getServiceName());
		resource.setServiceDesc(serviceDesc);
		return new ServiceResource[] { resource };
	}

	@Override
	public void refreshEnv() {

	}

	/**
	 * Created on demand by getLogger. closeLoggerHandler resets it to null so that the next
	 * getLogger call asks LogTool for a logger again.
	 */
	private Logger logger1 = null;

	/**
	 * 保存方案<br>
	 * 1、在所有远程服务器上执行方案，备份prop.xml文件到./masterha/[方案名称]目录<br>
	 * 2、生成切换Master的脚本和恢复prop.xml文件的脚本到./masterha/[方案名称]目录<br>
	 * 3、将方案信息（含脚本目录、切换脚本和恢复脚本）记录到方案日志<br>
	 * 
	 * @param vo
	 * @throws RemoteException
	 */
	public void saveScheme(HashVO vo) throws RemoteException {
		// first:将方案信息处理
		schemeProcess(vo);
		// second:保存方案
		getLogger().info(vo.toString0());
	}

	/**
	 * 获得日志对象,不存在创建
	 * 
	 * @return
	 */
	private Logger getLogger() {
		// The lock covers only lazy creation; closeLoggerHandler clears the field without taking
		// it.
		synchronized (this) {
			if (logger1 == null) {
				logger1 = LogTool.createLogger("masterha", "masterha",
						"masterhalog.idx");
			}
		}
		return logger1;
	}

	/**
	 * 取得HA日志
	 * 
	 * @return
	 */
	private HashVO[] getHALogs() throws RemoteException {
		// 在开发环境时，日志的文件的位置可能跟默认的不同，需要单独设置
		if (ServerEnv.getInstance().isDev()) {
			logPath = "D:\\view\\NC_UAP_FW6.1_dev_5\\NC6_UAP_VOB\\NC_UAP_FW\\monitor\\logs\\masterha\\masterhalog.idx.log";
		}
		HashVO[] logVOs = null;
		File file = new File(logPath);
		// A missing log file yields null rather than an empty array, which validateSchemeName
		// handles with Toolkit.isEmpty.
		if (file.exists()) {
			logVOs = new Text2HashVO().convertToVO(logPath, "$$");
		}
		else {
			return null;
		}
		return logVOs;
	}

	/**
	 * 刷新方案，读取日志，读取日志中的方案信息
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public HashVO[] refreshScheme() throws RemoteException {
		return getHALogs();
	}

	/**
	 * 删除方案，删除全部或指定的方案，其余方案重新写入日志
	 * 
	 * @param isAll
	 * @param delvos
	 * @throws RemoteException
	 */
	public HashVO[] delete(Boolean isAll, HashVO[] delvos)
			throws RemoteException {
		// The remaining schemes are read before the handlers close and the file is deleted, so
		// their content survives the rewrite.
		HashVO[] vos = getHALogs();
		// Handlers are closed and logger1 is cleared before the file is removed, so the rewrite
		// below goes through a newly created logger.
		closeLoggerHandler(getLogger());
		if (isAll) {
			Toolkit.delDir(logPath);
			return null;
		}
		// Schemes are keyed by name, so a duplicated name keeps only its last record. The
		// rewritten order follows HashMap iteration, not the original file order.
		Map<String, HashVO> map = new HashMap<String, HashVO>();
		for (HashVO vo : vos) {
			map.put(vo
					.getStringValue(IMasterHAConst.MASTER_HA_SCHEME_NAME),
					vo);
		}
		// Matches by scheme name only, and names not present are ignored. Example: log A, B, C
		// with delvos B leaves A and C rewritten and returned.
		for (HashVO vo : delvos) {
			map.remove(vo
					.getStringValue(IMasterHAConst.MASTER_HA_SCHEME_NAME));
		}
		vos = map.values().toArray(new HashVO[map.size()]);
		Toolkit.delDir(logPath);
		for (HashVO vo : vos) {
			getLogger().info(vo.toString0());
		}
		return vos;
	}

	/**
	 * 验证方案名称是否未被使用
	 * 
	 * @param name
	 * @return
	 */
	public boolean validateSchemeName(String name) throws RemoteException {
		// Returns true when there is no log or it holds no records. Otherwise the comparison is
		// exact and case-sensitive: "s1" conflicts with "s1" but not with "S1".
		boolean ret = true;
		HashVO[] vos = getHALogs();
		if (Toolkit.isEmpty(vos)) {
			return ret;
		}
		for (HashVO vo : vos) {
			String named = vo
					.getStringValue(IMasterHAConst.MASTER_HA_SCHEME_NAME);
			if (name.equals(named)) {
				ret = false;
				break;
			}
		}
		return ret;
	}

	/**
	 * 关闭日志的句柄，所谓句柄就是处理日志输出等流的对象。 其中，关闭后，下次记录时能再次获得日志对象，保证始终有一个句柄存在。
	 * 
	 * @param logger
	 */
	private void closeLoggerHandler(Logger logger) {
		// Closes every handler attached to the given logger, so the log file can be deleted and
		// reopened later.
		Handler[] handlers = logger.getHandlers();
		for (int i = 0; i < handlers.length; i++) {
			handlers[i].close();
		}
		logger1 = null;
	}

	/**
	 * 保存方案逻辑，<br>
	 * 1、在所有远程服务器上执行方案，备份prop.xml文件到./masterha/[方案名称]目录<br>
	 * 2、生成切换Master的脚本和恢复prop.xml文件的脚本到./masterha/[方案名称]目录<br>
	 * 3、将各服务器返回的脚本目录、切换脚本和恢复脚本信息写回方案<br>
	 * 
	 * @param vo
	 */
	private void schemeProcess(HashVO vo) throws RemoteException {
		String targeturl = null;
		ServiceRegister sg = (ServiceRegister) ServiceHolder.getInstance()
				.getServer("serviceregister");
		String[] remotes = null;
		remotes = sg.getRemoteHost();
		// The full server list from this node is sent to every host, so each host can resolve
		// backup master names and find the servers running on itself.
		MwServerInfo[] serverinfos = MonitorEnv.getInstance()
				.getAllServerInfo();
		Object obj = null;
		StringBuilder sb_script_path = new StringBuilder();
		StringBuilder sb_script_switch = new StringBuilder();
		StringBuilder sb_script_recovery = new StringBuilder();
		HashVO hsvo = null;
		if (!Toolkit.isEmpty(remotes)) {
			for (int i = 0; i < remotes.length; i++) {
				targeturl = new StringBuilder("http://").append(remotes[i])
						.append("/remotecall").toString();
				obj = callRemoteMethod("schemeExecute", new Object[] { vo,
						serverinfos }, new Class[] { HashVO.class,
						MwServerInfo[].class }, targeturl);
				// The remote call returns a failure as a value instead of throwing it. Only an
				// object whose class is exactly RemoteException is rethrown, and hosts already
				// processed keep their backups and scripts.
				if (obj.getClass().getName()
						.equals(RemoteException.class.getName())) {
					throw (RemoteException) obj;
				}
				hsvo = (HashVO) obj;
				// Values from each host are appended with no separator. The switch and recovery
				// fields are already delimited per server by schemeExecute; the directory paths
				// are simply concatenated.
				sb_script_path
						.append(hsvo
								.getStringValue(IMasterHAConst.MASTER_HA_SCHEME_SCRIPT_PATH));
				sb_script_switch.append(hsvo
						.getStringValue(IMasterHAConst.MASTER_HA_SCHEME_SWITCH));
				sb_script_recovery
						.append(hsvo
								.getStringValue(IMasterHAConst.MASTER_HA_SCHEME_RECOVERY));
			}
		}
		// With no remote hosts, all three fields are set to empty strings.
		vo.setAttributeValue(IMasterHAConst.MASTER_HA_SCHEME_SCRIPT_PATH,
				sb_script_path.toString());

		vo.setAttributeValue(IMasterHAConst.MASTER_HA_SCHEME_SWITCH,
				sb_script_switch.toString());

		vo.setAttributeValue(IMasterHAConst.MASTER_HA_SCHEME_RECOVERY,
				sb_script_recovery.toString());

	}

	/**
	 * 各机器上逻辑，使用HTTP进行远程调用
	 * 
	 * @param method
	 * @param params
	 * @param paramClazzs
	 * @param domain
	 */
	private Object callRemoteMethod(String method, Object[] params,
			Class<?>[] paramClazzs, String domain) throws RemoteException {
		// Marked as a server-to-server request for the service named "MasterHA", so the receiver
		// invokes the named method on this same service. Parameters and types are attached only
		// when non-empty.
		RequestInfo request = new RequestInfo();
		request.setMethodName(method);
		request.setServiceName("MasterHA");
		request.setServer2Server(true);
		if (!Toolkit.isEmpty(params)) {
			request.setParameter(params);
		}
		if (!Toolkit.isEmpty(paramClazzs)) {

			request.setParametertypes(paramClazzs);
		}
		return URLCommuniatcor.remoteCall(request, domain);
	}

	/**
	 * 执行方案
	 * 
	 * @param vo
	 * @param serverinfos
	 * @return HashVO,IMasterHAConst.MASTER_HA_SCHEME_SCRIPT_PATH,
	 *         IMasterHAConst.MASTER_HA_SCHEME_SWITCH,
	 *         IMasterHAConst.MASTER_HA_SCHEME_RECOVERY
	 * @throws RemoteException
	 */
	public HashVO schemeExecute(HashVO vo, MwServerInfo[] serverinfos)
			throws RemoteException {
		// Stored on the field because generateSysScript and restartScript, called below, read it.
		this.isWindows = System.getProperty("os.name").toLowerCase()
				.indexOf("windows") > -1;
		// 把本机上的prop.xml备份到./masterha/[方案名称]文件夹下面
		String srcPath = backupServerProp(vo);
		if (isWindows) {
			srcPath = srcPath.replaceAll("/", "\\");
		}
		// profiles路径
		String profilesPath = vo
				.getStringValue(IMasterHAConst.MASTER_HA_SCHEME_PROF);
		// 需要切换为Master的Server，以;分隔
		String master = vo
				.getStringValue(IMasterHAConst.MASTER_HA_SCHEME_MASTER);
		String newmst = null;
		String[] strs = null;
		// Entries are separated by ";" and each has the form "name" or "name@x"; only the part
		// before "@" is used. For example, "s1@x;;s2" yields s1 and s2, and the empty entry is
		// skipped.
		String[] masters = master.split(";");
		if (Toolkit.isEmpty(masters)) {
			throw new RemoteException(LangResUtil.getInstance().getRes(
					"\u65b9\u6848\u4e2d\u6ca1\u6709\u627e\u5230\u5907\u7528Master"));
		}
		Map<String, MwServerInfo> map_serverinfor = getServerInfoMap(serverinfos);
		// 脚本内容
		StringBuilder sbSwitchScript = new StringBuilder();
		StringBuilder sbRecoveryScript = new StringBuilder();
		String newPropPath = null;
		String ip = null;
		String port = null;
		MwServerInfo info = null;
		String serverName = null;
		String postFix = null;
		for (String newmst2 : masters) {
			newmst = newmst2;
			if (Toolkit.isEmpty(newmst)) {
				continue;
			}

			strs = newmst.split("@");
			// An entry with more than one "@" splits into more than two parts and is rejected.
			if (Toolkit.isEmpty(strs) || strs.length > 2) {
				throw new RemoteException(LangResUtil.getInstance().getRes(
						"server\u4fe1\u606f\u683c\u5f0f\u4e0d\u7b26\u5408\u89c4\u8303"));
			}
			serverName = strs[0];
			// serverName must appear in serverinfos, because host and port come from the matching
			// entry.
			info = map_serverinfor.get(serverName);
			ip = info.getHost();
			port = String.valueOf(info.getPort());
			// 生成以备用master作为mgr的新prop.xml
			newPropPath = generateNewProp(srcPath, serverName, ip, port);

			// 生成切换脚本
			postFix = generateSysScript(serverName, profilesPath, newPropPath,
					srcPath, false, serverinfos);
			// 生成恢复脚本
			generateSysScript(serverName, profilesPath, srcPath
					+ File.separator + "prop.xml", srcPath, true, serverinfos);
			// Each script name is placed between the two delimiter characters appended before and
			// after it. For server s1 on Linux, the name inside is s1_Switch2Mater.sh.
			sbSwitchScript
					.append("\u3010")
					.append(serverName)
					.append("_Switch2Mater")
					.append(postFix);
			sbSwitchScript.append("\u3011");
			sbRecoveryScript
					.append("\u3010")
					.append(serverName)
					.append("_MasterRecovery")
					.append(postFix)
					.append("\u3011");
		}

		// 设置返回结果
		vo.setAttributeValue(IMasterHAConst.MASTER_HA_SCHEME_SCRIPT_PATH,
				srcPath);
		vo.setAttributeValue(IMasterHAConst.MASTER_HA_SCHEME_SWITCH,
				sbSwitchScript.toString());
		vo.setAttributeValue(IMasterHAConst.MASTER_HA_SCHEME_RECOVERY,
				sbRecoveryScript.toString());
		// Returns the same vo it received, with the three result fields overwritten.
		return vo;
	}

	/**
	 * 生成系统脚本，脚本包括 Master切换生成 Master恢复生成
	 * 
	 * @param serverName
	 * @param profilesPath
	 * @param newPropPath
	 * @param srcPath
	 * @param isRecovery
	 * @param serverInfos
	 * @return 脚本后缀名.bat or .sh
	 * @throws RemoteException
	 */
	private String generateSysScript(String serverName, String profilesPath,
			String newPropPath, String srcPath, boolean isRecovery,
			MwServerInfo[] serverInfos) throws RemoteException {
		// 生成重启Server并替换prop.xml的脚本内容
		String script = restartScript(profilesPath, newPropPath, serverInfos);
		String postfix = null;
		final String moveOrder = isWindows ? "copy /Y" : "cp -f";
		if (isWindows) {
			postfix = ".bat";
		} else {
			postfix = ".sh";
		}
		// restartScript leaves the placeholders %postfix% and %copy%, which are filled here for
		// the OS, e.g. "stopServer.sh" and "cp -f" on Linux. getBytes uses the platform default
		// charset.
		script = script.replaceAll("%postfix%", postfix);
		script = script.replaceAll("%copy%", moveOrder);
		byte[] bytes = script.getBytes();
		String filename = null;
		if (isRecovery) {
			filename = new StringBuilder(serverName).append(
					"_MasterRecovery").toString();
		} else {
			filename = new StringBuilder(serverName).append(
					"_Switch2Mater").toString();
		}
		// Writes, for example, srcPath/s1_Switch2Mater.sh or s1_MasterRecovery.sh. Saving the same
		// scheme again writes to the same names; the file is then marked executable so it can be
		// run directly.
		Toolkit.writeFile(srcPath + File.separator + filename + postfix, bytes);
		new File(srcPath + File.separator + filename + postfix).setExecutable(true);
		return postfix;
	}

	/**
	 * 切换脚本生成
	 * 
	 * @param profilesPath
	 * @param newPropPath
	 * @param serverInfos
	 * @return 脚本内容
	 */
	private String restartScript(String profilesPath, String newPropPath,
			MwServerInfo[] serverInfos) {
		// Only servers whose host name equals this machine's are stopped and restarted. If there
		// are none, the script is empty.
		String hostName = ServerEnv.getHostName();
		List<String> currHostServers = new ArrayList<String>();
		for (MwServerInfo info : serverInfos) {
			if (hostName.equals(info.getHostName())) {
				currHostServers.add(info.getServerName());
			}
		}
		StringBuilder sb = new StringBuilder();
		if(currHostServers.size() == 0){
			return "";
		}
		// 关闭server ,如sh stopServer.sh 86_appSever
		for (String server : currHostServers) {
			// Produces lines such as "<profiles>/stopServer%postfix% s1", using CRLF endings on
			// Windows and LF elsewhere.
			sb.append(profilesPath).append(File.separator)
					.append("stopServer")
					.append("%postfix%")
					.append(" ").append(server);
			if (isWindows) {
				sb.append("\r\n");
			} else {
				sb.append("\n");
			}
		}
		String nchome = ServerEnv.getInstance().getProp().getProperty("NC_HOME");
		File nchomeAbs = new File(nchome);
		// NC_HOME is made absolute so the script works from any directory.
		nchome = nchomeAbs.getAbsolutePath();
		if (isWindows) {
			nchome = nchome.replace("/", "\\");
		}
		// 拷贝生成的prop.xml覆盖 nchome\ierp\bin下面的prop.xml
		final String copyFile = "%copy% ";
		// The copy runs after every local server is stopped and before any is started, so the
		// servers start with the replaced prop.xml.
		sb.append(copyFile).append(newPropPath).append(" ");
		sb.append(nchome)
				.append(File.separator)
				.append("ierp")
				.append(File.separator)
				.append("bin")
				.append(File.separator)
				.append("prop.xml");
		if (isWindows) {
			sb.append("\r\n");
		} else {
			sb.append("\n");
		}
		// 启动Server ,如sh startServer.sh 86_appSever
		for (String server : currHostServers) {
			sb.append(profilesPath).append(File.separator)
					.append("startServer")
					.append("%postfix%")
					.append(" ").append(server);
			if (isWindows) {
				sb.append("\r\n");
			} else {
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * 获得server信息的map集合
	 * 
	 * @param serverinfos
	 * @return
	 */
	private Map<String, MwServerInfo> getServerInfoMap(
			MwServerInfo[] serverinfos) {
		// When names are duplicated, the first entry is kept.
		Map<String, MwServerInfo> map_serverinfor = new HashMap<String, MwServerInfo>();
		String serverName = null;
		for (MwServerInfo info : serverinfos) {
			serverName = info.getServerName();
			if (!map_serverinfor.containsKey(serverName)) {
				map_serverinfor.put(serverName, info);
			}
		}
		return map_serverinfor;
	}

	/**
	 * 备份prop.xml，备份目录为./masterha/[方案名称]
	 * 
	 * @param vo
	 * @return 备份目录的绝对路径
	 * @throws RemoteException
	 */
	private String backupServerProp(HashVO vo) throws RemoteException {
		final String nchome = ServerEnv.getInstance().getProp().getProperty("NC_HOME");
		final String serverName = ServerEnv.getHostName();
		if (Toolkit.isEmpty(nchome)) {
			throw new RemoteException(
					serverName
							+ LangResUtil.getInstance().getRes(
									"\u6267\u884cMasterHA\u65b9\u6848\u5931\u8d25\uff0c\u7531\u4e8e\u83b7\u5f97NCHome\u5730\u5740\u5931\u8d25"));
		}
		// The backup source is NC_HOME/ierp/bin/prop.xml. The same file is overwritten by the
		// generated scripts.
		String prop = nchome + "/ierp/bin/prop.xml";
		File propFile = new File(prop);
		if (!propFile.exists()) {
			throw new RemoteException(
					serverName
							+ LangResUtil.getInstance().getRes(
									"\u6267\u884cMasterHA\u65b9\u6848\u5931\u8d25\uff0c\u7531\u4e8e\u6ca1\u6709\u627e\u5230prop.xml\u6587\u4ef6"));
		}
		final String schemeName = vo
				.getStringValue(IMasterHAConst.MASTER_HA_SCHEME_NAME);
		if (Toolkit.isEmpty(schemeName)) {
			throw new RemoteException(
					serverName
							+ LangResUtil.getInstance().getRes(
									"\u6267\u884cMasterHA\u65b9\u6848\u5931\u8d25\uff0c\u7531\u4e8e\u65b9\u6848\u540d\u79f0\u4e3a\u7a7a\uff0c\u65e0\u6cd5\u521b\u5efa\u76ee\u5f55"));
		}
		File hadir = new File(new StringBuilder(
				"./masterha/").append(schemeName).toString());
		// Canonical paths reject a scheme name that resolves outside ./masterha, such as "../x".
		if (!isUnderDir(new File("./masterha"), hadir)) {
			throw new RemoteException(
					serverName
							+ LangResUtil.getInstance().getRes(
									"执行MasterHA方案失败，由于方案名称不合法"));
		}
		if (!hadir.exists()) {
			hadir.mkdirs();
		}
		// Copies prop.xml into the directory and returns its absolute path. That path is later
		// used as srcPath and reported as the scheme's script path.
		Toolkit.copyFiles2Dir(prop, hadir.getAbsolutePath());
		return hadir.getAbsolutePath();
	}

	/**
	 * 生成新的prop.xml
	 * 
	 * @param srcPath
	 * @param serverName
	 * @param ip
	 * @param port
	 * @return 新prop.xml的路径
	 * @throws RemoteException
	 */
	private String generateNewProp(String srcPath, String serverName,
			String ip, String port) throws RemoteException {
		InputStream is = null;
		try {

			DocumentBuilderFactory domfac = DocumentBuilderFactory
					.newInstance();
			// 不解析外部实体
			domfac.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			domfac.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			is = new FileInputStream(srcPath + File.separator
					+ "prop.xml");
			Document doc = dombuilder.parse(is);
			Element root = doc.getDocumentElement();
			Map<String, List<Node>> map = new HashMap<String, List<Node>>();
			// Indexes every node by its node name so procProp can find the name and mgr nodes
			// without walking the tree.
			xml2Map(root, map);
			// 处理
			procProp(doc, serverName, ip, map);
			// 将修改过的文档写入xml
			TransformerFactory tf = TransformerFactory.newInstance();
			final Transformer transformer = tf.newTransformer();

			System.out.println("**********************devuser****************");
			final Class<? extends Document> clazz = doc.getClass();
			System.out.println(clazz.getName());
			final Method[] meths = clazz.getMethods();
			for (Method m : meths) {
				System.out.println(m.getName());
			}
			System.out.println("**********************devuser****************");

			final DOMSource source = new DOMSource(doc);
			// The output is written as indented UTF-8, and the writer also uses UTF-8, so the
			// declared and actual encodings agree.
			transformer
					.setOutputProperty("encoding",
							"UTF-8");
			transformer.setOutputProperty("indent",
					"yes");

			// Named per backup master, for example s1_Master.prop.xml in srcPath, so several
			// masters in one scheme do not overwrite each other.
			final String newPropPath = srcPath + File.separator + serverName
					+ "_Master.prop.xml";
			final PrintWriter pw = new PrintWriter(new OutputStreamWriter(
					new FileOutputStream(newPropPath), "UTF-8"));
			try {
				final StreamResult result = new StreamResult(pw);
				transformer.transform(source, result);
			} finally {
				pw.close();
			}
			return newPropPath;
		} catch (final Exception ex) {
			System.out.println(LangResUtil.getInstance().getRes(
					"MasterHA调试:")
					+ System.getProperty("java.library.path"));
			ex.printStackTrace();
			throw new RemoteException(
					LangResUtil.getInstance().getRes("解析prop.xml出错")
							+ ":\n" + ex.getMessage());
		} finally {
			try {
				is.close();
			} catch (final Exception e) {
			}
		}
	}

	/**
	 * 处理prop.xml文件，用备用master的peer节点内容生成新的mgr节点替换原mgr节点，并删除该peer节点
	 * 
	 * @param doc
	 * @param serverName
	 * @param ip
	 * @param map
	 * @throws RemoteException
	 */
	private void procProp(Document doc, String serverName, String ip,
			Map<String, List<Node>> map) throws RemoteException {
		List<Node> listNameNode = map
				.get("name");
		Node newMgr = doc.createElement("mgr");
		Node peer = null;
		String name = null;
		for (Node node : listNameNode) {
			// Only name elements directly under a peer count. The first one whose text equals
			// serverName identifies the peer.
			if (!"peer".equals(node
					.getParentNode().getNodeName())) {
				continue;
			}
			name = node.getFirstChild().getNodeValue();
			if (serverName.equals(name)) {
				peer = node.getParentNode();
				break;
			}

		}
		// Stops the scheme when the prop.xml has no peer for the chosen backup master.
		if (Toolkit.isEmpty(peer)) { // 未找到备用master的peer节点
			throw new RemoteException(
					LangResUtil.getInstance().getRes(
							"\u672a\u627e\u5230\u5907\u7528Master\u7684peer\u8282\u70b9"));
		}

		// 将peer下面的所有子节点复制到新的mgr节点
		NodeList list = peer.getChildNodes();
		// Deep-copies every child of the peer, including whitespace text nodes, so the new mgr
		// carries the peer's full settings.
		for (int i = 0; i < list.getLength(); i++) {
			newMgr.appendChild(list.item(i).cloneNode(true));
		}
		// 原mgr节点及其所在的cluster节点
		Node mgrNode = map.get("mgr").get(0);
		Node clusterNode = mgrNode.getParentNode();
		// 将新的mgr添加到原mgr节点之前
		clusterNode.insertBefore(newMgr, mgrNode);
		clusterNode.removeChild(mgrNode);
		// 然后将peer节点删除peer
		clusterNode.removeChild(peer);
	}

	/**
	 * 将XML转换为Map集合 得到Map的目的是为了便于查找
	 * 
	 * @param start
	 */
	private void xml2Map(Node start, Map<String, List<Node>> map) {
		// Children are recorded before their parent, and siblings are reached by recursion, so the
		// call depth grows with the number of siblings. Text nodes are indexed too, under "#text".
		if (start.hasChildNodes()) {
			xml2Map(start.getFirstChild(), map);
		}
		List<Node> list = map.get(start.getNodeName());
		if (Toolkit.isEmpty(list)) {
			list = new ArrayList<>();
			map.put(start.getNodeName(), list);
		}
		list.add(start);
		if (!Toolkit.isEmpty(start.getNextSibling())) {
			xml2Map(start.getNextSibling(), map);
		}
	}

	/**
	 * MasterNC恢复
	 * 
	 * @param schemeName
	 * @throws RemoteException
	 */
	public void recoveryMaster(String schemeName) throws RemoteException {
		String targeturl = null;
		ServiceRegister sg = (ServiceRegister) ServiceHolder.getInstance()
				.getServer("serviceregister");
		String[] remotes = null;
		// In the development environment only one fixed local endpoint is asked to recover.
		if (ServerEnv.getInstance().isDev()) {// 开发环境
			remotes = new String[1];
			remotes[0] = "127.0.0.1:9999";
		} else {// 生产环境
			remotes = sg.getRemoteHost();
		}
		if (!Toolkit.isEmpty(remotes)) {
			for (int i = 0; i < remotes.length; i++) {
				targeturl = new StringBuilder("http://").append(remotes[i])
						.append("/remotecall").toString();
				// Hosts are asked one after another, in the order the register returns them.
				callRemoteMethod("recovery", new Object[] { schemeName },
						new Class[] { String.class }, targeturl);
			}
		}
	}

	/**
	 * 在本机执行方案目录下的Master恢复脚本（windows为.bat，其他为.sh）
	 * 
	 * @param schemeName
	 * @throws RemoteException
	 */
	public void recovery(String schemeName) throws RemoteException {
		// The service center holds no recovery scripts, so it does nothing.
		if (ServerEnv.getInstance().isServiceCenter()) {
			return;
		}
		final boolean isWindows = System.getProperty("os.name").toLowerCase()
				.indexOf("windows") > -1;
		String postfix = ".sh";
		if (isWindows) {
			postfix = ".bat";
		}
		// 恢复脚本为<server>_MasterRecovery<postfix>，每个备用Master一个，内容相同
		final String recoveryName = "_MasterRecovery" + postfix;
		File dir = new File("./masterha/" + schemeName);
		// Any matching script is acceptable, so the first name listed is taken. If the directory
		// is missing or has no match, the bare suffix is used as the file name and starting it
		// fails with an IOException.
		String[] names = dir.list(new FilenameFilter() {
			public boolean accept(File d, String n) {
				return n.endsWith(recoveryName);
			}
		});
		File file = new File(dir, Toolkit.isEmpty(names) ? recoveryName : names[0]);
		// The same canonical-path check as in backupServerProp blocks scheme names that resolve
		// outside ./masterha.
		if (!isUnderDir(new File("./masterha"), file)) {
			throw new RemoteException(LangResUtil.getInstance().getRes(
					"执行Master恢复异常")
					+ ":" + LangResUtil.getInstance().getRes("方案名称不合法"));
		}
		try {
			// Runs the script file directly, merges its error output into standard output and
			// passes it to this process's console. Standard input is closed, and the method
			// returns without waiting for the script to finish.
			Process p = new ProcessBuilder(file.getAbsolutePath())
					.redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
			p.getOutputStream().close();
		} catch (IOException e) {
			throw new RemoteException(LangResUtil.getInstance().getRes(
					"执行Master恢复异常")
					+ ":" + e.getMessage());
		}
	}

	/**
	 * 判断目标文件是否位于指定目录之下
	 * 
	 * @param base
	 * @param target
	 * @return
	 */
	private static boolean isUnderDir(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			// Appending the separator excludes the base itself and sibling directories whose names
			// share its prefix, such as ./masterha2. Any IOException counts as not under the base.
			return target.getCanonicalPath().startsWith(
					basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Runs generateNewProp alone with isWindows left false. The directory must hold a prop.xml
	 * with a peer named "server", and the rewritten file is written back into it.
	 */
	public final static void main(String[] args) {
		try {
			MasterHA maha = new MasterHA();
			String srcPath = "D:\\view\\NC_UAP_FW6.1_dev_5\\NC6_UAP_VOB\\NC_UAP_FW\\monitor\\masterha\\name10";
			maha.generateNewProp(srcPath, "server", "127.0.0.1", "2222");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
