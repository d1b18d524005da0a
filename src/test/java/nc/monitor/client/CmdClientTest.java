package nc.monitor.client;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import nc.monitor.servlet.AppServerProcess;
import nc.monitor.servlet.CenterProcess;

/**
 * The console client started from its main against the agent socket of an app server started by
 * its startup script: a user types commands one by one, then ends the input.
 */
public class CmdClientTest {

	@Test
	public void showsTheServersThreadsAStackAndMemoryAndEndsWithItsInput() throws Exception {
		String agent = CenterProcess.freePort();
		AppServerProcess app = new AppServerProcess(CenterProcess.freePort(), agent, CenterProcess.freePort(), CenterProcess.freePort(), null);
		app.start("master");
		File log = File.createTempFile("cmdclient", ".log");
		// The client runs in its own JVM on this classpath, with all its output going to the log
		// file so it can be read while the client runs.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				CmdClient.class.getName(), "127.0.0.1", agent).redirectErrorStream(true).redirectOutput(log).start();
		try {
			Writer in = new OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8);
			// n counts prompts including the one printed at start, so the first command waits for
			// the 2nd prompt.
			String threads = type(in, log, "thread summary", 2);
			assertTrue(threads, threads.contains("threads of master") && threads.matches("(?s).*\\d+\tagent-master\tRUNNABLE\tcpu=\\d+ms.*"));
			String stack = type(in, log, "thread agent-master", 3);
			assertTrue(stack, stack.contains("\"agent-master\"") && stack.contains("appserver.Agent.run("));
			String memory = type(in, log, "memory", 4);
			assertTrue(memory, memory.matches("(?s).*heap: used=\\d+K total=\\d+K max=\\d+K.*"));
			// Closing stdin ends the input; the console must exit within 10 s.
			in.close();
			assertTrue("the console did not end with its input", p.waitFor(10, TimeUnit.SECONDS));
		} finally {
			// In finally so a console that hangs does not outlive the test.
			p.destroyForcibly();
			log.delete();
			app.stop();
		}
	}

	/** types a command and waits for the n-th prompt: what was printed since the command */
	private static String type(Writer in, File log, String command, int n) throws Exception {
		// Characters already in the log, so only what came after the command is returned.
		int start = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).length();
		in.write(command + "\n");
		in.flush();
		// Up to 200 looks 100 ms apart, 20 s in all.
		for (int i = 0; i < 200; i++, Thread.sleep(100)) {
			String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
			// With limit -1 the split gives prompts + 1 pieces, so length > n means at least n
			// prompts.
			if (out.split("Enter commander:", -1).length > n)
				return out.substring(start);
		}
		throw new AssertionError("no answer to " + command);
	}
}
