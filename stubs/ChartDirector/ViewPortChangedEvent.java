/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

import java.util.EventObject;

/** Tells view port listeners whether the chart and its image map should be redrawn. */
public class ViewPortChangedEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final boolean updateChart;
	private final boolean updateImageMap;

	ViewPortChangedEvent(ChartViewer source, boolean updateChart, boolean updateImageMap) {
		super(source);
		this.updateChart = updateChart;
		this.updateImageMap = updateImageMap;
	}

	public boolean needUpdateChart() {
		return updateChart;
	}

	public boolean needUpdateImageMap() {
		return updateImageMap;
	}
}
