/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

/** Receives clicks on hot spots of a ChartViewer; override what is needed. */
public class HotSpotAdapter {
	public void hotSpotClicked(HotSpotEvent e) {
	}
}
