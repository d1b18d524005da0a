/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

/** One data set of a line layer, as the edge of an inter-line fill. */
public class LineObj {
	final LineLayer layer;
	final int dataSet;

	LineObj(LineLayer layer, int dataSet) {
		this.layer = layer;
		this.dataSet = dataSet;
	}
}
