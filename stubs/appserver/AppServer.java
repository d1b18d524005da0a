/*
 * Stand-in for the watched application server (a host program the monitor only talks to): one
 * server of the cluster in <NC_HOME>/ierp/bin/prop.xml. It answers the monitor's commands on
 * /service/monitorservlet from its own JVM (its threads, the calls it serves, its sessions, locks
 * and cache), serves client calls on /service/call and opens the agent socket (see Agent).
 */
package appserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import nc.bs.framework.lock.FailInfo;
import nc.bs.framework.mx.thread.RequestEntry;
import nc.bs.framework.mx.thread.Result;
import nc.bs.framework.mx.thread.ThreadEntry;

/**
 * Start: {@code java -cp <classes> appserver.AppServer <NC_HOME> <serverName>}. The settings file
 * {@code <NC_HOME>/standin.properties} gives the sessions ({@code session.<userid>=<module>;...}),
 * the locks that were refused ({@code lock.<n>=<lock>,<requiring user>,<holding user>,<data
 * source>}, the holder holding the lock) and the cache ({@code cache.<region>.<key>=<value>}).
 * Besides the commands of the monitor's thread, cache, lock, online-user and bench services, it
 * answers SERVERINFO, SQLBUFFERSIZE and JDBCPOOL (the process monitor).
 */
public class AppServer {

	final String home;

	final String name;

	/** user id -> the modules the user has open, ';'-separated */
	final Map<String, String> sessions = new LinkedHashMap<String, String>();

	/** the lock requests that were refused */
	final List<FailInfo> locks = new ArrayList<FailInfo>();

	/** region -> key -> value */
	final Map<String, Map<String, String>> cache = new LinkedHashMap<String, Map<String, String>>();

	/** region -> {hits, misses} since CACHE_START; null while the cache is not monitored */
	private Map<String, long[]> cacheStats = null;

	/** the calls being served, by the thread serving each */
	private final Map<Thread, Call> calls = new ConcurrentHashMap<Thread, Call>();

	private final AtomicInteger callIds = new AtomicInteger();

	private final Set<String> debugUsers = Collections.synchronizedSet(new HashSet<String>());

	private volatile boolean debugGlobal, debugService;

	private final long started = System.currentTimeMillis();

	/** the HTTP worker threads */
	private final ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 200, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
		private final AtomicInteger n = new AtomicInteger();

