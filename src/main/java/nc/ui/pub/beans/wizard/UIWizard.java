/*
 * Builds a Swing step-by-step wizard from an array of IWizardPanel steps and moves between them
 * with Prev, Next, Finish and Cancel buttons or by clicking the step list in the side ImagePanel.
 * The array of step statuses is the only record of which step is current: getCardIndex returns the
 * first step marked STEP_DOING, and each move goes through changeStepStatus, so the status array
 * and the side panel stay in step. setWizard must run before any button or step is used, because
 * it builds the statuses, step images and labels. Finish, cancel and interrupt are reported to
 * registered IWizardListeners as CFMessageEvents named "finish", "cancel" or "interrupt".
 */
package nc.ui.pub.beans.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.border.EtchedBorder;
import javax.swing.event.EventListenerList;

import nc.ui.pub.beans.MessageDialog;
import nc.ui.pub.beans.UIButton;
import nc.ui.pub.beans.UICheckBox;
import nc.ui.pub.beans.UILabel;
import nc.ui.pub.beans.UIPanel;
import nc.ui.pub.beans.UIScrollPane;

/**
 * Acts as the ActionListener of its own four buttons and tells them apart by source identity.
 */
public class UIWizard extends UIPanel implements ActionListener {

    private static final long serialVersionUID = 1L;

    private UIButton ivjUIButtonCancel = null;

    private UIButton ivjUIButtonFinish = null;

    private UIButton ivjUIButtonNext = null;

    private UIButton ivjUIButtonPrev = null;

    private UIPanel buttonPanel = null;

    private UIPanel ivjUIPanelContent = null;

    private UIPanel ivjUIPanelContentOfContainer = null;

    private ImagePanel imagePanel = null;

    /**
     * Holds the step panels in display order; the numbers from getPrevStepPanel and
     * getNextStepPanel are 1-based indexes into this array, and 0 means no link.
     */
    private IWizardPanel[] m_wizard = null;

    /**
     * Stores (IWizardListener.class, listener) pairs, as EventListenerList keeps them.
     */
    protected transient EventListenerList m_listenerList = new EventListenerList();

    private ImageIcon cardImage[];

    /**
     * Holds one ImagePanel status per step, parallel to m_wizard and sized in init.
     */
    private int[] flag = null;

    /**
     * Holds one image label per step; only the current step's label is in the image panel's
     * content panel.
     */
    private UILabel imgLbl[] = null;

    /**
     * Gates only the step-list mouse clicks; the Prev and Next buttons ignore it.
     */
    private boolean m_skippable = true;

    public UIWizard() {
        super();
        initialize();
    }

    public void setSkippable(boolean value) {
        this.m_skippable = value;
    }

