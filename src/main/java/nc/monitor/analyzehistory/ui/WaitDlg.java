/*
 * Shows a small undecorated modal dialog with a spinning eight-spoke wait indicator and an
 * elapsed-seconds counter. start() launches a thread that rotates the static index array, repaints
 * and advances count, while paint() reads the same static tables. stop() sets a flag that ends the
 * loop, and the thread then disposes the dialog.
 */
package nc.monitor.analyzehistory.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class WaitDlg extends JDialog{
	private static final long serialVersionUID = 8721218567947292370L;

	static int r = 20;//园的半径
	static int r2 = r-r/5;//内园的半径
	static float strokewidth = r/10;//绘图 pen宽
	
	static int sleeptime = 100;//绘制每一个动作的间隔时间，单位毫秒
	static int co = 0x11ff;//初始颜色
	static int co1 = 0x3300;// 每个动作的迭代颜色
	
	static int num = 6;//可视化的动作个数
	static double g = 0.707; //对角线系数
	
	//计算绘图线段的起始点
	static int r1 = (int)(g*r);
	static int r22 = (int)(g*r2);
	/**
	 * Inner spoke ends lie on radius r2 around centre (r, r), clockwise from the top; with r = 20,
	 * r2 = 16 and r22 = (int)(0.707*16) = 11, so entry 1 is (31, 9).
	 */
	static int[] x1 = new int[]{r,r+r22,r+r2,r+r22,r,r-r22,r-r2,r-r22};
	static int[] y1 = new int[]{r-r2,r-r22,r,r+r22,r+r2,r+r22,r,r-r22};
	/**
	 * Outer ends lie on radius r at the same eight angles; r1 = (int)(0.707*20) = 14, so entry 1
	 * is (34, 6).
	 */
	static int[] x = new int[]{r,r+r1,r+r,r+r1,r,r-r1,r-r,r-r1};
	static int[] y = new int[]{r-r,r-r1,r,r+r1,r+r,r+r1,r,r-r1};
	
	//每个动作的颜色
	static Color[] colors= new Color[num];
	//可视化的每个动作的顺序,逐次加1
	static int[] index = new int[num];
	//动作绘制的时间计数器，逐次添加sleeptime
	static int count=0;
	
	static{
		// Highlighted spokes start at positions 5,4,...,0, so spoke i trails spoke i-1 by one
		// step.
		for(int i=0;i<num;i++){
			index[i] = num-i-1;
			colors[i] = new Color(co|(co1*(i*1)));
		}
	}
	//是否已经结束绘图
	private boolean isStop = false;
	//主面板
	private JPanel pane = null;
	
	public WaitDlg() {
		int width = Toolkit.getDefaultToolkit().getScreenSize().width;
		int heitht = Toolkit.getDefaultToolkit().getScreenSize().height;
		setBounds(width/2,heitht/2-100,2*r,2*r+20);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
			setModal(true);
			setUndecorated(true);
		// Reflection makes the window transparent where that class exists; any failure just leaves
		// it opaque.
		try {
			Class c = Class.forName("com.sun.awt.AWTUtilities");
			Class winc = Class.forName("java.awt.Window");
			Method m = c.getMethod("setWindowOpaque", winc,boolean.class);
			m.invoke(null, WaitDlg.this, false);
									
			
		} catch (Throwable e1) {
		}
		pane = new JPanel(){
						
			private static final long serialVersionUID = -5705203681500017862L;

			public void paint(Graphics g){
				super.paint(g);
				Graphics2D gd = (Graphics2D)g;
				gd.setStroke(new BasicStroke(1f));
				gd.setColor(Color.gray);
				for(int i=0;i<x.length;i++){
					gd.drawLine(x1[i], y1[i], x[i], y[i]);
				}
				gd.setStroke(new BasicStroke(strokewidth));
				for(int i=0;i<num;i++){
					gd.setColor(colors[i]);
					int id = index[i];
					gd.drawLine(x1[id], y1[id], x[id], y[id]);
				}
				gd.setColor(colors[0]);
				String label = "load...";
				gd.drawString(label, r-10, r*2+20);
				gd.setFont(new Font("Default",Font.BOLD, r2));
				// count is in milliseconds, so c is whole seconds; two-digit values shift further
				// left to stay centred.
				int c = count/1000;
				if(c<10){
					gd.drawString(c+"",r-(r2/3),r+r2/2);
				}
				else{
					gd.drawString(c+"",r-(r2*2/3),r+r2/2);
				}
			}
		};
		setContentPane(pane);
		
				
	}
	public void stop(){
		isStop = true;
	}
	public void start(){
			count=0;
		new Thread(new Runnable(){
			public void run(){
				
				while(!isStop){
					for(int i=0;i<num;i++){
						// Mod 8 wraps each highlighted spoke round the eight positions, e.g. 7
						// becomes 0.
						index[i] = (index[i]+1)%8;
					}
					try{
						pane.updateUI();
						Thread.sleep(sleeptime);
						
					}catch(Throwable e){

					}
					count+=sleeptime;
				}
				WaitDlg.this.dispose();
			}
        	}
        ).start();
	
	}
	public static void main(String args[]) throws Exception{
		final WaitDlg dlg = new WaitDlg();
		new Thread(new Runnable(){
			public void run(){
				try {
					Thread.sleep(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				dlg.stop();
			}
		}).start();

		// start() comes before setVisible because the modal call blocks until the dialog is
		// disposed.
		dlg.start();

		dlg.setVisible(true);	
	}
	
	
}
