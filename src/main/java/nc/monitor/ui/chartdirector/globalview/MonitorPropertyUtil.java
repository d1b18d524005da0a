/*
 * Reads monitoring settings for the current domain. Each lookup downloads the domain's config file
 * from the server into ./temp/monitor.properties and then loads that file, so every getProperty
 * call costs a remote request.
 */
package nc.monitor.ui.chartdirector.globalview;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import nc.monitor.pub.Toolkit;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.StatContext;

public class MonitorPropertyUtil {

	/**下载监控配置文件
	 * 
	 */
	public static void downConfigFile(){
		String domain=StatContext.getInstance().getCurStat().getDomain();
		RequestInfo entry= new RequestInfo();
		entry.setServiceName("config");
		entry.setMethodName("getCfgFile");
		entry.setDomain(ResourceManager.getInstance().getDomain(domain));
		String conf=(String) URLCommuniatcor.remoteCall(entry, entry.getDomain().getRequestURL());
		// The paths are relative to the working directory, and mkdir creates only this single
		// level.
		if(!	new File("./temp").exists()){
			new File("./temp").mkdir();
		}
		// A null reply makes conf.getBytes throw; getProperty catches that and returns its
		// default.
		Toolkit.writeFile("./temp/monitor.properties", conf.getBytes());
	}
	
	public static String getProperty(String key){
		return getProperty(key,null);
	}
	
	public  static String getProperty(String key,String defaultValue){
		try {
			// Any failure while downloading makes the lookup return defaultValue, which is null
			// for the one-argument overload.
			downConfigFile();
		} catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		}
		Properties prop=new Properties();
		try (FileInputStream in=new FileInputStream("./temp/monitor.properties")) {
			prop.load(in);
			// With a null default, a missing key yields null, just as the one-argument Properties
			// lookup does.
			if(defaultValue==null){
				return prop.getProperty(key);
			}else{
				return prop.getProperty(key, defaultValue);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			return defaultValue;
		} 
	}

}
