/*
 * Checks whether this server's code files match those on remote nodes. It builds a map from each
 * file under NC_HOME's external, modules, lib and resources trees to a string made from the file's
 * modification time and length. compareVersion() fetches the same kind of map from every
 * registered remote host through PatchManager.callRemoteNode, then hands them to
 * compareVersion(Map), which lists missing, differing and extra files and sends one message if any
 * exist. run() repeats this while the static isRun flag is set, so setRun(true) must come before
 * start() or the loop ends at once.
 */
package nc.newpatchmanager.service;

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

public class CodeVersionCompare extends Thread{
	/**
	 * Static, so one flag governs every instance; run() reads it after each compare-and-sleep
	 * cycle, so clearing it stops the loop only after the current sleep.
	 */
	private static boolean isRun = false;
	
	public static final String EXTERNAL_PATH = "external";
	public static final String MODULES_PATH = "modules";
	public static final String LIB_PATH = "lib";
	public static final String RESOURCE_PATH = "resources";
	/**
	 * VERSION_COMPARE_INTERVAL is in minutes, default 60, so the default is 60 * 60 * 1000 =
	 * 3,600,000 ms; a non-numeric value throws NumberFormatException during class initialization.
	 */
	public static long sleepInterval = Long.parseLong(ServerEnv.getInstance().getProp().getProperty("VERSION_COMPARE_INTERVAL","60") ) *  60 * 1000;
	
	/**
	 * Filled lazily by getFileFilter() on the first skipFile call.
	 */
	private Set<String> set_FileFilter = null;
	
	@Override
	public void run() {
		while(isRun){
			compareVersion();
			try {
				// Any exception, including an interrupt, is swallowed, and the loop goes on while
				// isRun is true.
				Thread.sleep(sleepInterval);
			} catch (Exception e) {
			}
		}
	}
	
	public String compareVersion(){
		// Returns null when there is no service register or no remote host, so callers must read
		// null as "nothing compared".
		ServiceRegister sg = (ServiceRegister) ServiceHolder.getInstance().getServer("serviceregister");
		if(Toolkit.isEmpty(sg))
			return null;
		String[] remotes = sg.getRemoteHost();
		if(Toolkit.isEmpty(remotes))
			return null;
		Map<String,Map<String,Comparable>> digests = new HashMap<String,Map<String,Comparable>>();
		for(int i = 0 ; i < remotes.length ; i++){
			PatchManager.log("get digest version from " + remotes[i]);
			// A node that returns null is left out of the map and so is never reported.
			Map<String,Comparable> digest = (Map<String,Comparable>) PatchManager.callRemoteNode(remotes[i], "getDigest", new Class[0], new Object[0]);
			if(digest != null)
				digests.put(remotes[i],digest);
		}
		return compareVersion(digests);
	}
	
	/**
	 * Returns the report with one line per difference, an empty string when everything matches, or
	 * null if either the local or the remote digest map is empty; keys that match the filter are
	 * skipped in both passes.
	 */
	public String compareVersion(Map<String,Map<String,Comparable>> digests){
		PatchManager.log("sevice center begin compare version");
		StringBuffer sb = new StringBuffer();
		Map<String,String> localDigests = getDigest();
		if(Toolkit.isEmpty(localDigests) || Toolkit.isEmpty(digests))
			return null;
		for(Map.Entry<String, Map<String, Comparable>> nodeEntry : digests.entrySet()){
			Iterator<String> iter = localDigests.keySet().iterator();
			Map<String, Comparable> nodeDigests = nodeEntry.getValue();
			String key = null;
			Comparable localVersion = null, remoteVersion = null;
			while(iter.hasNext()){
				key = iter.next();
				if(skipFile(key))
					continue;
				localVersion = localDigests.get(key);
				remoteVersion = nodeDigests.get(key);
				// First pass over the local keys: a key the node lacks and a key whose value
				// differs each add one line.
				if(remoteVersion == null){ 
					sb.append("package not exists in "+nodeEntry.getKey()+"--- [" + key+"]");
					sb.append(System.getProperty("line.separator"));
					continue;
				}
				if(!Toolkit.isEqual(localVersion, remoteVersion)){
					sb.append("package not same in: "+nodeEntry.getKey()+"---[" + key+"]");
					sb.append(System.getProperty("line.separator"));	
				}
			}
			// Second pass over the node's keys only finds files that exist just on that node;
			// differing values were already reported in the first pass.
			iter = nodeDigests.keySet().iterator();
			while(iter.hasNext()){
				key = iter.next();
				if(skipFile(key))
					continue;
				localVersion = localDigests.get(key);
				if(localVersion == null){ 
					sb.append("pckage only exists in "+nodeEntry.getKey()+"--- [" + key+"]");
					sb.append(System.getProperty("line.separator"));
				}
			}
		}
		String res = sb.toString();
		// One generic message is sent per run, however many lines there are; a send failure is
		// only logged and the report is still returned.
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
		MessageEntry entry = new MessageEntry();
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
	 * Keys are relative paths such as lib/a.jar; the value joins lastModified and length with no
	 * separator, e.g. 1000 and 25 give "100025". Files are compared by these values alone, never
	 * by content.
	 */
	public static Map<String,String> getDigest(){
		Map<String,String> digest = new HashMap<String,String>();
		scanDir(EXTERNAL_PATH,digest);
		scanDir(MODULES_PATH,digest);
		scanDir(LIB_PATH,digest);
		scanDir(RESOURCE_PATH,digest);
		return digest;
	}
	
	private static void scanDir(String dir,Map<String,String> digest){
		File dirFile = new File(Env.NC_HOME,dir);
		File[] files = dirFile.listFiles();
		// missing or unreadable directory
		if(files == null)
			return;
		// Sorting only fixes the visit order; the result map keeps no order.
		Arrays.sort(files);
		for(File file : files){
			if(file.isDirectory()){
				// Recursion keeps the key relative to NC_HOME, e.g. modules/x/y.jar.
				scanDir(dir + File.separator + file.getName(),digest);
			}else{
				String key = dir + File.separator + file.getName();
				String value = String.valueOf(file.lastModified())+file.length();
				digest.put(key, value);
			}	 
		}	
	}
	
	private Set<String> getFileFilter(){
		// CODEVERSION_FILTER holds substrings separated by ';'; e.g. "temp;.log" skips any key
		// that contains either part.
		if(Toolkit.isEmpty(set_FileFilter)){
			set_FileFilter = new HashSet<String>();
			Properties prop = ServerEnv.getInstance().getProp();
			String filterString = prop.getProperty("CODEVERSION_FILTER");
			if(filterString != null){
				String[] filter = filterString.split(";");
				for(String filterItem : filter){
					set_FileFilter.add(filterItem);
				}
			}
		}
		
		return set_FileFilter;
	}
	
	private boolean skipFile(String key){
		for(String filterPart : getFileFilter()){
			// Plain substring match, so a filter part can match anywhere in the relative path.
			if(key.indexOf(filterPart) != -1){
				return true;
			}
		}
		return false;
	}
}
