/*
 * Detects code drift between this server and remote nodes by fingerprinting the files under
 * NC_HOME and comparing those fingerprints. compareVersion() asks the service register for the
 * remote hosts, calls getDigest on each one, and passes the collected maps to compareVersion(Map).
 * That method diffs them against the local getDigest result, skipping paths matched by the
 * CODEVERSION_FILTER property, and sends an alert when any difference is found. Run as a thread,
 * it repeats the comparison every sleepInterval for as long as the static isRun flag is true.
 */
package nc.patchmanager.service;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.center.ServiceRegister;
import nc.monitor.service.message.MessageEntry;
import nc.monitor.service.message.MsgSender;
import nc.ui.pub.lang.LangResUtil;

public class CodeVersionCompare extends Thread {

	/**
	 * Static, so setRun affects every instance; it must be true before start() or run exits at
	 * once, and clearing it ends the loop after the current sleep.
	 */
	private static boolean isRun = false;

	public static final String EXTERNAL_PATH = "external";

	public static final String MODULES_PATH = "modules";

	public static final String LIB_PATH = "lib";
	
	public static final String RESOURCE_PATH="resources";

	/**
	 * VERSION_COMPARE_INTERVAL is in minutes with a default of 60, giving 60 * 60 * 1000 =
	 * 3,600,000 ms; a value of 5 gives 300,000 ms.
	 */
	public static long sleepInterval = Long.parseLong(ServerEnv.getInstance()
			.getProp().getProperty("VERSION_COMPARE_INTERVAL", "60"))
			* 60 * 1000;

	private Set<String> set_FileFilter = null;

	@Override
	public void run() {
		while (isRun) {
			compareVersion();
			// An interrupted sleep is ignored, and the loop simply checks isRun again.
			try {
				Thread.sleep(sleepInterval);
			} catch (Exception e) {
			}
		}
	}

	@SuppressWarnings("unchecked")
	public String compareVersion() {
		// Returns null when there is no service register or no remote host; otherwise returns the
		// diff text from compareVersion(Map).
		ServiceRegister serviceRegister = (ServiceRegister) ServiceHolder
				.getInstance().getServer("serviceregister");
		if (!Toolkit.isEmpty(serviceRegister)) {

			String[] remotes = serviceRegister.getRemoteHost();
			if (!Toolkit.isEmpty(remotes)) {
				Map<String, Map<String, Comparable>> digests = new HashMap<String, Map<String, Comparable>>();
				for (int i = 0; i < remotes.length; i++) {
					Map<String, Comparable> remoteDigest = null;
					PatchManager.log("get digest version from " + remotes[i]);
					// Each remote node runs getDigest and returns its own map from path to
					// fingerprint.
					remoteDigest = (Map) PatchManager.callRemoteNode(
							remotes[i], "getDigest", new Class[] {},
							new Object[] {});
					// A host whose call returned null is left out of the comparison.
					if (remoteDigest != null) {
						digests.put(remotes[i], remoteDigest);
					}
				}
				return compareVersion(digests);
			}
		}

		return null;
	}

