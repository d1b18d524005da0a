package nc.monitor.ui.serviceconfig;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;

/**
 * A table over a BeanTableModel whose rows can be sorted by a click on a column header. Sorting
 * reorders the model's list itself, so row indexes stay the same in the view and in the list.
 */
public class SortableTable extends JTable {
	private static final long serialVersionUID = -2370918453216760471L;

	/**
	 * -1 means no column has been sorted yet, so the first click always sorts ascending.
	 */
	private int sortedColumn = -1;

	private boolean ascending = true;

	public SortableTable(BeanTableModel model) {
		super(model);
	}

	/**
	 * Sorts by the clicked column, empty cells first; a second click on the same column reverses
	 * the order.
	 */
	public void addSortListener() {
		getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int column = getTableHeader().columnAtPoint(e.getPoint());
				if (column >= 0) {
					sort(convertColumnIndexToModel(column));
				}
			}
		});
	}

	private void sort(int column) {
		// An open editor is committed first so its value goes to the bean it was editing, not to
		// whatever row lands there after the reorder.
		if (isEditing()) {
			getCellEditor().stopCellEditing();
		}
		// Clicking the same column again flips the direction. A different column starts ascending.
		ascending = column != sortedColumn || !ascending;
		sortedColumn = column;
		BeanTableModel model = (BeanTableModel) getModel();
		List objects = model.getObjects();
		// Each row is paired with its displayed value, so models that convert values, like
		// ServiceTableModel's snapshot text, sort by what is shown.
		Object[][] rows = new Object[objects.size()][];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new Object[] { model.getValueAt(i, column), objects.get(i) };
		}
		// Arrays.sort on objects is stable, so rows with equal values keep their previous order.
		Arrays.sort(rows, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				int c;
				if (a[0] == null || b[0] == null) {
					// Null sorts before any value, and two nulls compare equal.
					c = (a[0] == null ? 0 : 1) - (b[0] == null ? 0 : 1);
				} else if (a[0] instanceof Comparable) {
					// All values in a column must be comparable to each other, for example all
					// Integer.
					c = ((Comparable) a[0]).compareTo(b[0]);
				} else {
					c = a[0].toString().compareTo(b[0].toString());
				}
				return ascending ? c : -c;
			}
		});
		// Rows are written back in place, so the model keeps the same list object.
		for (int i = 0; i < rows.length; i++) {
			objects.set(i, rows[i][1]);
		}
		model.fireTableDataChanged();
	}
}
