/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

/** Receives mouse drags over hot spots of a ChartViewer; override what is needed. */
public class HotSpotMotionAdapter {
	public void hotSpotDragged(HotSpotEvent e) {
	}
}
