/*
 * Serves the remotecall context on a loopback port: each request body is one serialized
 * RequestInfo, matched on service.method to a fixed answer, and the reply is one serialized
 * object. The server starts in the constructor and runs until stop.
 */
package nc.monitor.ui.pub;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.db.DbSourceInfo;
import nc.monitor.service.process.MwServerInfo;
import nc.monitor.servlet.RequestInfo;

/**
 * Test helper: a service center on a loopback port that knows the user admin/secret and one
 * cpumonitor resource, refuses the licence and watches no app server (the overview asks).
 */
public class FakeCenter implements HttpHandler {

	private final HttpServer server;

	public FakeCenter() throws Exception {
		// Port 0 lets the system pick a free port; port() reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/remotecall", this);
		server.start();
	}

	public String port() {
		return String.valueOf(server.getAddress().getPort());
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange ex) {
		try {
			RequestInfo req = (RequestInfo) new ObjectInputStream(ex.getRequestBody()).readObject();
			Object answer = null;
			String call = req.getServiceName() + "." + req.getMethodName();
			// Parameter 0 is the user and 1 the password; only admin with secret answers true.
			if (call.equals("securitycheck.checkPassword"))
				answer = Boolean.valueOf("admin".equals(req.getParameter()[0]) && "secret".equals(req.getParameter()[1]));
			else if (call.equals("privilegemanager.checkLicense"))
				answer = Boolean.FALSE;
			else if (call.equals("processmonitor.queryServerInfo"))
				answer = new MwServerInfo[0];
			else if (call.equals("processmonitor.queryDBInfo"))
				answer = new DbSourceInfo[0];
			else if (call.equals("serviceregister.getAllResources")) {
				ServiceResource r = new ServiceResource();
				r.setServiceName("cpumonitor");
				r.setDisplayName("cpu-127.0.0.1");
				// The resource points back at this server, so calls on it land in this handler
				// too.
				r.setRequestUrl("http://127.0.0.1:" + port() + "/remotecall");
				answer = new ServiceResource[] { r };
			}
			// Length 0 means a chunked body of any size; unmatched calls get a serialized null.
			ex.sendResponseHeaders(200, 0);
			ObjectOutputStream out = new ObjectOutputStream(ex.getResponseBody());
			out.writeObject(answer);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
