package nc.monitor.service.privilege;

import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.center.ServiceResource;

/**
 * The securitycheck service: checks a login against the users of the privilegemanager service.
 */
public class SecurityCheck implements IServer {

	@Override
	public void startServer() {

	}

	@Override
	public void stopServer() {

	}

	@Override
	public void refreshEnv() {

	}

	@Override
	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		return null;
	}

	/**
	 * True when the user exists and the password is its own; false also when privilegemanager
	 * does not run on this node.
	 */
	public Boolean checkPassword(String user, String pwd) {
		// Looked up on every call rather than kept; a null result means privilegemanager does not
		// run on this node.
		PrivilegeManager pm = (PrivilegeManager) ServiceHolder.getInstance().getServer("privilegemanager");
		if (pm == null || user == null || pwd == null) {
			return Boolean.FALSE;
		}
		// An unknown user and a user whose password is null both give false, since pwd is never
		// null here.
		UserVO vo = pm.getAllUser().get(user);
		return Boolean.valueOf(vo != null && pwd.equals(vo.getPassword()));
	}
}
