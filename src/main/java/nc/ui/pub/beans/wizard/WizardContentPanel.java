/*
 * Lays out a wizard as a step strip on top, the current step's content in the centre and
 * navigation buttons at the bottom, and keeps all three in line with the WizardModel it listens
 * to. Model events of type 1 push the current step into every area, while types 5, 6 and 7 only
 * refresh the strip's visible steps. gotoErrorPane swaps the centre and bottom for an error view
 * with one back button, and resumeNormalPanel swaps them back.
 */
package nc.ui.pub.beans.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import nc.ui.pub.beans.UIButton;
import nc.ui.pub.beans.UIPanel;

public class WizardContentPanel extends UIPanel implements IWizardModelListener {
    private static final long serialVersionUID = -2494588293604097895L;

    private WizardModel model = null;

    private NavigationButtonBar btnPane = null;

    private NavigationPanel navPane = null;

    private NavigationBar navBar = null;

    private NavigationErrorPanel errorPane = null;

    private JPanel errorBackPane = null;

    public WizardContentPanel(WizardModel model) {
        this.model = model;
        initUI();
    }

    /**
     * Registers as a model listener last, because wizardModelChanged reaches the three areas
     * through the getters and would meet null fields if an event came earlier.
     */
    protected void initUI() {
        setLayout(new BorderLayout());

        // createNavigationBar runs from the constructor, so an override executes before a
        // subclass's own field initialisers.
        navBar = createNavigationBar(model);
        navBar.setPreferredSize(new Dimension(100, 48));
        add(navBar, BorderLayout.NORTH);

        navPane = new NavigationPanel();
        navPane.setMinimumSize(new Dimension(100, 20));
        add(navPane, BorderLayout.CENTER);

        btnPane = new NavigationButtonBar();
        add(btnPane, BorderLayout.SOUTH);

        model.addEventListener(this);
    }

    public NavigationBar createNavigationBar(WizardModel model) {
        return new NavigationBar(model);
    }

    /**
     * 获得按钮面板
     */
    public NavigationButtonBar getNavigationButtonBar() {
        return btnPane;
    }

    /**
     * 获得步骤的内容面板
     * @return NavigationPanel
     */
    public NavigationPanel getNavigationContentPanel() {
        return navPane;
    }

    /**
     * 获得向导步骤条
     * @return NavigationBar
     */
    public NavigationBar getNavigationBar() {
        return navBar;
    }

    /**
     * 获得模型
     * @return WizardModel
     */
    public WizardModel getModel() {
        return model;
    }

    /**
     * Re-adding navPane and btnPane to CENTER and SOUTH refills the slots the error view used, and
     * validate lays the container out again so the change shows without a resize; with no error
     * view shown, both null checks skip the removals.
     */
    public void resumeNormalPanel() {
        if (errorPane != null) {
            remove(errorPane);
        }
        if (errorBackPane != null) {
            remove(errorBackPane);
        }

        navBar.setEnabled(true);
        add(navPane, BorderLayout.CENTER);
        add(btnPane, BorderLayout.SOUTH);
        validate();
        repaint();
    }

    /**
     * 转向校验出错界面
     */
    public void gotoErrorPane(WizardException e) {
        // 将导航条disabled
        navBar.setEnabled(false);

        errorPane = new NavigationErrorPanel();
        errorBackPane = new UIPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btn = new UIButton("后退");
        errorBackPane.add(btn);
        btn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                resumeNormalPanel();
            }
        });

        // The normal panels are only detached, so the back button restores the same instances with
        // their state.
        remove(navPane);
        remove(btnPane);
        add(errorPane, BorderLayout.CENTER);
        add(errorBackPane, BorderLayout.SOUTH);

        // 设置错误信息
        errorPane.setException(e);
        validate();
        repaint();
    }

    @Override
    public void wizardModelChanged(WizardEvent event) {
        // The strip gets both the visible index and the visible list, so its highlight matches
        // what it draws; a null current step leaves every area untouched.
        if (event.getEventType() == 1) {
            WizardStep curStep = event.getModel().getCurStep();

            if (curStep == null) {
                return;
            }
            getNavigationBar().setCurStep(event.getModel().getCurVisibleStepIndex());
            getNavigationBar().setSteps(event.getModel().getVisibleSteps());
            getNavigationBar().repaint();

            getNavigationButtonBar().setCurStep(curStep);
            getNavigationContentPanel().setCurStep(curStep);

            curStep.addChangedListener(getNavigationBar());

        } else if (event.getEventType() == 5
                || event.getEventType() == 6
                || event.getEventType() == 7) {
            getNavigationBar().setSteps(event.getModel().getVisibleSteps());
            getNavigationBar().repaint();
        }
    }

    /**
     * Only the navigation bar receives the handler here.
     */
    public void setExceptionHandler(IWizardExceptionHandler exceptionHandler) {
        getNavigationBar().setExceptionHandler(exceptionHandler);
    }
}
