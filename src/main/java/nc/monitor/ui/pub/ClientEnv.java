/*
 * Process-wide singleton holding client flags read from system properties on first use, plus a
 * license check. checkLicense asks the server through a remote call; when that gives no license
 * and the chkl property is false, it falls back to a count of uses kept in a serialized local
 * file.
 */
package nc.monitor.ui.pub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.ui.pub.lang.LangResUtil;

public class ClientEnv {
	private static ClientEnv m_inst=null;
	private boolean isDebug=false;
	private boolean isDev=false;
	private boolean isCheckLicense=false;
	private final int MAXUSETIMES=10;
	private boolean isPatchVersion=false;
	public static boolean isClient=false;
	private boolean hasLicense=false;
	
	public boolean isHasLicense() {
		return hasLicense;
	}
	public static ClientEnv getInstance(){
		if(m_inst==null){
			m_inst=new ClientEnv();
		}
		return m_inst;
	}
	private ClientEnv(){
		String debug=System.getProperty("debug");
		isDebug=debug==null?false:Boolean.parseBoolean(debug);
		String dev=System.getProperty("dev");
		isDev=dev==null?false:Boolean.parseBoolean(dev);
		// Unlike debug and dev, license checking defaults to on when the chkl property is absent.
		isCheckLicense=Boolean.parseBoolean(System.getProperty("chkl","true"));
		isPatchVersion=Boolean.parseBoolean(System.getProperty("isPatchVersion","false"));
	}
	public boolean isPatchVersion() {
		return isPatchVersion;
	}
	public boolean checkLicense(String domain) throws Exception
	{
		try {
			RequestInfo request = new RequestInfo();
			request.setDomain(ResourceManager.getInstance()
					.getDomain(domain));
			request.setServiceName("privilegemanager");
			request.setMethodName("checkLicense");

			Object oRes = URLCommuniatcor.remoteCall(request,
					ResourceManager.getInstance().getDomain(domain)
							.getRequestURL());
			// hasLicense is only ever set to true here, so a later call that gets false leaves an
			// earlier true in place.
			if(oRes != null && oRes instanceof Boolean
					&& ((Boolean)oRes).booleanValue())
				hasLicense = ((Boolean)oRes).booleanValue();;
			if(hasLicense)
				return true;
			if(isCheckLicense)
				return false;
			// Reached only when the server gave no license and chkl is false. The file holds one
			// serialized Integer; a freshly created empty file makes readObject throw, which is
			// caught, so the count starts at 0.
			String filename=System.getProperty("user.dir")+"/l";
			File f=new File(filename);
			if(!f.exists()){
				f.createNewFile();
			}
			
			ObjectInputStream nis=null;
			Object o=null;
			try{
				nis=new ObjectInputStream(new FileInputStream(f));
				o=nis.readObject();
				nis.close();
			}catch(Exception exx){
				exx.printStackTrace();
			}
			
			Integer usedtimes=new Integer(0);
			if(o!=null)
			 usedtimes=(Integer)o;
			// With MAXUSETIMES at 10, a stored 9 passes and is rewritten as 10; the next call
			// shows the message and returns false.
			if(usedtimes>=MAXUSETIMES){
				JOptionPane.showMessageDialog(null, LangResUtil.getInstance().getRes("已经超过了最大使用次数,如继续使用请申请license."));
				return false;
			}
			int used=usedtimes+1;
			ObjectOutputStream nos=new ObjectOutputStream(new FileOutputStream(f));
			nos.writeObject(new Integer(used));
			nos.flush();
			nos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			// Runs on every path, including the early returns and the exception path.
			ClientEnv.isClient = true;
		}
		return false;
	}
	public boolean isDebug() {
		return isDebug;
	}
	public boolean isDev() {
		
		return isDev;
	}
	public void setDev(boolean isDev) {
		this.isDev = isDev;
	}
	
}
