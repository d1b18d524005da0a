package nc.ui.pub.beans.wizard;

import javax.swing.ImageIcon;

/**
 * 
 * <p>操作步骤的编辑对话框面板</p>
 *   
 *   
 */
public abstract interface IWizardPanel {
  /**
   * 返回向导面板的图标
   * @return
   */
  public ImageIcon getImage();

  /**
   * 返回当前操作步骤的名称，如：选择职员
   * @return
   */
  public String getStepTitle();
  
  /**
   * 返回步骤详细信息描述
   * @return
   */
  public String getStepDetailInfo();

  /**
   * 返回当前页面的输入信息是否有效
   * @return
   */
  public boolean isValidatedInput();

  /**
   * 返回是否是最后一步
   * @return
   */
  public boolean isLastStep();
  
  /**
   * 返回附加的按钮
   * @return
   */
  public int[] getAttachedButtons();

  /**
   * 对于操作步骤中输入结果的访问
   */
  public Object getInfo();

  /**
   * 对于操作步骤中的业务活动执行
   */
  public void doWork();
  
  /**
   * 对于操作步骤变化后的操作
   */
  public void onLoad();
  
  /**
   * 返回下一步骤
   * @return
   */
  public int getNextStepPanel();

  /**
   * 返回前一步骤
   * @return
   */
  public int getPrevStepPanel();

  /**
   * 返回是否可否到最后一步
   * @return
   */
  public boolean isCanFinish();

}
