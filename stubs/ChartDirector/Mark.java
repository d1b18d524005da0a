/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

/** A line across the plot area at one axis value, with a text label. */
public class Mark extends TextBox {
	final double value;

	Mark(double value, int lineColor, String text) {
		super(text, "Arial", 8, lineColor, 0);
		this.value = value;
	}
}
