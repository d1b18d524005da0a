package nc.monitor.connector.mail;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Toolkit;

/**
 * The service center's mail account, read once from IConfigConst.MAILCONFIGFILE with the keys
 * username, password, popServer and smtpServer. A missing file or an empty value gives null.
 */
public class MailConf {
	private static MailConf instance = null;
	private Properties prop = new Properties();

	/**
	 * Any read error leaves the properties empty, so every getter then returns null.
	 */
	private MailConf() {
		try (InputStream in = new FileInputStream(IConfigConst.MAILCONFIGFILE)) {
			prop.load(in);
		} catch (Exception e) {
		}
	}

	/**
	 * Synchronized so two first callers cannot both load the file; later edits to the file are not
	 * seen by this instance.
	 */
	public static synchronized MailConf getInstance() {
		if (instance == null) {
			instance = new MailConf();
		}
		return instance;
	}

	public String getUsername() {
		return get("username");
	}

	/** Not trimmed: spaces may belong to the password. */
	public String getPassword() {
		String value = prop.getProperty("password");
		return Toolkit.isEmpty(value) ? null : value;
	}

	public String getPopServer() {
		return get("popServer");
	}

	public String getSmtpServer() {
		return get("smtpServer");
	}

	private String get(String key) {
		String value = prop.getProperty(key);
		return Toolkit.isEmpty(value) ? null : value.trim();
	}
}
