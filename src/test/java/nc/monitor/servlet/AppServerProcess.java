package nc.monitor.servlet;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Test helper: the watched app servers (the stand-in in stubs/appserver), run by the startup.sh of
 * a copy of the shipped NC_HOME (stubs/appserver/nchome) whose prop.xml has the ports a test
 * gives, with this JVM's class path.
 */
public class AppServerProcess {

	/** the NC_HOME copy; its prop.xml is {@link #propFile()} */
	public final File home;

	/**
	 * master on port (agent on agentPort), server1 on peerPort (agent on peerAgentPort); settings is
	 * the text of standin.properties (sessions, locks, cache), or null for the shipped one
	 */
	public AppServerProcess(String port, String agentPort, String peerPort, String peerAgentPort, String settings) throws Exception {
		// The copy is made under a new temp folder for each instance, so two instances never share
		// a prop.xml.
		home = Files.createTempDirectory("nchome").toFile();
		final Path from = new File("stubs/appserver/nchome").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk gives a folder before its contents, so each folder exists before its
			// files are copied into it. Any path holding "/logs" is left out, so the copy starts
			// with no logs.
			for (Path p : (Iterable<Path>) files::iterator)
				if (!p.equals(from) && !p.toString().contains("/logs"))
					Files.copy(p, home.toPath().resolve(from.relativize(p).toString()), StandardCopyOption.COPY_ATTRIBUTES);
		}
		File prop = propFile();
		String text = new String(Files.readAllBytes(prop.toPath()), StandardCharsets.UTF_8);
		// Each match keeps the "<" after the number, so only a tag holding exactly that value
		// changes. The shipped 18080/18090 become the master's ports and 18081/18091 become
		// server1's.
		text = text.replace("<port>18080<", "<port>" + port + "<").replace("<agentPort>18090<", "<agentPort>" + agentPort + "<")
				.replace("<port>18081<", "<port>" + peerPort + "<").replace("<agentPort>18091<", "<agentPort>" + peerAgentPort + "<");
		Files.write(prop.toPath(), text.getBytes(StandardCharsets.UTF_8));
		if (settings != null)
			Files.write(new File(home, "standin.properties").toPath(), settings.getBytes(StandardCharsets.UTF_8));
		// This JVM's class path goes into the file "classpath" of the copy, for the scripts
		// started from it.
		Files.write(new File(home, "classpath").toPath(), System.getProperty("java.class.path").getBytes(StandardCharsets.UTF_8));
	}

	public File propFile() {
		return new File(home, "ierp/bin/prop.xml");
	}

	/** runs startup.sh for these servers (none: every server) and checks that each port answers */
	public void start(String... servers) throws Exception {
		script("startup.sh", servers);
		String text = new String(Files.readAllBytes(propFile().toPath()), StandardCharsets.UTF_8);
		// With no names given, both servers of the copy are checked.
		for (String s : servers.length == 0 ? new String[] { "master", "server1" } : servers) {
			// The greedy lead finds the last <name> of that server, and the lazy part finds the
			// first <port> after it. A name not in the file leaves the whole text, and parseInt
			// then throws.
			String port = text.replaceAll("(?s).*<name>" + s + "</name>.*?<port>(\\d+)</port>.*", "$1");
			// The connect throws if nothing listens there, so start fails unless the server
			// answers as soon as its script has returned.
			new Socket("127.0.0.1", Integer.parseInt(port)).close();
		}
	}

	/** runs stop.sh for these servers (none: every server) */
	public void stop(String... servers) throws Exception {
		script("stop.sh", servers);
	}

	private void script(String name, String... servers) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList("sh", new File(home, name).getPath()));
		cmd.addAll(Arrays.asList(servers));
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		pb.environment().put("JAVA", new File(System.getProperty("java.home"), "bin/java").getPath());
		Process p = pb.start();
		// The output is read to its end before waiting, so a chatty script cannot stall on a full
		// pipe. Stderr is in the same text, which becomes the message for a timeout or a non-zero
		// exit.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0)
			throw new AssertionError(name + ": " + out);
	}
}