    /**
     * Each branch acts on the current step from getCardIndex; Prev and Next go through
     * skipToSpecialStep, so step statuses between the old and new step are updated too.
     */
    public void actionPerformed(java.awt.event.ActionEvent event) {

        int i = getCardIndex();
        if (event.getSource() == getUIButtonPrev()) {
            // A non-zero link overrides the plain i - 1; for example, getPrevStepPanel returning 2
            // makes newstep 1.
            int newstep = i - 1;
            int m = m_wizard[i].getPrevStepPanel();
            if (m != 0) {
                newstep = m - 1;
            }
            skipToSpecialStep(newstep);
        } else if (event.getSource() == getUIButtonNext()) {
            // Invalid input keeps the wizard on the current step, and doWork is not called.
            if (!m_wizard[i].isValidatedInput()) {
                return;
            }
            m_wizard[i].doWork();
            int newstep = i + 1;
            // As with Prev, a link of 4 sends the wizard to index 3 instead of i + 1.
            int m = m_wizard[i].getNextStepPanel();
            if (m != 0) {
                newstep = m - 1;
            }
            skipToSpecialStep(newstep);
        } else if (event.getSource() == getUIButtonFinish()) {
            if (!m_wizard[i].isValidatedInput()) {
                // 用户信息输入错误退出
                return;
            }
            // All three navigation buttons are disabled before doWork runs and are not re-enabled
            // here.
            getUIButtonFinish().setEnabled(false);
            getUIButtonPrev().setEnabled(false);
            getUIButtonNext().setEnabled(false);
            m_wizard[i].doWork();
            // 顺序移向最后一步
            int m = m_wizard[i].getNextStepPanel();
            // When the current step names a next panel and reports itself as the last step, the
            // wizard moves on and runs that panel's doWork as well. It calls m_wizard[m - 1], the
            // panel just shown.
            if (m > 0) {
                if (m_wizard[i].isLastStep()) {
                    getUIPanelContent().remove((Component) m_wizard[i]);
                    getImagePanel().getContentPanel().remove(imgLbl[i]);
                    this.changeStepStatus(i, ImagePanel.STEP_FINISHED);
                    showCard(m - 1);
                    changeLabels();
                    this.repaint();
                    m_wizard[m - 1].doWork();
                }
            }
            CFMessageEvent msge = new CFMessageEvent(this);
            msge.setMessageName("finish");
            fireCFMessageEvent(msge);
        } else if (event.getSource() == getUIButtonCancel()) {
            CFMessageEvent msge = new CFMessageEvent(this);
            // With stop-progressing set, Cancel sends "interrupt" at once without asking the user.
            if (m_bStopProgressing) {
                msge.setMessageName("interrupt");
                fireCFMessageEvent(msge);
            } else {
                int choice = MessageDialog.showOkCancelDlg(this, "确认", "确实要退出向导吗？");
                // A dialog result of 1 fires "cancel"; 2 or any other value fires nothing.
                if (choice == 1) {
                    msge.setMessageName("cancel");
                    fireCFMessageEvent(msge);
                } else if (choice == 2) {
                    return;
                }
            }
        }
    }

    private void changeStepStatus(int nstep, int stepstatus) {
        // Writes both the status array and the side panel, so they never differ.
        flag[nstep] = stepstatus;
        getImagePanel().setStepStatus(nstep, stepstatus);

    }

    public void addCFMessageListener(IWizardListener newListener) {
        m_listenerList.add(IWizardListener.class, newListener);
    }

    public void changeLabels() {
        int npanel = getCardIndex();
        getLblSteptitle().setText(getStepTitle(npanel));
        getLblStepinfo().setText(m_wizard[npanel].getStepDetailInfo());
    }

