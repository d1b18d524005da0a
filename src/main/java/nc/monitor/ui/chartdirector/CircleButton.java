/*
 * A round Swing button that paints itself. Each two- or three-argument constructor makes the
 * preferred and actual size a square of the diameter and turns off the standard content, border
 * and focus painting. paintComponent then fills an oval, in the system highlight colour while the
 * button is pressed or in bgColor otherwise, and draws the label in white, centred. contains
 * limits mouse hits to the ellipse inside the current bounds. main shows five such buttons in a
 * flow layout.
 */
package nc.monitor.ui.chartdirector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.LineMetrics;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JFrame;

import nc.monitor.pub.Toolkit;

/**
 * <b> 圆形按钮 </b>
 * 
 */
public class CircleButton extends JButton {

	private static final long serialVersionUID = 1L;
	Shape shape;
	/**
	 * Stays null unless a colour reaches a constructor or setColor.
	 */
	Color bgColor = null;// 背景颜色
	private String buttonlable = null;
	/**
	 * Side of the square the button occupies. Only the three-argument constructor changes it; the
	 * others keep 25.
	 */
	private int diameter = 25;

	/**
	 * 初始化一个默认名称的按钮
	 */
	public CircleButton() {
		// Delegates with no colour, so bgColor stays null and diameter stays 25.
		this("未命名", null);
	}

	/**
	 * 初始化一个指定名称的按钮
	 * 
	 * @param buttonLable
	 */
	public CircleButton(String buttonLable) {
		this(buttonLable, null);
	}

	/**
	 * 设置背景色
	 * 
	 * @param bgColor
	 */
	public void setColor(Color bgColor) {
		this.bgColor = bgColor;
	}

	/**
	 * 设置按钮显示的文本
	 * 
	 * @param buttonLable
	 */
	public void setButtonLable(String buttonLable) {
		this.buttonlable = buttonLable;
	}

	/**
	 * 构造函数
	 * 
	 * @param name
	 * @param bgColor
	 * @param diameter
	 */
	public CircleButton(String name, java.awt.Color bgColor, int diameter) {
		this.buttonlable = name;
		this.diameter = diameter;
		// 设置背景色
		if (bgColor != null) {
			this.bgColor = bgColor;
		}

		// 设置组件大小
		Dimension size = getPreferredSize();
		size.height = diameter;
		size.width = diameter;
		setSize(size);
		setPreferredSize(size);

		// 不绘制内容区、边框和焦点
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
	}

	/**
	 * 构造函数
	 * 
	 * @param name
	 *            显示的文本
	 * @param bgColor
	 *            按钮背景色
	 */
	public CircleButton(String name, java.awt.Color bgColor) {
		this.buttonlable = name;
		// 設置背景色
		if (bgColor != null) {
			this.bgColor = bgColor;
		}

		// 设置组件大小
		Dimension size = getPreferredSize();
		size.width = size.height = diameter;
		setSize(size);
		setPreferredSize(size);

		// 不绘制内容区、边框和焦点
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
	}

	protected void paintComponent(Graphics g) {
		// While the button is armed (pressed) the highlight colour is used. Otherwise the shadow
		// colour is replaced at once by bgColor.
		if (getModel().isArmed()) {
			g.setColor(SystemColor.controlHighlight);
		} else {
			g.setColor(SystemColor.controlShadow);

			g.setColor(this.bgColor);// 改变背景颜色
		}
		// The oval follows the preferred size, not the current size, so a layout that resizes the
		// button does not rescale the circle.
		g.fillOval(0, 0, getPreferredSize().width, getPreferredSize().height);
		Graphics2D g2d = (Graphics2D) g;

		// 绘制文本
		if (!Toolkit.isEmpty(this.buttonlable)) {
			// The text is drawn with this Arial bold font, but its width and line metrics below
			// are measured with the component's own font from getFont().
			Font font = new Font("Arial", Font.BOLD, 13);
			g2d.setFont(font);
			g2d.setPaint(new Color(0xffffff));
			Font font1 = getFont();
			Rectangle2D stringBounds = font1.getStringBounds(buttonlable, g2d.getFontRenderContext());
			LineMetrics metrics = font1.getLineMetrics(buttonlable, g2d.getFontRenderContext());
			// x is half the width minus half the text width. The baseline is half the height plus
			// (ascent+descent)/2 minus descent, which puts the text's middle at the centre.
			// Example: height 25, ascent 10, descent 3 gives 25/2 = 12 (integer), then 12 + (6.5 -
			// 3) = 15.5.
			g2d.drawString(buttonlable, (float) (getPreferredSize().width / 2 - stringBounds.getWidth() / 2), getPreferredSize().height / 2
					+ ((metrics.getAscent() + metrics.getDescent()) / 2 - metrics.getDescent()));
		}
		// setText is never called here, so the label appears only through the drawing above.
		super.paintComponent(g2d);

	}

	// 响应鼠标事件
	public boolean contains(int x, int y) {
		// The ellipse is cached and rebuilt whenever the cached bounds differ from getBounds().
		// The ellipse always starts at 0,0, while getBounds() includes the button's position in
		// its parent.
		if (shape == null || !shape.getBounds().equals(getBounds())) {
			shape = new Ellipse2D.Float(0, 0, getWidth(), getHeight());
		}
		// x and y are in the button's own coordinates. A point in a corner of the square, outside
		// the ellipse, returns false and does not press the button.
		return shape.contains(x, y);
	}

	// 测试代码
	public static void main(String[] args) {
		JFrame jf = new JFrame("自定义按钮");
		jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		jf.setSize(350, 280);
		jf.setLocationRelativeTo(null);
		jf.setLayout(new FlowLayout()); // 把布局设 为流式布局，使按钮大小不变
		// 每个按钮使用不同的颜色
		Color[] arrColor = { new Color(0xBEBFC3), Color.BLACK, new Color(0xFB7550), new Color(0xFBBA46), new Color(0x78C883) };

		for (int i = 0; i < 5; i++) {
			CircleButton cb = new CircleButton("12", arrColor[i]);
			jf.getContentPane().add(cb);
			cb.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("按钮");
				}
			});
		}
		jf.setVisible(true);
	}
}
