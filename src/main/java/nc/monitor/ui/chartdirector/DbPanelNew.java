/*
 * A builder, not a component. getDb places one small panel per data source in a three-column grid
 * on a 400x400 panel with no layout manager. Each small panel holds the database icon and a
 * coloured label showing the active session count. Labels are remembered by data source name so
 * updatePanel can change their text and colour in place. Cell width and height come from the first
 * panel built.
 */
package nc.monitor.ui.chartdirector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import nc.monitor.pub.Toolkit;
import nc.monitor.service.db.DbSourceInfo;

/**
 * <b>新的数据库显示 </b>
 * 
 */
public class DbPanelNew {

	/**
	 * Zero until the first getDbPanel call sets them. getDb then uses them for every cell.
	 */
	private int width = 0;
	private int height = 0;
	/**
	 * Set before getDbLable runs, because getDbLable uses it to place the label to the right of
	 * the icon.
	 */
	private int iconWidth = 0;
	private Map<String,JLabel> map = new HashMap<String, JLabel>();

	public JPanel getDbPanel(DbSourceInfo info) {
		// When Toolkit.isEmpty reports info as empty, no panel is built and null is returned.
		if (!Toolkit.isEmpty(info)) {
			//显示图形的label
			JLabel i = new JLabel();
			Icon icon = Toolkit.getIcon("nc/monitor/ui/resources/overview/db.png");
			i.setIcon(icon);
			i.setBounds(0, 0, icon.getIconWidth(), icon.getIconHeight());
			iconWidth = icon.getIconWidth();
			//显示数字的button
			JLabel button = getDbLable(info);
			//待返回的jpanel
			JPanel dbpanel = new JPanel();
			dbpanel.setLayout(null);
			// The panel is 35 pixels wider than the icon. The 30-wide label sits at iconWidth+5,
			// so it ends exactly at the panel's right edge.
			dbpanel.setPreferredSize(new Dimension(icon.getIconWidth()+35, icon.getIconHeight()));
			if(width == 0){
				width = icon.getIconWidth()+35;
				height = icon.getIconHeight();
			}
			
			dbpanel.add(i);
			dbpanel.add(button);
			dbpanel.setOpaque(true);
			dbpanel.setBackground(new Color(0xffffff));
			return dbpanel;
		}
		return null;
	}
	/**
	 * button for the number
	 * @param info
	 * @return
	 */
	private JLabel getDbLable(DbSourceInfo info){
		String text = null;
		int color = 0x78c883;
		// A non-empty check message gives the count on the second colour. Otherwise zero sessions
		// give blank text on grey, and any other count gives the green default.
		if (!Toolkit.isEmpty(info.getLastcheckMsg())) {
			text = Toolkit.getString(info.getActiveSession());
			color = 0xd7af50;
		} else {
			if (info.getActiveSession() == 0) {//会话为0时,显示空
				text = "";
				color = 0xbebfc3;
			} else {
				text = Toolkit.getString(info.getActiveSession());
			}
		}
		//显示文字的label
		JLabel button = new JLabel(text,SwingConstants.CENTER);
		Font font = new Font("Arial", Font.BOLD, 15);
		button.setFont(font);
		button.setPreferredSize(new Dimension(30, 24));
		button.setOpaque(true);
		button.setBackground(new Color(color));
		button.setForeground(new Color(0xffffff));
		button.setBounds(iconWidth+5, 2, 30, 24);
		// A repeated data source name replaces the earlier label in the map.
		map.put(info.getDatasourcename(), button);
		return button;
	}
	
	public void updatePanel(DbSourceInfo[] infos){
		if (!Toolkit.isEmpty(infos)) {
			for(DbSourceInfo info : infos){
				String name = info.getDatasourcename();
				// The name must have passed through getDbLable, or the label is null here.
				JLabel lable = map.get(name);
				String text = null;
				int color = 0x78c883;
				if (!Toolkit.isEmpty(info.getLastcheckMsg())) {
					text = Toolkit.getString(info.getActiveSession());
					color = 0xd7af50;
				} else {
					if (info.getActiveSession() == 0) {//会话为0时,显示空
						text = "";
						color = 0xbebfc3;
					} else {
						text = Toolkit.getString(info.getActiveSession());
					}
				}
				lable.setText(text);
				lable.setBackground(new Color(color));
			}
		}
	}
	
	
	public JPanel getDb(DbSourceInfo[] dbinfos){
		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(400, 400));
		panel.setOpaque(true);
		panel.setBackground(new Color(0xffffff));
		panel.setLayout(null);
		int x = 10;//横坐标
		int y = 22;//纵坐标
		int rownum = 0;//记录行数
		int columnnum = 0;//记录列数
		if(!Toolkit.isEmpty(dbinfos)){
			for(int i=0;i<dbinfos.length;i++){
				JPanel dbpanel = getDbPanel(dbinfos[i]);
				// Three panels per row. For i = 4: row 1, column 1, so x = 10 + (width+20) and y =
				// 22 + (18+height).
				rownum = i/3;
				columnnum = i%3;
				x = 10+columnnum*(width+20);
				y = 22+rownum*(18+height);
				dbpanel.setBounds(x, y, width, height);
				panel.add(dbpanel);
			}
			return panel;
		}else{
			return panel;
		}
	}
}
