/*
 * Keeps the client's monitoring state in a single lazily created instance: the resource
 * descriptions read from the client plugin file, the service centres (domains) that answered, and
 * the service resources fetched from each one. loadResource runs the remote
 * serviceregister/getAllResources call on a background thread. On success it stores the resources
 * under the domain name and records the domain in hDomain and in either domains or emailDomains.
 * It then rewrites the saved domain file and refreshes the tree. loadDomainFromlocal reads that
 * file back into domains and emailDomains only, so hDomain holds just the domains whose resources
 * were loaded in this session. The lookup methods read hResources by domain name and match entries
 * to resourceCfg by service name.
 */
package nc.monitor.ui.pub;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.JOptionPane;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2XML;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.ui.pub.lang.LangResUtil;
import nc.vo.framework.rsa.Encode;

/**
 * 
 * 资源管理器
 * 
 * 
 */
public class ResourceManager {
	/**
	 * Set by the first getInstance call, which also runs load on it once.
	 */
	private static ResourceManager m_inst;

	/**
	 * 监控项目的主机信息<br>
	 * key--域名
	 */
	private Hashtable<String, Domain> hDomain = new Hashtable<String, Domain>();
	/**
	 * 注册过的所有的域<br>
	 * key-域名<br>
	 */
	private Hashtable<String, Domain> domains = new Hashtable<String, Domain>();
	/**
	 * 注册过的邮箱账号<br>
	 * key--中心邮箱<br>
	 */
	private HashMap<String, EmailDomain> emailDomains = new HashMap<String, EmailDomain>();

	/**
	 * 客户端所有的资源信息<br>
	 * key - 域名<br>
	 * value - 该域名下的动态信息
	 */
	private Hashtable<String, ServiceResource[]> hResources = new Hashtable<String, ServiceResource[]>();
	/**
	 * 客户端配置文件中各种资源的说明信息.
	 */
	private ResourceClientCfg[] resourceCfg = null;

	/**
	 * Runs load before returning on the first call, so resourceCfg is filled in, or left null,
	 * before any caller can read it.
	 */
	public static ResourceManager getInstance() {
		if (m_inst == null) {
			m_inst = new ResourceManager();
			// 加载客户端自定义的资源对象
			m_inst.load();
		}
		return m_inst;
	}

	/**
	 * 加载用户自定义的资源描述信息.<br>
	 * 具体的资源信息(各种服务器状态,连接池状态等)由服务器端资源注册负责.
	 */

	private void load() {
		HashVO[] vos = null;
		try {
			// A read failure is printed and leaves vos null, which the next check treats as empty,
			// so resourceCfg stays null.
			vos = Xml2HashVO.convertToVO(IConfigConst.CLIENTPLUGINFILE, "resource");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Toolkit.isEmpty(vos))
			return;
		// 初始化所有的资源配置
		resourceCfg = new ResourceClientCfg[vos.length];
		// 判断当前的语言环境
		boolean isEng = LangResUtil.getInstance().isEngEnv();
		String name = null;
		for (int i = 0; i < vos.length; i++) {
			resourceCfg[i] = new ResourceClientCfg();
			resourceCfg[i].setController(vos[i].getStringValue("clientcontroller"));
			// The label comes from engname in an English environment and from name otherwise.
			if (isEng)
				name = vos[i].getStringValue("engname");
			else
				name = vos[i].getStringValue("name");
			resourceCfg[i].setName(name);
			// displayorder is kept as a string, and Defcomparator compares it as text, so "10"
			// sorts before "9".
			resourceCfg[i].setDisplayorder(vos[i].getStringValue("displayorder"));
			resourceCfg[i].setServiceName(vos[i].getStringValue("servicename"));
		}
	}

	public ResourceClientCfg[] getResourceCfg() {
		return resourceCfg;
	}

	/**
	 * 根据服务名获取客户端的自定义资源信息
	 * 
	 * @param serviceName
	 * @return
	 */
	public ResourceClientCfg getResourceCfg(String serviceName) {
		// Returns null when load found no entries; otherwise it returns the first entry whose
		// servicename matches.
		if (resourceCfg == null)
			return null;
		for (int i = 0; i < resourceCfg.length; i++) {
			if (Toolkit.isEqual(resourceCfg[i].getServiceName(), serviceName))
				return resourceCfg[i];
		}
		return null;
	}

	/**
	 * 保存指定监控项目的服务资源
	 * 
	 * @param domainName
	 *            监控项目的名称
	 * @param resources
	 */
	public void setResources(String domainName, ServiceResource[] resources) {
		// Replaces any array stored earlier for the same domain.
		hResources.put(domainName, resources);
	}