	/**
	 * For each remote host, the first pass reports local paths that are missing or different on
	 * that host, and the second pass reports paths that only that host has, one line each. For
	 * example, local {modules/a.jar:"10042"} against remote {modules/a.jar:"10050", lib/b.jar:"7"}
	 * gives a "package not same" line for a.jar and a "pckage only exists" line for b.jar.
	 */
	public String compareVersion(
			Map<String, Map<String, Comparable>> digests) {
		PatchManager.log("sevice center begin compare version");
		StringBuffer sb = new StringBuffer();
		Map<String, String> localDigests = getDigest();
		// Returns null rather than an empty string when either side has no entries, and no message
		// is sent in that case.
		if (Toolkit.isEmpty(localDigests) || Toolkit.isEmpty(digests)) {
			return null;
		}
		for (Map.Entry<String, Map<String, Comparable>> remoteEntry : digests
				.entrySet()) {
			Iterator<String> iter = localDigests.keySet().iterator();
			Map<String, Comparable> remoteDigests = remoteEntry.getValue();
			String key = null;
			Comparable version1 = null;
			Comparable version2 = null;
			while (iter.hasNext()) {
				key = iter.next();
				if (skipFile(key)) {
					continue;
				}
				version1 = localDigests.get(key);
				version2 = remoteDigests.get(key);
				if (version2 == null) {
					sb.append("package not exists in " + remoteEntry.getKey()
							+ "--- [" + key + "]");
					sb.append(System.getProperty("line.separator"));
				} else if (!Toolkit.isEqual(version1, version2)) {
					sb.append("package not same in: " + remoteEntry.getKey()
							+ "---[" + key + "]");
					sb.append(System.getProperty("line.separator"));
				}
			}
			iter = remoteDigests.keySet().iterator();
			while (iter.hasNext()) {
				key = iter.next();
				if (skipFile(key)) {
					continue;
				}
				version1 = localDigests.get(key);
				if (version1 == null) {
					sb.append("pckage only exists in " + remoteEntry.getKey()
							+ "--- [" + key + "]");
					sb.append(System.getProperty("line.separator"));
				}
			}
		}
		
		String res = sb.toString();
		// The alert is sent only for a non-empty report; a send failure is logged and the report
		// is still returned.
		if(!Toolkit.isEmpty(res)){
			try {
				sendMsg(LangResUtil.getInstance().getRes("服务器间代码版本存在不一致问题，请执行服务器版本比较检查!"));
			} catch (Exception e) {
				PatchManager.log("send message error="+e.getMessage());
			}
		}
		
		PatchManager.log("sevice center end compare version");
		return res;
	}
	
	private void sendMsg(String msg){
		MessageEntry entry=new MessageEntry();
		entry.setMsg(msg);
		entry.setTs(Toolkit.getCurTime());
		entry.setMsgResource(PatchManager.resource);
		MsgSender.send(entry);
	}

	public boolean isRun() {
		return isRun;
	}

	public static void setRun(boolean isRun) {
		CodeVersionCompare.isRun = isRun;
	}

	/**
	 * 计算代码版本摘要信息
	 */
	public static Map<String, String> getDigest() {

		Map<String, String> digest = new HashMap<String, String>();

		scanDir(EXTERNAL_PATH, digest);
		scanDir(MODULES_PATH, digest);
		scanDir(LIB_PATH, digest);
		scanDir(RESOURCE_PATH, digest);

		return digest;
	}

	private static void scanDir(String dir, Map<String, String> digest) {

		File dirFile = new File(Env.NC_HOME, dir);

		File[] files = dirFile.listFiles();
		Arrays.sort(files);

		for (File file : files) {
			if (file.isDirectory()) {
				scanDir(dir + File.separator + file.getName(), digest);
			} else {
				String key = dir + File.separator + file.getName();
				// The fingerprint is lastModified followed directly by length, so lastModified
				// 1000 and length 42 give "100042".
				String value = file.lastModified() + "" + file.length();
				digest.put(key, value);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Set<String> getFileFilter() {
		// The filter is rebuilt whenever it is empty. If CODEVERSION_FILTER is unset, the filter
		// stays empty.
		if (Toolkit.isEmpty(set_FileFilter)) {
			set_FileFilter = new HashSet<String>();
			Properties prop = ServerEnv.getInstance().getProp();
			String filterString = prop.getProperty("CODEVERSION_FILTER");
			// Entries are split on ';', so "temp;log" gives the filter {temp, log}.
			String[] filter = filterString == null ? new String[0] : filterString.split(";");
			for (String filterItem : filter) {
				set_FileFilter.add(filterItem);
			}
		}

		return set_FileFilter;
	}

	private boolean skipFile(String key) {

		for (String filterEntry : getFileFilter()) {
			filterEntry = filterEntry.toLowerCase();
			// Matching is a case-insensitive substring test, so the filter entry "Log" skips
			// lib/xlog.jar.
			key = key.toLowerCase();
			if (key.indexOf(filterEntry) != -1) {
				return true;
			}
		}
		return false;
	}
}
