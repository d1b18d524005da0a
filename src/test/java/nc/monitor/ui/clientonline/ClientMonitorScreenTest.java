package nc.monitor.ui.clientonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nc.monitor.servlet.AppServerProcess;
import nc.monitor.servlet.CenterProcess;
import nc.monitor.ui.pub.ClientRun;

/**
 * The client's real-time monitor (Tool ▸ 客户端实时监控) against the agent socket of an app server
 * started by its startup script: the running threads on connect, a stack, the memory and the
 * cache in key order.
 */
public class ClientMonitorScreenTest {

	@Test
	public void showsTheServersRunningThreadsAStackItsMemoryAndItsCacheSorted() throws Exception {
		// The agent's port is kept because the screen connects to it.
		String agent = CenterProcess.freePort();
		AppServerProcess app = new AppServerProcess(CenterProcess.freePort(), agent, CenterProcess.freePort(), CenterProcess.freePort(),
				"cache.currency.USD=dollar\ncache.currency.CNY=yuan\n");
		app.start("master");
		try {
			String out = ClientRun.run(ClientMonitorRun.class, agent);
			String threads = step(out, "connect");
			assertTrue(threads, threads.contains("\tagent-master\tRUNNABLE"));
			// Every line must be a running thread.
			for (String line : threads.split("\n"))
				assertTrue(threads, line.contains("RUNNABLE"));
			String stack = step(out, "线程堆栈");
			assertTrue(stack, stack.startsWith("\"agent-master\"") && stack.contains("appserver.Agent.run("));
			assertTrue(step(out, "内存"), step(out, "内存").matches("(?s)heap: used=\\d+K.*"));
			assertEquals("cache of master: 1 regions, 2 entries\nregion.key = value\ncurrency.CNY = yuan\ncurrency.USD = dollar\n", step(out, "缓存"));
		} finally {
			app.stop();
		}
	}

	/** what the screen showed after this step */
	private static String step(String out, String name) {
		// Skips "== " (3 chars), the name and its newline. For "内存", 2 chars long, that is 6.
		int start = out.indexOf("== " + name + "\n") + name.length() + 4;
		// Ends before the "\n==\n" that closes the step.
		return out.substring(start, out.indexOf("\n==\n", start));
	}
}
