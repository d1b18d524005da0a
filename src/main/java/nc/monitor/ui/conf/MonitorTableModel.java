/*
 * Table model over ItemVO rows that makes the service, key and description columns read-only by
 * comparing column headers with translated labels. Only the value column is left to the base
 * model's editability rule.
 */
package nc.monitor.ui.conf;

import java.util.List;

import nc.monitor.ui.serviceconfig.BeanTableModel;
import nc.monitor.ui.serviceconfig.UnEditable;
import nc.ui.pub.lang.LangResUtil;

public class MonitorTableModel extends BeanTableModel implements UnEditable {
	private static final long serialVersionUID = 2202364169300974007L;

	String[] unEditableCols = new String[] { LangResUtil.getInstance().getRes("服务"),
			LangResUtil.getInstance().getRes("属性"), LangResUtil.getInstance().getRes("说明") };

	public MonitorTableModel(List<ItemVO> objects,
			MonitorTableFormat format) {
		super(objects, format);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// A column is read-only when its header equals any listed label; for example the header
		// "值" matches none, so the base rule decides.
		for (int i = 0; i < unEditableCols.length; i++) {
			String colname = getColumnName(columnIndex);
			if (colname.equals(unEditableCols[i])) {
				return false;
			}
		}
		return super.isCellEditable(rowIndex, columnIndex);
	}

	public String[] getUnEditableCols() {
		return unEditableCols;
	}

}
