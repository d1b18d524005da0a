package nc.monitor.ui.serviceconfig;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a list of beans, one row per bean. Cells are read and written through the
 * getters and setters of the properties the format names; a property without a setter is read-only.
 * The list is kept, not copied, so its order is the row order and edits change the beans in it.
 */
public class BeanTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 3560711482271043389L;

	private List objects;

	private BeanTableFormat format;

	public BeanTableModel(Object[] objects, BeanTableFormat format) {
		// The array is copied into a new list, so sorting reorders that list, not the caller's
		// array. The beans themselves are shared.
		this(objects == null ? null : new ArrayList(Arrays.asList(objects)), format);
	}

	/**
	 * A null list gives an empty table.
	 */
	public BeanTableModel(List objects, BeanTableFormat format) {
		this.objects = objects == null ? new ArrayList() : objects;
		this.format = format;
	}

	public List getObjects() {
		return objects;
	}

	public int getRowCount() {
		return objects.size();
	}

	public int getColumnCount() {
		// The column count comes from the property names, so a shorter label array makes
		// getColumnName throw for the extra columns.
		return format.getPropertyNames().length;
	}

	public String getColumnName(int column) {
		return format.getColumnLabels()[column];
	}

	/**
	 * The property type of the first bean, with primitives boxed so JTable picks its Boolean
	 * renderer and editor; Object when there are no rows.
	 */
	public Class getColumnClass(int column) {
		if (objects.isEmpty()) {
			return Object.class;
		}
		// Only the first bean is inspected, so every bean in a column is expected to share that
		// property's type.
		Class type = getProperty(objects.get(0), column).getPropertyType();
		// wrap boxes primitives and leaves reference types alone: int gives Integer, and String
		// stays String.
		return MethodType.methodType(type).wrap().returnType();
	}

	public boolean isCellEditable(int row, int column) {
		return getProperty(objects.get(row), column).getWriteMethod() != null;
	}

	public Object getValueAt(int row, int column) {
		Object bean = objects.get(row);
		try {
			return getProperty(bean, column).getReadMethod().invoke(bean);
		} catch (Exception e) {
			// Reflection failures, including exceptions thrown by the getter, become unchecked so
			// the Swing method signatures stay unchanged.
			throw new IllegalStateException(e);
		}
	}

	public void setValueAt(Object value, int row, int column) {
		Object bean = objects.get(row);
		try {
			getProperty(bean, column).getWriteMethod().invoke(bean, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// The event fires only after the setter has returned without throwing.
		fireTableCellUpdated(row, column);
	}

	private PropertyDescriptor getProperty(Object bean, int column) {
		String name = format.getPropertyNames()[column];
		try {
			// The property is looked up by name on every call, using each bean's own class, so
			// rows of different bean classes each resolve their own descriptor.
			for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
				if (pd.getName().equals(name)) {
					return pd;
				}
			}
		} catch (IntrospectionException e) {
			throw new IllegalStateException(e);
		}
		// A name that matches no property of the bean's class is a setup error, raised on the
		// first cell that uses it.
		throw new IllegalArgumentException(bean.getClass().getName() + " has no property " + name);
	}
}