	/**
	 * Builds one config per distinct service name, in the order first seen, and then sorts the
	 * list by displayorder. For example, resources with services A, B, A give [cfg(A), cfg(B)]
	 * before sorting. A service with no config adds a null entry, which Defcomparator treats as
	 * equal to anything. Returns null when the domain has no resources.
	 */
	public ResourceClientCfg[] getDinstinctResource(String domainName) {
		ServiceResource[] resources = hResources.get(domainName);
		if (Toolkit.isEmpty(resources))
			return null;
		ArrayList<String> distinctServices = new ArrayList<String>();
		ArrayList<ResourceClientCfg> distinctCfg = new ArrayList<ResourceClientCfg>();

		for (int i = 0; i < resources.length; i++) {
			String serviceName = resources[i].getServiceName();
			if (!distinctServices.contains(serviceName)) {
				distinctServices.add(serviceName);
				distinctCfg.add(getResourceCfg(serviceName));
			}
		}
		Collections.sort(distinctCfg, new Defcomparator());

		return distinctCfg.toArray(new ResourceClientCfg[distinctCfg.size()]);
	}

	/**
	 * 根据服务器端的serviceName获取资源
	 * 
	 * @param domainName
	 * @param serviceName
	 * @return
	 */
	public ServiceResource[] getResourceBysService(String domainName, String serviceName) {
		// Returns an empty array instead of null, so getResourceByDispName can loop over the
		// result without a check.
		ServiceResource[] allResources = hResources.get(domainName);
		if (Toolkit.isEmpty(allResources))
			return new ServiceResource[0];
		ArrayList<ServiceResource> al = new ArrayList<ServiceResource>();
		for (int i = 0; i < allResources.length; i++) {
			if (Toolkit.isEqual(allResources[i].getServiceName(), serviceName))
				al.add(allResources[i]);
		}
		return al.toArray(new ServiceResource[al.size()]);
	}

	/**
	 * Hashtable.get throws NullPointerException on a null key, so null is answered here instead.
	 */
	public Domain getDomain(String domain) {
		if (domain == null)
			return null;
		return hDomain.get(domain);
	}

	/**
	 * 从服务中心加载监控项目的服务资源
	 * 
	 */

	public void loadResource(Domain domainParam) {
		// Copied into a final local so the anonymous thread can capture it.
		final Domain domain = domainParam;
		Thread t = new Thread() {
			@Override
			public void run() {
				ServiceResource[] resources = null;
				String url = "http://" + domain.getHost() + ":" + domain.getPort() + "/remotecall";
				// 查询所有的服务资源
				RequestInfo entry = new RequestInfo();
				entry.setServiceName("serviceregister");
				entry.setMethodName("getAllResources");
				entry.setDomain(domain);

				Object obj = null;
				// On the mail channel the username and password are always sent. Otherwise a call
				// with no arguments is tried first, and it is repeated with the credentials only
				// if that call returns null.
				if (URLCommuniatcor.MAILCHANEL) {
					entry.setParametertypes(new Class[] { String.class, String.class });
					entry.setParameter(new String[] { domain.getUsername(), domain.getPassword() });
					obj = URLCommuniatcor.remoteCall(entry, url);
				} else {
					entry.setParametertypes(new Class[] {});
					entry.setParameter(new Object[] {});
					obj = URLCommuniatcor.remoteCall(entry, url);
					// 无参调用失败时再带用户名和密码调用
					if (obj == null) {
						entry.setParametertypes(new Class[] { String.class, String.class });
						entry.setParameter(new String[] { domain.getUsername(), domain.getPassword() });
						obj = URLCommuniatcor.remoteCall(entry, url);
					}
				}
				String domainName = domain.getName();
				if (obj != null) {
					// The cast assumes the remote call returns a ServiceResource array.
					resources = (ServiceResource[]) obj;
					setResources(domainName, resources);
					// A domain enters hDomain only after a successful fetch, so getDomains and
					// getDomainNum list only domains that answered.
					hDomain.put(domainName, domain);
					if (!URLCommuniatcor.MAILCHANEL) {
						domains.put(domainName, domain);
					} else {
						// In mail mode the account is built from system properties and keyed by
						// getCenterMail(). The Domain itself is not added to domains.
						EmailDomain eDomain = new EmailDomain(System.getProperty("SMTPTO"));
						eDomain.setEmail(System.getProperty("SMTPFROM"));
						eDomain.setEmailPwd(System.getProperty("MAILPASSWORD"));
						eDomain.setSmtpHost(System.getProperty("SMTPHOST"));
						eDomain.setPopHost(System.getProperty("POPSERVER"));
						eDomain.setUserName(domain.getUsername());
						eDomain.setUserPwd(domain.getPassword());
						emailDomains.put(eDomain.getCenterMail(), eDomain);
					}
					// The file is written before the tree refresh, so the saved list already
					// includes this domain.
					saveDomainToLocal();
					StatContext.getInstance().getTreePanel().refreshTree(domainName);
				} else {
					// On failure the dialog is shown and none of the maps are changed.
					JOptionPane.showMessageDialog(null, LangResUtil.getInstance().getRes("输入的服务中心地址或者端口错误!"));
					return;
				}
			}
		};
		t.start();

		try {
			// Waits at most 2000 ms. A slower call keeps running after this method returns and
			// stores its results later. Interruptions are ignored.
			t.join(2000);
		} catch (Exception e) {

		}
	}

