/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

/** Receives view port changes of a ChartViewer; override what is needed. */
public class ViewPortAdapter {
	public void viewPortChanged(ViewPortChangedEvent e) {
	}
}
