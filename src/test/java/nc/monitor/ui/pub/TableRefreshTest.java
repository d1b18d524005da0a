package nc.monitor.ui.pub;

import static org.junit.Assert.assertEquals;

import javax.swing.JTable;

import org.junit.Test;

import nc.monitor.pub.HashVO;

/**
 * A screen's refresh of its table (WorkTabbedPane.updateVosByTp) with records that have other
 * columns than the ones shown, as records with no value for a column have, and rows inserted into
 * a model that has none.
 */
public class TableRefreshTest {

	@Test
	public void theHeadersFollowTheColumnsOfTheNewRecords() throws Exception {
		TablePanel tp = new TablePanel();
		WorkTabbedPane pane = new WorkTabbedPane();
		pane.updateVosByTp(tp, new HashVO[] { record("u3", "10.0.0.3", "55") });
		pane.updateVosByTp(tp, new HashVO[] { record("u2", "10.0.0.2", null) });
		JTable t = tp.getJTable();
		assertEquals(2, t.getColumnCount());
		assertEquals("ip 10.0.0.2", t.getColumnName(1) + " " + t.getValueAt(0, 1));
	}

	@Test
	public void aModelWithNoRowsTakesTheColumnsOfTheFirstInsertedRecords() throws Exception {
		HashVOTableModel model = new HashVOTableModel(new HashVO[0]);
		model.insertVos(0, new HashVO[] { record("u1", "10.0.0.1", "5") });
		assertEquals(3, model.getColumnCount());
	}

	private static HashVO record(String userid, String ip, String cpu) {
		HashVO vo = new HashVO();
		vo.setAttributeValue("userid", userid);
		vo.setAttributeValue("cpu", cpu);
		vo.setAttributeValue("ip", ip);
		return vo;
	}
}
