/*
 * Hosts a WizardContentPanel in a dialog, installs the standard action set (cancel, finish,
 * finish-and-continue, next, previous, plus caller actions) into the model, and enters the first
 * step while still in the constructor. It listens to the model and to step changes only to keep
 * the window title equal to the current step's title. An exception handler is handed to the public
 * actions, the steps and the navigation bar, and a window-closing event first goes through a
 * yes/no prompt.
 */
package nc.ui.pub.beans.wizard;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.util.List;

import nc.ui.pub.beans.MessageDialog;
import nc.ui.pub.beans.UIDialog;

/**
 * 导航条的对话框。
 *
 * 使用：
 * 1、设置要显示的步骤setSteps(steps);
 * 2、设置要增加的按钮addActions(actions);
 * 3、显示对话框dlg.setVisible(true);
 *
 */
public class WizardDialog extends UIDialog implements IWizardModelListener, IWizardStepChangedListener {
    private static final long serialVersionUID = 4722095476109627524L;

    /** 模型 **/
    private WizardModel model = null;

    /** 内容面板 **/
    private WizardContentPanel panel = null;

    // 监听器
    private IWizardDialogListener listener = null;

    // 异常处理类
    private IWizardExceptionHandler exceptionHandler = null;

    public WizardDialog(Container parent) {
        super(parent);

        // 创建模型
        model = new WizardModel();

        // This constructor starts with an empty model, so no step is shown until setSteps is
        // called.
        initUI(null, null);
    }

    public WizardDialog(Container parent, List<WizardStep> steps, List<WizardAction> actions) {
        this(parent, null, steps, actions);
    }

    public WizardDialog(Container parent, WizardModel model, List<WizardStep> steps, List<WizardAction> actions) {
        super(parent);

        // With no model given, the steps go to the new model's constructor and are set again by
        // initUI when non-empty; a supplied model keeps its own steps unless a non-empty list is
        // passed.
        if (model == null) {
            this.model = new WizardModel(steps);
        } else {
            this.model = model;
        }

        initUI(steps, actions);
    }

    /**
     * Order matters: the public actions must be in the model before setWizardExceptionHandler
     * reads them, the content panel must exist before it is handed the handler, and the handler
     * must be set before firstStep so a failure on entry reaches it.
     */
    protected void initUI(List<WizardStep> steps, List<WizardAction> actions) {
        setLayout(new BorderLayout());

        // 将WizardPublicAction服务加入模型
        WizardPublicAction publicActions = new WizardPublicAction(model);
        publicActions.setCancelAction(new CancelAction(this));
        publicActions.setFinishAction(new FinishAction(this));
        publicActions.setFinishAndContinueAction(new FinishAndContinueAction());
        publicActions.setNextAction(new NextAction());
        publicActions.setPreAction(new PreAction());
        publicActions.addActions(actions);
        model.setActions(publicActions);

        // 设置向导步骤
        if (steps != null && steps.size() > 0) {
            model.setSteps(steps);
        }

        panel = new WizardContentPanel(model);

        add(panel, BorderLayout.CENTER);

        // 向导模型监听（主要是title的改变）
        model.addEventListener(this);

        // 异常处理
        setWizardExceptionHandler(new DefaultWizardExceptionHandler(panel));

        // 准备到达第一步
        try {
            // A failed first-step validation is printed and passed to the handler, and
            // construction still completes.
            model.firstStep();
        } catch (WizardStepValidateException e) {
            System.out.println(e.getMsgs());

            if (exceptionHandler != null) {
                exceptionHandler.handleException(e);
            }
        }
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // Only the closing event is intercepted; when the prompt returns 8 the event stops here
        // without reaching the default handling, and any other answer lets it through.
        if (e.getID() != WindowEvent.WINDOW_CLOSING) {
            super.processWindowEvent(e);
            return;
        }

        String text = "是否关闭";
        if (MessageDialog.showYesNoDlg(e.getWindow(), text, text) == 8) {
            return;
        }

        super.processWindowEvent(e);
    }

    public void setWizardDialogListener(IWizardDialogListener listener) {
        // One listener is given to the finish, finish-and-continue and cancel actions, so the
        // caller hears all three outcomes through one object.
        model.getPublicActions().getFinishAction().setFinishListener(listener);
        model.getPublicActions().getFinishAndContinueAction().setFinishContinueListener(
                listener);
        model.getPublicActions().getCancelAction().setCanelListener(listener);
        this.listener = listener;
    }

    /**
     * 设置异常处理代码的入口
     */
    public void setWizardExceptionHandler(IWizardExceptionHandler exceptionHandler) {
        // 获取所有的公共按钮
        List<WizardAction> actions = model.getPublicActions().getActions();
        // Reaches only the actions and steps the model holds right now; steps passed later through
        // setSteps are not visited here.
        for (WizardAction action : actions) {
            action.setExceptionHandler(exceptionHandler);
        }

        // 获取所有的模型步骤
        List<WizardStep> steps = model.getSteps();
        for (WizardStep step : steps) {
            step.setExceptionHandler(exceptionHandler);
        }

        // 设置内容面板的异常处理
        panel.setExceptionHandler(exceptionHandler);

        this.exceptionHandler = exceptionHandler;
    }

    public IWizardExceptionHandler getWizardExceptionHandler() {
        return exceptionHandler;
    }

    /**
     * 设置向导步骤并且从第一步显示
     * @param steps List<WizardStep>
     */
    public void setSteps(List<WizardStep> steps) {
        // 设置模型
        model.setSteps(steps);

        // 跳到第一步
        try {
            // Unlike construction, a validation failure here is shown in an error dialog instead
            // of going to the exception handler.
            model.firstStep();
        } catch (WizardStepValidateException e) {
            System.out.println(e.getMsgs());

            MessageDialog.showErrorDlg(getParent(), "ERROR!", e.getMessage());
        }
    }

    /**
     * 增加自定义的按钮操作，如"预览"、"影响范围"等
     * @param actions
     */
    public void addActions(List<WizardAction> actions) {
        model.getPublicActions().addActions(actions);
    }

    /**
     * 设置自定义的按钮操作，如"预览"、"影响范围"等
     * @param actions
     */
    public void setActions(List<WizardAction> actions) {
        model.getPublicActions().setActions(actions);
    }

    public WizardModel getModel() {
        return model;
    }

    /**
     * 设置为循环模式
     */
    public void setRound() {
        model.setCycleModel(2);
    }

    /**
     * 设置为顺序模式
     */
    public void setSequence() {
        model.setCycleModel(1);
    }

    /**
     * 设置显示跳过按钮
     */
    public void showSkipButton() {
        // Repeated calls keep the first SkipAction.
        if (model.getPublicActions().getSkipAction() == null) {
            model.getPublicActions().setSkipAction(new SkipAction());
        }
    }

    @Override
    public void wizardModelChanged(WizardEvent event) {
        if (event.getEventType() == 1
                && event.getModel().getCurStep() != null) {
            setTitle(event.getModel().getCurStep().getTitle());
        }
    }

    @Override
    public void stepChanged(WizardStepEvent event) {
        // A type 1 step change updates the title only when it comes from the model's current step,
        // so edits to other steps leave the title alone.
        if (event.getType() == 1
                && event.getStep() == event.getStep().getModel().getCurStep()) {
            setTitle(event.getStep().getTitle());
        }
    }
}
