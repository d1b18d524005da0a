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
 * text stays text.
 */
public class UbdQueryTest {

	private static HashVO[] query(CenterProcess center, String table, Map<String, String> conditions) {
		return (HashVO[]) center.call("ubdserver", "queryResultByCon", UbdScreenTest.QUERY, table, conditions);
	}

	@Test
	public void theActionMatchesAPartOtherColumnsMatchWholeAndAQuoteStaysText() throws Exception {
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
			UbdScreenTest.clean(center, "ubdtest_");
		} finally {
			center.stop();
			new File("d:").delete();
		}
	}
}
