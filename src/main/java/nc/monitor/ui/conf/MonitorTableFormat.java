/*
 * Binds four ItemVO properties to four translated column headers by position; this order sets the
 * table's column order, and MonitorTableModel matches columns by these header texts.
 */
package nc.monitor.ui.conf;

import nc.monitor.ui.serviceconfig.BeanTableFormat;
import nc.ui.pub.lang.LangResUtil;

public class MonitorTableFormat extends BeanTableFormat {

	private static String[] propertyNames = new String[] { "processName",
			"key", "memo", "value" };

	private static String[] columnLabels = new String[] { LangResUtil.getInstance().getRes("服务"),
			LangResUtil.getInstance().getRes("属性"), LangResUtil.getInstance().getRes("说明"), LangResUtil.getInstance().getRes("值") };

	public MonitorTableFormat() {
		super(propertyNames, columnLabels);
	}
}
