/*
 * Read-only Swing table model over a list of HashVO records. Each row is one record, and the
 * column names come from the first record's shown attribute names. Cells are read by looking up
 * the column's name in the row's record. setVos replaces all rows, and insertVos adds rows at a
 * position and then trims the tail to the optional row limit.
 */
package nc.monitor.ui.pub;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;

public class HashVOTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 5385423L;

	/**
	 * Holds the rows; it is null when the model was built from a null array.
	 */
	private Vector<HashVO> vector = null;

	/**
	 * 注意坐标与model的坐标对应关系
	 */
	private String[] flds = null;

	/**
	 * -1 means no limit; set through setMaxRowCount and applied only after insertVos.
	 */
	private int maxRowCount = -1;

	public String getColumnName(int column) {
		if (Toolkit.isEmpty(vector)) {
			return null;
		}
		// Column index c maps to flds[c]; the same array is used to read and to write cells.
		return flds[column];
	}

	public HashVOTableModel(HashVO[] vos) {
		vector = (Vector) convertToVector(vos);
		if (!Toolkit.isEmpty(vos)) {
			flds = vos[0].getShowAttributeNames();
		}
	}

	/**
	 * New rows whose first record has other columns (a record holds no null values) change the
	 * table's columns; the same columns keep the table's column setup.
	 */
	public void setVos(HashVO[] vos) {
		vector = (Vector) convertToVector(vos);
		if (!Toolkit.isEmpty(vos)) {
			String[] old = flds;
			flds = vos[0].getShowAttributeNames();
			if (!java.util.Arrays.equals(old, flds))
				fireTableStructureChanged();
		}
	}

	public void insertVos(int row, HashVO[] vos) throws Exception {
		convertToVector(vos);
		// A model built from no rows takes its columns from the first inserted one.
		if (flds == null && vos.length > 0)
			flds = vos[0].getShowAttributeNames();
		for (int i = 0; i < vos.length; i++) {
			this.vector.insertElementAt(vos[i], row++);
		}
		maintainRowCount();
	}

	public int getColumnCount() {
		if (Toolkit.isEmpty(vector)) {
			return 0;
		}
		return flds.length;
	}

	public int getRowCount() {
		if (Toolkit.isEmpty(vector)) {
			return 0;
		}
		return vector.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (Toolkit.isEmpty(vector)) {
			return null;
		}
		try {
			// Any lookup failure, such as a row index past the end, gives an empty cell instead of
			// an exception.
			return vector.get(rowIndex).getAttributeValue(
					getColumnName(columnIndex));
		} catch (Exception e) {
			return null;
		}
	}

	public Object getValue(int rowIndex, String colName) {
		if (Toolkit.isEmpty(vector)) {
			return null;
		}
		return vector.get(rowIndex).getAttributeValue(colName);
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public HashVO getVoByrow(int iRow) {
		if (iRow > -1) {
			return vector.get(iRow);
		} else {
			return null;
		}
	}

	public void setValueAt(Object value, int row, int col) {
		vector.get(row).setAttributeValue(flds[col], value);
	}

	public void setValueAt(Object value, int row, String attribute) {
		vector.get(row).setAttributeValue(attribute, value);
	}

	public HashVO[] getData() {
		if (vector == null) {
			return new HashVO[0];
		}
		return vector.toArray(new HashVO[vector.size()]);
	}

	public String[] getflds() {
		return flds;
	}

	public void setMaxRowCount(int maxRowCount) {
		this.maxRowCount = maxRowCount;
	}

	private void maintainRowCount() throws Exception {
		if (maxRowCount == -1) {
			return;
		}
		if (vector.size() <= maxRowCount) {
			return;
		}
		// Removes rows from the end. Example: limit 100 and 103 rows gives removecount 3, so
		// indices 102, 101 and 100 are removed, keeping the first 100.
		int rowcount = vector.size();
		int removecount = rowcount - maxRowCount;
		int i = 0;
		rowcount--;
		while (i < removecount) {
			vector.remove(rowcount);
			i++;
			rowcount--;
		}
	}
}
