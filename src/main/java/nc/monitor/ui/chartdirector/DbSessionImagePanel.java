/*
 * Draws active sessions as a ten-slot horizontal bar chart. The first num slots (at most 10) hold
 * 1 and the rest 0, so the filled bars show the count. The bar colour is read from
 * MonitorColor.COLORS[5], which updateSessionNum sets from the check message. That array element
 * is shared through the class, so a change also affects any other panel drawn afterwards.
 */
package nc.monitor.ui.chartdirector;

import ChartDirector.BarLayer;
import ChartDirector.Chart;
import ChartDirector.ChartViewer;
import ChartDirector.XYChart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * <b> 数据库会话图组件 </b>
 * 
 */
public class DbSessionImagePanel extends JPanel {

	private static final long serialVersionUID = 4638042420817131713L;
	private int width = 30;
	private int height = 60;
	private int num = 0;
	ChartViewer viewer = null;

	public DbSessionImagePanel(int num) {
		// Counts above 10 are capped at 10. A zero or negative count leaves every slot empty.
		if (num > 10) {
			this.num = 10;
		} else {
			this.num = num;
		}
		viewer = new ChartViewer();
		setPreferredSize(new Dimension(width, height));
		setMaximumSize(getPreferredSize());
		drawChartViewer(viewer);
		add(viewer, BorderLayout.CENTER);
	}

	public void drawChartViewer(ChartViewer viewer) {
		// The chart is 10 pixels shorter than the 30x60 panel, giving 30x50.
		XYChart c = new XYChart(width, height - 10);
		c.setBackground(0xff000000);
		c.xAxis().setColors(0xff000000);// 设置x轴颜色
		c.yAxis().setColors(0xff000000);// 设置y轴的颜色
		// 设置画图区域，并设定画图区域的背景颜色
		c.setPlotArea(0, 0, c.getDrawArea().getWidth(), c.getDrawArea().getHeight(), -1, -1, 0xff000000, 0xff000000, -1);
		c.swapXY();
		// 每个会话占一格，最多10格
		double[] data = new double[10];
		for (int i = 0; i < num; i++) {
			data[i] = 1;
		}
		BarLayer layer = c.addBarLayer(data, MonitorColor.COLORS[5]); // BarLayer 对象
		layer.setBorderColor(0xff000000, Chart.softLighting(4));
		viewer.setImage(c.makeImage());
		viewer.setImageMap(c.getHTMLImageMap("clickable", "", "title='session'"));
	}

	public void updateSessionNum(int num, String chkMsg) {
		if (num > 10) {
			this.num = 10;
		} else {
			this.num = num;
		}
		// The shared colour is set before redrawing, so this redraw uses it.
		if (chkMsg != null && !chkMsg.equals("")) {// 数据源存在问题时，改变图形颜色
			MonitorColor.COLORS[5] = 0xa2007c;
		} else {
			MonitorColor.COLORS[5] = 0x67bf7f;
		}
		drawChartViewer(viewer);
	}

	public static void main(String[] args) {
		final DbSessionImagePanel demo = new DbSessionImagePanel(2);
		JFrame frame = new JFrame(demo.toString());
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.getContentPane().setBackground(Color.white);
		frame.getContentPane().add(demo);
		frame.pack();
		frame.setVisible(true);
	}
}
