/*
 * Stand-in for the watched application server's agent socket (part of the app-server stand-in):
 * one text command per connection (writeUTF in, readUTF out), as nc.monitor.client.CmdClient and
 * the client's real-time monitor send them.
 */
package appserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;

/**
 * Commands: {@code thread summary} (one line per thread: id, name, state, CPU time), {@code thread
 * all} (every stack), {@code thread <id|name>} (one stack), {@code memory}, {@code env} (JVM
 * arguments and system properties), {@code listcache} (two header lines, then one line per cache
 * entry). A reply longer than writeUTF allows is cut.
 */
class Agent extends Thread {

	private final AppServer server;

	private final ServerSocket socket;

	Agent(AppServer server, InetSocketAddress at) throws Exception {
		super("agent-" + server.name);
		this.server = server;
		socket = new ServerSocket();
		socket.bind(at);
	}

	/** each connection on a thread of its own: a client may open one and send nothing */
	public void run() {
		while (true) {
			try {
				final Socket s = socket.accept();
				new Thread(() -> serve(s), getName() + "-" + s.getPort()).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void serve(Socket s) {
		try (Socket c = s) {
			String cmd = new DataInputStream(c.getInputStream()).readUTF().trim();
			new DataOutputStream(c.getOutputStream()).writeUTF(cut(answer(cmd)));
		} catch (Exception e) {
			System.out.println("agent: " + e);
		}
	}

	String answer(String cmd) {
		StringBuilder sb = new StringBuilder();
		ThreadMXBean mx = ManagementFactory.getThreadMXBean();
		if (cmd.equals("thread") || cmd.equals("thread summary")) {
			sb.append("threads of ").append(server.name).append(": ").append(mx.getThreadCount()).append('\n');
			for (ThreadInfo t : mx.dumpAllThreads(false, false))
				sb.append(t.getThreadId()).append('\t').append(t.getThreadName()).append('\t').append(t.getThreadState()).append("\tcpu=")
						.append(mx.getThreadCpuTime(t.getThreadId()) / 1000000).append("ms\n");
		} else if (cmd.startsWith("thread ")) {
			String which = cmd.substring(7).trim();
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
				if (which.equals("all") || which.equals(t.getKey().getName()) || which.equals(String.valueOf(t.getKey().getId()))) {
					sb.append('"').append(t.getKey().getName()).append("\" id=").append(t.getKey().getId()).append(' ').append(t.getKey().getState()).append('\n');
					for (StackTraceElement e : t.getValue())
						sb.append("\tat ").append(e).append('\n');
					sb.append('\n');
				}
			if (sb.length() == 0)
				sb.append("no thread ").append(which);
		} else if (cmd.equals("memory")) {
			Runtime r = Runtime.getRuntime();
			sb.append("heap: used=").append((r.totalMemory() - r.freeMemory()) >> 10).append("K total=").append(r.totalMemory() >> 10)
					.append("K max=").append(r.maxMemory() >> 10).append("K\n");
			sb.append("non-heap: ").append(ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage()).append('\n');
			for (MemoryPoolMXBean p : ManagementFactory.getMemoryPoolMXBeans())
				sb.append(p.getName()).append(": ").append(p.getUsage()).append('\n');
			for (GarbageCollectorMXBean g : ManagementFactory.getGarbageCollectorMXBeans())
				sb.append("gc ").append(g.getName()).append(": count=").append(g.getCollectionCount()).append(" time=").append(g.getCollectionTime()).append("ms\n");
		} else if (cmd.equals("env")) {
			sb.append("jvm arguments: ").append(ManagementFactory.getRuntimeMXBean().getInputArguments()).append('\n');
			for (Map.Entry<Object, Object> e : new TreeMap<Object, Object>(System.getProperties()).entrySet())
				sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		} else if (cmd.equals("listcache")) {
			int n = 0;
			for (Map<String, String> r : server.cache.values())
				n += r.size();
			sb.append("cache of ").append(server.name).append(": ").append(server.cache.size()).append(" regions, ").append(n).append(" entries\n");
			sb.append("region.key = value\n");
			for (Map.Entry<String, Map<String, String>> r : server.cache.entrySet())
				for (Map.Entry<String, String> e : r.getValue().entrySet())
					sb.append(r.getKey()).append('.').append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
		} else {
			sb.append("unknown command: ").append(cmd).append("\nusage: thread [threadname]|[threadid]|all|summary, memory, env, listcache");
		}
		return sb.toString();
	}

	/** at most 65535 bytes in writeUTF's encoding (up to 3 bytes a char) */
	private static String cut(String s) {
		int bytes = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			bytes += c >= 1 && c < 0x80 ? 1 : c < 0x800 ? 2 : 3;
			if (bytes > 65535 - 20)
				return s.substring(0, i) + "\n...(cut)";
		}
		return s;
	}
}
