/*
 * Holds in memory the server configuration that XMLPersistence.readConfig fills and writeConfig
 * writes back, and that the UI edits through the setters. The setters store what they are given
 * without checks, so any of them accepts null.
 */
package nc.monitor.ui.serviceconfig;

import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.Socket;

/**
 * The server configuration: where the service center and this node listen, the manage port, the
 * patch query server, and the services this node runs.
 */
public class DataObject {

	private Socket serviceCenter = new Socket("127.0.0.1", "9999");

	private Socket socket = new Socket("127.0.0.1", "9999");

	private String mport = null;

	private String pqmhost = null;

	private String pqmport = null;

	/**
	 * Starts as an empty array rather than null, so callers can loop over it before any service
	 * record is read.
	 */
	private ServiceDesc[] serviceDescs = new ServiceDesc[0];

	public Socket getServiceCenter() {
		return serviceCenter;
	}

	public void setServiceCenter(Socket serviceCenter) {
		this.serviceCenter = serviceCenter;
	}

	public Socket getSocket() {
		return socket;
	}

	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	public String getMport() {
		return mport;
	}

	public void setMport(String mport) {
		this.mport = mport;
	}

	public String getPqmhost() {
		return pqmhost;
	}

	public void setPqmhost(String pqmhost) {
		this.pqmhost = pqmhost;
	}

	public String getPqmport() {
		return pqmport;
	}

	public void setPqmport(String pqmport) {
		this.pqmport = pqmport;
	}

	public ServiceDesc[] getServiceDescs() {
		return serviceDescs;
	}

	public void setServiceDescs(ServiceDesc[] serviceDescs) {
		this.serviceDescs = serviceDescs;
	}
}
