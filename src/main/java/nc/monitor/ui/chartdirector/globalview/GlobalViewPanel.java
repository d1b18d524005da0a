/*
 * Draws the overview diagram in a scroll pane under a toolbar. Left to right it shows an optional
 * web server with an arrow, a connector line, the middleware host panel, a second connector, an
 * optional arrow and database panel, then a legend. As a model listener it updates the existing
 * host and database panels in place, while the zoom buttons rebuild the whole centre at the new
 * scale. Export paints the centre into a JPEG in a chosen directory.
 */
package nc.monitor.ui.chartdirector.globalview;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import nc.monitor.service.center.Socket;
import nc.monitor.service.db.DbSourceInfo;
import nc.monitor.service.process.MwServerInfo;
import nc.monitor.ui.chartdirector.ArrowImagePanel;
import nc.monitor.ui.chartdirector.DBPanel;
import nc.monitor.ui.chartdirector.HostPanel;
import nc.monitor.ui.chartdirector.LengedImagePanel;
import nc.monitor.ui.chartdirector.LinePanel;
import nc.monitor.ui.chartdirector.WebServerPanel;
import nc.monitor.ui.pub.ImageLoader;
import nc.ui.pub.lang.LangResUtil;

public class GlobalViewPanel extends JPanel implements IModelChangeListener {

	private static final long serialVersionUID = 6511744786151174668L;
	public	static int COLOR_SERVER_OK=0x205aa7;
	public static int COLOR_SERVER_WARN=0x205aa7;
	private GlobalViewModel model=null;
	
	/**
	 * These hold the most recently built panels, or null when the model had no data for them;
	 * dataChanged and the line-length calculation both depend on that null case.
	 */
	private HostPanel hostPanel=null;
	private DBPanel dbPanel=null;
	private JPanel  centerPanel=null;
	private JScrollPane scrollPane=null;
	
	private JPanel lineLeftPanel=null;
	private JPanel lineRightPanel=null;
	private LengedImagePanel legengedPanel=null;
	
	public GlobalViewPanel(GlobalViewModel model){
		this.model=model;
		// The panel registers before building the view so that refreshes made after construction
		// reach it.
		model.addModelChangedListener(this);
		initialize();
		this.repaint();
	}
	
	
	private void initialize() {
		this.setOpaque(true);
		this.setLayout(new BorderLayout());
		this.add(getToolBar(),BorderLayout.NORTH);
		scrollPane=new JScrollPane();
		scrollPane.setViewportView(getCenterPanel());
		this.add(scrollPane, BorderLayout.CENTER);
	}
	/**
	 * Each call builds a new container and replaces centerPanel. The line panels and legend are
	 * reused instances, so adding them here moves them out of the previous container.
	 */
	private JPanel getCenterPanel(){
		JPanel centerBox=new JPanel();
		centerBox.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
		centerBox.setLayout(new FlowLayout(FlowLayout.LEFT));
		centerBox.setAlignmentY(JPanel.TOP_ALIGNMENT);
		
		// The web server and its arrow appear only when the model has a socket.
		if(model.getWebServerInfo()!=null){
			centerBox.add( getWebServerPanel(model.getWebServerInfo()));
			centerBox.add(new ArrowImagePanel());
		}
		
		centerBox.add(getLeftLinePanel());
		if(model.getMwServerInfo()!=null){
			centerBox.add(getHostPanel(model.getMwServerInfo())); 
		}
		
		centerBox.add(getRightLinePanel());
		if(model.getDbServerinfo()!=null){
			centerBox.add(new ArrowImagePanel());
			centerBox.add(getDBServerPanel(model.getDbServerinfo()));
		}
		centerBox.add(getLegendPanel());
		// The lines match the taller column: host 400 and database 250 give 400, and with neither
		// panel present the length is 0.
		double hostHeight=hostPanel==null?0.0:hostPanel.getPreferredSize().getHeight();
		double dbHeight=dbPanel==null?0.0:dbPanel.getPreferredSize().getHeight();
		double lineLength=0.0;
		// The connecting lines span the taller of the two columns
		if(hostHeight>dbHeight){
			lineLength=hostHeight;
		}else{
			lineLength=dbHeight;
		}
		// Both the preferred and the current size are set, each 10 pixels wide, so the new length
		// applies before the next layout pass.
		getRightLinePanel().setPreferredSize(new Dimension(10,(int)lineLength));
		getRightLinePanel().setSize(new Dimension(10,(int)lineLength));
		
		getLeftLinePanel().setPreferredSize(new Dimension(10,(int)lineLength));
		getLeftLinePanel().setSize(new Dimension(10,(int)lineLength));
		centerPanel=new JPanel();
		centerPanel.setLayout(new BorderLayout());
		centerPanel.add(centerBox,BorderLayout.NORTH);
		return centerPanel;
	}
	
	public JPanel getLeftLinePanel() {
		if(lineLeftPanel==null){
			// Built once with 300, and its size is overwritten on every rebuild of the centre.
			lineLeftPanel=new LinePanel(300);
		}
		return lineLeftPanel;
	}
	
	public JPanel getRightLinePanel() {
		if(lineRightPanel==null){
			lineRightPanel=new LinePanel(300);
		}
		return lineRightPanel;
	}
	
