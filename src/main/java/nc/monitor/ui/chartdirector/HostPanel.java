/*
 * Lays out one white box per host, each filled with round status buttons for the middleware
 * servers on that host, and recolours those buttons when new readings arrive. initialize groups
 * the constructor's server array by host. It sizes the boxes and circles from the host count and
 * from the largest server count on any one host, then builds the boxes. buttonMap keeps each
 * button under its server name, so updateData can change buttons in place. Double-clicking the tab
 * area of the pane given to setPane switches between two horizontal gap settings.
 */
package nc.monitor.ui.chartdirector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

import nc.monitor.service.process.MwServerInfo;
import nc.monitor.ui.pub.WorkTabbedPane;
import nc.ui.pub.beans.event.ITabAreaMouseListener;

public class HostPanel extends JPanel implements ITabAreaMouseListener{

	private static final long serialVersionUID = 4055024464714843918L;

	private MwServerInfo[] infos = null;
	
	/**
	 * Host name to its box; getHostPanel caches boxes here, so each name gets exactly one box.
	 */
	private Map<String,JPanel> hostBox = new HashMap<String,JPanel>();
	
	private Map<String,List<MwServerInfo>> mwserver = new HashMap<String,List<MwServerInfo>>();
	
	/**
	 * Server name to its button; if two servers share a name, only the last button is kept, so
	 * updateData reaches only that one.
	 */
	private Map<String,CircleButton> buttonMap = new HashMap<String,CircleButton>();
	
	private int width = 245;
	
	private int height = 115;
	
	private int circleDiameter = 25;
	
	//水平间距
	private int vscap = 15;
	
	//宽度和长度用于判断一行是否够放置hostpanel
	private int totalwidth = (int)((Toolkit.getDefaultToolkit().getScreenSize().width-140)*0.72);
	private int totalheight = 820;
	
	private double scale = 1.0;
	//每行的node数目（hostpanel）
	int rownum = 3;
	
	/**
	 * Largest server count on any single host; initialize sets it and uses it to size the circles.
	 */
	int maxservernum = 0;
	
	private WorkTabbedPane pane = null;
	
	private boolean isfullscreean = false;

	
	public void setPane(WorkTabbedPane pane) {
		this.pane = pane;
		// Registers this panel for tab-area double clicks; if setPane is never called,
		// tabAreaDoubleClicked never fires.
		this.pane.addTabAreaMouseListener(this);
	}

	public HostPanel(MwServerInfo[] infos,double scale){
		super();
		this.scale = scale;
		this.infos = infos;
		initialize();
	}
	
	private void initialize(){
		//将不同主机的服务分类
		for(MwServerInfo info:infos){
			List<MwServerInfo> servers = mwserver.get(info.getHost());
			// A list is created only when absent and gets its first entry at once, so in practice
			// this is a null check.
			if(servers!=null&&servers.size() > 0){
				servers.add(info);
			}else{
				servers = new ArrayList<MwServerInfo>();
				servers.add(info);
				mwserver.put(info.getHost(), servers);
			}
		}
		//根据主机分类情况，重新设定每个hostpanel的大小
		Set<String> set = mwserver.keySet();
		for(String nodename : set){
			List<MwServerInfo> servers = mwserver.get(nodename);
			if(servers.size() >maxservernum){
				maxservernum = servers.size();
			}
		}
		int nodenum = set.size();
		//横向
		if(nodenum>12){
			// More than 12 hosts gives more boxes per row: 20 hosts give rownum 6, and on a
			// 1920-pixel screen totalwidth is 1281, so each box is (1281 - 7*15)/6 = 196 pixels
			// wide.
			this.rownum = nodenum/4+1;
			this.width = (totalwidth-(rownum+1)*vscap)/rownum;
		}
			
		// Picks the circle diameter: 25 if three rows hold the largest host, else 15 if five rows
		// do, else shrink until five rows fit; each circle in a row costs 5 pixels of FlowLayout
		// gap. With width 245: 195/25 = 7 per row holds 21 servers; 160/15 = 10 per row holds 50;
		// 60 servers give 13 per row at (245-70)/13 = 13 pixels.
		int temp = this.width / circleDiameter;
		if(((this.width-(temp+1)*5)/circleDiameter) * 3 < maxservernum){
			temp = this.width/15;
			if(((this.width-(temp+1)*5)/15) * 5 < maxservernum){
				//设置circleDiameter
				temp = maxservernum/5 + 1;
				circleDiameter = (this.width-(temp+1)*5)/temp;
			}else{
				this.circleDiameter = 15;
			}
		}
	
		// vscap is the horizontal gap between host boxes; 15 is the vertical gap.
		this.setLayout(new FlowLayout(FlowLayout.LEFT,vscap, 15));
		
		Iterator<String> iter = set.iterator();
		while(iter.hasNext()){
			String hostname = iter.next();
			//生成主机panel
			JPanel hostpanel = getHostPanel(hostname);
			//在host表面生成服务图标
			List<MwServerInfo> servers = mwserver.get(hostname);
			hostpanel.add(getServerPanel(servers));
		}
		// Boxes are added in HashMap value order, which is unspecified, so hosts do not appear in
		// any sorted order.
		if(hostBox.size()>0){
			List<JPanel> list = new ArrayList<JPanel>();
			list.addAll(hostBox.values());
			for(JPanel p:list){
				this.add(p);
			}
		}
	}
	
