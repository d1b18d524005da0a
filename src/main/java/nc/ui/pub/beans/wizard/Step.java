package nc.ui.pub.beans.wizard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * A single wizard step that draws itself with Graphics2D at its own position: a state image, a
 * connector line to the right edge of its area, and its description under the image, cut down with
 * an ellipsis when too wide.
 */
public class Step{
	String description = null;
	
	Image normalImage = null;
	Image focusImage = null;
	Image endImage = null;
	Image focusEndImage = null;
	
	Dimension preferSize = null;
	Dimension size = null;
	
	/**
	 * Top-left corner of the step. setPos stores a copy, so later changes to the caller's Point do
	 * not move the step.
	 */
	Point pos = new Point(0,0);
	
	String normalImagePath = null;
	String focusImagePath = null;
	String endImagePath = null;
	String focusEndIamgePath = null;
	
	static Font font = new Font("宋体", Font.PLAIN, 12);
	static Font selectedFont = new Font("宋体", Font.BOLD, 12);
	
	static String fontColor = "#000000";
	static String lineColor = "#b9cbdf";
	
	/**
	 * The states are bit flags that can be combined with OR and are tested with masks. For
	 * example, STATE_FOCUS | STATE_END is 0x18, which paints the focus-end image and no connector
	 * line.
	 */
	public static final int STATE_NORMAL = 0x00;
	public static final int STATE_DISABLE = 0x02;
	public static final int STATE_UNVISIBLE = 0x04;
	public static final int STATE_FOCUS = 0x10;
	public static final int STATE_END = 0x08;
	public static final int STATE_MOUSE_OVER = 0x40;
	public static final int STATE_MOUSE_CLICK = 0x80;
	
	int state = STATE_NORMAL;
	
	boolean isEnable = true;
	
	public Step(){
		
	}
	
   /**
    * 
    * @param descrip 描述
    * @param normalImagePath 正常状态图片
    * @param focusImagePath 焦点状态图片
    * @param endImagePath 结束状态图片
    * @param focusEndIamgePath 焦点结束状态图片
    */
	public Step(String descrip,String normalImagePath,String focusImagePath,String endImagePath, String focusEndIamgePath){
		this.description = descrip;
		this.normalImagePath = normalImagePath;
		this.focusImagePath = focusImagePath;
		this.endImagePath = endImagePath;
		this.focusEndIamgePath = focusEndIamgePath;
	}

	public Dimension getPreferredSize(){
		if(preferSize == null){
			// This 200x40 default is also what getSize returns until setSize is called.
			preferSize = new Dimension(200, 40);
		}
		return preferSize;
	}
	
	public Dimension getSize(){
		if(size == null){
			return getPreferredSize();
		}else{
			return size;
		}
	}
	
	public void setSize(Dimension size){
		// Dimension.getSize returns a copy, so the caller's object stays independent of this step.
		this.size = size.getSize();		
	}
	
	public void setPos(Point pos){
		this.pos = pos.getLocation();
	}
	
	public void paint(Graphics2D g2){
		// An invisible step draws nothing at all.
		if((state & STATE_UNVISIBLE) == STATE_UNVISIBLE){
			return;
		}
		
		int x = (int)pos.getX();
		int y = (int)pos.getY();
		
		// The real image size, not the step size, sets where the connector line and the text go.
		Dimension dim = paintImage(g2,x,y,state);
		int imageWidth = (int)dim.getWidth();
		int imageHeight = (int)dim.getHeight();
		
		// The line runs at the image's vertical middle, from its right edge to the step's right
		// edge. With x=0, a 32x32 image and width 200, it goes from (32,16) to (200,16). End steps
		// get no line.
		if((state & Step.STATE_END) != Step.STATE_END){
			Color oldColor = g2.getColor();
			g2.setColor(Color.decode(lineColor));
			g2.drawLine(x+imageWidth, y+imageHeight/2, x+(int)getSize().getWidth(), y+imageHeight/2);
			g2.setColor(oldColor);
		}
		
		Font oldFont = g2.getFont();
		Font newFont = font;
		if((state & STATE_FOCUS) == STATE_FOCUS){
			newFont = selectedFont;
		}
		g2.setFont(newFont);
		
		if(this.description != null && description.trim().length() > 0){
			String fitStr = description;
			if(g2.getFontMetrics().stringWidth(fitStr) > this.getSize().getWidth()){
				// Drops one trailing character at a time until the text plus "..." fits the width.
				// It stops if the text becomes empty.
				while(!(g2.getFontMetrics().stringWidth(fitStr+"...") <= this.getSize().getWidth()) ){
					if(fitStr.length() < 1){
						break;
					}
					fitStr =  fitStr.substring(0, fitStr.length() - 1);
				}
				// The ellipsis is added only when more than one character is left.
				if(fitStr != null && fitStr.length() > 1){
					fitStr += "...";
				}
			}
			// Adding the ascent puts the baseline so the tops of the glyphs start at the image's
			// bottom edge.
			g2.drawString(fitStr, x, y + imageHeight + g2.getFontMetrics().getAscent());
		}
		g2.setFont(oldFont);
	}
	
