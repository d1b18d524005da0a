/*
 * Runs HistoryChartsRun in its own JVM and checks what it prints: the messages of both chart
 * screens on an empty log database, then the servers, dates and points drawn once rows are in.
 */
package nc.monitor.analyzehistory.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import nc.monitor.ui.pub.ClientRun;

/**
 * Tool ▸ 历史性能图表 and Tool ▸ 在线用户图表 on the client's log database: empty, then with JVM
 * and online-user rows.
 */
public class HistoryChartsTest {

	@Test
	public void anEmptyDatabaseHasNoReportAndAFilledOneIsDrawn() throws Exception {
		String[] out = ClientRun.run(HistoryChartsRun.class).split("\n");
		assertEquals("online empty: [SQLITE_ERROR] SQL error or missing database (no such table: onlineuserlog)",
				ClientRun.line(out, "online empty: "));
		assertEquals("online report: 没有数据，请先导入数据！", ClientRun.line(out, "online report: "));
		assertEquals("history report: 没有数据，请先导入数据！", ClientRun.line(out, "history report: "));
		// Three items, with server1 at index 1 and master at index 2.
		assertEquals("servers: 3 server1 master", ClientRun.line(out, "servers: "));
		// Each point is total minus free of a server1 row, e.g. 512-200=312, 600-150=450,
		// 700-100=600; master's row is not drawn.
		assertEquals("history: [2024-05-01 10:00:00=312, 2024-05-01 10:02:00=450, 2024-05-01 10:04:00=600]",
				ClientRun.line(out, "history: "));
		// The onlineuserlog rows fall on two days.
		assertEquals("dates: 2", ClientRun.line(out, "dates: "));
		// Only the first day's three rows are drawn.
		assertEquals("online: [2024-05-01 09:00:00=3, 2024-05-01 10:00:00=7, 2024-05-01 11:00:00=12]", ClientRun.line(out, "online: "));
	}
}
