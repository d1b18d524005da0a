package nc.monitor.servlet;

import java.io.Serializable;

import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.pub.Domain;

/**
 * One remote call: the service and method to run, its arguments and their types, the caller's
 * domain (which carries the login) and the resource it is about. Null or missing parameter types
 * mean the method without arguments.
 */
public class RequestInfo implements Serializable {

	/**
	 * Client and center serialize this class on both sides. Both must carry the same fields and
	 * this UID, or readObject fails.
	 */
	private static final long serialVersionUID = 1L;

	private String serviceName = null;

	private String methodName = null;

	private Object[] parameter = null;

	/**
	 * The caller sets these types to pick the method. Nothing here checks them against parameter.
	 */
	private Class[] parametertypes = null;

	private Domain domain = null;

	/**
	 * Null unless the call is about one resource.
	 */
	private ServiceResource resource = null;

	/** a call from one node of the service center to another, which needs no login */
	private boolean server2Server = false;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Object[] getParameter() {
		return parameter;
	}

	public void setParameter(Object[] parameter) {
		this.parameter = parameter;
	}

	public Class[] getParametertypes() {
		return parametertypes;
	}

	public void setParametertypes(Class[] parametertypes) {
		this.parametertypes = parametertypes;
	}

	public Domain getDomain() {
		return domain;
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	public ServiceResource getResource() {
		return resource;
	}

	public void setResource(ServiceResource resource) {
		this.resource = resource;
	}

	public boolean isServer2Server() {
		return server2Server;
	}

	public void setServer2Server(boolean server2Server) {
		this.server2Server = server2Server;
	}
}
