/*
 * Acts as the bench-test monitoring server: it advertises this host as a service resource, starts
 * bench tests on remote hosts, publishes bench report HTML and lists test classes found in jars.
 * Reports for the local host are copied from NC_HOME/benchreport/<server>/html into the web app's
 * benchreport folder. For any other host, benchTestReport finds a registered node with that host
 * and runs benchReport there through callRemoteNode over HTTP. getTestDesc scans the bench
 * module's lib jars, turns their entries into class names with getClass, loads those classes
 * together with junit.jar and collects methods whose names start with "test".
 */
package nc.benchtest.service;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import nc.benchtest.ui.BenchTestConfig;
import nc.bs.framework.mx.thread.RequestEntry;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.center.ServiceRegister;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.vo.jcom.io.FileUtil;

public class BenchTestManager implements IServer {
	/**
	 * Shared by all instances; it holds the resource built by the latest getServerResouce call on
	 * the service center and is null until then.
	 */
	public static ServiceResource resource = null;

	public static final String NC_HOME = ServerEnv.getInstance().getProperty("NC_HOME");
	public static final String META_INF="META-INF";
	private static final String CLASS_SUFFIX = ".class";
	/**
	 * Folder of jars scanned by getTestDesc, built from NC_HOME when the class loads.
	 */
	private static final String LIB_PATH=NC_HOME+"/modules/bench/META-INF/lib/";
	
	public BenchTestManager() {
	}

	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		// Only the service center advertises a resource; other nodes return null rather than an
		// empty array.
		if (!ServerEnv.getInstance().isServiceCenter()) {
			return null;
		}

