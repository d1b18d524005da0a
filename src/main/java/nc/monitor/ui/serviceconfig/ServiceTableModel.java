/*
 * Table model over an array of ServiceDesc beans that makes the service, implementation class and
 * domain-singleton columns read-only. The start column is also read-only for the serviceregister
 * and messageprocessor rows. SnapShotItem arrays are shown and edited as one string. getValueAt
 * joins them and setValueAt parses them back through XMLPersistence.getDumpItems. getData hands
 * the current beans to the frame for saving, and checkDumpItems lets the frame refuse a save when
 * an item is incomplete.
 */
package nc.monitor.ui.serviceconfig;

import java.util.List;

import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.SnapShotItem;
import nc.ui.pub.lang.LangResUtil;

public class ServiceTableModel extends BeanTableModel implements UnEditable {
	private static final long serialVersionUID = -4811464126590217694L;

	String[] unEditableCols = { LangResUtil.getInstance().getRes("服务"), LangResUtil.getInstance().getRes("实现类"),
			LangResUtil.getInstance().getRes("是否域内单例") };

	public ServiceTableModel(ServiceDesc[] objects, BeanTableFormat btf) {
		super(objects, btf);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Column 0 holds the service name, so these two services can never have their start flag
		// changed.
		if (getColumnName(columnIndex).equals(LangResUtil.getInstance().getRes("是否启动"))
				&& (getValueAt(rowIndex, 0).equals("serviceregister") || getValueAt(rowIndex, 0)
						.equals("messageprocessor"))) {
			return false;
		}
		for (int i = 0; i < unEditableCols.length; i++) {
			if (getColumnName(columnIndex).equals(unEditableCols[i])) {
				return false;
			}
		}
		return super.isCellEditable(rowIndex, columnIndex);
	}

	public Class getColumnClass(int columnIndex) {
		Class columnClass = super.getColumnClass(columnIndex);
		// Reporting String lets JTable use its plain text editor and renderer for the snapshot
		// column, which getValueAt and setValueAt convert.
		if (columnClass == SnapShotItem[].class) {
			columnClass = String.class;
		}
		return columnClass;
	}

	public Object getValueAt(int row, int column) {
		if (super.getColumnClass(column) == SnapShotItem[].class) {
			SnapShotItem[] objs = (SnapShotItem[]) super.getValueAt(row, column);
			if (objs == null) {
				return null;
			}
			StringBuffer sb = new StringBuffer();
			// Builds "service|scope" pairs joined by commas, e.g. items (a, s1) and (b, null) give
			// "a|s1,b|"; an empty array gives "".
			for (int i = 0; i < objs.length;) {
				sb.append(objs[i].getService());
				sb.append("|");
				sb.append(objs[i].getScope() == null ? "" : objs[i].getScope());
				i++;
				if (i < objs.length) {
					sb.append(",");
				}
			}
			return sb.toString();
		} else {
			return super.getValueAt(row, column);
		}
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (super.getColumnClass(columnIndex) == SnapShotItem[].class) {
			// The editor's value is cast to String, matching the String class reported by
			// getColumnClass.
			SnapShotItem[] value = XMLPersistence.getDumpItems((String) aValue);
			super.setValueAt(value, rowIndex, columnIndex);
		} else {
			super.setValueAt(aValue, rowIndex, columnIndex);
		}
	}

	public ServiceDesc[] getData() {
		List<ServiceDesc> objects = super.getObjects();
		ServiceDesc[] data = new ServiceDesc[objects.size()];
		return objects.toArray(data);
	}

	public String[] getUnEditableCols() {
		return unEditableCols;
	}

	public void setUnEditableCols(String[] unEditableCols) {
		this.unEditableCols = unEditableCols;
	}

	/**
	 * Returns true on the first item whose scope or service is null, meaning the data is invalid;
	 * rows with no items at all are skipped.
	 */
	public boolean checkDumpItems() {
		ServiceDesc[] sds = getData();
		for (int i = 0; i < sds.length; i++) {
			SnapShotItem[] items = sds[i].getDumpItems();
			if (items == null) {
				continue;
			}
			for (int j = 0; j < items.length; j++) {
				if (items[j].getScope() == null || items[j].getService() == null) {
					return true;
				}
			}
		}
		return false;
	}
}
