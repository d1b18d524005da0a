package nc.monitor.service.process;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServerEnv;

/**
 * Manages the app servers of one NC_HOME (the property NC_HOME) on this machine: starts and stops
 * them with NC_HOME's startup and stop scripts, and takes dumps and collections with the JDK's
 * jcmd on the process id the server records in NC_HOME/logs/&lt;serverName&gt;.pid. Dumps are
 * written beside it.
 */
public class MwAdmin implements IMwAdmin {

	private String getNCHome() {
		return ServerEnv.getInstance().getProperty("NC_HOME");
	}

	/** Runs NC_HOME's script (startup or stop, .bat on Windows) for the server and waits for it. */
	private void script(String name, String serverName) {
		boolean win = MonitorEnv.getInstance().getOStype() == 0;
		// For example NC_HOME/startup.sh, or NC_HOME/stop.bat on Windows; the server name is the
		// script's only argument.
		File file = new File(getNCHome(), name + (win ? ".bat" : ".sh"));
		ProcessBuilder pb = win ? new ProcessBuilder("cmd", "/c", file.getAbsolutePath(), serverName)
				: new ProcessBuilder("sh", file.getAbsolutePath(), serverName);
		try {
			// Output is discarded rather than piped, so a script that writes a lot cannot fill a
			// pipe nobody reads and hang waitFor.
			pb.directory(new File(getNCHome())).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
			// Waits with no timeout, so the calling thread blocks until the script exits; a script
			// that cannot start is only printed.
			pb.start().waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void shutdownImmediate(String serverName) {
		script("stop", serverName);
	}

	public void startup(String serverName) {
		script("startup", serverName);
	}

	public void restart(String serverName) {
		// script waits for each run, so stop has finished before startup begins.
		shutdownImmediate(serverName);
		startup(serverName);
	}

	/** The output of jcmd, or null when the server has no process here or jcmd fails. */
	private String jcmd(String serverName, String... command) {
		File pidFile = new File(getNCHome(), "logs/" + serverName + ".pid");
		// Without the pid file the server is taken as not running here, and jcmd is not run at
		// all.
		if (!pidFile.isFile())
			return null;
		String[] cmd = new String[command.length + 2];
		// The jcmd of the JVM running the monitor; when that runtime has none, start fails and the
		// result is null.
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "jcmd";
		cmd[1] = Toolkit.getFileContent(pidFile.getPath()).trim();
		System.arraycopy(command, 0, cmd, 2, command.length);
		try {
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			// All output is read before waitFor, so jcmd cannot block on a full pipe.
			String out = new String(p.getInputStream().readAllBytes());
			return p.waitFor() == 0 ? out : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private File dumpFile(String serverName, String kind, String ext) {
		// Second precision: two dumps of the same kind of one server within the same second get
		// the same name.
		return new File(new File(getNCHome(), "logs"), serverName + "-" + kind + "-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ext);
	}

	/** Writes the server's thread dump to NC_HOME/logs/&lt;server&gt;-threads-&lt;time&gt;.txt. */
	public void dumpThread(String serverName) {
		String out = jcmd(serverName, "Thread.print");
		if (out != null)
			Toolkit.writeFile(dumpFile(serverName, "threads", ".txt").getPath(), out.getBytes());
	}

	/** The path of the heap dump written, or null when none was. */
	public Object generateHeadDump(String serverName) {
		String path = dumpFile(serverName, "heap", ".hprof").getAbsolutePath();
		// Absolute, because the server's JVM writes the file and would resolve a relative path
		// against its own working directory.
		return jcmd(serverName, "GC.heap_dump", path) == null ? null : path;
	}

	public void gc(String serverName) {
		jcmd(serverName, "GC.run");
	}

	/** "min-max" of the server's worker threads, as the running server reports it. */
	public String getThreadPoolRange(String serverName) {
		MwServerInfo info = MonitorEnv.getInstance().getServerInfo(serverName);
		Object o = info == null ? null : ProcessMonitor.call(info, "SERVERINFO", null);
		// A value under threadpool that is not a String throws ClassCastException.
		return o instanceof Map ? (String) ((Map<?, ?>) o).get("threadpool") : null;
	}

	/** The running server's connection pools, one line per data source. */
	public String getJDBCPool(String serverName) {
		MwServerInfo info = MonitorEnv.getInstance().getServerInfo(serverName);
		Object o = info == null ? null : ProcessMonitor.call(info, "JDBCPOOL", null);
		return o == null ? null : o.toString();
	}

	public void stop() {
	}
}
