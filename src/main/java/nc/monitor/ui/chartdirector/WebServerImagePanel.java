/*
 * Renders one web-server icon with a caption as a ChartDirector chart inside a Swing panel. The
 * constructor sizes the panel from a 150x180 base times the scale factor and then draws the chart
 * once. The chart is a single scatter point whose symbol is an image resource, with the caption
 * written near the bottom edge.
 */
package nc.monitor.ui.chartdirector;

import ChartDirector.ChartViewer;
import ChartDirector.ScatterLayer;
import ChartDirector.XYChart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;

import nc.ui.pub.lang.LangResUtil;

public class WebServerImagePanel extends JPanel{

	private static final long serialVersionUID = -3891190565684105676L;
	private int width=150;
	private int height=180;
	private double scale=1.0;

	public WebServerImagePanel(String text){
		this(text,1.0);
	}

	public WebServerImagePanel(String text,double scale){
		this.scale=scale;
		ChartViewer viewer=new ChartViewer();
		this.setLayout(new BorderLayout());
		this.add(viewer,BorderLayout.CENTER);
		// The base size is multiplied by the scale and truncated, so a scale of 1.1 gives 165x198.
		this.setPreferredSize(new Dimension((int)(width*scale),(int)(height*scale)));
		// The maximum size is pinned to the preferred size, so Box parents do not stretch the
		// panel.
		this.setMaximumSize(getPreferredSize());
		{
			drawChartViewer(viewer,text);
		}
	}
	
	/**
	 * A single point at (1,1) exists only to carry the image symbol set in drawChartViewer.
	 */
	double[] datax=new double[] {1};
	double[] datay=new double[] {1};
	/**
	 * The caption is centred on an estimate of 7 pixels per character, computed on the unscaled
	 * width and then scaled: "localhost" (9 chars) gives (150-63)/2 = 43 at scale 1.0. The y
	 * position is the draw-area height minus 15*scale.
	 */
	public void drawChartViewer(ChartViewer viewer,String text){
		// Create a XYChart object sized to the scaled panel
		XYChart c = new XYChart((int)(width*scale),(int)(height*scale));
		// Transparent background and axes
		c.setBackground(0xff000000);
		c.xAxis().setColors(0xff000000);
		c.yAxis().setColors(0xff000000);
		// The plot area starts at x=5 and covers the full scaled chart size, so the symbol sits in
		// the whole canvas.
		c.setPlotArea(5, 0, (int)(width*scale), (int)(height*scale),0xff000000,0xff000000,0xff000000,0xff000000);	
		ScatterLayer layer=c.addScatterLayer(datax, datay);
		// The dataset's default marker is replaced by the image loaded from this resource path.
		layer.getDataSet(0).setDataSymbol2("nc/monitor/ui/resources/overview/webserver.png");
		// Caption below the image
		c.addText((int)( ((width-text.length()*7)/2) * scale), c.getDrawArea().getHeight() - ((int)(15*scale)), text,LangResUtil.getInstance().getRes("仿宋体 bold"), (int) (11*scale), 0x2d1e69);
		// Output the chart
		viewer.setImage( c.makeImage());
		// Set the image map for the clickable region
		viewer.setImageMap(c.getHTMLImageMap("clickable", "", "title='webserver'"));
	}
	
	/**
	 * For Main test
	 * @param args arguments
	 */
	public static void main(String[] args) {
		// Demo entry point that shows a panel captioned "localhost" in a packed frame.
		WebServerImagePanel jp = new WebServerImagePanel("localhost");
		JFrame jf = new JFrame();
		jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		jf.getContentPane().setBackground(Color.white);
		jf.getContentPane().add(jp);
		jf.pack();
		jf.setVisible(true);
	}
}
