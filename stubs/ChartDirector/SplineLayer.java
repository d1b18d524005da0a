/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

/** A line layer; the stand-in joins the points with straight segments instead of a curve. */
public class SplineLayer extends LineLayer {
	SplineLayer() {
	}
}
