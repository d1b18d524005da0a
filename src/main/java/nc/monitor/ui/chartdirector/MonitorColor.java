/*
 * Holds the color constants for the monitor charts and panels; as interface fields they are all
 * implicitly public, static and final. The values are packed ints passed to ChartDirector calls
 * and to java.awt.Color.
 */
package nc.monitor.ui.chartdirector;

public interface MonitorColor {

	/**
	 * JVM_USED through DB_SESSION are indices 0 to 5 into COLORS, which has exactly one entry for
	 * each of these six positions.
	 */
	int JVM_USED = 0;
	int JVM_FREE = 1;
	int JVM_EXTEND = 2;
	int THREAD_USED = 3;
	int THREAD_USABLE = 4;
	int DB_SESSION = 5;
	int COLORS[] = { 0x511F90, 0x8273B0, 0xA095C4, 0x7388C1, 0xBFCAE6, 0x008000 };
	/**
	 * Filled once, when the interface is initialized, by calling initDbColors.
	 */
	int[] DB_COLORS = initDbColors();
	static int SERVER_OK_COLOR = 0x67BF7F;
	static int SERVER_WARN_COLOR = 0xA2007C;
	static int SERVER_NAME_COLOR = 0x2D1E69;
	static int ERROR_COLOR = 0x205AA7;
	static int DB_NAME_COLOR = 0x2D1E69;
	static int WEBSERVER_NAME_COLOR = 0x2D1E69;
	static int DBSESSION_OK_COLOR = 0x67BF7F;
	static int DBSESSION_WARN_COLOR = 0xA2007C;
	static int LINE_COLOR = 0xADC2D7;
	static int JVM_USED_COLOR = 0x0000FF;
	static int JVM_TOTAL_COLOR = 0x00FF00;
	static int WEB_THREAD_COLOR = 0x0000FF;
	static int ACTIVE_SESSION_COLOR = 0x00FA9A;
	static int DB_COLOR_1 = 0xAAAA;
	static int DB_COLOR_2 = 0xBBBB;
	static int DB_COLOR_3 = 0xCCCC;
	static int DB_COLOR_4 = 0xDDDD;
	static int DB_COLOR_5 = 0xCCCC;
	static int DB_COLOR_6 = 0xDDDD;
	static int DB_COLOR_7 = 0xEEEE;
	static int DB_COLOR_8 = 0xFFFF;
	static int DB_COLOR_9 = 0x0ABC;
	static int CPU_COLOR = 0x00FF00;
	static int MEMORY_FREE_COLOR = 0x0000FF;
	static int MEMORY_PI_COLOR = 0x00FF00;
	static int MEMORY_PO_COLOR = 0xFF0000;
	static int CHART_BG_GRID_COLOR = 0xcccccc;
	static int CHART_BG_COLOR = 0xffffff;
	/**
	 * These two carry a non-zero top byte, which ChartDirector reads as partial transparency;
	 * java.awt.Color(int) ignores that byte.
	 */
	static int ANA_JVM_USED_COLOR = 0x80C000FF;
	static int ANA_JVM_TOTAL_COLOR = 0x9089F5F3;
	static int ANA_REMOTE_METHOD_COLOR = 0xF78CC5;
	static int ANA_MESSAGE_MW_COLOR = 0xF7CE8C;
	static int ANA_MESSAGE_PROC_COLOR = 0xFF0000;
	static int ANA_MESSAGE_DB_COLOR = 0x00FF00;
	static int ANA_MESSAGE_MSG_COLOR = 0x0000FF;
	static int ANA_MESSAGE_OTHER_COLOR = 0x00ffFF;
	static int ANA_WC_THREAD_COLOR = 0xF1F98D;
	static int ANA_SERVICE_THREAD_COLOR = 0x8CF78C;
	static int ANA_RESP_COST_COLOR = 0x87BFF8;
	static int BG_COLOR = 0xE8F1FA;
	static int BUTTON_BG_COLOR1 = 0xA6BCD3;
	static int BUTTON_BG_COLOR2 = 0xC7D4F7;
	static int ONLINEUSER_COLOR = 0x0000FF;
	
    /**
     * Builds the ten-slot array stored in DB_COLORS; as a static interface method it can run
     * during the interface's own field initialization.
     */
    static int[] initDbColors()
    {
        int colors[] = new int[10];
        colors[0] = 0x663300;
        colors[1] = 0xFF99FF;
        colors[2] = 0x6666FF;
        colors[3] = 0xFF9900;
        colors[4] = 0xFF3300;
        colors[5] = 0x66FFFF;
        colors[7] = 0x00CCFF;
        colors[8] = 0x00FF00;
        colors[9] = 0xCCFF00;
        return colors;
    }
}
