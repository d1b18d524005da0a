/*
 * Draws a small status badge: a ChartDirector chart with an invisible plot, the server name as
 * text, and one scatter symbol. setColor changes the symbol's fill color and message, then redraws
 * the image. The symbol is a hot spot that carries checkmsg and title attributes. Clicking it
 * calls onChartClick, which opens a dialog with a table of those attributes near the click point.
 */
package nc.monitor.ui.chartdirector;

import ChartDirector.ChartViewer;
import ChartDirector.HotSpotAdapter;
import ChartDirector.HotSpotEvent;
import ChartDirector.XYChart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import nc.ui.pub.lang.LangResUtil;

public class ServerImagePanel extends JPanel {

	private static final long serialVersionUID = -3891190565684105676L;

	/**
	 * Base sizes in pixels before scaling; every drawn size and offset is multiplied by scale, so
	 * a scale of 1.5 gives a 240x30 panel.
	 */
	private int width = 160;

	private int height = 20;

	private int size = 12;

	/**
	 * The plot area starts this many pixels, times scale, to the left of the image edge.
	 */
	private int plotbeginx = -70;

	private int textbeginx = 20;

	private String server = null;

	private ChartViewer viewer = null;

	/**
	 * Fill color of the symbol as 0xRRGGBB; setColor replaces it.
	 */
	private int color = 0x67BF7F;

	private String msg = null;

	private double scale = 1.0;

	public ServerImagePanel(String text) {
		this(text, 1);
	}

	public ServerImagePanel(String server, double scale) {
		this.scale = scale;
		this.server = server;
		viewer = new ChartViewer();
		viewer.setHotSpotCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		viewer.addHotSpotListener(new HotSpotAdapter() {
			@Override
			public void hotSpotClicked(HotSpotEvent e) {
				onChartClick(e);
			}
		});
		setLayout(new BorderLayout());
		add(viewer, BorderLayout.CENTER);
		initialize();
	}

	private void initialize() {
		setPreferredSize(new Dimension((int) (width * scale),
				(int) (height * scale)));
		setMaximumSize(getPreferredSize());
		drawChartViewer(viewer);
	}

	private void drawChartViewer(ChartViewer viewer) {
		double[] dataX0 = { 2 };
		double[] dataY0 = { 3 };

		// 0xFF000000 is ChartDirector's transparent color, so the background, plot area and axes
		// are invisible and only the text and symbol show.
		XYChart c = new XYChart((int) (width * scale), (int) (height * scale));
		c.setBackground(0xFF000000);

		c.setPlotArea((int) (plotbeginx * scale), 0, c.getDrawArea().getWidth(),
				c.getDrawArea().getHeight(), 0xFF000000, -1, 0xFF000000,
				0xFF000000);

		c.xAxis().setColors(0xFF000000);
		c.yAxis().setColors(0xFF000000);
		c.addText((int) (textbeginx * scale), 0, server, LangResUtil
				.getInstance().getRes("仿宋体")
				+ " bold Italic", size * scale, 0x2D1E69);
		c.addScatterLayer(dataX0, dataY0, "", 16, 15, color, 0xFF0000);
		viewer.setImage(c.makeImage());
		// The symbol's image-map entry carries checkmsg=<msg> and a title attribute, which come
		// back as hot-spot attributes on a click.
		viewer.setImageMap(c.getHTMLImageMap("clickable", "checkmsg=" + msg,
				"title='" + msg + "'"));
	}

	public void onChartClick(HotSpotEvent e) {
		Hashtable parameters = e.getAttrValues();
		// Only attributes beyond the three excluded keys (coords, path, title) get table rows; the
		// row count assumes all three are present, so four attributes yield one row.
		if (parameters.size() <= 3)
			return;
		Object[] attributes = parameters.keySet().toArray();
		Arrays.sort(attributes);
		// Rows are filled by a separate counter, not by the position in the sorted key list.
		Object[][] rows = new Object[parameters.size() - 3][2];
		int row = 0;
		for (int i = 0; i < attributes.length; ++i) {
			if (!attributes[i].equals("coords") && !attributes[i].equals("path")
					&& !attributes[i].equals("title")) {
				rows[row][0] = attributes[i];
				rows[row++][1] = parameters.get(attributes[i]);
			}
		}
		JTable table = new JTable(rows, new Object[] { "Parameter", "Value" });
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		table.getColumnModel().getColumn(0).setPreferredWidth(100);
		table.getColumnModel().getColumn(1).setPreferredWidth(177);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(280, 230));
		scrollPane.setSize(scrollPane.getPreferredSize());
		JDialog dlg = new JDialog();
		dlg.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		dlg.add(scrollPane);
		dlg.pack();
		dlg.setVisible(true);
		// The click point is converted to screen coordinates by adding its offset to the viewer's
		// on-screen origin.
		Point topLeft = ((ChartViewer) (e.getSource())).getLocationOnScreen();
		int x = topLeft.x + e.getX();
		int y = topLeft.y + e.getY();
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screenSize = kit.getScreenSize();
		// Near the right or bottom screen edge, the dialog is moved left by its 280-pixel width or
		// up by its 230-pixel height.
		if (x + 600 >= screenSize.width) {
			x -= 280;
		}
		if (y + 150 >= screenSize.height) {
			y -= 230;
		}
		dlg.setLocation(x, y);
	}

	/**
	 * Changes the symbol and its hover message; the redraw here is what makes the change visible.
	 */
	public void setColor(int color, String msg) {
		this.color = color;
		this.msg = msg;
		drawChartViewer(viewer);
	}

	public static void main(String[] args) {
		ServerImagePanel demo = new ServerImagePanel("localhost");
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setBackground(Color.white);
		frame.getContentPane().add(demo);
		frame.pack();
		frame.setVisible(true);
	}
}
