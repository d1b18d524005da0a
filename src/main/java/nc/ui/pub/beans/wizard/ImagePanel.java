/*
 * Step list for a wizard. Each added step becomes a transparent UICheckBox placed by absolute
 * bounds in an inner panel, stacked downward. Its icon switches among the finished, doing and
 * to-do images to show progress. Steps are addressed by insertion index, which addStep,
 * setStepStatus and getStepOrderByCheckBox share through steplist.
 */
package nc.ui.pub.beans.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import nc.ui.pub.beans.UICheckBox;
import nc.ui.pub.beans.UIPanel;

public class ImagePanel extends UIPanel {
  private static final long serialVersionUID = 1L;

  // 对应于操作步骤的图标常量定义
  private final static Icon ICON_FINISHED = new ImageIcon(ImagePanel.class
      .getResource("/images/wizard/finished.gif"));

  private final static Icon ICON_DOING = new ImageIcon(ImagePanel.class
      .getResource("/images/wizard/doing.gif"));

  private final static Icon ICON_TODO = new ImageIcon(ImagePanel.class
      .getResource("/images/wizard/todo.gif"));

  // 操作步骤的状态定义
  public static final int STEP_FINISHED = 0;

  public static final int STEP_DOING = 1;

  public static final int STEP_TODO = 2;

  // 步骤图形面板
  private UIPanel imagePanel;

  // 步骤的选框控件列表
  private List steplist = new ArrayList();

  /**
   * addStep reads both pads when it places each checkbox, so setPad changes only steps added
   * afterwards.
   */
  private int steppadY = 30;

  private int steppadX = 5;

  public ImagePanel() {
    this.setLayout(new BorderLayout());

    // 初始化
    imagePanel = new UIPanel();
    imagePanel.setPreferredSize(new Dimension(182, 370));
    // With a null layout each checkbox needs its own bounds, which addStep supplies.
    imagePanel.setLayout(null);
    // A screen wider than 800 pixels gets the taller 520-pixel area, otherwise 354.
    if (this.isScreanGreatThan800())
      imagePanel.setBounds(2, 2, 176, 520);
    else
      imagePanel.setBounds(2, 2, 176, 354);

    add(imagePanel);
  }

  public void setImageBounds(Rectangle rec) {
    this.imagePanel.setBounds(rec);
  }

  /**
   * Compares width only, strictly, so a width of exactly 800 returns false.
   */
  public boolean isScreanGreatThan800() {
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    if (dim != null) {
      if (dim.getWidth() > 800)
        return true;
    }
    return false;
  }

  public UIPanel getContentPanel() {
    return imagePanel;
  }

  /**
   * 增加一个步骤
   * 
   * @param stepdesc
   *          步骤描述
   * @return 增加的UICheckBox控件对象
   */
  public UICheckBox addStep(String stepdesc) {
    UICheckBox checkBox1 = new UICheckBox();
    checkBox1.setIcon(ICON_TODO);
    checkBox1.setOpaque(false);
    imagePanel.add(checkBox1);
    checkBox1.setText(stepdesc);

    // The row comes from the count before adding. With the default pads the third step (nstep 2)
    // sits at x 5, y 15 + 2 * 30 = 75, 170 wide and 30 high.
    int nstep = steplist.size();
    checkBox1.setBounds(this.steppadX, 15 + nstep * this.steppadY, 170, 30);

    steplist.add(checkBox1);
    return checkBox1;
  }

  /**
   * 根据选框控件，得到当前的步骤序号
   * 
   * @param chkbox
   * @return
   */
  public int getStepOrderByCheckBox(UICheckBox chkbox) {
    // Compares by identity, so only a checkbox returned by addStep matches; -1 when none does.
    for (int i = 0; i < steplist.size(); i++) {
      if (steplist.get(i) == chkbox) return i;
    }
    return -1;
  }

  /**
   * 设置某步骤的状态
   * 
   * @param nstep
   *          步骤序号
   * @param nstatus
   *          步骤当前状态
   */
  public void setStepStatus(int nstep, int nstatus) {
    // nstep must be a valid index, or List.get throws; an unknown status leaves the icon as it
    // was.
    UICheckBox stepctl = (UICheckBox) steplist.get(nstep);
    switch (nstatus) {
    case STEP_FINISHED:
      stepctl.setIcon(ICON_FINISHED);

      break;
    case STEP_DOING:
      stepctl.setIcon(ICON_DOING);
      break;
    case STEP_TODO:
      stepctl.setIcon(ICON_TODO);
      break;
    }
  }

  /**
   * 设置行距离与列距离
   * 
   * @param xpad
   * @param ypad
   */
  public void setPad(int xpad, int ypad) {
    this.steppadX = xpad;
    this.steppadY = ypad;
  }

  /**
   * Returns the live list, so changes to it affect step lookup and status updates.
   */
  public List getSteplist() {
    return steplist;
  }

}