    protected void fireCFMessageEvent(CFMessageEvent event) {

        Object[] listeners = m_listenerList.getListenerList();
        // Walks the pairs from the end, so the most recently added listener is told first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == IWizardListener.class) {
                ((IWizardListener) listeners[i + 1]).wizardMessage(event);
            }
        }
    }

    public int getCardIndex() {
        // Returns the first step in STEP_DOING, or -1 if no step has that status.
        for (int i = 0; i < flag.length; i++) {
            if (flag[i] == ImagePanel.STEP_DOING) {
                return i;
            }
        }
        return -1;
    }

    public int getPanelCount() {
        return m_wizard.length;
    }

    public UIButton getUIButtonCancel() {
        if (ivjUIButtonCancel == null) {
            try {
                ivjUIButtonCancel = new UIButton();
                ivjUIButtonCancel.setName("UIButtonCancel");
                ivjUIButtonCancel.setText("取消");
                // Every button registers this wizard, so its clicks reach actionPerformed.
                ivjUIButtonCancel.addActionListener(this);

            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjUIButtonCancel;
    }

    public UIButton getUIButtonFinish() {
        if (ivjUIButtonFinish == null) {
            try {
                ivjUIButtonFinish = new UIButton();
                ivjUIButtonFinish.setName("UIButtonFinish");
                ivjUIButtonFinish.setText("完 成");
                ivjUIButtonFinish.addActionListener(this);

            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjUIButtonFinish;
    }

    public UIButton getUIButtonNext() {
        if (ivjUIButtonNext == null) {
            try {
                ivjUIButtonNext = new UIButton();
                ivjUIButtonNext.setName("UIButtonNext");
                ivjUIButtonNext.setText("下一步");
                ivjUIButtonNext.addActionListener(this);

            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjUIButtonNext;
    }

    public UIButton getUIButtonPrev() {
        if (ivjUIButtonPrev == null) {
            try {
                ivjUIButtonPrev = new UIButton();
                ivjUIButtonPrev.setName("UIButtonPrev");
                ivjUIButtonPrev.setText("上一步");

                ivjUIButtonPrev.addActionListener(this);

            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjUIButtonPrev;
    }

    private UIPanel getButtonPanel() {
        if (this.buttonPanel == null) {
            this.buttonPanel = new UIPanel(new BorderLayout());
            UIPanel northpanel = new UIPanel(new BorderLayout());
            northpanel.add(new UILabel(), BorderLayout.CENTER);
            this.buttonPanel.add(northpanel, BorderLayout.NORTH);
            UIPanel buttonPanelCenter = new UIPanel();
            buttonPanelCenter.setName("UIPanelBtnOfContainer");
            buttonPanelCenter.setLayout(new FlowLayout(FlowLayout.RIGHT));
            // Buttons are right-aligned in the order Prev, Next, Cancel, Finish.
            buttonPanelCenter.add(getUIButtonPrev(), getUIButtonPrev().getName());
            buttonPanelCenter.add(getUIButtonNext(), getUIButtonNext().getName());
            buttonPanelCenter.add(getUIButtonCancel(), getUIButtonCancel().getName());
            buttonPanelCenter.add(getUIButtonFinish(), getUIButtonFinish().getName());
            this.buttonPanel.add(buttonPanelCenter, BorderLayout.CENTER);
        }
        return this.buttonPanel;
    }

    private UIPanel getUIPanelContentOfContainer() {
        if (this.ivjUIPanelContentOfContainer == null) {

            ivjUIPanelContentOfContainer = new UIPanel(new BorderLayout());
            ivjUIPanelContentOfContainer.setName("UIPanelContentOfContainer");

            UIScrollPane spanel = new UIScrollPane();
            spanel.setViewportView(getUIPanelContent());
            // The field is already set at this point, so this getter call returns it without
            // building it again.
            getUIPanelContentOfContainer().add(spanel, BorderLayout.CENTER);
            getUIPanelContentOfContainer().add(getButtonPanel(), BorderLayout.SOUTH);
        }
        return ivjUIPanelContentOfContainer;
    }

    private UIPanel getUIPanelContent() {
        if (this.ivjUIPanelContent == null) {
            ivjUIPanelContent = new UIPanel(new BorderLayout());
            ivjUIPanelContent.setName("UIPanelContent");
            ivjUIPanelContent.setBorder(new EtchedBorder());
        }
        return ivjUIPanelContent;
    }

    public ImagePanel getImagePanel() {
        if (this.imagePanel == null) {
            this.imagePanel = new ImagePanel();
        }
        return this.imagePanel;
    }

    private void handleException(Throwable exception) {

    }

    public void init() {

        // The status array must exist before changeStepStatus is called below and in
        // initPanelContent.
        this.flag = new int[this.getPanelCount()];

        this.initImagePanel();
        // Starts at 1 because initPanelContent marks step 0 as STEP_DOING.
        for (int i = 1; i < this.getPanelCount(); i++) {
            changeStepStatus(i, ImagePanel.STEP_TODO);
        }
        this.initPanelContent();
        this.initTitleInfo();
        // Runs last because it reads the current step through getCardIndex.
        this.validBtn();
    }

    private void initialize() {
        try {
            setName("UIWizzard");
            setLayout(new BorderLayout());
            add(getStepInfoPanel(), BorderLayout.NORTH);
            add(getUIPanelContentOfContainer(), BorderLayout.CENTER);
            // The step list sits on the left, the title strip on top, and the content with its
            // buttons in the center.
            add(getImagePanel(), BorderLayout.WEST);
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
        getUIButtonFinish().setEnabled(true);
        getUIButtonPrev().setEnabled(true);
        getUIButtonNext().setEnabled(true);
    }

    private UIPanel stepInfoPanel = null;

    private Component getStepInfoPanel() {
        if (stepInfoPanel == null) {
            stepInfoPanel = new UIPanel();
            stepInfoPanel.setBorder(new javax.swing.border.EtchedBorder());
            stepInfoPanel.setBackground(java.awt.Color.white);
            stepInfoPanel.setPreferredSize(new java.awt.Dimension(1024, 60));
            // A null layout places the labels by the absolute bounds set below.
            stepInfoPanel.setLayout(null);
            steptitle = new UILabel();
            steptitle.setFont(new java.awt.Font("", java.awt.Font.BOLD, 14));
            steptitle.setText("步骤名称");
            steptitle.setBounds(5, 3, 600, 20);
            stepInfoPanel.add(steptitle);

            stepinfo = new UILabel();
            stepinfo.setText("步骤详细描述");
            stepinfo.setBounds(23, 27, 800, 35);
            stepInfoPanel.add(stepinfo);

            // Added last, this full-size label lies beneath the title and info labels in Swing's
            // paint order, so it acts as a background.
            lblTitleImage = new UILabel();
            lblTitleImage.setBounds(0, 0, 1024, 60);
            stepInfoPanel.add(lblTitleImage);
        }
        return stepInfoPanel;
    }

    public void setTitleImage(Icon icon) {
        // Relies on lblTitleImage, which the constructor creates through getStepInfoPanel.
        lblTitleImage.setIcon(icon);
        lblTitleImage.updateUI();
    }

    UILabel steptitle = null;

    UILabel stepinfo = null;

    public void initPanelContent() {

        this.getUIPanelContent().setLayout(new java.awt.BorderLayout());
        // Shows the first step without going through showCard, so its onLoad is not called here.
        this.getUIPanelContent().add((Component) this.m_wizard[0], java.awt.BorderLayout.CENTER);
        this.changeStepStatus(0, ImagePanel.STEP_DOING);

        this.getUIPanelContent().setOpaque(false);
    }

    public void initTitleInfo() {
        String title = "";
        // A step with no title gets "step1".
        if (m_wizard[0].getStepTitle() == null) {
            title += "step" + 1;
        } else {
            title += m_wizard[0].getStepTitle();
        }
        getLblSteptitle().setText(title);
        getLblStepinfo().setText(m_wizard[0].getStepDetailInfo());
    }

    public void initImagePanel() {

        int panelCount = m_wizard.length;
        this.imgLbl = new UILabel[panelCount];
        this.cardImage = new ImageIcon[panelCount];
        String resourcePath = null;
        try {
            // A step without its own image falls back to a resource chosen by position and screen
            // size; the step at index 2 uses "/images/wizard/3G.jpg" when the screen check is
            // true, else "/images/wizard/3.jpg".
            boolean is1024 = getImagePanel().isScreanGreatThan800();
            for (int i = 0; i < panelCount; i++) {
                this.cardImage[i] = m_wizard[i].getImage();
                if (this.cardImage[i] == null) {
                    if (is1024) {
                        resourcePath = "/images/wizard/" + Integer.toString(i + 1) + "G.jpg";
                    } else {
                        resourcePath = "/images/wizard/" + Integer.toString(i + 1) + ".jpg";
                    }
                    this.cardImage[i] =
                        new ImageIcon(this.getClass().getResource(resourcePath));
                }
                imgLbl[i] = new UILabel();
                imgLbl[i].setILabelType(0);
                imgLbl[i].setBounds(getImagePanel().getContentPanel().getBounds());
                imgLbl[i].setIcon(this.cardImage[i]);
                
                // Each step gets a check box in the side panel, titled through getStepTitle.
                final UICheckBox chkStep = getImagePanel().addStep(this.getStepTitle(i));

                chkStep.addMouseListener(new java.awt.event.MouseAdapter() {

                    public void mouseClicked(java.awt.event.MouseEvent me) {
                        if (me.getClickCount() == 1) {
                            // Only single clicks with a button other than BUTTON3 count, and only
                            // while the wizard is skippable.
                            if (me.getButton() != MouseEvent.BUTTON3 && m_skippable) {
                                int newstep =
                                    UIWizard.this.
                                        getImagePanel().getStepOrderByCheckBox(chkStep);
                                // 当点第一步时
                                if (newstep == 0) {
                                    UIWizard.this.skipToSpecialStep(newstep);
                                } else {
                                    int prestep = newstep - 1;
                                    if (prestep == -1) {
                                        return;
                                    }

                                    // Only the step just before the clicked one is validated and
                                    // run, not the current step; clicking the current step does
                                    // nothing.
                                    if (newstep != UIWizard.this.getCardIndex()
                                        && UIWizard.this.m_wizard[prestep].isValidatedInput()) {
                                        UIWizard.this.m_wizard[prestep].doWork();
                                        UIWizard.this.skipToSpecialStep(newstep);
                                    }
                                }

                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
        // Shows the image of step 0, which is the first current step.
        this.getImagePanel().getContentPanel().add(imgLbl[0]);
    }

    protected void skipToSpecialStep(int newstep) {

        // A -1 target, as getCardIndex gives when no step is current, is ignored.
        if (newstep == -1) {
            return;
        }
        int curstep = this.getCardIndex();
        if (curstep == newstep)
            return;
        // The old panel and image are removed before showCard adds the new ones.
        getUIPanelContent().remove((Component) m_wizard[curstep]);
        getImagePanel().getContentPanel().remove(imgLbl[curstep]);
        // Moving from 1 to 3 marks steps 1 and 2 finished; moving from 3 to 1 marks 2 and 3 to-do.
        // showCard then marks the target as doing, so it is the only current step.
        if (newstep > curstep) {
            // 跳转到了未执行过的步骤，将中间步骤设为可执行的状态
            for (int j = curstep; j < newstep; j++) {
                this.changeStepStatus(j, ImagePanel.STEP_FINISHED);
            }
        } else {
            // 跳转到了执行过的步骤，将中间步骤设为未执行过的状态
            for (int j = newstep + 1; j <= curstep; j++) {
                this.changeStepStatus(j, ImagePanel.STEP_TODO);
            }
        }
        this.showCard(newstep);
    }

    /**
     * For a user-ordered wizard, depth counts the getPrevStepPanel hops back to a step that has
     * none. For example, prev links 3 to 2 to 0 give depth 2 and "step3". A non-null title is
     * taken from m_wizard[npanel]. This method also writes the title
     * label as a side effect.
     */
    private String getStepTitle(int npanel) {
        String str = "";
        if (this.isUserSort()) {
            int location = m_wizard[npanel].getPrevStepPanel();
            int depth = 0;

            // Follows the prev links until one is 0; each hop adds 1 to depth.
            while (location != 0) {
                depth++;
                location = m_wizard[location - 1].getPrevStepPanel();
            }
            if (m_wizard[npanel].getStepTitle() == null) {
                str += "step" + Integer.toString(depth + 1);
            } else {
                str += m_wizard[npanel].getStepTitle();
            }
            getLblSteptitle().setText(str);
            return str;
        }
        // Without links, the default title is the position plus one, so index 2 gives "step3".
        if (m_wizard[npanel].getStepTitle() == null) {
            str += "step" + Integer.toString(npanel + 1);
        } else {
            str += m_wizard[npanel].getStepTitle();
        }
        return str;
    }

    public boolean isUserSort() {
        boolean isSort = true;
        int panelCount = this.getPanelCount();
        // isSort stays true only while every panel has both links at 0.
        for (int i = 0; i < panelCount; i++) {
            isSort =
                (isSort && m_wizard[i].getPrevStepPanel() == 0);
            isSort =
                (isSort && m_wizard[i].getNextStepPanel() == 0);

        }
        // Returns true when any panel has a prev or next link, so link-based navigation is in use.
        return !isSort;
    }

    public static void main(String[] args) {
        try {
            JFrame frame = new javax.swing.JFrame();
            UIWizard aUIWizard;
            aUIWizard = new UIWizard();
            // Shows an empty wizard in a frame; setWizard is never called here.
            frame.setContentPane(aUIWizard);
            frame.setSize(aUIWizard.getSize());
            frame.addWindowListener(new java.awt.event.WindowAdapter() {

                public void windowClosing(java.awt.event.WindowEvent e) {
                    System.exit(0);
                };
            });
            frame.show();
            java.awt.Insets insets = frame.getInsets();
            // Grows the frame by its insets so the content area keeps the wizard's own size.
            frame.setSize(frame.getWidth() + insets.left + insets.right, frame.getHeight()
                + insets.top + insets.bottom);
            frame.setVisible(true);

        } catch (Throwable exp) {
        }
    }

    public void removeCFMessageListener(IWizardListener toRemove) {
        m_listenerList.remove(IWizardListener.class, toRemove);
    }

    /**
     * @param wizard
     *            The wizard to set.
     */
    public void setWizard(IWizardPanel[] wizard) {
        // init reads the new array right away, so the array must be non-empty.
        this.m_wizard = wizard;
        this.init();
    }

    public void showCard(int i) {
        try {
            // Callers remove the previous card first, as skipToSpecialStep and the finish branch
            // do.
            getUIPanelContent().add((Component) m_wizard[i], java.awt.BorderLayout.CENTER);
            getImagePanel().getContentPanel().add(imgLbl[i]);
            this.changeStepStatus(i, ImagePanel.STEP_DOING);
            // Any exception from adding or onLoad is swallowed, and buttons, labels and repaint
            // still run.
            m_wizard[i].onLoad();
        } catch (Exception e) {
        }
        this.validBtn();
        changeLabels();
        this.repaint();
    }

    /**
     * 根据当前Panel的顺序属性设置按钮是否可见
     * <P>
     */
    public void validBtn() {
        int cardIndex = this.getCardIndex();

        // Link-based wizards treat a step with no prev link as a first step and use isLastStep for
        // the end.
        if (this.isUserSort()) {
            if (this.m_wizard[cardIndex].getPrevStepPanel() == 0) {
                this.getUIButtonPrev().setVisible(false);
                this.getUIButtonNext().setVisible(true);
                if (this.m_wizard[cardIndex].isCanFinish()) {
                    this.getUIButtonFinish().setVisible(true);
                } else {
                    this.getUIButtonFinish().setVisible(false);
                }
            } else if (this.m_wizard[cardIndex].isLastStep()) {
                this.getUIButtonPrev().setVisible(true);
                this.getUIButtonNext().setVisible(false);
                this.getUIButtonFinish().setVisible(true);
            } else {
                this.getUIButtonPrev().setVisible(true);
                this.getUIButtonNext().setVisible(true);
                this.getUIButtonFinish().setVisible(false);
            }
        } else {
            if (cardIndex == 0) {
                this.getUIButtonPrev().setVisible(false);
                this.getUIButtonNext().setVisible(true);
                // A first step that can finish shows Finish in place of Next.
                if (this.m_wizard[cardIndex].isCanFinish()) {
                    this.getUIButtonNext().setVisible(false);
                    this.getUIButtonFinish().setVisible(true);
                } else {
                    // With a single panel that cannot finish, Finish is still shown because that
                    // panel is also the last.
                    this.getUIButtonFinish().setVisible(getPanelCount() == 1);
                }
            } else if (cardIndex == getPanelCount() - 1) {
                this.getUIButtonFinish().setVisible(true);
                this.getUIButtonPrev().setVisible(true);
                this.getUIButtonNext().setVisible(false);
            } else {
                this.getUIButtonPrev().setVisible(true);
                this.getUIButtonNext().setVisible(true);
                if (this.m_wizard[cardIndex].isCanFinish()) {
                    this.getUIButtonFinish().setVisible(true);
                } else {
                    this.getUIButtonFinish().setVisible(false);
                }
            }
        }
        // Overrides the branches above: a step that can finish always shows Finish.
        if (this.m_wizard[cardIndex].isCanFinish()) {
            this.getUIButtonFinish().setVisible(true);
        }

    }

    private boolean m_bStopProgressing = false;

    public void setBnCancelEnabled(boolean b) {
        getUIButtonCancel().setEnabled(b);
    }

    public void setStopProgressing(boolean bStop) {
        // While true, Cancel skips the confirm dialog and sends "interrupt".
        m_bStopProgressing = bStop;
    }

    public UILabel getLblStepinfo() {

        return stepinfo;
    }

    public UILabel getLblSteptitle() {
        return steptitle;
    }

	private UILabel lblTitleImage;

	/**
	 * @return Returns the m_wizard.
	 */
	public IWizardPanel[] getWizard() {
		return m_wizard;
	}
}
