/*
 * Builds a vertical box of rows, placing a DBImagePanel and a DbSessionImagePanel for each data
 * source. Both panels are kept in maps by data source name, so updateData can later push new
 * session counts and check messages to the same panels. With four or fewer sources each source
 * gets its own row. With more, the sources are spread over exactly four rows, each beginning with
 * an arrow panel.
 */
package nc.monitor.ui.chartdirector;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;

import nc.monitor.service.db.DbSourceInfo;

/**
 * <b> 用于显示数据库 <p>
 */
public class DBPanel extends JPanel {

	private static final long serialVersionUID = -1817362437305650998L;
	private double scale = 1.0;
	/**
	 * Must not be null; getDbBox reads its length.
	 */
	private DbSourceInfo[] infos = null;
	/**
	 * Keyed by data source name. On duplicate names only the last panel stays in the map; earlier
	 * ones remain on screen but are no longer updated.
	 */
	private Map<String,DbSessionImagePanel> sessionPanels = new HashMap<String,DbSessionImagePanel>();
	private Map<String,DBImagePanel> dbPanels = new HashMap<String,DBImagePanel>();

	/**
	 * @param infos
	 */
	public DBPanel(DbSourceInfo[] infos) {
		this(infos, 1.0);
	}
	
	/**
	 * @param infos
	 * @param scale
	 */
	public DBPanel(DbSourceInfo[] infos, double scale){
		this.scale = scale;
		this.infos = infos;
		initialize();
	}
	
	/**
	 * 初始化
	 */
	private void initialize(){
		this.add(getDbBox());
	}
	
	/**
	 * 图形加文字
	 * @return
	 */
	private Box getDbBox(){
		Box box = Box.createVerticalBox();
		box.setAlignmentY(Component.TOP_ALIGNMENT);
		box.setAlignmentX(Component.LEFT_ALIGNMENT);
		box.setBorder(BorderFactory.createEmptyBorder(70, 0, 20, 0));
		// With n sources, columns = n/4 and remainder = n%4. The first remainder rows hold
		// columns+1 sources and the rest hold columns. For n = 10 that gives rows of 3, 3, 2 and 2
		// (indices 0-2, 3-5, 6-7, 8-9).
		if(infos.length > 4){
			int columns = 0;//列数
			int remainder = 0;//余数
			columns = infos.length/4;
			remainder = infos.length%4;
			for(int i=0; i<remainder; i++){
				Box itemBox = Box.createHorizontalBox();
				itemBox.setAlignmentX(Component.LEFT_ALIGNMENT);
				itemBox.add(new ArrowImagePanel());
				for(int j=0; j<columns+1; j++){
					DbSourceInfo info = infos[i*(columns+1)+j];
					String dsName = info.getDatasourcename();
					DbSessionImagePanel sessionPanel=new DbSessionImagePanel(info.getActiveSession());
					DBImagePanel dbPanel = new DBImagePanel(dsName, scale);
					itemBox.add(dbPanel);
					itemBox.add(sessionPanel);
					sessionPanels.put(dsName, sessionPanel);
					dbPanels.put(dsName, dbPanel);
				}
				box.add(itemBox);
			}
			for(int i=remainder; i<4; i++){
				Box itemBox = Box.createHorizontalBox();
				itemBox.setAlignmentX(Component.LEFT_ALIGNMENT);
				itemBox.add(new ArrowImagePanel());
				for(int j=0; j<columns; j++){
					// The index skips the remainder longer rows, then (i-remainder) shorter rows.
					// For n = 10, i = 3, j = 1: 2*3 + 1*2 + 1 = 9.
					DbSourceInfo info = infos[remainder*(columns+1)+(i-remainder)*columns+j];
					String dsName = info.getDatasourcename();
					DbSessionImagePanel sessionPanel=new DbSessionImagePanel(info.getActiveSession());
					DBImagePanel dbPanel = new DBImagePanel(dsName, scale);
					itemBox.add(dbPanel);
					itemBox.add(sessionPanel);
					sessionPanels.put(dsName, sessionPanel);
					dbPanels.put(dsName, dbPanel);
				}
				box.add(itemBox);
			}
			return box;
		}
		// With four or fewer sources there is one row per source and no arrow panel. An empty
		// array yields an empty box.
		for(DbSourceInfo info : infos){
			Box itemBox = Box.createHorizontalBox();
			String dsName = info.getDatasourcename();
			DbSessionImagePanel sessionPanel=new DbSessionImagePanel(info.getActiveSession());
			DBImagePanel dbPanel = new DBImagePanel(dsName, scale);
			sessionPanels.put(dsName, sessionPanel);
			dbPanels.put(dsName, dbPanel);
			itemBox.add(dbPanel);
			itemBox.add(sessionPanel);
			box.add(itemBox);
		}

		return box;
	}

	/**
	 * Every name passed in must have been among the constructor's infos. An unknown name gets null
	 * from the maps, and the call on it throws NullPointerException.
	 */
	public void updateData(DbSourceInfo[] infos){
		for(DbSourceInfo info : infos){
			String dsName = info.getDatasourcename();
			String msg = info.getLastcheckMsg();
			int session = info.getActiveSession();
			DbSessionImagePanel sessionPanel = sessionPanels.get(dsName);
			sessionPanel.updateSessionNum(session, msg);
			DBImagePanel dbPanel = dbPanels.get(dsName);
			dbPanel.updateMsg(msg);
		}
	}
}
