/*
 * Dialog for editing three filter settings held as static fields on ZoomChartViewerPanel: a JVM
 * change threshold in percent, a remote call duration and a time range. The last two are stored in
 * milliseconds but shown in seconds. The spinners are seeded from those fields when the centre
 * panel is built. Pressing OK writes all three back and disposes the dialog. isOK then reports
 * whether the threshold or the duration changed.
 */
package nc.monitor.analyzehistory.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

import nc.monitor.ui.pub.ImageLoader;
import nc.monitor.ui.pub.MonitorBgPnl;

public class FiltOptionDlg extends JDialog implements ActionListener {

	private static final long serialVersionUID = -7211408585855438745L;

	private JPanel btnPnl = null;
	private JComponent centerPnl = null;
	private JSpinner breakSp = null;
	private JSpinner rangeSp = null;
	private JSpinner costSp = null;
	private JButton okbtn = null;
	private JButton cancelbtn = null;

	private boolean isOK = false;
	/**
	 * One size object is shared as preferred and maximum size by every spinner; the maximum keeps
	 * the vertical Box from stretching them.
	 */
	Dimension d = new Dimension(65, 20);

	public FiltOptionDlg() {

		this.setTitle("过滤条件设定");
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setLocation(200, 100);

		JPanel pnl = new MonitorBgPnl(ImageLoader.loadImage("login/bg.gif")
				.getImage());

		pnl.setLayout(new BorderLayout());
		pnl.setBorder(BorderFactory.createEmptyBorder(10, 60, 10, 60));

		pnl.add(getCenterPnl(), BorderLayout.NORTH);
		pnl.add(getBtnPnl(), BorderLayout.SOUTH);

		this.setContentPane(pnl);
	}

	private Component getBtnPnl() {
		if (btnPnl == null) {
			btnPnl = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 30));
			btnPnl.setOpaque(false);
			okbtn = new JButton("确定");
			cancelbtn = new JButton("取消");
			okbtn.addActionListener(this);
			cancelbtn.addActionListener(this);

			okbtn.setPreferredSize(new Dimension(60, 20));
			cancelbtn.setPreferredSize(new Dimension(60, 20));

			btnPnl.add(okbtn);
			btnPnl.add(cancelbtn);
		}
		return btnPnl;
	}

	private JComponent getCenterPnl() {
		if (centerPnl == null) {
			// Labels and spinners sit in separate vertical boxes, so only the gaps lh and th
			// decide whether each label lines up with its spinner.
			int lh = 16;
			int th = 14;
			Box lbox = Box.createVerticalBox();
			lbox.setAlignmentX(1.0f);

			lbox.add(getLb("JVM突变值(%):"));
			lbox.add(Box.createVerticalStrut(lh));
			lbox.add(getLb("远程耗时(秒):"));
			lbox.add(Box.createVerticalStrut(lh));
			lbox.add(getLb("时间范围(秒):"));

			// Only the threshold spinner gets a bounded model, from 0 to 100 in steps of 1
			// starting at 10; the other two keep JSpinner's default number model.
			SpinnerModel spModel = new SpinnerNumberModel(10.0, 0.0, 100.0, 1.0);

			breakSp = getSp();
			breakSp.setModel(spModel);
			// Replaces the model's starting 10 with the current threshold.
			breakSp.setValue(ZoomChartViewerPanel.BREAK_VALUE);

			costSp = getSp();
			// Stored milliseconds are shown as seconds, e.g. 5000 becomes 5.
			costSp.setValue(ZoomChartViewerPanel.METHOD_COST / 1000);

			rangeSp = getSp();
			rangeSp.setValue(ZoomChartViewerPanel.TIME_RANGE / 1000);

			Box tbox = Box.createVerticalBox();

			tbox.setAlignmentX(0.0f);
			tbox.add(breakSp);
			tbox.add(Box.createVerticalStrut(th));
			tbox.add(costSp);
			tbox.add(Box.createVerticalStrut(th));
			tbox.add(rangeSp);

			centerPnl = Box.createHorizontalBox();
			centerPnl.add(lbox);
			centerPnl.add(Box.createHorizontalStrut(10));
			centerPnl.add(tbox);
		}
		return centerPnl;
	}

	private JLabel getLb(String name) {
		JLabel lb = new JLabel(name);
		lb.setAlignmentX(1.0f);
		return lb;
	}

	private JSpinner getSp() {
		JSpinner sp = new JSpinner();
		sp.setAlignmentX(0.0f);
		sp.setPreferredSize(d);
		sp.setMaximumSize(d);
		return sp;
	}

	/**
	 * Standalone preview; pack sizes the dialog to its components before it is shown.
	 */
	public static void main(String[] args) {
		FiltOptionDlg dlg = new FiltOptionDlg();
		dlg.pack();
		dlg.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Reset first, so Cancel leaves isOK false even if an earlier OK had set it.
		isOK = false;
		if (e.getSource().equals(okbtn)) {
			double breakVal = Double.parseDouble(breakSp.getValue().toString());
			// Seconds are turned back into milliseconds, e.g. 5 becomes 5000; the spinner text is
			// parsed as a long, so it must be a whole number.
			long costVal = Long.parseLong(costSp.getValue().toString()) * 1000;
			long rangeVal = Long.parseLong(rangeSp.getValue().toString()) * 1000;

			// TIME_RANGE is left out of this comparison, so changing only the range still stores
			// it but reports isOK false.
			if (ZoomChartViewerPanel.BREAK_VALUE != breakVal
					|| ZoomChartViewerPanel.METHOD_COST != costVal) {
				isOK = true;
			}

			// All three statics are written on every OK, changed or not, so every reader of
			// ZoomChartViewerPanel's fields sees the new values.
			ZoomChartViewerPanel.BREAK_VALUE = breakVal;
			ZoomChartViewerPanel.METHOD_COST = costVal;
			ZoomChartViewerPanel.TIME_RANGE = rangeVal;
			this.dispose();
		} else if (e.getSource().equals(cancelbtn)) {
			this.dispose();
		}
	}

	public boolean isOK() {
		return isOK;
	}
}
