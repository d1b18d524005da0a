package nc.monitor.service.privilege;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import nc.monitor.licence.CheckLicense;
import nc.monitor.licence.CheckLicense63;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2XML;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;
import nc.vo.framework.rsa.Encode;

/**
 * The privilegemanager service: the monitor's administrators and the services each may use, kept
 * in conf/users.xml (one user record with name, Encode-d password and a comma-separated services
 * field). The file is read at start and rewritten on every change.
 */
public class PrivilegeManager implements IServer {

	/**
	 * The record tag of users.xml. load and save must use the same tag.
	 */
	private static final String TAG = "user";

	/** user name to user, passwords in clear text */
	private final Map<String, UserVO> users = new TreeMap<String, UserVO>();

	/**
	 * Encodes passwords for the file and decodes them on load. The map keeps them decoded.
	 */
	private final Encode encode = new Encode();

	private static String getUserFile() {
		return IConfigConst.BASEDIR + "/conf/users.xml";
	}

	@Override
	public void startServer() {
		load();
	}

	@Override
	public void stopServer() {

	}

	@Override
	public void refreshEnv() {

	}

	/**
	 * One resource for this host, on the service center only; elsewhere null.
	 */
	@Override
	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		if (!ServerEnv.getInstance().isServiceCenter()) {
			return null;
		}

		ServiceResource resource = new ServiceResource();
		resource.setDisplayName(ServerEnv.getHostName());
		resource.setHost(ServerEnv.getLocalAddr());
		resource.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
		resource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
		resource.setServiceName(serviceDesc.getServiceName());
		resource.setServiceDesc(serviceDesc);
		return new ServiceResource[] { resource };
	}

	/**
	 * Copies of all users by name, with their passwords, for the privilege screen.
	 */
	public synchronized Map<String, UserVO> getAllUser() {
		// The LinkedHashMap keeps the TreeMap's name order. The copies keep callers from changing
		// stored users.
		Map<String, UserVO> result = new LinkedHashMap<String, UserVO>();
		for (UserVO user : users.values()) {
			result.put(user.getUser(), copy(user));
		}
		return result;
	}

	/**
	 * Adds the user, or replaces the one of the same name, and rewrites the file. A user without a
	 * name is ignored.
	 */
	public synchronized void addUser(UserVO user) {
		if (user == null || Toolkit.isEmpty(user.getUser())) {
			return;
		}
		// A copy is stored, so later changes to the caller's object do not alter the saved user.
		users.put(user.getUser(), copy(user));
		save();
	}

	/**
	 * Removes the user and rewrites the file; an unknown name changes nothing.
	 */
	public synchronized void removeUser(String user) {
		if (users.remove(user) != null) {
			save();
		}
	}

	/**
	 * The names of the services this node is configured with.
	 */
	public String[] getAllService() {
		ServiceDesc[] descs = ServerEnv.getInstance().getServiceDescs();
		String[] names = new String[descs == null ? 0 : descs.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = descs[i].getServiceName();
		}
		return names;
	}

	/**
	 * Whether a product licence is found, by either licence reader.
	 */
	public boolean checkLicense() {
		// The CheckLicense63 reader is tried first. The other reader runs only when that one finds
		// nothing.
		return new CheckLicense63().check() || new CheckLicense().check();
	}

	/**
	 * True only for a known user with this password whose services include serviceName.
	 */
	public synchronized boolean isPermitted(String user, String password, String serviceName) {
		// A null name is never looked up, since TreeMap.get throws on null under natural ordering.
		UserVO vo = user == null ? null : users.get(user);
		// The password is compared as plain text with the decoded one. A known user without
		// serviceName among its services still gets false.
		return vo != null && password != null && password.equals(vo.getPassword())
				&& vo.getResources().contains(serviceName);
	}

	private static UserVO copy(UserVO user) {
		UserVO vo = new UserVO(user.getUser(), user.getPassword());
		for (String res : user.getResources()) {
			vo.addResource(res);
		}
		return vo;
	}

	/**
	 * A missing file leaves no users, so no one passes the security check.
	 */
	private synchronized void load() {
		// Cleared first, so a reload drops users no longer in the file. A read error keeps the
		// users read before it.
		users.clear();
		File file = new File(getUserFile());
		if (!file.exists()) {
			System.out.println("privilegemanager: no user file " + file.getPath());
			return;
		}
		try {
			HashVO[] vos = Xml2HashVO.convertToVO(file.getPath(), TAG);
			for (int i = 0; i < vos.length; i++) {
				String name = vos[i].getStringValue("name");
				// Records without a name are skipped.
				if (Toolkit.isEmpty(name)) {
					continue;
				}
				UserVO user = new UserVO(name, encode.decode(vos[i].getStringValue("password")));
				String services = vos[i].getStringValue("services");
				if (services != null) {
					// For example, "a, b,,c" gives services a, b and c. Empty pieces are dropped.
					for (String res : services.split(",")) {
						if (res.trim().length() > 0) {
							user.addResource(res.trim());
						}
					}
				}
				// A later record with the same name replaces an earlier one.
				users.put(name, user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called under the instance lock by addUser and removeUser. Writes every user, in name order,
	 * over the old file.
	 */
	private void save() {
		HashVO[] vos = new HashVO[users.size()];
		int i = 0;
		for (UserVO user : users.values()) {
			StringBuilder services = new StringBuilder();
			for (String res : user.getResources()) {
				// Joins with commas in the form load splits, e.g. a,b,c.
				services.append(services.length() == 0 ? "" : ",").append(res);
			}
			vos[i] = new HashVO();
			vos[i].setAttributeValue("name", user.getUser());
			vos[i].setAttributeValue("password", encode.encode(user.getPassword()));
			vos[i].setAttributeValue("services", services.toString());
			i++;
		}
		HashVO2XML.writeToXmlFile(getUserFile(), vos, TAG);
	}
}
