/*
 * Paints a 2-pixel vertical rule in LINE_COLOR at x = 5, from y = 60 down to 10 pixels above the
 * panel's bottom edge.
 */
package nc.monitor.ui.chartdirector;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

public class LinePanel extends JPanel {

    private static final long serialVersionUID = -7895212136614549095L;

    public LinePanel() {
        super();
    }

    /**
     * Sets a panel 10 pixels wide and length pixels tall: with length 200 the rule spans y = 60 to
     * 190.
     */
    public LinePanel(int length) {
        super();
        setPreferredSize(new Dimension(10, length));
        setSize(getPreferredSize());
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Point2D begin = new Point2D.Double(5, 60);
        Point2D end = new Point2D.Double(5, getSize().getHeight() - 10);
        Graphics2D g2 = (Graphics2D) g;
        g2.setStroke(new BasicStroke(2f));
        g2.setColor(new Color(MonitorColor.LINE_COLOR));
        g2.draw(new Line2D.Double(begin, end));
    }

}
