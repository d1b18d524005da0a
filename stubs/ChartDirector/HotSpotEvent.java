/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

import java.awt.event.MouseEvent;
import java.util.Hashtable;

/**
 * A mouse event on a hot spot. The attributes are those of its &lt;area&gt; tag: "coords",
 * "path" (the href before '?'), one entry per href query parameter, and extra ones such as "title".
 */
public class HotSpotEvent extends MouseEvent {
	private static final long serialVersionUID = 1L;
	private final Hashtable<String, String> attrValues;

	HotSpotEvent(ChartViewer source, MouseEvent e, Hashtable<String, String> attrValues) {
		super(source, e.getID(), e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(), e.getClickCount(),
				e.isPopupTrigger(), e.getButton());
		this.attrValues = attrValues;
	}

	public Hashtable<String, String> getAttrValues() {
		return attrValues;
	}
}
