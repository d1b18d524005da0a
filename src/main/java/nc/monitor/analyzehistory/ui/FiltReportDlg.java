/*
 * Modal dialog that lists the given time strings in a two-column table, each with a checkbox, so
 * the user can pick which ones to export. Selection state lives in isSel, a list that shares its
 * indices with tss. The table model reads and writes those two lists directly instead of storing
 * rows itself. Select-all and clear rewrite isSel and repaint. OK and Cancel set isOk and dispose,
 * after which getSelTss returns the checked entries.
 */
package nc.monitor.analyzehistory.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import nc.monitor.ui.pub.ImageLoader;
import nc.monitor.ui.pub.MonitorBgPnl;

public class FiltReportDlg extends JDialog implements ActionListener {

	private static final long serialVersionUID = 305704302624316954L;

	private JButton allBtn = new JButton("全选");
	private JButton clearBtn = new JButton("全消");
	private JButton okBtn = new JButton("确定");
	private JButton cancelBtn = new JButton("取消");

	private List<String> tss = new ArrayList<String>();
	private List<Boolean> isSel = new ArrayList<Boolean>();

	private JTable table = null;
	private boolean isOk = false;

	public FiltReportDlg(List<String> tss) {
		// The caller's list is kept by reference; isSel gets one false entry per element, so every
		// row starts unchecked and both lists line up index by index.
		this.tss = tss;
		for (int i = 0; i < tss.size(); i++) {
			isSel.add(false);
		}

		// Modal, so setVisible(true) returns only after the dialog closes; closing the window
		// leaves isOk false, the same as Cancel.
		setModal(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setLocation(200, 100);
		setSize(new Dimension(300, 200));
		setTitle("导出报告时间选择");
		setContentPane(getPnl());
	}

	private JPanel getPnl() {

		JPanel pnl = new MonitorBgPnl(ImageLoader.loadImage("login/bg.gif")
				.getImage());

		pnl.setLayout(new BorderLayout());

		pnl.add(new JLabel("时间选择"), BorderLayout.NORTH);
		pnl.add(getBtnPnl(), BorderLayout.SOUTH);
		pnl.add(getTablePnl(), BorderLayout.CENTER);
		return pnl;
	}

	private JPanel getBtnPnl() {
		JPanel btnPnl = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		Dimension d = new Dimension(60, 20);
		allBtn.setPreferredSize(d);
		clearBtn.setPreferredSize(d);
		okBtn.setPreferredSize(d);
		cancelBtn.setPreferredSize(d);
		allBtn.addActionListener(this);
		clearBtn.addActionListener(this);
		okBtn.addActionListener(this);
		cancelBtn.addActionListener(this);

		btnPnl.add(allBtn);
		btnPnl.add(clearBtn);
		btnPnl.add(okBtn);
		btnPnl.add(cancelBtn);

		return btnPnl;
	}

	private JScrollPane getTablePnl() {
		// Overrides row count, values and column classes so the table is a view over tss and
		// isSel; DefaultTableModel's own row storage stays empty.
		DefaultTableModel model = new DefaultTableModel() {

			private static final long serialVersionUID = 4410528111226402408L;
			String[] colNames = { "选择", "时间" };

			@Override
			public int getColumnCount() {
				return 2;
			}

			@Override
			public String getColumnName(int column) {
				return colNames[column];
			}

			@Override
			public int getRowCount() {
				return tss.size();
			}

			@Override
			public Object getValueAt(int row, int column) {
				switch (column) {
				case 0:
					return isSel.get(row);

				case 1:
					return tss.get(row);

				default:
					break;
				}
				return null;
			}

			@Override
			public void setValueAt(Object value, int row, int column) {
				switch (column) {
				case 0:
					// An edit to the time column falls to the default branch and is dropped, so
					// the time text never changes; checkbox edits arrive as Boolean.
					if (value instanceof Boolean) {
						isSel.set(row, (Boolean) value);
					}
					break;
				default:
					break;
				}
			}

			@Override
			public Class<?> getColumnClass(int columnClass) {
				// Reporting Boolean makes JTable render and edit column 0 as a checkbox.
				if (columnClass == 0) {
					return Boolean.class;
				} else {
					return String.class;
				}
			}
		};

		table = new JTable(model);
		// With auto-resize off, the fixed widths 60 and 228 apply, 288 pixels together inside the
		// 300-wide dialog.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getColumnModel().getColumn(0).setPreferredWidth(60);
		table.getColumnModel().getColumn(1).setPreferredWidth(228);
		JScrollPane jsp = new JScrollPane(table);

		return jsp;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		Object obj = e.getSource();
		if (obj.equals(allBtn)) {
			doAll();
		} else if (obj.equals(clearBtn)) {
			doClear();
		} else if (obj.equals(okBtn)) {
			doOk();
		} else if (obj.equals(cancelBtn)) {
			doCancel();
		}
	}

	private void doOk() {
		isOk = true;
		dispose();
	}

	private void doCancel() {
		isOk = false;
		dispose();
	}

	private void doAll() {
		for (int i = 0; i < isSel.size(); i++) {
			isSel.set(i, true);
		}

		// isSel is changed behind the model without firing table events, so the repaint is what
		// makes the checkboxes show the new state.
		table.repaint();
	}

	private void doClear() {
		for (int i = 0; i < isSel.size(); i++) {
			isSel.set(i, false);
		}

		table.repaint();
	}

	/**
	 * Walks tss and isSel in step and returns the checked entries in their original order; with
	 * none checked the list is empty. It does not look at isOk.
	 */
	public List<String> getSelTss() {
		List<String> l = new ArrayList<String>();

		for (int i = 0; i < tss.size(); i++) {
			if (isSel.get(i)) {
				l.add(tss.get(i));
			}
		}

		return l;
	}

	public boolean isOk() {
		return isOk;
	}

	/**
	 * Standalone preview with three sample date strings.
	 */
	public static void main(String... strings) {
		List<String> ss = new ArrayList<String>();
		ss.add("2010-09-18");
		ss.add("2010-09-19");
		ss.add("2010-09-20");
		FiltReportDlg dlg = new FiltReportDlg(ss);
		dlg.setVisible(true);
	}
}