	/**
	 * 为内存中所有的监控项目重新下载服务资源
	 * 
	 */
	public void loadDomainFromMem() {
		// Captured before the thread starts and used as the progress bar's upper bound.
		final int domainNum = hDomain.size();
		if (domainNum == 0)
			return;
		try {
			Thread t = new Thread() {
				@Override
				public void run() {
					int i = 0;
					ProgressBarDlg dlg = new ProgressBarDlg(null);
					dlg.setModal(false);
					dlg.setVisible(true);
					dlg.setRange(0, domainNum);
					// Each loadResource waits at most about two seconds, so the domains are
					// handled one after another with a bounded wait for each.
					for (Domain domain : hDomain.values()) {
						// The value is set before loading, so the bar shows the index of the
						// domain being fetched: 0 for the first of three, then 1, then 2.
						dlg.setValue(i++);
						dlg.setmsg(LangResUtil.getInstance().getRes("正在下载监控项目[") + domain.getName()
								+ LangResUtil.getInstance().getRes("]的服务资源......"));
						loadResource(domain);
						dlg.setmsg(LangResUtil.getInstance().getRes("下载监控项目[") + domain.getName()
								+ LangResUtil.getInstance().getRes("]结束."));
					}
					dlg.setVisible(false);
				}
			};
			t.start();
			// Waits with no timeout, so the caller blocks until every domain has been tried and
			// the dialog is hidden.
			t.join();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns quietly when the file does not exist. A record with an empty centermail becomes a
	 * Domain in domains, and any other record becomes an EmailDomain. Passwords are passed through
	 * Encode.decode, the reverse of saveDomainToLocal. hDomain and hResources are not touched.
	 */
	public void loadDomainFromlocal() {
		String domainfile = IConfigConst.CLIENTDOMAINFILE;
		if (!new File(domainfile).exists())
			return;
		try {
			HashVO[] vos = Xml2HashVO.convertToVO(domainfile, "domain");
			if (Toolkit.isEmpty(vos))
				return;
			for (int i = 0; i < vos.length; i++) {
				if (Toolkit.isEmpty(vos[i].getStringValue("centermail"))) {
					Domain domain = new Domain();
					domain.setHost(vos[i].getStringValue("host"));
					domain.setPort(vos[i].getStringValue("port"));
					domain.setUsername(vos[i].getStringValue("admin"));
					domain.setPassword(new Encode().decode(vos[i].getStringValue("password")));
					String name = vos[i].getStringValue("name");
					domain.setName(name);
					domains.put(name, domain);
				} else {
					EmailDomain eDomain = new EmailDomain(vos[i].getStringValue("centermail"));
					eDomain.setEmail(vos[i].getStringValue("email"));
					eDomain.setEmailPwd(new Encode().decode(vos[i].getStringValue("emailpwd")));
					eDomain.setSmtpHost(vos[i].getStringValue("smtphost"));
					eDomain.setPopHost(vos[i].getStringValue("pophost"));
					eDomain.setUserName(vos[i].getStringValue("admin"));
					eDomain.setUserPwd(new Encode().decode(vos[i].getStringValue("password")));
					emailDomains.put(eDomain.getCenterMail(), eDomain);
				}
			}
		} catch (Throwable e) {
			// Any error stops the loop, and the entries already added stay in the maps.
			e.printStackTrace();
		}
	}

	public void saveDomainToLocal() {
		// With nothing to save, the file is deleted so that no entries come back on the next
		// start.
		if (domains.size() == 0 && emailDomains.size() == 0) {
			new File(IConfigConst.CLIENTDOMAINFILE).delete();
			return;
		}

		Enumeration<Domain> enumration = domains.elements();
		ArrayList<HashVO> al = new ArrayList<HashVO>();
		HashVO vo = null;
		while (enumration.hasMoreElements()) {
			vo = new HashVO();
			Domain domain = enumration.nextElement();
			vo.setAttributeValue("name", domain.getName());
			vo.setAttributeValue("host", domain.getHost());
			vo.setAttributeValue("port", domain.getPort());
			vo.setAttributeValue("admin", domain.getUsername());
			// Passwords are written through Encode.encode, and loadDomainFromlocal decodes them.
			// Domain records carry no centermail, which is how the loader tells the two kinds
			// apart.
			vo.setAttributeValue("password", new Encode().encode(domain.getPassword()));
			al.add(vo);
		}

		if (emailDomains.size() > 0) {
			for (EmailDomain eDomain : emailDomains.values()) {
				vo = new HashVO();
				vo.setAttributeValue("centermail", eDomain.getCenterMail());
				vo.setAttributeValue("email", eDomain.getEmail());
				vo.setAttributeValue("emailpwd", new Encode().encode(eDomain.getEmailPwd()));
				vo.setAttributeValue("smtphost", eDomain.getSmtpHost());
				vo.setAttributeValue("pophost", eDomain.getPopHost());
				vo.setAttributeValue("admin", eDomain.getUserName());
				vo.setAttributeValue("password", new Encode().encode(eDomain.getUserPwd()));
				al.add(vo);
			}
		}
		// Writes every Domain and EmailDomain record to CLIENTDOMAINFILE as "domain" elements.
		HashVO2XML.writeToXmlFile(IConfigConst.CLIENTDOMAINFILE, al.toArray(new HashVO[al.size()]), "domain");
	}

	/**
	 * 根据资源显示名字获取
	 * 
	 * @param resourceDisplayName
	 * @return
	 */
	public ServiceResource getResourceByDispName(String domainName, String serviceName, String resourceDisplayName) {
		// Gets an empty array when nothing matches, so the loop then returns null.
		ServiceResource[] resources = getResourceBysService(domainName, serviceName);
		for (int i = 0; i < resources.length; i++) {
			if (Toolkit.isEqual(resources[i].getDisplayName(), resourceDisplayName))
				return resources[i];
		}
		return null;
	}

	/**
	 * Orders configs by displayorder compared as strings. A null on either side counts as equal.
	 */
	class Defcomparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			if (o1 == null || o2 == null)
				return 0;
			ResourceClientCfg cfg1 = (ResourceClientCfg) o1;
			ResourceClientCfg cfg2 = (ResourceClientCfg) o2;
			return cfg1.getDisplayorder().compareTo(cfg2.getDisplayorder());
		}
	}