		resource = new ServiceResource();
		resource=new ServiceResource();
		resource.setDisplayName(ServerEnv.getHostName());
		resource.setHost(ServerEnv.getLocalAddr());
		resource.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
		resource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
		resource.setServiceName(serviceDesc.getServiceName());
		resource.setServiceDesc(serviceDesc);
		return new ServiceResource[] { resource };
	}

	public void startServer() {
	}

	public void stopServer() {

	}

	public void refreshEnv() {

	}

	public void bentchTest(final String host, final String port,
			final String[] param) {
		new Thread(new Runnable() {
			public void run() {
				String url = "http://"+host+":"+port+"/service/monitorservlet";
				RequestEntry entry=new RequestEntry();
				entry.setParameter(param);
				entry.setCmd("benchtest");
				URLCommuniatcor.remoteCall(entry, url);
			}
		}).start();
	}

	public String benchTestReport(String host, String server) {
		ServiceRegister sg = (ServiceRegister) ServiceHolder.getInstance()
				.getServer("serviceregister");

		// For the local host the registry lookup is skipped and the report is built here.
		if (ServerEnv.isLocalHost(host)) {
			return benchReport(server);
		}

		if (Toolkit.isEmpty(sg)) {
			return null;
		} else {
			String[] nodes = sg.getRemoteHost();
			for (String node : nodes) {
				String h = node.substring(0, node.indexOf(":"));
				if (host.equals(h)) {
					String method = "benchReport";
					Class[] paramTyes = { String.class };
					Object[] params = { server };
					Object obj = this.callRemoteNode(node, method, paramTyes,
							params);
					// Only the first matching node is asked; its answer, the node's socket text,
					// comes back as a string.
					if (obj == null) {
						return null;
					} else {
						return obj.toString();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Synchronized, so remote calls through one manager instance run one at a time. Sends a
	 * server-to-server request naming the "benchtest" service, the method and its parameter types
	 * to the node's /remotecall, and returns whatever remoteCall yields.
	 */
	public synchronized Object callRemoteNode(String node, String method,
			Class<?>[] paramTyes, Object[] params) {
		RequestInfo request = new RequestInfo();
		request.setMethodName(method);
		request.setServiceName("benchtest");
		request.setParametertypes(paramTyes);
		request.setParameter(params);
		request.setServer2Server(true);
		String url = "http://"+node+"/remotecall";
		Object obj = URLCommuniatcor.remoteCall(request, url);
		return obj;
	}

	/**
	 * Returns null when server would lead outside either benchreport base (for example "../x") or
	 * when the source html folder is absent. Otherwise it copies the reports and returns the local
	 * socket as a string.
	 */
	public String benchReport(String server) {
		String nchome = ServerEnv.getInstance().getProperty("NC_HOME");
		File dsDir = new File(IConfigConst.BASEDIR + "/webapps/benchreport/"
				+ server);

		File fromDir = new File(nchome + "/benchreport/" + server + "/html");
		// Both paths are checked because server is used in both the source and the destination.
		if (!isWithin(new File(nchome + "/benchreport/"), fromDir)
				|| !isWithin(new File(IConfigConst.BASEDIR + "/webapps/benchreport/"), dsDir)) {
			return null;
		}
		if (!fromDir.exists()) {
			return null;
		}

		// File.delete removes only a file or an empty directory; copyDirectory then overwrites any
		// files with the same names.
		dsDir.delete();
		copyDirectory(fromDir, dsDir);
		return ServerEnv.getInstance().getLocalSocket().toString();
	}
	
	/**
	 * Compares canonical paths so that ".." and links are resolved. The separator is added so that
	 * base "/a/b" does not accept "/a/bc". Any IOException counts as outside.
	 */
	private static boolean isWithin(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(basePath)
					|| targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Recurses through the tree: each directory is recreated with mkdirs and each child is copied
	 * under the same name, while a source that is not a directory is copied as one file.
	 */
	private void copyDirectory(File srcDir, File dstDir){
		if(srcDir.isDirectory()){
			if(!dstDir.exists()){
				dstDir.mkdirs();
			}
			
			String[] children=srcDir.list();
			for(int i=0;i<children.length;i++){
				copyDirectory(new File(srcDir, children[i]), new File(dstDir, children[i]));
			}
		}else{
			copyFile(srcDir, dstDir);
		}
	}
	
	/**
	 * Copies the whole content with one transferFrom call; any IOException is caught and ignored.
	 */
	private void copyFile(File srcDir, File dstDir){
        try{   
        	FileChannel srcChannel = new FileInputStream(srcDir).getChannel();   
            FileChannel dstChannel = new FileOutputStream(dstDir).getChannel();
            dstChannel.transferFrom( srcChannel, 0, srcChannel.size() );
            srcChannel.close();
            dstChannel.close();  
        }catch (IOException x){ 
        } 
	} 
	
	/**
	 * Turns each .class entry of each jar into a binary name, so "a/b/C.class" becomes "a.b.C".
	 * Entries under META-INF and entries of size zero are skipped. A jar that fails to open is
	 * logged and the remaining jars are still read.
	 */
	public List<String> getClass(List<File> files) {
		List<String> classNames=new ArrayList<String>();
		for (File file : files) {
			JarFile jarFile = null;
			try {
				jarFile = new JarFile(file);
				Enumeration<JarEntry> en = jarFile.entries();
				en = jarFile.entries();
				while (en.hasMoreElements()) {
					JarEntry jarEntry = en.nextElement();
					String name = jarEntry.getName();

					if (name.startsWith(META_INF)) {
						continue;
					}

					if (jarEntry.getSize() == 0) {
						continue;
					}
					
					if (!name.endsWith(CLASS_SUFFIX)){
						continue;
					}

					name = name.substring(0,
							name.length() - CLASS_SUFFIX.length());
					name=name.replace("/", ".");
					classNames.add(name);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (jarFile != null) {
						jarFile.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return classNames;
	}

	/**
	 * Returns an empty list when no class names are found. Each class that loads becomes a config
	 * whose methods map holds its test* method names with null values; classes that fail to load
	 * are reported and left out.
	 */
	public List<BenchTestConfig> getTestDesc() throws Exception{
		List<BenchTestConfig> tsds = new ArrayList<BenchTestConfig>();
		List<File> files = getFiles(LIB_PATH);
		List<String> names=getClass(files);
		
		if(names==null||names.size()<=0){
			return tsds;
		}
		
		URL[] urls=new URL[files.size()+1];
		// junit.jar goes first so that test classes referring to JUnit types can resolve; the
		// scanned jars follow, shifted by one index.
		urls[0]=new File(NC_HOME + "/lib/junit.jar").toURI().toURL();
		
		for(int i=0;i<files.size();i++){
			urls[i+1]=files.get(i).toURI().toURL();	
		}
		
		URLClassLoader loader=new URLClassLoader(urls);
		
		for(String name:names){
			try {
				Class<?> testClass = loader.loadClass(name);
				BenchTestConfig tsd = new BenchTestConfig();
				tsd.setName(name);
				// getDeclaredMethods leaves out inherited methods, so test methods declared in
				// superclasses are not listed.
				Method[] methods = testClass.getDeclaredMethods();
				if (methods != null && methods.length > 0) {
					Map<String, String> testMethods = new HashMap<String, String>();
					for (Method method : methods) {
						if (method.getName().startsWith("test")) {
							testMethods.put(method.getName(), null);
						}
					}

					tsd.setMethods(testMethods);
				}
				tsds.add(tsd);
			} catch (ClassNotFoundException e) {
				System.out.println("找不到类："+name);
			} catch (Throwable e){
				e.printStackTrace();
			}
		}
		return tsds;
	}
	
	public List<File> getFiles(String dir) {
		List<File> files = FileUtil.listFiles(new File(dir), new FileFilter() {

					public boolean accept(File pathname) {
						return pathname.getName().endsWith(".jar");
					}
				});
		return files;
	}
	
}