	private JPanel getHostPanel(String name){
		if(hostBox.containsKey(name)){
			return  hostBox.get(name);
		}
		JPanel hostpanel = new JPanel();
		hostpanel.setBackground(new Color(16777215));
		hostpanel.setPreferredSize(new Dimension(width,height));
		// A null layout keeps the bounds that getServerPanel sets; the box size comes from width
		// after initialize has recomputed it.
		hostpanel.setLayout(null);
		
		hostBox.put(name,hostpanel);
		
		return hostpanel;
	}
	/**
	 * 将一个host上的server加上色球
	 */
	private JPanel getServerPanel(List<MwServerInfo> servers){
		JPanel server = new JPanel();
		server.setBackground(new Color(16777215));
		server.setBounds(12, 10, width-12, height-10);
		server.setBackground(new Color(16777215));
		server.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
		//循环加上球形图标
		for(MwServerInfo info:servers){
			CircleButton button = null;
			int stat = info.getStatus();
			// Status 0 or 2 shows a red "!". Otherwise the label is the thread-pool count: amber
			// above 10 or when the last check took over 1000, grey at 1 or less, green in between.
			// Example: pool 5 and cost 200 give green labelled 5. These colours match Dount's
			// Down, Warning, Idle and Running; a non-numeric pool value makes parseInt throw
			// NumberFormatException.
			if(stat==0||stat ==2){
				//服务异常
				button = new CircleButton("!",new Color(0xFB7550), circleDiameter);
			}else{
				long cost = info.getLastcheckcost();
				String usedpool = info.getThreadPoolUsed();
				//线程池占用超过10或检查耗时超过1000毫秒时显示警告色
				if(Integer.parseInt(usedpool) > 10 || cost > 1000){
					button = new CircleButton(usedpool,new Color(0xFBBA46), circleDiameter);
				}else{
					if(Integer.parseInt(usedpool)<=1){
						button = new CircleButton(usedpool,new Color(0xBEBFC3), circleDiameter);
					}else{
						button = new CircleButton(usedpool,new Color(0x78C883), circleDiameter);
					}
				}
			}
			buttonMap.put(info.getServerName(),button);
			server.add(button);
		}
		
		return server;
	}
	
	public void updateData(MwServerInfo[] infos){
		
		// Leaves every button unchanged when Toolkit.isEmpty reports nothing to apply.
		if(nc.monitor.pub.Toolkit.isEmpty(infos)){
			return;
		}
		for(MwServerInfo info:infos){
			String name = info.getServerName();
			// Only servers seen at construction have a button; an unknown server name gives null
			// and is skipped.
			CircleButton button = buttonMap.get(name);
			if(button==null){
				continue;
			}
			int stat = info.getStatus();
			// Same colour rules as getServerPanel; the two must change together, or a refresh will
			// disagree with the first drawing.
			if(stat==0||stat ==2){
				//服务异常
				button.setButtonLable("!");
				button.setColor(new Color(0xFB7550));
			}else{
				long cost = info.getLastcheckcost();
				String usedpool = info.getThreadPoolUsed();
				//线程池占用超过10或检查耗时超过1000毫秒时显示警告色
				if(Integer.parseInt(usedpool) > 10 || cost > 1000){
					button.setButtonLable(usedpool);
					button.setColor(new Color(0xFBBA46));
					
				}else{
					
					button.setButtonLable(usedpool);
					if(Integer.parseInt(usedpool)<=1){
						button.setColor(new Color(0xBEBFC3));
					}else{
						button.setColor(new Color(0x78C883));
					}
					
				}
			}
			// Repaints once, after both setters, so the new label and colour appear together.
			button.repaint();
		}
		
	}
	
	public static void main(String[] args){
		
		MwServerInfo [] infos = new MwServerInfo[30];
		for(int i=0;i<30;i++){
			MwServerInfo info = new MwServerInfo();
			info.setHost(Integer.toString(i%6));
			info.setStatus(1);
			info.setServicenum("12");
			infos[i] = info;
		}
		
	}

	@Override
	public void tabAreaDoubleClicked(MouseEvent e) {
		// Full screen spreads the spare width over rownum+1 gaps: on a 1920-pixel screen with
		// rownum 3 and width 245, totalwidth is 1382 and vscap is (1382-735)/4 = 161. Leaving full
		// screen restores 15 when three boxes fit per row, and otherwise recomputes the gap with
		// the 140-pixel margin.
		isfullscreean = !isfullscreean;	
		if(isfullscreean){
			totalwidth = (int)((Toolkit.getDefaultToolkit().getScreenSize().width)*0.72);
			vscap = (totalwidth-rownum*width)/(rownum+1);			
		}else{
			if(rownum==3){
				vscap=15;
			}else{
				totalwidth = (int)((Toolkit.getDefaultToolkit().getScreenSize().width-140)*0.72);
				vscap = (totalwidth-rownum*width)/(rownum+1);
			}
		}
		// Installs a fresh FlowLayout that carries the new gap.
		this.setLayout(new FlowLayout(FlowLayout.LEFT,vscap,15));
	}


}
