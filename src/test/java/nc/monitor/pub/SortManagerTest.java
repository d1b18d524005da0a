/*
 * Sorts the rows of a HashVOTableModel through SortManager by clicking its header. The checks read
 * the rows back by index, so they see the model's own order, not just the view's.
 */
package nc.monitor.pub;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;

import javax.swing.JTable;

import nc.monitor.ui.pub.HashVOTableModel;

import org.junit.Test;

/**
 * A click on a column header sorts the rows of the table's model, so the row a handler reads by
 * its index is the row the user sees.
 */
public class SortManagerTest {

	private static HashVO row(String name, String cost) {
		HashVO vo = new HashVO();
		vo.setAttributeValue("name", name);
		vo.setAttributeValue("cost", cost);
		return vo;
	}

	/**
	 * Dispatches a single left click at x on the header row, as a user's click would arrive.
	 */
	private static void clickHeader(JTable table, int x) {
		table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, x, 5, 1, false));
	}

	/**
	 * Joins one field of every row in model order, trimming the ends.
	 */
	private static String column(HashVOTableModel model, String fld) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < model.getRowCount(); i++) {
			sb.append(model.getVoByrow(i).getStringValue(fld)).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void headerClicksSortNumbersByValueAndTextAsText() {
		HashVOTableModel model = new HashVOTableModel(new HashVO[] { row("b", "10"), row("a", "9"),
				row("c", ""), row("A", "2.5") });
		JTable table = new JTable(model);
		// Called twice on one table; each click below must still sort once, in the order shown.
		SortManager.getSortManager(table);
		SortManager.getSortManager(table);

		// A point five pixels into the cost column's header.
		int costX = table.getTableHeader().getHeaderRect(1).x + 5;
		clickHeader(table, costX);
		// Numeric order, not text order: as text, 10 would come before 2.5 and 9. Row c's empty
		// cost sorts first and only adds a space, which trim removes.
		assertEquals("2.5 9 10", column(model, "cost"));
		assertEquals("c", model.getVoByrow(0).getStringValue("name"));
		clickHeader(table, costX);
		// A second click on the same header reverses the order, so the empty cost is now last and
		// b is first.
		assertEquals("10 9 2.5", column(model, "cost"));
		assertEquals("b", model.getVoByrow(0).getStringValue("name"));

		// x=5 falls in the name column; as text, A comes before a.
		clickHeader(table, 5);
		assertEquals("A a b c", column(model, "name"));
	}
}
