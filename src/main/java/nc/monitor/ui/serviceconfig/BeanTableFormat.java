package nc.monitor.ui.serviceconfig;

/**
 * The columns of a BeanTableModel: the bean property shown in each column and its header label,
 * matched by position.
 */
public class BeanTableFormat {

	private String[] propertyNames;

	private String[] columnLabels;

	/**
	 * Both arrays are kept, not copied, and must be the same length: column i uses entry i of
	 * each.
	 */
	public BeanTableFormat(String[] propertyNames, String[] columnLabels) {
		this.propertyNames = propertyNames;
		this.columnLabels = columnLabels;
	}

	public String[] getPropertyNames() {
		return propertyNames;
	}

	public String[] getColumnLabels() {
		return columnLabels;
	}
}
