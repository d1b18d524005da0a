/*
 * Gives each service table cell a white background when the cell can be edited and a grey one when
 * it cannot, repeating the rules of ServiceTableModel.isCellEditable. The read-only columns are
 * named by the model's getUnEditableCols list, so the table's model must implement UnEditable. The
 * start column also turns read-only for rows whose first column holds serviceregister or
 * messageprocessor. The cell text is the value's toString, or empty for null.
 */
package nc.monitor.ui.serviceconfig;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nc.ui.pub.lang.LangResUtil;

public class ServiceTableCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 2787830340208610449L;

    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        boolean editable = true;
        String[] unEditableCols = ((UnEditable) table.getModel())
                .getUnEditableCols();
        for (int i = 0; i < unEditableCols.length; i++) {
            if (table.getColumnName(column).equals(unEditableCols[i])) {
                editable = false;
                break;
            }
        }
        // Column 0 holds the service name, which stays first because the frame turns off column
        // reordering.
        if (table.getColumnName(column).equals(LangResUtil.getInstance().getRes("是否启动"))
                && (table.getValueAt(row, 0).equals(
                        "serviceregister") || table.getValueAt(row,
                        0).equals("messageprocessor"))) {
            editable = false;
        }
        if (editable) {
            this.setBackground(java.awt.Color.white);
        } else {
            this.setBackground(new Color(238, 238, 238));
        }

        if (value != null)
            setText(value.toString());
        else
            setText(null);
        return this;
    }

}
