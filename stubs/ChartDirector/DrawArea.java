/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** The chart's canvas: its size, and writing the painted chart to a file. */
public class DrawArea {
	private final BaseChart chart;

	DrawArea(BaseChart chart) {
		this.chart = chart;
	}

	public int getWidth() {
		return chart.width;
	}

	public int getHeight() {
		return chart.height;
	}

	/** Writes the chart as a JPEG, transparent parts shown white. Returns false if writing failed. */
	public boolean outJPG(String path) {
		BufferedImage rgb = new BufferedImage(chart.width, chart.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, chart.width, chart.height);
		g.drawImage(chart.render(), 0, 0, null);
		g.dispose();
		try {
			return ImageIO.write(rgb, "jpg", new File(path));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