		public Thread newThread(Runnable r) {
			return new Thread(r, "http-" + name + "-" + n.incrementAndGet());
		}
	});

	/** when each request of the last minute ended */
	private final ConcurrentLinkedDeque<Long> served = new ConcurrentLinkedDeque<Long>();

	/** kept for the monitor; the stand-in runs no SQL, so its SQL histories stay empty */
	private volatile int sqlBufferSize = 50;

	/** one client or monitor request in progress */
	static class Call {
		final String id, addr, user, method, action;

		final long start = System.currentTimeMillis();

		volatile boolean killed;

		Call(String id, String addr, String user, String method, String action) {
			this.id = id;
			this.addr = addr;
			this.user = user;
			this.method = method;
			this.action = action;
		}
	}

	AppServer(String home, String name) throws Exception {
		this.home = home;
		this.name = name;
		Properties p = new Properties();
		File f = new File(home, "standin.properties");
		if (f.exists()) {
			Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8);
			p.load(r);
			r.close();
		}
		for (String k : new TreeSet<String>(p.stringPropertyNames())) {
			String v = p.getProperty(k).trim();
			if (k.startsWith("session."))
				sessions.put(k.substring(8), v);
			else if (k.startsWith("lock.")) {
				String[] l = v.split(",");
				locks.add(new FailInfo(l[0].trim(), l[1].trim(), l[2].trim(), started, InetAddress.getLocalHost().getHostName(), l[3].trim()));
			} else if (k.startsWith("cache.") && k.indexOf('.', 6) > 0) {
				String region = k.substring(6, k.indexOf('.', 6));
				if (!cache.containsKey(region))
					cache.put(region, new ConcurrentHashMap<String, String>());
				cache.get(region).put(k.substring(k.indexOf('.', 6) + 1), v);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		AppServer server = new AppServer(args[0], args[1]);
		Element e = server.element();
		if (e == null)
			throw new IllegalArgumentException("no server " + args[1] + " in " + args[0] + "/ierp/bin/prop.xml");
		InetSocketAddress at = new InetSocketAddress(text(e, "address"), Integer.parseInt(text(e, "port")));
		HttpServer http = HttpServer.create(at, 50);
		http.setExecutor(server.pool);
		http.createContext("/service/monitorservlet", server::monitorServlet);
		http.createContext("/service/call", server::clientCall);
		http.start();
		new Agent(server, new InetSocketAddress(text(e, "address"), Integer.parseInt(text(e, "agentPort")))).start();
		System.out.println("app server " + args[1] + " listening on " + at + ", agent on port " + text(e, "agentPort"));
	}

	private Element prop() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(home, "ierp/bin/prop.xml")).getDocumentElement();
	}

	/** this server's <mgr> or <peer> element of prop.xml */
	private Element element() throws Exception {
		Element root = prop();
		for (String tag : new String[] { "mgr", "peer" }) {
			NodeList l = root.getElementsByTagName(tag);
			for (int i = 0; i < l.getLength(); i++)
				if (name.equals(text((Element) l.item(i), "name")))
					return (Element) l.item(i);
		}
		return null;
	}

	private static String text(Element e, String child) {
		NodeList l = e.getElementsByTagName(child);
		return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
	}

	private Call enter(HttpExchange ex, String user, String method, String action) {
		Call c = new Call(String.valueOf(callIds.incrementAndGet()), ex.getRemoteAddress().getAddress().getHostAddress(), user, method, action);
		calls.put(Thread.currentThread(), c);
		return c;
	}

	/** a serialized RequestEntry in, one serialized object out */
	private void monitorServlet(HttpExchange ex) {
		try {
			RequestEntry entry = (RequestEntry) new ObjectInputStream(ex.getRequestBody()).readObject();
			enter(ex, null, "monitorservlet", entry.getCmd());
			Object result = command(entry);
			ex.sendResponseHeaders(200, 0);
			ObjectOutputStream out = new ObjectOutputStream(ex.getResponseBody());
			out.writeObject(result);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			calls.remove(Thread.currentThread());
			served.add(System.currentTimeMillis());
			ex.close();
		}
	}

	/**
	 * A client's call: {@code /service/call?user=<id>&ms=<n>&action=<name>&region=<r>&key=<k>} keeps
	 * a request thread busy for ms milliseconds (until THREAD_KILL), reading cache key k of region r
	 * first; answers the value read, "done" or "killed".
	 */
	private void clientCall(HttpExchange ex) {
		try {
			Map<String, String> q = new HashMap<String, String>();
			String query = ex.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&"))
				if (pair.indexOf('=') > 0)
					q.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
			Call c = enter(ex, q.get("user"), "call", q.get("action"));
			String answer = q.get("region") == null ? "done" : String.valueOf(readCache(q.get("region"), q.get("key")));
			try {
				Thread.sleep(q.get("ms") == null ? 0 : Long.parseLong(q.get("ms")));
			} catch (InterruptedException e) {
			}
			if (c.killed)
				answer = "killed";
			byte[] b = answer.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			OutputStream out = ex.getResponseBody();
			out.write(b);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			calls.remove(Thread.currentThread());
			served.add(System.currentTimeMillis());
			ex.close();
		}
	}

	synchronized String readCache(String region, String key) {
		Map<String, String> r = cache.get(region);
		String v = r == null ? null : r.get(key);
		if (cacheStats != null && r != null)
			cacheStats.get(region)[v == null ? 1 : 0]++;
		return v;
	}

	Object command(RequestEntry e) throws Exception {
		String cmd = e.getCmd();
		if (cmd.startsWith("OPENMODULE-"))
			return sessions.get(cmd.substring("OPENMODULE-".length()));
		switch (cmd) {
		case "QUERY":
			return threads(false);
		case "GARBAGE":
			return threads(true);
		case "CHECK":
			return check(e);
		case "THREAD_KILL":
			for (Map.Entry<Thread, Call> c : calls.entrySet())
				if (c.getKey().getName().equals(e.getParameter())) {
					c.getValue().killed = true;
					c.getKey().interrupt();
					return Boolean.TRUE;
				}
			return Boolean.FALSE;
		case "DEBUG_USER":
			debugUsers.add(e.getUserid());
			return null;
		case "REMOVE_DEBUG_USER":
			debugUsers.clear();
			return null;
		case "DEBUG_GLOBAL":
			debugGlobal = e.isDebugOn();
			return null;
		case "DEBUG_SERVICE":
			debugService = e.isDebugService();
			return null;
		case "ONLINEUSER":
			return Integer.valueOf(sessions.size());
		case "CACHE_START":
			synchronized (this) {
				cacheStats = new HashMap<String, long[]>();
				for (String region : cache.keySet())
					cacheStats.put(region, new long[2]);
			}
			return null;
		case "CACHE_STOP":
			synchronized (this) {
				cacheStats = null;
			}
			return null;
		case "CACHE_QUERY":
			return cacheResults(true);
		case "compCacheSize":
			return cacheResults(false);
		case "genSnapshot":
			return snapshot((String) e.getParameter());
		case "listlock":
			synchronized (locks) {
				return locks.toArray(new FailInfo[locks.size()]);
			}
		case "releaselock":
			String[] p = ((String) e.getParameter()).split(";");
			synchronized (locks) {
				locks.removeIf(l -> (l.getRequireUser().equals(p[0]) || l.getHoldUser().equals(p[0])) && (p.length < 2 || l.getDs().equals(p[1])));
			}
			return null;
		case "SERVERINFO":
			return serverInfo();
		case "SQLBUFFERSIZE":
			if (e.getParameter() != null)
				sqlBufferSize = Integer.parseInt((String) e.getParameter());
			return Integer.valueOf(sqlBufferSize);
		case "JDBCPOOL":
			StringBuilder sb = new StringBuilder();
			NodeList ds = prop().getElementsByTagName("dataSource");
			for (int i = 0; i < ds.getLength(); i++)
				sb.append(text((Element) ds.item(i), "dataSourceName")).append(" min~max=0~0 active=0 idle=0 (the stand-in opens no connections)\n");
			return sb.toString();
		case "benchtest":
			return bench((String[]) e.getParameter());
		default:
			return null;
		}
	}

	/**
	 * This JVM's memory in MB (jvmmax, jvmtotal, jvmfree, jvmused), the HTTP worker pool's range
	 * (threadpool "min-max") and busy workers (threadpoolused), the threads serving no call
	 * (servicenum) and the requests ended in the last minute (throughput).
	 */
	private HashMap<String, String> serverInfo() {
		HashMap<String, String> m = new HashMap<String, String>();
		Runtime r = Runtime.getRuntime();
		m.put("jvmmax", String.valueOf(r.maxMemory() >> 20));
		m.put("jvmtotal", String.valueOf(r.totalMemory() >> 20));
		m.put("jvmfree", String.valueOf(r.freeMemory() >> 20));
		m.put("jvmused", String.valueOf((r.totalMemory() - r.freeMemory()) >> 20));
		m.put("threadpool", pool.getCorePoolSize() + "-" + pool.getMaximumPoolSize());
		m.put("threadpoolused", String.valueOf(pool.getActiveCount()));
		m.put("servicenum", String.valueOf(ManagementFactory.getThreadMXBean().getThreadCount() - calls.size()));
		long since = System.currentTimeMillis() - 60000;
		while (!served.isEmpty() && served.peekFirst() < since)
			served.pollFirst();
		m.put("throughput", String.valueOf(served.size()));
		return m;
	}

	/**
	 * One row per cache region: for CACHE_QUERY its hits and misses since CACHE_START (null when the
	 * cache is not monitored), for compCacheSize its size serialized.
	 */
	private synchronized Result[] cacheResults(boolean stats) throws Exception {
		if (stats && cacheStats == null)
			return null;
		List<Result> rows = new ArrayList<Result>();
		for (Map.Entry<String, Map<String, String>> r : cache.entrySet()) {
			Result row = new Result();
			row.setAttributeValue("区域名称", r.getKey());
			row.setAttributeValue("对象数", Integer.valueOf(r.getValue().size()));
			if (stats) {
				row.setAttributeValue("命中次数", Long.valueOf(cacheStats.get(r.getKey())[0]));
				row.setAttributeValue("未命中次数", Long.valueOf(cacheStats.get(r.getKey())[1]));
			} else {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(b);
				out.writeObject(new HashMap<String, String>(r.getValue()));
				out.close();
				row.setAttributeValue("大小(字节)", Integer.valueOf(b.size()));
			}
			rows.add(row);
		}
		return rows.toArray(new Result[rows.size()]);
	}

	/**
	 * Writes the entries of a region, serialized as one HashMap, to
	 * NC_HOME/cachesnapshot/&lt;server&gt;/&lt;region&gt;-&lt;time&gt;.obj; its path, or null for an
	 * unknown region.
	 */
	private String snapshot(String region) throws Exception {
		Map<String, String> r = cache.get(region);
		if (r == null)
			return null;
		File f = new File(home, "cachesnapshot/" + name + "/" + region + "-" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".obj");
		f.getParentFile().mkdirs();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
		out.writeObject(new HashMap<String, String>(r));
		out.close();
		return f.getAbsolutePath();
	}

	/**
	 * Runs the test* methods of the given classes, found in NC_HOME/modules/bench/META-INF/lib/*.jar
	 * with NC_HOME/lib/junit.jar, each on a new instance between its setUp and tearDown, and writes
	 * their times to NC_HOME/benchreport/&lt;server&gt;/html/index.html; answers that path.
	 */
	private String bench(String[] classes) throws Exception {
		List<URL> urls = new ArrayList<URL>();
		urls.add(new File(home, "lib/junit.jar").toURI().toURL());
		File[] jars = new File(home, "modules/bench/META-INF/lib").listFiles((d, n) -> n.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars)
			urls.add(jar.toURI().toURL());
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>bench test " + name + "</title></head><body>\n<h2>bench test of "
				+ name + ", " + new Date() + "</h2>\n<table border=\"1\"><tr><th>test</th><th>method</th><th>ms</th><th>result</th></tr>\n");
		try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[urls.size()]))) {
			for (String c : classes) {
				Method[] methods;
				Class<?> cls;
				try {
					cls = loader.loadClass(c);
					methods = cls.getDeclaredMethods();
				} catch (Throwable t) {
					sb.append(row(c, "", "", t.toString()));
					continue;
				}
				Arrays.sort(methods, (a, b) -> a.getName().compareTo(b.getName()));
				for (Method m : methods) {
					if (!m.getName().startsWith("test") || m.getParameterCount() > 0)
						continue;
					long start = System.currentTimeMillis();
					String result = "ok";
					try {
						Object test = cls.getDeclaredConstructor().newInstance();
						fixture(test, "setUp");
						m.setAccessible(true);
						m.invoke(test);
						fixture(test, "tearDown");
					} catch (Throwable t) {
						result = String.valueOf(t instanceof InvocationTargetException ? t.getCause() : t);
					}
					sb.append(row(c, m.getName(), String.valueOf(System.currentTimeMillis() - start), result));
				}
			}
		}
		File f = new File(home, "benchreport/" + name + "/html/index.html");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), sb.append("</table></body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
		return f.getAbsolutePath();
	}

	private static String row(String... cells) {
		StringBuilder sb = new StringBuilder("<tr>");
		for (String c : cells)
			sb.append("<td>").append(c.replace("&", "&amp;").replace("<", "&lt;")).append("</td>");
		return sb.append("</tr>\n").toString();
	}

	/** calls a no-argument method of this name that the test's class or a superclass declares */
	private static void fixture(Object test, String method) throws Exception {
		for (Class<?> c = test.getClass(); c != null; c = c.getSuperclass())
			try {
				Method m = c.getDeclaredMethod(method);
				m.setAccessible(true);
				m.invoke(test);
				return;
			} catch (NoSuchMethodException e) {
			}
	}

	/** a warning naming the calls that have run longer than the limit, or null */
	private String check(RequestEntry e) {
		StringBuilder sb = new StringBuilder();
		for (ThreadEntry t : threads(false))
			if (!t.isService() && t.getCostTime() > e.getCheckCosttime())
				sb.append("thread runs longer than ").append(e.getCheckCosttime()).append("ms:\n").append(t).append('\n');
		return sb.length() == 0 ? null : sb.toString();
	}

	/**
	 * Every live thread of this JVM, by name; a thread serving a call is a request thread, any
	 * other a service thread. garbage: only the deadlocked threads and the killed calls still
	 * running.
	 */
	ThreadEntry[] threads(boolean garbage) {
		ThreadMXBean mx = ManagementFactory.getThreadMXBean();
		long[] dead = mx.findDeadlockedThreads();
		List<ThreadEntry> list = new ArrayList<ThreadEntry>();
		long now = System.currentTimeMillis();
		for (Map.Entry<Thread, StackTraceElement[]> te : Thread.getAllStackTraces().entrySet()) {
			Thread t = te.getKey();
			Call c = calls.get(t);
			if (garbage && !(c != null && c.killed) && !(dead != null && Arrays.stream(dead).anyMatch(id -> id == t.getId())))
				continue;
			ThreadEntry e = new ThreadEntry();
			e.setServername(name);
			e.setThreadName(t.getName());
			e.setStats(t.getState().name());
			StackTraceElement[] st = te.getValue();
			e.setThreadEvent(st.length == 0 ? null : st[0].getClassName() + "." + st[0].getMethodName());
			StringBuilder sb = new StringBuilder();
			for (StackTraceElement s : st)
				sb.append("\tat ").append(s).append('\n');
			e.setStackTrace(sb.toString());
			ThreadInfo info = mx.getThreadInfo(t.getId());
			e.setStatistics("cputime=" + mx.getThreadCpuTime(t.getId()) / 1000000 + ";blockedcount=" + (info == null ? 0 : info.getBlockedCount())
					+ ";waitedcount=" + (info == null ? 0 : info.getWaitedCount()));
			e.setService(c == null);
			if (c == null) {
				e.setRemoteAddr("n/a");
				e.setRemoteUser("N/A");
				e.setDebug(debugService);
			} else {
				e.setCallid(c.id);
				e.setRemoteAddr(c.addr);
				e.setRemoteUser(c.user == null ? "N/A" : c.user);
				e.setRemoteCallMethod(c.method);
				e.setBusiAction(c.action);
				e.setCostTime(now - c.start);
				e.setDebug(debugGlobal || debugUsers.contains(c.user));
			}
			list.add(e);
		}
		list.sort((a, b) -> a.getThreadName().compareTo(b.getThreadName()));
		return list.toArray(new ThreadEntry[list.size()]);
	}
}
