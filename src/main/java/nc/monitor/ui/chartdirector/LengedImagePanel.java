/*
 * Draws a fixed six-entry legend as a ChartDirector scatter chart: one coloured marker per metric
 * name, stacked in a column with the name next to it. The constructor draws into the panel's own
 * viewer, and updateViewer redraws the same static content.
 */
package nc.monitor.ui.chartdirector;

import ChartDirector.Chart;
import ChartDirector.ChartViewer;
import ChartDirector.ScatterLayer;
import ChartDirector.TextBox;
import ChartDirector.XYChart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class LengedImagePanel extends JPanel {

	private static final long serialVersionUID = -162969966875460750L;
	
	/**
	 * The panel's own viewer, which the constructor and updateViewer draw into.
	 */
	ChartViewer viewer = new ChartViewer();
	
	public LengedImagePanel(){
		this.add(viewer,BorderLayout.CENTER);
		this.setPreferredSize(new Dimension(150,200));
		this.setMaximumSize(this.getPreferredSize());
		
		drawViewChart(viewer);
	}
	
	public void drawViewChart(ChartViewer viewer){
		double[] dataX = {1,1,1,1,1,1};
		// Y falls by 0.5 from 3.5 to 1, so the first label sits at the top; all entries share x=1
		// and form one column.
		double[] dataY = {3.5,3,2.5,2,1.5,1};
		String [] labels = {"JvmUsed","JvmFree", "JvmExtendable","ThreadPoolUsed","ThreadPoolUsable","DBSessions"};
		XYChart chart = new XYChart(150,200);
    	chart.setBackground(Chart.Transparent);
		chart.setPlotArea(-50, 0, chart.getDrawArea().getWidth(), chart.getDrawArea().getHeight(), Chart.Transparent,Chart.Transparent,Chart.Transparent,Chart.Transparent,Chart.Transparent);		
		chart.yAxis().setColors(Chart.Transparent);
		chart.xAxis().setColors(Chart.Transparent);
		chart.xAxis().setLabelStyle("",0,Chart.Transparent);
		chart.yAxis().setLabelStyle("",0,Chart.Transparent);
		
		for(int i=0;i<6;i++){
			
			// One layer per entry lets each marker take its own colour from
			// MonitorColor.COLORS[i], so that array needs at least six entries; the extra field
			// supplies the text that the {field0} format prints.
			ScatterLayer layer = chart.addScatterLayer(new double[]{dataX[i]},new double [] {dataY[i]},"",1,8,MonitorColor.COLORS[i],0);
			layer.addExtraField(new String[]{labels[i]});
			layer.setDataLabelFormat("{field0}");
			TextBox textBox = layer.setDataLabelStyle("Arial Bold", 8);
			textBox.setBackground(Chart.Transparent, Chart.Transparent, 0);
			textBox.setAlignment(4);
			// The transparent text box is offset 10 pixels to the right, so the name does not
			// cover its marker.
			textBox.setPos(10, 0);
			
		}
		viewer.setImage(chart.makeImage());
		// The image map gives every marker the same hover title.
		viewer.setImageMap(chart.getHTMLImageMap("clickable", "", "title='lenged'"));

		
	}
	
	public void updateViewer(){
		drawViewChart(viewer);
	}

	 public static void main(String args[])
	    {
	        LengedImagePanel demo = new LengedImagePanel();

	        // Create and set up the window.
	        JFrame frame = new JFrame(demo.toString());
	        frame.addWindowListener(new WindowAdapter() {
	            public void windowClosing(WindowEvent e) {
	                System.exit(0);
	            }
	        });
	        frame.getContentPane().setBackground(Color.white);

	        // Add the viewer to the frame
	        ChartViewer viewer = new ChartViewer();
	        // main draws into a new viewer and adds it straight to the frame instead of adding the
	        // demo panel.
	        demo.drawViewChart(viewer);
	        frame.getContentPane().add(viewer);

	        // Display the window.
	        frame.pack();
	        frame.setVisible(true);
	    }
	
	


}
