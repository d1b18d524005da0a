package nc.monitor.ui.serviceconfig;

/**
 * A table model with read-only columns, named by their header labels, so renderers can shade them.
 */
public interface UnEditable {

	/**
	 * These are header labels, not property names or indexes, and they must match getColumnName
	 * exactly.
	 */
	String[] getUnEditableCols();
}
