/*
 * Decides whether the product is licensed by loading a licence library jar from Env.NC_HOME in its
 * own class loader and reading, through reflection, the licence count for product code "1310".
 * check is the only public entry. It returns true at once when the server property checklicense
 * equals "false", and otherwise calls getProductLicense and requires a count above zero.
 */
package nc.monitor.licence;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServerEnv;
import nc.patchmanager.service.Env;

public class CheckLicense {
	private static final String CES_CLASS_NAME = "com.cn.bup.CesCilCtl";
	private static final String INSTANCE_METHOD_NAME = "getInstance";
	private static final String LICENSE_METHOD_NAME = "getProductLicenses";
	private static final String SERVER_LOCATION_PROP = "nc.server.location";

	  private static final String CNY_LIB = "lib/cnytiruces.jar";
	
	public CheckLicense() {
		super();
	}
	
	public boolean check(){
		if (Toolkit.isEqual(ServerEnv.getInstance().getProperty("checklicense") , "false"))
		{
			return true;
		}
		// A missing jar or any failure gives -1, so in those cases check returns false.
		return getProductLicense("1310") > 0;
	}
	
	

	private int getProductLicense(String isccode) {
		
		File libFile = new File(Env.NC_HOME,CNY_LIB);
		if(!libFile.exists())
		{
			return -1;
		}
		int licCount = -1;
		try {
			// Set before the library's classes are loaded and called, so the value is already in
			// place when they run.
			System.setProperty(SERVER_LOCATION_PROP, new File(Env.NC_HOME)
					.getCanonicalPath());
			String path = Env.NC_HOME + "/" + CNY_LIB;
			 
			URL url = new File(path).toURI().toURL();
			// A new loader is built on every call with the thread context loader as parent, so
			// classes not in the jar resolve from there.
			URLClassLoader loader = new URLClassLoader(new URL[] { url },
					Thread.currentThread().getContextClassLoader());
			Class c = loader.loadClass(CES_CLASS_NAME);
			
			Method method = c.getMethod(INSTANCE_METHOD_NAME);
			Object obj = method.invoke(null, null);
			method = c.getMethod(LICENSE_METHOD_NAME);
			obj = method.invoke(obj, null);
			// Only a Map result is read. Any other type, a code absent from the map, or a null
			// count (its unboxing throws and the catch swallows it) leaves licCount at -1.
			if (obj instanceof Map) {
				Map<String, Integer> licMap = (Map<String, Integer>) obj;
				if (licMap.containsKey(isccode))
					licCount = licMap.get(isccode);
			}
		} catch (Throwable ex) {
		}
		return licCount;
	}
}
