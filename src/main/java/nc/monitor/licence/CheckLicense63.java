/*
 * Reads the licence count for product code "1310" and the product serial number from classes in
 * lib/ncsec.jar. That jar is loaded together with the bcprov jar under Env.NC_HOME in a fresh
 * class loader, and its classes are called through reflection. check returns true when the server
 * property checklicense equals "false"; otherwise it requires a count above zero from
 * getProductLicense. Both lookups first set nc.server.location to the canonical home path.
 * getProductLicensekey works on its own and is not called by check.
 */
package nc.monitor.licence;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServerEnv;
import nc.patchmanager.service.Env;

public class CheckLicense63 {
	private static final String CES_CLASS_NAME = "nc.lic.LicenseControl";
	private static final String INSTANCE_METHOD_NAME = "getInstance";
	private static final String LICENSE_METHOD_NAME = "getProductLicense";
	private static final String SERVER_LOCATION_PROP = "nc.server.location";
	
	private static final String NCSEC_LIB = "lib/ncsec.jar";
	private static final String BCPROV_LIB = "external/lib/bcprov-jdk15-132.jar";
	public CheckLicense63() {
		super();
	}

	public boolean check() {
		if (Toolkit.isEqual(ServerEnv.getInstance().getProperty("checklicense") , "false"))
		{
			return true;
		}
		return getProductLicense("1310") > 0;
	}

	private int getProductLicense(String isccode) {
		File libFile = new File(Env.NC_HOME,NCSEC_LIB);
		// Only ncsec.jar is checked here. A missing bcprov jar shows up only if loading or calling
		// fails, and the catch then leaves -1.
		if(!libFile.exists())
		{
			return -1;
		}
		int licCount = -1;
	try{
		String nchome = new File(Env.NC_HOME).getCanonicalPath();
		System.setProperty(SERVER_LOCATION_PROP,nchome);
		String secpath = nchome + "/" + NCSEC_LIB;
		String bcppath = nchome + "/" + BCPROV_LIB;
        URL secUrl = new File(secpath).toURI().toURL();
        URL bcpUrl = new File(bcppath).toURI().toURL();
        URLClassLoader loader = new URLClassLoader(new URL[] { secUrl,bcpUrl},
        				Thread.currentThread().getContextClassLoader());
		Class c = loader.loadClass(CES_CLASS_NAME);
		Method method = c.getMethod(INSTANCE_METHOD_NAME);
		Object obj = method.invoke(null);
		// The results of getAllLicData and getAllLicenses are discarded. Both are called on the
		// same instance, in this order, before getProductLicense.
		method = c.getMethod("getAllLicData");
		method.invoke(obj);
		method = c.getMethod("getAllLicenses");
		method.invoke(obj);
		method = c.getMethod(LICENSE_METHOD_NAME,String.class);
		obj = method.invoke(obj,isccode);
		// A null or non-Integer result throws here, and the catch prints the exception and leaves
		// licCount at -1.
		licCount =  (Integer)obj;
		
	}catch(Throwable ex){
		ex.printStackTrace();
	}
		return licCount;
	}
	public Object getProductLicensekey(){
		File libFile = new File(Env.NC_HOME,NCSEC_LIB);
		if(!libFile.exists())
		{
			return null;
		}
		try{
			String nchome = new File(Env.NC_HOME).getCanonicalPath();
			System.setProperty(SERVER_LOCATION_PROP,nchome);
			String secpath = nchome + "/" + NCSEC_LIB;
			String bcppath = nchome + "/" + BCPROV_LIB;
	        URL secUrl = new File(secpath).toURI().toURL();
	        URL bcpUrl = new File(bcppath).toURI().toURL();
	        URLClassLoader loader = new URLClassLoader(new URL[] { secUrl,bcpUrl},
	        				Thread.currentThread().getContextClassLoader());
			// readProductSN is static, so it is invoked with a null target. Its result is returned
			// as is; null means the jar is missing or a step failed.
			Class c = loader.loadClass("nc.lic.toolkit.LicToolKit");
			Method method = c.getMethod("readProductSN");
			Object obj = method.invoke(null);
			return obj;
		}catch(Throwable ex){
			ex.printStackTrace();
		}
		return null;
	}
	
	
}
