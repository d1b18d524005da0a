/*
 * Runs the BPR analyzer and plugin directly in this JVM against the design data source, after
 * registering a DBMonitor under dbmonitor. One test checks the caption and show-level of each
 * result, plus the rows of the first and fourth results. The other test feeds a hand-made item to
 * the plugin, first without a group and then with one whose SQL names a missing table.
 */
package nc.bpr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import nc.bpr.plugins.BPRPlugin;
import nc.bpr.ui.BPRScreenTest;
import nc.bpr.vo.BPRExecParaVO;
import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.db.DBMonitor;
import nc.npr.vo.XPRPluginResult;

/**
 * BPR's analysis over the module files of conf/bpr/6.x (chosen by the version in
 * sm_product_version) on the stand-in's data source: the order and levels of what the report
 * shows, and an item whose SQL fails or that has no group.
 */
public class BPRDataAnalyzerTest {

	@BeforeClass
	public static void dataSource() throws Exception {
		// Prepares the same application tables that BPRScreenTest uses, before any test here runs.
		BPRScreenTest.appTables();
		ServiceHolder.getInstance().put("dbmonitor", new DBMonitor());
	}

	/**
	 * Joins each row's toString0 so that a whole result compares as one string; for example, two
	 * rows give $$year=2026...$$$$year=2026...$$.
	 */
	private static String rows(HashVO[] vos) {
		StringBuilder sb = new StringBuilder();
		for (HashVO vo : vos)
			sb.append(vo.toString0());
		return sb.toString();
	}

	@Test
	public void aModuleComesAfterTheDataSourceWithOneHeaderForItsGroupAndItsItemsRows() throws Exception {
		BPRExecParaVO para = new BPRExecParaVO();
		para.setDataSrcName("design");
		para.addXmlFileName("gl.xml");
		XPRPluginResult[] results = new BPRDataAnalyzer().getBPRPluginResults(para);
		StringBuilder shown = new StringBuilder();
		for (XPRPluginResult r : results)
			shown.append(r.getCaption()).append('/').append(r.getPluginInfo().getStringValue("show-level")).append(' ');
		assertEquals("数据源信息/0 总账/0 凭证/1 各期间凭证数/2 各期间借贷合计/2 ", shown.toString());
		assertTrue(rows(results[0].getContentVos()), rows(results[0].getContentVos()).startsWith("$$数据源名称=design$$数据库类型=POSTGRESQL$$"));
		// results[3] is the first item, 各期间凭证数, with one row per period and its voucher count.
		assertEquals("$$year=2026$$period=01$$vouchers=2$$$$year=2026$$period=02$$vouchers=1$$", rows(results[3].getContentVos()));
	}

	@Test
	public void aFailingSqlShowsTheDatabasesErrorAsItsRowAndAnItemWithoutGroupFailsTheFile() throws Exception {
		BPRPlugin plugin = new BPRPlugin("design");
		HashVO item = new HashVO();
		item.setAttributeValue("function", "f");
		item.setAttributeValue("sql", "select * from bpr_nosuch");
		try {
			plugin.process(new File("x.xml"), new HashVO[] { item });
			fail("no group");
		} catch (RemoteException e) {
			// The message names the file passed in, x.xml, together with the missing group.
			assertEquals("处理文件【x.xml】时发生错误，没有当前item的group子节点", e.getMessage());
		}
		item.setAttributeValue("group", "g");
		// With a group set, the same item no longer throws; the database's error becomes its only
		// row, under 分析失败.
		plugin.process(new File("x.xml"), new HashVO[] { item });
		assertEquals("$$分析失败=ERROR: relation \"bpr_nosuch\" does not exist\n  Position: 15$$", rows(plugin.getResults()[0].getContentVos()));
	}
}
