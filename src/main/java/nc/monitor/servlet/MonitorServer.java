package nc.monitor.servlet;

import java.io.File;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.IConfigConst;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.center.ServiceRegister;

/**
 * The service center's start: creates and starts the configured services, then answers remote
 * calls at /remotecall and serves the generated reports under /benchreport, /bpr and /gpr.
 */
public class MonitorServer {

	private HttpServer http = null;

	/** starts the services configured to start and listens on this node's port */
	public void start() throws Exception {
		for (ServiceDesc desc : ServerEnv.getInstance().getServiceDescs()) {
			if (!desc.isStart())
				continue;
			try {
				IServer server = (IServer) Class.forName(desc.getImplementClass()).getDeclaredConstructor().newInstance();
				ServiceHolder.getInstance().put(desc.getServiceName(), server);
				server.startServer();
			} catch (Throwable e) {
				System.err.println("service " + desc.getServiceName() + " not started: " + e);
			}
		}
		// the services learn their resources now, as the messages they send name them
		IServer register = ServiceHolder.getInstance().getServer("serviceregister");
		if (register instanceof ServiceRegister)
			((ServiceRegister) register).getLocalResources();
		int port = Integer.parseInt(ServerEnv.getInstance().getLocalSocket().getPort());
		http = HttpServer.create(new InetSocketAddress(port), 0);
		// log queries and long tests block, so each call gets its own thread
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/remotecall", new HttpHandler() {
			public void handle(HttpExchange ex) {
				remoteCall(ex);
			}
		});
		http.createContext("/benchreport", new StaticFiles(new File(IConfigConst.BASEDIR, "webapps/benchreport"), "/benchreport"));
		http.createContext("/bpr", new StaticFiles(new File("webapps/bpr"), "/bpr"));
		http.createContext("/gpr", new StaticFiles(new File("webapps/gpr"), "/gpr"));
		http.start();
		System.out.println("service center node listening at " + ServerEnv.getInstance().getLocalUrl());
	}

	public void stop() {
		if (http != null)
			http.stop(0);
		for (IServer server : ServiceHolder.getInstance().getServers()) {
			try {
				server.stopServer();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private static void remoteCall(HttpExchange ex) {
		try {
			ObjectInputStream in = new ObjectInputStream(ex.getRequestBody());
			// Only the JDK's lang, util and math classes and the project's own are read, as in the
			// mail channel's MailReceiver.
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.**;java.util.**;java.math.**;nc.**;!*"));
			Object o = in.readObject();
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			ex.sendResponseHeaders(200, 0);
			OutputStream out = ex.getResponseBody();
			try {
				new Invoker().invoke(o instanceof Hashtable ? toRequest((Hashtable) o) : (RequestInfo) o, out);
			} catch (Throwable e) {
				e.printStackTrace();
				ObjectOutputStream oos = new ObjectOutputStream(out);
				oos.writeObject(new RemoteException(e.toString()));
				oos.flush();
			}
			out.close();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/** the older request form: a table of servicename, methodname, parametertypes and parameter */
	private static RequestInfo toRequest(Hashtable table) {
		RequestInfo req = new RequestInfo();
		req.setServiceName((String) table.get("servicename"));
		req.setMethodName((String) table.get("methodname"));
		req.setParametertypes((Class[]) table.get("parametertypes"));
		req.setParameter((Object[]) table.get("parameter"));
		return req;
	}

	/** GET of the files under a folder */
	private static class StaticFiles implements HttpHandler {

		private final File root;

		private final String prefix;

		StaticFiles(File root, String prefix) {
			this.root = root;
			this.prefix = prefix;
		}

		public void handle(HttpExchange ex) {
			try {
				File f = new File(root, ex.getRequestURI().getPath().substring(prefix.length()));
				if (f.isDirectory())
					f = new File(f, "index.html");
				boolean inside = f.getCanonicalPath().startsWith(root.getCanonicalPath());
				if (!inside || !f.isFile()) {
					ex.sendResponseHeaders(404, -1);
				} else {
					String name = f.getName().toLowerCase();
					ex.getResponseHeaders().set("Content-Type",
							name.endsWith(".html") || name.endsWith(".htm") ? "text/html; charset=UTF-8" : "application/octet-stream");
					ex.sendResponseHeaders(200, f.length());
					Files.copy(f.toPath(), ex.getResponseBody());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ex.close();
			}
		}
	}

	/** args: the base folder that holds conf/ (default: the basedir property, else .) */
	public static void main(String[] args) throws Exception {
		if (args.length > 0)
			System.setProperty("basedir", args[0]);
		IConfigConst.init();
		final MonitorServer server = new MonitorServer();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				server.stop();
			}
		});
		server.start();
	}
}
