/*
 * Renders a small donut chart of four status counts (Running, Idle, Warning, Down) into a
 * ChartDirector ChartViewer, and its main method builds a demo summary window around two such
 * charts. createChart takes the counts from the caller, while createChart1 draws the same styled
 * chart from a fixed array. Both replace whatever image the viewer held, so the last call decides
 * what is shown. main puts labels, chart viewers and a colour legend at absolute pixel positions
 * on a panel with no layout manager.
 */
package nc.monitor.ui.chartdirector;

import ChartDirector.Chart;
import ChartDirector.ChartViewer;
import ChartDirector.PieChart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Holds no state, so each call builds a new PieChart and one instance can draw into any number of
 * viewers.
 */
public class Dount {
	
	//报表名称
		public String toString() {  
		        return "2D Donut Shading";  
		}  
		
		//创建报表  
		public void  createChart(ChartViewer viewer,double[] data) {     
			  // 饼图形的标签及颜色  
		      String[] labels = {"Running","Idle", "Warning", "Down" };
		      // colors[i] paints the sector for data[i] and labels[i], so callers must pass their
		      // values in this order: Running, Idle, Warning, Down.
		      int colors[] ={0x78C883,0xBEBFC3,0xFBBA46,0xFB7550};
		      // 生成饼图对象，对象的宽为95，高度为95
		      PieChart c = new PieChart(95, 95);
		
		      //设置圆角边框
		      c.setRoundedFrame(0xffffff, 20);
		        
		      //设置数据
		      c.setData(data, labels);
		      // Centre at (44,44) with outer radius 44 and inner radius 25 on the 95x95 canvas,
		      // which leaves a ring 19 pixels wide.
		      c.setDonutSize(44, 44, 44, 25);
		      //设置饼图各扇区的颜色
		      c.setColors2(Chart.DataColor, colors);
		      c.setSectorStyle(7);
		
		      // 设置显示字体的样式，大小,以及颜色为透明
		      c.setLabelStyle("", 8, Chart.Transparent);
		          
		      //输出
		      viewer.setImage(c.makeImage()); 
		      
		}
		//使用固定数据创建报表
		public void  createChart1(ChartViewer viewer) {     
			// Fixed counts: Running is ten times each other status, so its sector takes 100/130 of
			// the ring, about 277 degrees.
			double data[] ={100,10,10,10};
			  // 饼图形的标签及颜色  
		      String[] labels = {"Running","Idle", "Warning", "Down" };
		      int colors[] ={0x78C883,0xBEBFC3,0xFBBA46,0xFB7550};
		      // 生成饼图对象，对象的宽为95，高度为95
		      PieChart c = new PieChart(95, 95);
		
		      //设置圆角边框
		      c.setRoundedFrame(0xffffff, 20);
		        
		      //设置数据
		      c.setData(data, labels);
		      c.setDonutSize(44, 44, 44, 25);
		      //设置饼图各扇区的颜色
		      c.setColors2(Chart.DataColor, colors);
		      c.setSectorStyle(7);
		
		      // 设置显示字体的样式，大小,以及颜色为透明
		      c.setLabelStyle("", 8, Chart.Transparent);
		          
		      //输出
		      viewer.setImage(c.makeImage()); 
		      
		}
	 /**
	  * The counts in the label texts below are literals and are not computed from the chart data.
	  */
	 public static void main(String args[]) {
		 JFrame frame = new JFrame();
         //注册关闭窗体监听器
         frame.addWindowListener(new WindowAdapter() 
         {
             public void windowClosing(WindowEvent e) 
             {
                 // Without this, JFrame's default HIDE_ON_CLOSE would only hide the window and
                 // leave the JVM running.
                 System.exit(0);
             }
         });
         //设置窗体大小
         frame.setSize(450, 450);
         //设置字体
         Font font = new Font("Arial",Font.BOLD,14);
         
         //整个窗口的面板
         JPanel panel = new  JPanel();
         panel.setPreferredSize(new Dimension(262, 450));
         // With a null layout every child must get explicit setBounds; a child without bounds has
         // zero size and does not appear.
         panel.setLayout(null);
         
         //设置jlabel
         JLabel   node = new JLabel("Node:"+"12");
         node.setFont(font);
         // Labels stack 20 pixels apart from y=20, each 100x20 pixels.
         node.setBounds(30, 20, 100, 20);
         panel.add(node);
         JLabel   dbnode= new JLabel("Servers:"+"114");
         dbnode.setFont(font);
         dbnode.setBounds(30, 40, 100, 20);
         panel.add(dbnode);
         
         //设置图形panel
         JPanel serverpanel = new JPanel();
         // 95x95 matches the PieChart canvas created in createChart, so the ring fills this panel.
         serverpanel.setBounds(30, 60, 95, 95);
         
         //加上chart图形
         ChartViewer viewer = new ChartViewer();
      	 Dount d = new Dount();
         double data[]={10,10,10,10};
 	     d.createChart(viewer, data);
         serverpanel.add(viewer);
         
         // Redraws into the same viewer and replaces the image from the createChart call above, so
         // the ring shown uses the fixed data {100,10,10,10}.
         d.createChart1(viewer);
         panel.add(serverpanel);
         
       
       //设置数据
       JLabel runninglable = new JLabel("Running:"+"112");
       runninglable.setFont(font);
       // The right column at x=148 sits clear of the chart panel, which spans x=30 to 125.
       runninglable.setBounds(148, 60, 100, 20);
       panel.add(runninglable);
       JLabel idlelabel = new JLabel("Idle:"+"14");
       idlelabel.setFont(font);
       idlelabel.setBounds(148, 80, 100, 20);
       panel.add(idlelabel);
       JLabel warninglable = new JLabel("Warning:"+"12");
       warninglable.setFont(font);
       warninglable.setBounds(148, 100, 100, 20);
       panel.add(warninglable);
       JLabel  downlable= new JLabel("Down:"+"1");
       downlable.setFont(font);
       downlable.setBounds(148, 120, 100, 20);
      
       panel.add(downlable);
         
       JLabel   dblable = new JLabel("Database:"+"6");
       dblable.setFont(font);
       // The database section starts at y=175, 20 pixels below the server ring, which ends at
       // y=155.
       dblable.setBounds(30, 175, 100, 20);
       panel.add(dblable);
        //设置数据库图片
       JPanel dbpanel = new JPanel();
       dbpanel.setBounds(30, 195, 95, 95);
       
       //加上数据库的图形
       ChartViewer viewer1 = new ChartViewer();
       Dount d1 = new Dount();
       // A separate instance and viewer draw the database ring; four equal values give each sector
       // 90 degrees.
       double data2[]={20,20,20,20};
	   d1.createChart(viewer1, data2);
       dbpanel.add(viewer1);
       
       panel.add(dbpanel);
       
       //设置数据
       JLabel dbRunninglable = new JLabel("Running:"+"12");
       dbRunninglable.setFont(font);
       dbRunninglable.setBounds(148, 195, 100, 20);
       panel.add(dbRunninglable);
       JLabel dbidlelable = new JLabel("Idle:"+"12");
       dbidlelable.setFont(font);
       dbidlelable.setBounds(148, 215, 100, 20);
       panel.add(dbidlelable);
       JLabel dbwarninglable = new JLabel("Warning:"+"12");
       dbwarninglable.setFont(font);
       dbwarninglable.setBounds(148, 235, 100, 20);
       panel.add(dbwarninglable);
       JLabel dbdownlable = new JLabel("Down:"+"12");
       dbdownlable.setFont(font);
       dbdownlable.setBounds(148, 255, 100, 20);
       panel.add(dbdownlable);
          
         
       
       JButton  running  = new  JButton();
       running.setPreferredSize(new Dimension(10, 10));
       running.setBounds(55, 310,10, 10);
       // The 10x10 buttons act only as colour swatches; setOpaque(true) lets the background colour
       // fill them.
       running.setOpaque(true);
       // 7915651 is 0x78C883, the Running sector colour in createChart, so this swatch matches the
       // ring.
       running.setBackground(new Color(7915651));
       panel.add(running);
       //设置图形的文字
       Font font1 = new Font("Arial",Font.BOLD,13);
       JLabel runninglabel = new JLabel();
       runninglabel.setText("running");
       runninglabel.setFont(font1);
       runninglabel.setBounds(75, 305, 60, 15);
       panel.add(runninglabel);
       
      
       JButton  warning  = new  JButton();
       warning.setPreferredSize(new Dimension(10, 10));
       warning.setBounds(150, 310, 10, 10);
       warning.setOpaque(true);
       warning.setBackground(new Color(0xD7AF50));
       
       panel.add(warning);
       
       JLabel warningfont = new JLabel();
       warningfont.setText("warning");
       warningfont.setFont(font1);
       warningfont.setBounds(170, 305, 60, 15);
       panel.add(warningfont);
       
      
       JButton  idle  = new  JButton();
       idle.setPreferredSize(new Dimension(10, 10));
       idle.setBounds(55, 340,10, 10);
       idle.setOpaque(true);
       idle.setBackground(new Color(0xDDDDDE));
       
       panel.add(idle);
       
       JLabel idlefont = new JLabel();
       idlefont.setText("idle");
       idlefont.setFont(font1);
       idlefont.setBounds(75, 335, 60, 15);
       panel.add(idlefont);
       
       JButton  down  = new  JButton();
       down.setPreferredSize(new Dimension(10, 10));
       down.setOpaque(true);
       down.setBackground(new Color(0xFB7550));
       down.setBounds(150, 340,10, 10);
       panel.add(down);
       
       JLabel downfont = new JLabel();
       downfont.setText("down");
       downfont.setFont(font1);
       downfont.setBounds(170, 335, 60, 15);
       panel.add(downfont);
       
       frame.getContentPane().add(panel);
       // Everything is placed by absolute bounds before the frame is shown, so no later layout
       // pass moves the children.
       frame.setVisible(true);
	 }
}
