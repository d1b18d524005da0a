package nc.monitor.ui.chartdirector;

/**
 * One segment of a percentage bar: its name, its value and the colour it is drawn in.
 */
public class PercentageData {

	/**
	 * A plain holder. Nothing here scales data against the other segments.
	 */
	private String name;

	private double data;

	private int color;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getData() {
		return data;
	}

	public void setData(double data) {
		this.data = data;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
