package nc.monitor.service.center;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;

import nc.monitor.pub.IConfigConst;
import nc.monitor.ui.serviceconfig.DataObject;
import nc.monitor.ui.serviceconfig.XMLPersistence;

/**
 * The environment of a service center node: its configuration (where it and the center listen,
 * the services it runs), the monitor properties, and the login of the request being served.
 */
public class ServerEnv {

	private static ServerEnv m_inst = null;

	/** the user of the remote call this thread serves */
	private static final ThreadLocal<String> userName = new ThreadLocal<String>();

	private DataObject config = null;

	private Properties prop = new Properties();

	/**
	 * The configuration and properties are read only by the first caller. Later callers share that
	 * instance.
	 */
	public static synchronized ServerEnv getInstance() {
		if (m_inst == null) {
			m_inst = new ServerEnv();
		}
		return m_inst;
	}

	private ServerEnv() {
		config = new XMLPersistence().readConfig();
		loadProp();
	}

	/** reads the properties file again */
	public void loadProp() {
		// The properties are filled into a new object and swapped in at the end. A failed read
		// replaces them with an empty set, not the old ones.
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(IConfigConst.PROPCONFIGFILE)) {
			p.load(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		prop = p;
	}

	public Properties getProp() {
		return prop;
	}

	public String getProperty(String key) {
		return prop.getProperty(key);
	}

	public ServiceDesc[] getServiceDescs() {
		return config.getServiceDescs();
	}

	public Socket getLocalSocket() {
		return config.getSocket();
	}

	public Socket getServiceCenter() {
		return config.getServiceCenter();
	}

	public String getLocalUrl() {
		return "http://" + getLocalSocket() + "/remotecall";
	}

	/** whether this node is the service center itself */
	public boolean isServiceCenter() {
		// Ports are compared as text, so "09000" and "9000" differ. Hosts match by text or when
		// the center's host resolves to this machine.
		return getLocalSocket().getPort().equals(getServiceCenter().getPort())
				&& (getLocalSocket().getHost().equals(getServiceCenter().getHost()) || isLocalHost(getServiceCenter()
						.getHost()));
	}

	/** the development flag, the system property dev */
	public boolean isDev() {
		// False unless the system property dev is "true", in any case.
		return Boolean.parseBoolean(System.getProperty("dev"));
	}

	public String getUserName() {
		// This is per thread. A value set while serving one request stays on the thread until it
		// is set again.
		return userName.get();
	}

	public void setUserName(String user) {
		userName.set(user);
	}

	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}

	public static String getLocalAddr() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return "127.0.0.1";
		}
	}

	/** WIN on Windows, else the system's name in capitals (LINUX, AIX, ...) */
	public static String getOStype() {
		String os = System.getProperty("os.name").toUpperCase();
		return os.startsWith("WIN") ? "WIN" : os;
	}

	public static boolean isLocalHost(String host) {
		try {
			InetAddress addr = InetAddress.getByName(host);
			return addr.isLoopbackAddress() || addr.isAnyLocalAddress()
					|| java.net.NetworkInterface.getByInetAddress(addr) != null;
		} catch (Exception e) {
			return false;
		}
	}
}
