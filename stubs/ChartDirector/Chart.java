/* Stand-in for the ChartDirector chart library (not served by any registry): only the members this project calls; paints a plain image. */
package ChartDirector;

import java.util.Date;

/**
 * Constants and static helpers. Colours are 0xAARRGGBB with inverted alpha (0xff000000 is fully
 * transparent). Alignments follow a numeric keypad: 7 8 9 top, 4 5 6 middle, 1 2 3 bottom.
 * Chart times in this stand-in are seconds since 1970-01-01 (its own consistent choice).
 */
public final class Chart {
	public static final int Transparent = 0xff000000;
	/** Palette position of the first data colour, used with setColors2. */
	public static final int DataColor = 0xffff0008;

	public static final int TopLeft = 7;
	public static final int Top = 8;
	public static final int TopRight = 9;
	public static final int Center = 5;
	public static final int Right = 6;

	public static final int DirectionHorizontal = 0;
	public static final int DirectionHorizontalVertical = 2;

	private Chart() {
	}

	/** Converts dates to chart times; a null date becomes NaN and is not plotted. */
	public static double[] CTime(Date[] dates) {
		double[] t = new double[dates.length];
		for (int i = 0; i < dates.length; i++) {
			t[i] = dates[i] == null ? Double.NaN : dates[i].getTime() / 1000.0;
		}
		return t;
	}

	/** Returns a lighting effect id; the stand-in paints bars flat and ignores it. */
	public static int softLighting(int direction) {
		return direction;
	}
}