	private	Box getLegendPanel(){
		Box panel=Box.createVerticalBox();
		// A 300-pixel strut pushes the legend below the top of the row.
		panel.add(Box.createVerticalStrut(300));
		if(legengedPanel==null){
			legengedPanel=new LengedImagePanel();
		}
		panel.add(legengedPanel);
		return panel;
	}
	private JPanel getDBServerPanel(DbSourceInfo[] info) {
		// A new panel is built on each rebuild so it picks up the current scale.
		dbPanel=new DBPanel(info,scale);
		return dbPanel;
	}
	private JPanel getHostPanel(MwServerInfo[] info) {
		hostPanel=new HostPanel(info,scale);
		return hostPanel;
	}
	private JPanel getWebServerPanel(Socket socket) {
		return new WebServerPanel(socket,scale);
	}
	private Component getToolBar() {
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		
		ImageIcon exportIcon=ImageLoader.loadImage("workbench/save.gif");
		// Saves a snapshot of the centre panel through exportImage.
		toolbar.add(new AbstractAction("", exportIcon) {
						
						@Override
						public void actionPerformed(ActionEvent e) {
							exportImage();
							
						}
			}).setToolTipText(LangResUtil.getInstance().getRes("输出为文件(ctrl+s)"));
		 	
		ImageIcon zoomInIcon=ImageLoader.loadImage("workbench/zoomin.gif");
		toolbar.add(new AbstractAction("", zoomInIcon) {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Zoom multiplies the current scale, so two clicks give 1.21. Zooming out by 0.9
				// is not an exact inverse (1.1 x 0.9 = 0.99), which is why a reset button exists.
				scale=scale*1.1;
				scrollPane.setViewportView(getCenterPanel());
				// updateUI refreshes the look-and-feel of this panel's tree after the viewport
				// content is swapped.
				GlobalViewPanel.this.updateUI();
				
			}
		}).setToolTipText(LangResUtil.getInstance().getRes("放大"));
		
		ImageIcon zoomOutIcon=ImageLoader.loadImage("workbench/zoomout.gif");
		toolbar.add(new AbstractAction("", zoomOutIcon) {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				scale=scale*0.9;
				scrollPane.setViewportView(getCenterPanel());
				GlobalViewPanel.this.updateUI();
				
			}
		}).setToolTipText( LangResUtil.getInstance().getRes("缩小"));
		
		ImageIcon zoomIcon=ImageLoader.loadImage("workbench/zoom.gif");
		toolbar.add(new AbstractAction("", zoomIcon) {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Resets to the 1.0 base that the child panels size themselves from.
				scale=1d;
				scrollPane.setViewportView(getCenterPanel());
				GlobalViewPanel.this.updateUI();
				
			}
		}).setToolTipText( LangResUtil.getInstance().getRes("恢复显示比例"));
		
		return toolbar;
	}
	/**
	 * Read whenever the centre is rebuilt and changed only by the three zoom actions.
	 */
	private		double scale=1.0d;
	
	private	void	exportImage(){
		
		JFileChooser chooser=new JFileChooser();
		chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY);
		int result;
		String filePath="";
		// The dialog accepts directories only, and the snapshot is written into the chosen one.
		result=chooser.showOpenDialog(null);
		if(result==JFileChooser.CANCEL_OPTION) return;
		filePath=chooser.getSelectedFile().getPath();
		// The snapshot uses centerPanel's current size, so it captures the diagram as laid out at
		// the current zoom.
		BufferedImage bi=(BufferedImage) centerPanel.createImage(centerPanel.getWidth(),
																				centerPanel.getHeight());
		 centerPanel.paint(bi.getGraphics());
		 OutputStream out=null;
		 try {
			 // The file name is fixed, so an existing monitor.jpeg in that directory is
			 // overwritten.
			 File file=new File(filePath, "monitor.jpeg");
			out=new FileOutputStream(file);
			ImageIO.write(bi, "jpeg", out);
			out.flush();
			out.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}finally{
			if(out!=null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Demo with 20 servers spread at random over host1..host6 and 3 database sources, about half
	 * of each carrying a check message.
	 */
	public static void main(String[] args) {
		JFrame jf=new JFrame();
		jf.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE);
		jf.setLocation(10, 300);
		 int servermax=20;
		 MwServerInfo[] infos=new MwServerInfo[servermax];
		 for(int i=0;i<servermax;i++){
			 MwServerInfo serverInfo=new MwServerInfo();
			 serverInfo.setServerName("server"+(i+1));
			 serverInfo.setHost("host"+((int)(Math.random()*6)+1));
			 serverInfo.setJvmfree("30");
			 serverInfo.setJvmused("57");
			 serverInfo.setJvmtotal("97");
			 serverInfo.setJvmmax("100");
			 serverInfo.setThreadPoolUsed("10");
			 serverInfo.setTreadPoolRange("50");
			 if(Math.random()>0.5){
				 serverInfo.setCheckMessage("checkMessage");
			 }
			 infos[i]=serverInfo;
		 }
		
		 int dbmax=3;
		 DbSourceInfo[] dbServerinfo = new DbSourceInfo[dbmax];
			for(int i=0;i<dbmax;i++){
				DbSourceInfo db=new DbSourceInfo();
				db.setDatasourcename("db"+(i+1));
				db.setDbtype("oracle");
				db.setUrl("203.0.113.125");
				db.setActiveSession((int)((double)20*Math.random()));
				dbServerinfo[i]=db;
				if(Math.random()>0.5){
					db.setLastcheckMsg("error");
				}
			}
		
		GlobalViewModel model=new GlobalViewModel();
		model.setMwServerInfo(infos);
		model.setDbServerinfo(dbServerinfo);
		model.setWebServerInfo(new Socket("localhost","80"));
		jf.add(new GlobalViewPanel(model));
		jf.pack();
		jf.setVisible(true);
		jf.setExtendedState(JFrame.MAXIMIZED_BOTH);
	}


	@Override
	public void dataChanged() {
		if(hostPanel!=null){
			hostPanel.updateData(model.getMwServerInfo());
		}
		if(dbPanel!=null){
			dbPanel.updateData(model.getDbServerinfo());
		}
		legengedPanel.updateViewer();
	}
}
