/*
 * Lets the config file named by IConfigConst.PROPCONFIGFILE be read and rewritten, and pushes a
 * change through the running system. updateCfgFile writes the new text, reloads properties through
 * ServerEnv, and then calls refreshEnv on each server held by ServiceHolder. On the service center
 * it also sends an updateCfgFile remote call to each host known to the "serviceregister" service.
 * getServerResouce describes this node as a single resource, but only on the service center.
 */
package nc.monitor.service.conf;

import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.center.ServiceRegister;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;

public class EnvConfig implements IServer{

	@Override
	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		// Nodes other than the service center publish no resource and get null.
		if (!ServerEnv.getInstance().isServiceCenter()){
			return null;
		}

		ServiceResource resource = new ServiceResource();
		resource = new ServiceResource();
		resource.setDisplayName(ServerEnv.getHostName());
		resource.setHost(ServerEnv.getLocalAddr());
		resource.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
		resource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
		resource.setServiceName(serviceDesc.getServiceName());
		resource.setServiceDesc(serviceDesc);
		return new ServiceResource[]{resource};
	}

	@Override
	public void startServer() {

	}

	@Override
	public void stopServer() {

	}

	@Override
	public void refreshEnv() {

	}

	public String getCfgFile() {
		String cfgfile = null;
		// Any read failure is swallowed, so callers get null rather than an exception.
		try {
			cfgfile = Toolkit.getFileContent(IConfigConst.PROPCONFIGFILE);
		} catch (Exception e) {
		}
		return cfgfile;
	}

	public void updateCfgFile(String cfg) {
		// An empty argument skips the write, so the call only reloads and refreshes from the file
		// as it stands.
		if (!Toolkit.isEmpty(cfg)) {
			Toolkit.writeFile(IConfigConst.PROPCONFIGFILE, cfg.getBytes());
		}

		// Properties are reloaded after the write and before the refreshes, so each server's
		// refreshEnv sees the new values.
		ServerEnv.getInstance().loadProp();

		// local env refresh.
		refreshLocal();

		if (ServerEnv.getInstance().isServiceCenter()) {
			refreshRemote();
		}
	}

	private void refreshLocal() {
		IServer[] servers = ServiceHolder.getInstance().getServers();
		for (int i = 0; i < servers.length; i++) {
			servers[i].refreshEnv();
		}
	}

	private void refreshRemote() {
		ServiceRegister sg = (ServiceRegister) ServiceHolder.getInstance().getServer("serviceregister");
		String[] remotes = sg.getRemoteHost();

		// With no registered remote hosts there is nothing to send.
		if (Toolkit.isEmpty(remotes)) {
			return;
		}

		for (int i = 0; i < remotes.length; i++) {
			RequestInfo request = new RequestInfo();
			request.setMethodName("updateCfgFile");
			request.setServiceName("config");
			request.setParametertypes(new Class[] { String.class });
			// Remotes are sent null rather than the new text.
			request.setParameter(new Object[] { null });
			request.setServer2Server(true);

			String url = "http://" + remotes[i] + "/remotecall";

			URLCommuniatcor.remoteCall(request, url);
		}

	}
}
