/*
 * Swing panel that draws each named series of an IDataModel as a polyline, with a title and a
 * legend of latest values across the top. setDataModel registers the panel as a listener, so each
 * model change calls dataChanged, which records the size and requests a repaint. paint then
 * renders everything into a fresh offscreen image and copies that to the screen. Series names come
 * from the constructor or, failing that, from the model. The vertical scale is the constructor
 * max, or the model's max value when the constructor max was zero.
 */
package nc.monitor.ui.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

import javax.swing.JPanel;

import nc.monitor.pub.Toolkit;

public class LineChartPanel extends JPanel implements IModelChangeListener{


	private static final long serialVersionUID = 1L;
	public static final Color STRCOLOR=Color.black;
	public static final Color ROWCOLOR=new Color(46,139,87);
	public static final Color BGCOLOR=Color.white;

	private BufferedImage bimg;
	private Graphics2D big;
	private Font font;

	private Line2D graphLine;
    private Rectangle graphOutlineRect;

    private int w;
    private int h;

	private IDataModel dataModel=null;
	private float hv, xv;
	private String[] indNames=null;
	private double max=0d;

	public void setDataModel(IDataModel dataModel) {
		this.dataModel = dataModel;
		// A nonzero constructor max wins; a zero max takes the model's value, read only here, so
		// later setMaxValue calls on the model do not rescale the chart.
		if(max==0){
    		max=dataModel.getMaxValue();
    	}
		dataModel.addModelChangedListener(this);
		draw();
	}

	public IDataModel getModel() {
		return dataModel;
	}

	public LineChartPanel() {
		this(null,0);
	}

	public LineChartPanel(String[] indNames,double max) {
		this.indNames=indNames;
		this.max=max;
		font = new Font("Times New Roman",Font.PLAIN, 10);
		graphLine = new Line2D.Float();
		graphOutlineRect = new Rectangle();
		initialize();
	}

	/**
	 * 画面初始化方法.
	 */
	private void initialize() {
    try {
      Dimension d = getSize();
      setBackground(BGCOLOR);
      setSize(200, 200);
    } catch (Throwable ivjExc) {
      ivjExc.printStackTrace();
    }
  }


  public void draw(){
		Dimension d = getSize();
		w = d.width;
		h = d.height;
		this.repaint();
	}


  @Override
	public void paint(Graphics g){
    Dimension d = getSize();
    if (w != d.width || h != d.height) {
      w = d.width;
      h = d.height;
    }

    if(getModel()==null){
      return;
    }

    // hv is pixels per percent of height and xv pixels per sample slot; a width of 200 with a cap
    // of 100 gives 2 pixels per point.
    hv = (float) h / 100;
    xv = (float) w / (float) getModel().getMaxCount();
    bimg = (BufferedImage) this.createImage(w, h);
    big = bimg.createGraphics();
    big.setFont(font);
    big.setBackground(BGCOLOR);
    big.clearRect(0, 0, w, h);
    big.setColor(ROWCOLOR);
    this.graphOutlineRect.setRect(0.0, 0.0, w - 1, h - 1);
    big.draw(graphOutlineRect);

    // Without constructor names, the model's names at the first paint that finds any are taken and
    // kept for every later paint.
    if(indNames==null || indNames.length==0){
      indNames=getModel().getIndNames().toArray(new String[0]);
    }

    if(Toolkit.isEmpty(indNames)){
      return;
    }

    // draw title;
    big.setColor(STRCOLOR);
    String title=getModel().getTitle()+":";
    big.drawString(title, 2, 10);
    // Legend text starts after the title, allowing about 8 pixels per title character and 6 per
    // legend character.
    float pos = title.toCharArray().length * 8;

    //draw color index
    for (int i = 0; i < indNames.length; i++) {
      Color lineColor = getModel().getColor(indNames[i]);
      big.setColor(lineColor);
      //draw index name and current value;
      String strValue = indNames[i];
      strValue += "=";
      // Each legend entry shows the y of its series' most recent point.
      strValue += getModel().getPoints(indNames[i]).getLast().getY()+" ";
      big.drawString(strValue, pos, 10);
      int strlength=strValue.toCharArray().length;
      pos += strlength * 6;
    }

    LinkedList<IPoint> points=null;
    float x0,x1;
    float y0,y1;
    Color lineColor=null;
    for (int i = 0; i < indNames.length; i++) {
      points=getModel().getPoints(indNames[i]);
      int count=points.size();
      lineColor=getModel().getColor(indNames[i]);
      big.setColor(lineColor);
      for (int j = 1; j < count; j++) {
        // y/max*100*hv equals y/max*h, measured up from the bottom. With h 200 and max 50, y 25
        // lands at 100 and y 50 at the top edge.
        y0 = h - (float) (points.get(j-1).getY()/max) * 100 * hv;
        y1 = h - (float) (points.get(j).getY()/max) * 100 * hv;

        x0 = (j - 1) * xv;
        x1 = j * xv;
        // Writes the computed screen x back into the model's point; the first point of a series
        // keeps its x.
        points.get(j).setX(x1);// 记下坐标的x点
        graphLine.setLine(x0, y0, x1, y1);
        big.draw(graphLine);
      }

    }

    g.drawImage(bimg, 0, 0, this);
  }

  @Override
	public void dataChanged() {
		draw();
		this.updateUI();
	}
}
