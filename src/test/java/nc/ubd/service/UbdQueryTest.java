package nc.ubd.service;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.servlet.CenterProcess;
import nc.newpatchmanager.service.FileVO;
import nc.ubd.ui.UbdScreenTest;

/**
 * The conditions of UBD's query, on the sample logs added through a center: the business action
 * matches a part of it, other columns match whole and all conditions must hold; a quote in the
 * text stays text. An SQL longer than one column comes back whole, both from a big log that is
 * stored in parts while it is read and from the rest stored at the end.
 */
public class UbdQueryTest {

	private static HashVO[] query(CenterProcess center, String table, Map<String, String> conditions) {
		return (HashVO[]) center.call("ubdserver", "queryResultByCon", UbdScreenTest.QUERY, table, conditions);
	}

	@Test
	public void theActionMatchesAPartOtherColumnsMatchWholeAQuoteStaysTextAndALongSqlComesBackWhole() throws Exception {
		CenterProcess center = UbdScreenTest.center();
		try {
			UbdScreenTest.clean(center, "ubdtest_");
			List<FileVO> files = new ArrayList<FileVO>();
			for (File log : new File("src/test/resources/ubd").listFiles()) {
				FileVO vo = new FileVO();
				vo.setName(log.getName());
				vo.setContent(Toolkit.getFileBytes(log.getPath()));
				files.add(vo);
			}
			// 2002 SQL records, the first and last about 3000 characters: the first 2001 are stored
			// while the log is read, the last one with the summary at the end
			StringBuilder longSql = new StringBuilder("select c0");
			for (int i = 1; longSql.length() < 3000; i++)
				longSql.append(",c").append(i);
			String line = "$$file=nclogs/server1/msql-log.log$$callid=ubdtest-c2$$msg=";
			StringBuilder log = new StringBuilder(line + longSql + " from t|costtime=1ms|rownum=1|$$\n");
			for (int i = 0; i < 2000; i++)
				log.append(line + "select 1|costtime=1ms|rownum=1|$$\n");
			log.append(line + longSql + " from t|costtime=1ms|rownum=1|$$\n");
			FileVO big = new FileVO();
			big.setName("msql-big.log");
			big.setContent(log.toString().getBytes("UTF-8"));
			files.add(big);
			assertEquals(Boolean.TRUE, center.call("ubdserver", "processFile", new Class[] { List.class, String.class, String.class, String.class },
					files, "4G", "scene", "v63"));
			HashVO[] summary = query(center, "ubd_summary", Collections.singletonMap("busiaction", "test_sa"));
			assertEquals(1, summary.length);
			Map<String, String> conditions = new HashMap<String, String>();
			conditions.put("pk_summary", summary[0].getStringValue("pk_summary"));
			conditions.put("remotecallmethod", "nc.itf.gl.IVoucher.query");
			assertEquals("ubdtest-c2", query(center, "ubd_remote", conditions)[0].getStringValue("callid"));
			conditions.put("remotecallmethod", "IVoucher.query");
			assertEquals(0, query(center, "ubd_remote", conditions).length);
			assertEquals(0, query(center, "ubd_summary", Collections.singletonMap("busiaction", "x' or '1'='1")).length);
			int whole = 0;
			for (HashVO sql : query(center, "ubd_sql", Collections.singletonMap("callid", "ubdtest-c2")))
				if (sql.getStringValue("sql_text").equals(longSql + " from t"))
					whole++;
			assertEquals(2, whole);
			UbdScreenTest.clean(center, "ubdtest_");
		} finally {
			center.stop();
			new File("d:").delete();
		}
	}
}