	/**
	 * 根据对象的key删除指定的监控项目
	 * 
	 * @param domainName
	 *            需要删除的监控项目名称
	 */
	public void deleteDomain(String domainName) {
		if (domainName == null)
			return;
		// Clears the name from the three domain-keyed tables and then rewrites the file, so the
		// domain is gone on the next start.
		hDomain.remove(domainName);
		domains.remove(domainName);
		hResources.remove(domainName);
		saveDomainToLocal();
	}

	public int getDomainNum() {
		return hDomain.size();
	}

	@SuppressWarnings("unchecked")
	public String[] getDomains() {
		// Keys come out in Hashtable order, not sorted, and include only domains loaded in this
		// session.
		Enumeration domain = hDomain.keys();
		ArrayList<String> al = new ArrayList<String>();
		while (domain.hasMoreElements()) {
			al.add((String) domain.nextElement());
		}
		return al.toArray(new String[al.size()]);
	}

	public String[] getCenterMails() {
		Set<String> centerMails = emailDomains.keySet();
		return centerMails.toArray(new String[centerMails.size()]);
	}

	public EmailDomain getEmailDomainHistory(String centerMail) {
		return emailDomains.get(centerMail);
	}

	public String[] getDomainNames() {
		// Includes domains read from the saved file, so it can list domains whose resources are
		// not loaded yet.
		return domains.keySet().toArray(new String[0]);
	}

	public Domain getDomainHistroy(String name) {
		return domains.get(name);
	}

	/**
	 * 判断对应的集群是否添加了资源
	 * 
	 * @param domain
	 * @return
	 */
	public boolean isHasResource(String domain) {
		// True only when a non-empty resource array is stored for that domain name.
		return !Toolkit.isEmpty(hResources.get(domain));
	}
}
