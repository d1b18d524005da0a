package nc.monitor.servlet;

import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import nc.monitor.Exception.RemoteException;
import nc.monitor.Exception.SecurityNotPermissionException;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.center.ServiceRegister;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.privilege.PrivilegeManager;
import nc.monitor.ui.pub.Domain;

/**
 * Runs one remote call on this node and writes its result to the stream. A call about a resource
 * of another node registered with this center is passed on to it, one of any other address is
 * refused; a failure goes back as a RemoteException value.
 */
public class Invoker {

	/** the result, already written to out unless the service streamed it itself */
	public Object invoke(RequestInfo req, OutputStream out) throws Exception {
		Object result = call(req, out);
		if (result instanceof EmptyObject)
			return result;
		ObjectOutputStream oos = out instanceof ObjectOutputStream ? (ObjectOutputStream) out : new ObjectOutputStream(out);
		oos.writeObject(result);
		oos.flush();
		return result;
	}

	Object call(RequestInfo req, OutputStream out) {
		ServiceResource resource = req.getResource();
		if (resource != null && resource.getRequestUrl() != null
				&& !resource.getRequestUrl().equals(ServerEnv.getInstance().getLocalUrl()))
			return isNode(resource.getRequestUrl()) ? URLCommuniatcor.remoteCall(req, resource.getRequestUrl())
					: new RemoteException("no node " + resource.getRequestUrl());
		String name = req.getServiceName();
		IServer server = ServiceHolder.getInstance().getServer(name);
		if (server == null)
			return new RemoteException("no service " + name);
		Domain domain = req.getDomain();
		if (!req.isServer2Server() && needSecurityCheck(name)) {
			PrivilegeManager pm = (PrivilegeManager) ServiceHolder.getInstance().getServer("privilegemanager");
			if (domain == null || pm == null || !pm.isPermitted(domain.getUsername(), domain.getPassword(), name))
				return new SecurityNotPermissionException(name);
		}
		ServerEnv.getInstance().setUserName(domain == null ? null : domain.getUsername());
		try {
			if (server instanceof IHttpServletAdapt)
				return ((IHttpServletAdapt) server).invoke(req, out);
			Class[] types = req.getParametertypes() == null ? new Class[0] : req.getParametertypes();
			Method method = server.getClass().getMethod(req.getMethodName(), types);
			return method.invoke(server, req.getParameter() == null ? new Object[0] : req.getParameter());
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			cause.printStackTrace();
			return cause instanceof RemoteException ? cause : new RemoteException(cause.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return new RemoteException(e.toString());
		}
	}

	/** whether the url is that of a node registered with this center */
	private static boolean isNode(String url) {
		IServer register = ServiceHolder.getInstance().getServer("serviceregister");
		if (register instanceof ServiceRegister) {
			for (String node : ((ServiceRegister) register).getRemoteHost()) {
				if (url.equals("http://" + node + "/remotecall"))
					return true;
			}
		}
		return false;
	}

	private static boolean needSecurityCheck(String name) {
		for (ServiceDesc desc : ServerEnv.getInstance().getServiceDescs()) {
			if (name.equals(desc.getServiceName()))
				return desc.isNeedSecurityCheck();
		}
		return false;
	}
}
