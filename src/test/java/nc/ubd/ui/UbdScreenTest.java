package nc.ubd.ui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

import nc.monitor.pub.HashVO;
import nc.monitor.servlet.CenterProcess;
import nc.monitor.ui.pub.ClientRun;

/**
 * UBD on the database of conf/patchdatasource.xml (PostgreSQL on 127.0.0.1:5432, which .ci/run
 * starts): the screen adds the sample mwsummary-log and msql-log files, its query shows the summary
 * of their business action with the calls' totals, the row's remote calls and the first call's SQL; deleting the row
 * removes its remote calls and SQL too, and the query then finds nothing.
 */
public class UbdScreenTest {

	public static final Class<?>[] QUERY = { String.class, Map.class };

	/** a center with the shipped patch database settings (this machine's PostgreSQL) */
	public static CenterProcess center() throws Exception {
		String port = CenterProcess.freePort();
		return new CenterProcess(port, port, "ubd", "patchdatasource.xml",
				new String(Files.readAllBytes(new File("conf/patchdatasource.xml").toPath()), StandardCharsets.UTF_8));
	}

	/** deletes through the service what an earlier run left of this business action */
	public static void clean(CenterProcess center, String busiaction) {
		Object old = center.call("ubdserver", "queryResultByCon", QUERY, "ubd_summary", Collections.singletonMap("busiaction", busiaction));
		for (HashVO vo : (HashVO[]) old)
			center.call("ubdserver", "deleteUbdData", new Class[] { String.class }, vo.getStringValue("pk_summary"));
	}

	@Test
	public void addsTwoLogFilesQueriesTheirRowsAndDeletesThem() throws Exception {
		CenterProcess center = center();
		try {
			clean(center, "ubdtest_");
			String[] out = ClientRun.run(UbdScreenRun.class, center.port, new File("src/test/resources/ubd").getAbsolutePath(), "ubdtest_")
					.split("\n");
			assertEquals("added: 新增成功", ClientRun.line(out, "added: "));
			String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
			assertEquals("summary: ubdtest_save " + today + " 2 200 50 3 10 6 1536 6144 3 5 0 1 3 4G voucher save v63 | ",
					ClientRun.line(out, "summary: "));
			assertEquals("remote: ubdtest-c1 ubdtest_save nc.itf.gl.IVoucher.save 2026-12-01 10:00:00 120 40 2 3 5 1024 2048 2 3 0 1 2026-12-01 10:00:01 | "
					+ "ubdtest-c2 ubdtest_save nc.itf.gl.IVoucher.query 2026-12-01 10:00:04 80 10 1 7 1 512 4096 1 2 0 0 2026-12-01 10:00:05 | ",
					ClientRun.line(out, "remote: "));
			assertEquals("sql: ubdtest-c1 select pk_voucher, num from gl_voucher where pk_voucher = 'v1' 25 1 | "
					+ "ubdtest-c1 update gl_voucher set num = 2 where pk_voucher = 'v1' 15 1 | ", ClientRun.line(out, "sql: "));
			assertEquals("deleted: 删除成功!", ClientRun.line(out, "deleted: "));
			assertEquals("again: 没有查到数据", ClientRun.line(out, "again: "));
			for (String table : new String[] { "ubd_remote", "ubd_sql" })
				assertEquals(0, ((HashVO[]) center.call("ubdserver", "queryResultByCon", QUERY, table, Collections.singletonMap("callid", "ubdtest-c1"))).length);
		} finally {
			center.stop();
			new File("d:").delete();
		}
	}
}
