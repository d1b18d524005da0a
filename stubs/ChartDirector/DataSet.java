/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

import java.awt.Image;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

/** One series of values of a layer, with its colour, name and (for scatter layers) symbol. */
public class DataSet {
	final double[] data;
	final int color;
	final String name;
	/** Symbol type for scatter layers, 0 for none. */
	int symbol;
	int symbolSize;
	int edgeColor = Chart.Transparent;
	Image symbolImage;

	DataSet(double[] data, int color, String name) {
		this.data = data;
		this.color = color;
		this.name = name == null ? "" : name;
	}

	/**
	 * Uses an image, looked up on the class path and then as a file, as the symbol of every point.
	 * If it cannot be read, the ordinary symbol is kept.
	 */
	public void setDataSymbol2(String image) {
		try {
			URL url = DataSet.class.getClassLoader().getResource(image);
			if (url == null) {
				url = Thread.currentThread().getContextClassLoader().getResource(image);
			}
			symbolImage = url != null ? ImageIO.read(url) : new File(image).isFile() ? ImageIO.read(new File(image)) : null;
		} catch (Exception e) {
			symbolImage = null;
		}
	}

	double value(int i) {
		return i < data.length ? data[i] : Double.NaN;
	}
}
