/*
 * Shows the arrow image in a panel; the label's 50-pixel empty top border pushes the image down
 * from the panel's top edge.
 */
package nc.monitor.ui.chartdirector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nc.monitor.ui.pub.ImageLoader;

/**
 * 图形面板，可加入swing的各种组件
 */
public class ArrowImagePanel extends JPanel
{
  private static final long serialVersionUID = 4638042420817131713L;

  public ArrowImagePanel()
  {
    JLabel lb = new JLabel(ImageLoader.loadImage("overview/arrow.png"));
    lb.setBorder(BorderFactory.createEmptyBorder(50,0,0,0));
    this.add(lb);
  }
}