	public Dimension paintImage(Graphics2D g2,int x,int y,int state){
		Image image = null;
		// The checks run in priority order: disabled, then focus, click, mouse-over, end, and
		// finally normal. Disabled comes from isEnable, not from a state bit.
		if(!isEnable()){
			image = this.getDisableImage();
		}else if((state & STATE_FOCUS) == STATE_FOCUS){
			image = this.getFocusImage();
		}else if((state & STATE_MOUSE_CLICK) == STATE_MOUSE_CLICK){
			image = this.getFocusImage();
		}else if((state & STATE_MOUSE_OVER) == STATE_MOUSE_OVER){
			image = this.getFocusImage();
		}else if((state & STATE_END) == STATE_END){
			image = this.getEndImage();
		}else{
			image = this.getNormalImage();
		}
		
		g2.drawImage(image, x,y, null);
		
		return new Dimension(image.getWidth(null),image.getHeight(null));
	}
	
	public boolean isPointIn(Point point){
		// Both edges count as inside, using the current size, which may be the preferred size.
		if(point.getX() < this.pos.getX() ||  point.getX() > this.pos.getX() + this.getSize().getWidth()
			|| point.getY() < this.pos.getY() || point.getY() > this.pos.getY() + this.getSize().getHeight()){
			return false;
		}
		return true;
	}
	
	public String getDescription(){
		return description;
	}
	
	public void setDescription(String description){
		this.description = description;
	}
	
	public Image getNormalImage(){
		if(normalImage == null){
			// Loaded on first use from a classpath resource relative to this class. setNormalImage
			// replaces the cached value.
			normalImage = new ImageIcon(this.getClass().getResource(normalImagePath)).getImage();
		}
		return normalImage;
	}
	
	public Image getDisableImage(){
		// Rebuilt on every call from normalImagePath, not from the cached normalImage. Drawing
		// into a TYPE_BYTE_GRAY buffer turns it grey.
		Image normalImage = new ImageIcon(this.getClass().getResource(normalImagePath)).getImage();
		Image image = new BufferedImage(normalImage.getWidth(null),normalImage.getHeight(null),BufferedImage.TYPE_BYTE_GRAY);
		image.getGraphics().drawImage(normalImage, 0, 0, null);
		return image;
	}
	
	public void setNormalImage(Image norImage){
		this.normalImage = norImage;
	}

	public Image getFocusImage(){
		// This reads the step's own state field, not the state argument given to paintImage. When
		// END is set, the focus-end image is used instead.
		if((state & STATE_END) == Step.STATE_END){
			return getFocusEndImage();
		}
		if(focusImage == null){
			focusImage = new ImageIcon(this.getClass().getResource(focusImagePath)).getImage();
		}
		return focusImage;
	}
	
	public Image getFocusEndImage(){
		if(focusEndImage == null){
			focusEndImage = new ImageIcon(this.getClass().getResource(focusEndIamgePath)).getImage();
		}
		return focusEndImage;
	}
	
	public void setFocusImage(Image focusImage){
		this.focusImage = focusImage;
	}
	
	public Image getEndImage(){
		if(endImage == null){
			endImage = new ImageIcon(this.getClass().getResource(endImagePath)).getImage();
		}
		return endImage;
	}
	
	public void setEndImage(Image endImage){
		this.endImage = endImage;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		// Replaces the whole bitmask, so callers must combine the flags themselves.
		this.state = state;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}
	
}
