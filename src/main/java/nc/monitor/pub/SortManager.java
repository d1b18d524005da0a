/*
 * Keeps one sorter per JTable. The sorter is created on the first getSortManager call for that
 * table, and creating it adds a mouse listener to the table header. A header click maps the view
 * column to the model column, then sorts the rows of a HashVOTableModel by that column's string
 * values. Clicking the same column again reverses the direction.
 */
package nc.monitor.pub;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JTable;

import nc.monitor.ui.pub.HashVOTableModel;

/**
 * 表格排序：点列头按该列排序，再点反向。直接重排 HashVOTableModel 的行，所以按行号取 HashVO 仍然正确。
 */
public class SortManager {

	private static Map<JTable, SortManager> cache = new WeakHashMap<JTable, SortManager>();

	private JTable table = null;
	private int sortColumn = -1;
	private boolean ascending = true;

	private SortManager(JTable table) {
		this.table = table;
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// columnAtPoint gives a view index, or -1 outside every column. Converting it to
				// the model index keeps the sort on the right field after the user drags columns
				// around.
				int col = SortManager.this.table.columnAtPoint(e.getPoint());
				if (col >= 0)
					sort(SortManager.this.table.convertColumnIndexToModel(col));
			}
		});
	}

	public static synchronized SortManager getSortManager(JTable table) {
		SortManager sm = cache.get(table);
		if (sm == null) {
			sm = new SortManager(table);
			cache.put(table, sm);
		}
		return sm;
	}

	public static synchronized void clearCache() {
		cache.clear();
	}

	private void sort(int col) {
		// Tables with any other model ignore header clicks.
		if (!(table.getModel() instanceof HashVOTableModel))
			return;
		HashVOTableModel model = (HashVOTableModel) table.getModel();
		final String fld = model.getColumnName(col);
		if (fld == null)
			return;
		// Clicking column 2 twice sorts it ascending, then descending. A click on another column
		// starts ascending again.
		ascending = col == sortColumn ? !ascending : true;
		sortColumn = col;
		HashVO[] vos = model.getData();
		// Arrays.sort on objects is stable, so rows with equal values keep their previous relative
		// order.
		Arrays.sort(vos, new Comparator<HashVO>() {
			public int compare(HashVO o1, HashVO o2) {
				int c = compareValue(o1.getStringValue(fld), o2.getStringValue(fld));
				return ascending ? c : -c;
			}
		});
		model.setVos(vos);
		model.fireTableDataChanged();
	}

	/**
	 * Empty values come first; two numbers compare by value, anything else as text.
	 */
	static int compareValue(String s1, String s2) {
		// For example, "" sorts before "5", and "9" sorts before "10" when both count as numbers,
		// although text order would put "10" first. "9" against "a" falls back to text order.
		if (Toolkit.isEmpty(s1) || Toolkit.isEmpty(s2))
			return Toolkit.isEmpty(s1) ? (Toolkit.isEmpty(s2) ? 0 : -1) : 1;
		if (Toolkit.isNum(s1) && Toolkit.isNum(s2))
			return Double.compare(Double.parseDouble(s1.trim()), Double.parseDouble(s2.trim()));
		return s1.compareTo(s2);
	}
}
