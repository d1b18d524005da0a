package nc.monitor.ui.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nc.monitor.servlet.AppServerProcess;
import nc.monitor.servlet.CenterProcess;
import nc.monitor.ui.pub.ClientRun;

/**
 * The process monitor screen on a center watching the app-server stand-in, its master running and
 * server1 stopped: the servers with their state and figures, server1 started and stopped through
 * NC_HOME's scripts, its thread and heap dumps written beside its pid file, its connection pool;
 * and the data sources, whose database here is unreachable.
 */
public class ProcessScreenTest {

	private static AppServerProcess app;

	private static CenterProcess center;

	@BeforeClass
	public static void start() throws Exception {
		app = new AppServerProcess(CenterProcess.freePort(), CenterProcess.freePort(), CenterProcess.freePort(), CenterProcess.freePort(), null);
		File prop = app.propFile();
		// The database address is moved to a free port, so the data source's connections are
		// refused, as the DB test expects.
		Files.write(prop.toPath(), new String(Files.readAllBytes(prop.toPath()), StandardCharsets.UTF_8)
				.replace("127.0.0.1:5432", "127.0.0.1:" + CenterProcess.freePort()).getBytes(StandardCharsets.UTF_8));
		// Only master is started. server1 stays stopped, so the first rows show "server1 停止 0 0
		// 0".
		app.start("master");
		String port = CenterProcess.freePort();
		center = new CenterProcess(port, port, "process\nNC_HOME=" + app.home + "\npropfile=" + prop);
	}

	@AfterClass
	public static void stop() throws Exception {
		// The center stops before the app server it watches.
		center.stop();
		app.stop();
	}

	@Test
	public void server1IsStartedDumpedAndStoppedFromTheScreen() throws Exception {
		String[] out = ClientRun.run(ProcessScreenRun.class, center.port).split("\n");
		String rows = ClientRun.line(out, "rows: ");
		// Master's WEB thread pool reads 2-200, and its remote calls and JVM max must be positive
		// whole numbers.
		assertTrue(rows, rows.matches("rows: master 运行 2-200 [1-9]\\d* [1-9]\\d* \\| server1 停止 0 0 0 \\|"));
		assertEquals("started: master 运行 | server1 运行 |", ClientRun.line(out, "started: "));
		String heap = ClientRun.line(out, "heap: ");
		// The heap message has the dump's path after other text. The file is taken from where
		// app.home's path begins in it.
		assertTrue(heap, new File(heap.substring(heap.indexOf(app.home.getPath()))).length() > 0);
		// The thread dump is a file in NC_HOME/logs whose name starts with server1-threads-.
		String[] dumps = new File(app.home, "logs").list((d, n) -> n.startsWith("server1-threads-"));
		assertTrue(new String(Files.readAllBytes(new File(app.home, "logs/" + dumps[0]).toPath())).contains("Full thread dump"));
		assertTrue(ClientRun.line(out, "pool: "), ClientRun.line(out, "pool: ").contains("<jdbcdetail>design min~max="));
		assertEquals("stopped: master 运行 | server1 停止 |", ClientRun.line(out, "stopped: "));
	}

	@Test
	public void theDataSourceShowsItsUnreachableDatabase() throws Exception {
		String rows = ClientRun.line(ClientRun.run(ProcessScreenRun.class, center.port, "DB").split("\n"), "rows: ");
		assertTrue(rows, rows.startsWith("rows: design POSTGRESQL 0 Connection to 127.0.0.1:") && rows.contains(" refused."));
	}
}
