package nc.monitor.servlet;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import nc.monitor.ui.pub.Domain;

/**
 * Test helper: a service center node started from its main in a JVM of its own, on a copy of the
 * shipped conf/ with its ports changed.
 */
public class CenterProcess {

	public final File base;

	public final String port;

	private final Process process;

	/**
	 * a node on port that reports to the center on centerPort; marker ends its properties file;
	 * extra holds pairs of a conf/ file name and the text it gets instead of the shipped one
	 */
	public CenterProcess(String port, String centerPort, String marker, String... extra) throws Exception {
		this(new String[0], port, centerPort, marker, extra);
	}

	/** the same, its java command run through the prefix given, such as faketime */
	public CenterProcess(String[] prefix, String port, String centerPort, String marker, String... extra) throws Exception {
		this.port = port;
		base = Files.createTempDirectory("center").toFile();
		File conf = new File(base, "conf");
		conf.mkdirs();
		for (String name : new String[] { "serverconfig.xml", "monitor.properties", "users.xml" })
			Files.copy(new File("conf", name).toPath(), new File(conf, name).toPath());
		for (int i = 0; i + 1 < extra.length; i += 2)
			Files.write(new File(conf, extra[i]).toPath(), extra[i + 1].getBytes(StandardCharsets.UTF_8));
		File cfg = new File(conf, "serverconfig.xml");
		String text = new String(Files.readAllBytes(cfg.toPath()), StandardCharsets.UTF_8);
		text = text.replace("<centerport>9999</centerport>", "<centerport>" + centerPort + "</centerport>")
				.replace("<port>9999</port>", "<port>" + port + "</port>");
		Files.write(cfg.toPath(), text.getBytes(StandardCharsets.UTF_8));
		File prop = new File(conf, "monitor.properties");
		// no cache servers unless the marker names a discache file: the shipped sample's are down here and send warnings
		Files.write(prop.toPath(), (new String(Files.readAllBytes(prop.toPath()), StandardCharsets.UTF_8) + "discache=\n#" + marker + "\n")
				.getBytes(StandardCharsets.UTF_8));
		File log = new File(base, "server.log");
		java.util.List<String> cmd = new java.util.ArrayList<String>(java.util.Arrays.asList(prefix));
		cmd.addAll(java.util.Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), MonitorServer.class.getName(), base.getPath()));
		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.redirectErrorStream(true).redirectOutput(log);
		process = pb.start();
		for (int i = 0; i < 300; i++) {
			if (log.exists() && new String(Files.readAllBytes(log.toPath())).contains("listening"))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("the service center did not start");
	}

	public String url() {
		return "http://127.0.0.1:" + port + "/remotecall";
	}

	public void stop() {
		// a prefix such as faketime may leave the java process as its child
		process.descendants().forEach(ProcessHandle::destroy);
		process.destroy();
	}

	/** a call as the client posts it, logged in as admin */
	public static RequestInfo request(String service, String method, Class<?>[] types, Object... params) {
		Domain d = new Domain();
		d.setUsername("admin");
		d.setPassword("admin");
		RequestInfo r = new RequestInfo();
		r.setDomain(d);
		r.setServiceName(service);
		r.setMethodName(method);
		r.setParametertypes(types);
		r.setParameter(params);
		return r;
	}

	/** the center's answer to that call */
	public Object call(String service, String method, Class<?>[] types, Object... params) {
		return URLCommuniatcor.remoteCall(request(service, method, types, params), url());
	}

	public static String freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		String port = String.valueOf(s.getLocalPort());
		s.close();
		return port;
	}
}
