/*
 * Builds ready-made WizardDialog setups that show how the wizard is used: a plain five-step
 * sequence, a cycling one, custom buttons, per-step validation with data stored on leaving,
 * run-time changes to steps and their panels, and activation hooks. Every variant starts from
 * getBasicWD and then changes the dialog's model, its steps or the step panels. main picks one
 * variant by matching a fixed name against a list and shows it. Because the dialog enters its
 * first step inside its constructor, validators and listeners added by these methods are not yet
 * attached for that first entry.
 */
package nc.ui.pub.beans.wizard;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;

import nc.ui.pub.beans.MessageDialog;
import nc.ui.pub.beans.UILabel;
import nc.ui.pub.beans.UIPanel;

/**
 * 通过此demo，可以清楚地知道向导控件的基本使用，和部分高级使用的方式
 *
 */
public class WizardDialogDemo {
    /**
     * 生成5步的步骤List，每步都有自己的界面
     */
    private List<WizardStep> getSteps() {
        // Each step's panel is built with the same text as its title; for i = 0 both are "第1步".
        List<WizardStep> steps = new ArrayList<WizardStep>();
        for (int i = 0; i < 5; i++) {
            WizardStep step = new WizardStep();
            step.setTitle("第" + (i + 1) + "步");
            step.setDescription("第" + (i + 1) + "步的详细描述信息");

            step.setComp(new WizardStepPanel("第" + (i + 1) + "步"));

            steps.add(step);
        }
        return steps;
    }

    /**
     * 生成自定义按钮的服务
     */
    private List<WizardAction> getCustBtns() {
        List<WizardAction> actions = new ArrayList<WizardAction>();
        // Two actions with the same name and an empty doAction, so clicking either has no effect.
        for (int i = 0; i < 2; i++) {
            WizardAction action = new WizardAction() {
                private static final long serialVersionUID = 8227327706275521564L;

                @Override
                protected void doAction(ActionEvent e) {
                }
            };

            action.setBtnName("自定义按钮");

            actions.add(action);
        }
        return actions;
    }

    /**
     * 获得一个最基本的向导对话框，展示顺序流程 这也是获得向导对话框的最基本方式
     */
    public WizardDialog getBasicWD() {
        // No parent and no custom actions are passed, and a fresh five-step list is built on every
        // call; the 600 by 400 size is set after construction.
        WizardDialog dlg = new WizardDialog(null, getSteps(), null);

        // 设置大小
        dlg.setSize(600, 400);

        return dlg;
    }

    /**
     * 获得一个包含自定义按钮的向导对话框 此处使用了最基本的"获得一个最基本的向导对话框"方法
     */
    public WizardDialog getCustBtnsWD() {
        WizardDialog dlg = getBasicWD();

        // 加入对话框级别的自定义按钮
        dlg.getModel().getPublicActions().addActions(getCustBtns());

        // 加入步骤级别的自定义按钮
        List<WizardStep> steps = dlg.getModel().getSteps();

        // 在第一步和第二步加入步骤级别的自定义按钮
        steps.get(0).addAction(getCustBtns().get(0));
        // Each getCustBtns call builds new actions, so steps 0 and 1 get separate button
        // instances, distinct from the dialog-level ones; this needs the model to hold at least
        // two steps.
        steps.get(1).addAction(getCustBtns().get(0));

        return dlg;
    }

    /**
     * 获得一个可循环跳转步骤的向导对话框
     */
    public WizardDialog getRoundStepsWD() {
        // The dialog has already entered step one in the default mode before setRound switches the
        // model to cycling, so the switch only affects navigation after that.
        WizardDialog dlg = getBasicWD();

        // 设置为可循环的
        dlg.setRound();

        return dlg;
    }

    public WizardDialog getValidAndSaveWD() {
        WizardDialog dlg = getBasicWD();

        List<WizardStep> steps = dlg.getModel().getSteps();

        // Each step gets its own validator and deactivation listener; the loop variable is final
        // so the anonymous listener can capture it.
        for (final WizardStep step : steps) {
            // 增加步骤校验
            step.addValidator(new IWizardStepValidator() {
                @Override
                public void validate(JComponent comp, WizardModel model)
                        throws WizardStepValidateException {
                    // 进行步骤校验
                    WizardStepPanel pane = (WizardStepPanel) comp;
                    // The check reads the title of the model's current step, not the captured loop
                    // step; for example, with index 1 current, the panel value must equal "第2步",
                    // otherwise an exception carrying one message under key "error" is thrown.
                    String title = model.getSteps().get(model.getCurStepIndex()).getTitle();
                    if (pane.getValue().equals(title)) {
                        return;
                    }

                    WizardStepValidateException e = new WizardStepValidateException();
                    e.addMsg("error", "输入值需要和title一致");
                    throw e;
                }
            });

            // 在离开步骤的时候暂存数据
            step.addListener(new IWizardStepListener() {
                @Override
                public void stepActived(WizardStepEvent event) {
                    // 不做任何的事情
                }

                @Override
                public void stepDisactived(WizardStepEvent event) {
                    // On leaving, the step stores its panel value, prefixed with a label, under
                    // the attribute "value", where code holding the step can read it later.
                    step.putAttr("value", " 步骤的值： " + ((WizardStepPanel) step.getComp()).getValue());
                }
            });
        }

        return dlg;
    }

    /**
     * 获得一个可以动态修改步骤，步骤可见性、可用性、title和描述信息的向导对话框
     */
    public WizardDialog getDynamicChangeStepWD() {
        WizardDialog dlg = getBasicWD();
        dlg.setResizable(true);

        List<WizardStep> steps = dlg.getModel().getSteps();

        // 所有步骤都进行一个动态操作
        for (final WizardStep step : steps) {
            // 动态跳步
            JButton btn = new JButton("跳到3th步");
            // The jump targets index 2, the third step, and a validation failure is ignored
            // without any message.
            btn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        step.getModel().gotoStepForward(2);
                    } catch (WizardStepValidateException e1) {
                    }
                }
            });
            // The buttons live in this step's own component, so they show only while that
            // component is displayed and vanish from view once btn4 or btn5 replaces it.
            step.getComp().add(btn);

            // 动态增加3th步
            JButton btn2 = new JButton("新增3th步");
            btn2.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    WizardStep nstep = new WizardStep();
                    nstep.setComp(new UILabel("我是動態新增的"));
                    step.getModel().insertStep(nstep, 2);
                }
            });
            step.getComp().add(btn2);

            // 动态删除3th步
            JButton btn3 = new JButton("刪除3th步");
            btn3.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    WizardStep nstep = new WizardStep();
                    nstep.setComp(new UILabel("我是動態新增的"));
                    // The insert, delete and btn5 buttons all address index 2, so each acts on
                    // whatever step holds that position at click time, including one just
                    // inserted.
                    step.getModel().deleteStep(2);
                }
            });
            step.getComp().add(btn3);

            // 动态修改当前步骤
            JButton btn4 = new JButton("改变当前界面");
            btn4.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Acts on the model's current step, whereas btn8 below toggles the step that
                    // owns the button.
                    step.getModel().getCurStep().setComp(
                            new UILabel("我是动态改变的界面"));
                }
            });
            step.getComp().add(btn4);

            // 动态修改其它步骤
            JButton btn5 = new JButton("改变3th步界面");
            btn5.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Requires at least three steps; get(2) on a shorter list throws
                    // IndexOutOfBoundsException.
                    step.getModel().getSteps().get(2).setComp(
                            new UILabel("我是在其它步骤动态改变的界面"));
                }
            });
            step.getComp().add(btn5);

            // 动态修改步骤的title和描述信息
            JButton btn6 = new JButton("改变当前步骤头信息");
            btn6.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    WizardStep curStep = step.getModel().getCurStep();
                    curStep.setDescription("我是改变后的描述信息");
                    curStep.setTitle("我是改变后的title信息");
                }
            });
            step.getComp().add(btn6);

            // 动态修改步骤的可用性
            JButton btn7 = new JButton("改变当前步骤able");
            btn7.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    WizardStep curStep = step.getModel().getCurStep();
                    curStep.setEnable(!curStep.isEnable());
                }
            });
            step.getComp().add(btn7);

            JButton btn8 = new JButton("改变当前步骤visible");
            btn8.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Toggles the captured step, the one whose panel holds this button, not the
                    // model's current step.
                    step.setVisible(!step.isVisible());
                }
            });
            step.getComp().add(btn8);
        }

        return dlg;
    }

    /**
     * 获得一个在步骤跳出事件中修改下一步界面（整个Panel更换）的向导对话框
     */
    public WizardDialog getDynamicStepAndPane() {
        WizardDialog dlg = getBasicWD();

        List<WizardStep> steps = dlg.getModel().getSteps();

        // 为第二步增加失效事件，跳转到第四步并修改第四步的界面
        WizardStep step = steps.get(1);
        step.addListener(new IWizardStepListener() {
            @Override
            public void stepActived(WizardStepEvent event) {
            }

            @Override
            public void stepDisactived(WizardStepEvent event) {
                try {
                    // Leaving the second step jumps the model to index 3, the fourth step, and
                    // only then swaps in a new panel for it; a validation failure is just printed,
                    // and the panel is replaced anyway.
                    event.getStep().getModel().gotoStep(3);
                } catch (WizardStepValidateException e) {
                    System.out.println(e.getMsgs());
                }
                UIPanel pane = new UIPanel(new BorderLayout());
                pane.add(new UILabel("我是在第二步修改后的界面"));

                event.getStep().getModel().getSteps().get(3).setComp(pane);
            }
        });

        return dlg;
    }

    public static void main(String[] args) {

        int a = 2;
        int b = 4;
        int c = 8;
        int d = 6;

        // The list order fixes which index each branch below tests, so reordering names changes
        // which variant a given name selects.
        List<String> demos = new ArrayList<String>();

        demos.add("最基本的向导");
        demos.add("循环的向导");
        demos.add("自定义按钮的向导");
        demos.add("步骤校验和步骤数据暂存的向导");
        demos.add("循动态改变步骤数量，步骤可见性、可用性、title和描述信息的向导");
        demos.add("动态改变下一步跳转的步骤和下一步的界面的向导");
        demos.add("步骤的激活和失效");

        // 请输入要演示的功能
        String demo = "步骤校验和步骤数据暂存的向导";

        // The fixed name equals demos.get(3), so this run builds getValidAndSaveWD; a name
        // matching no entry leaves dlg null and nothing is shown.
        WizardDialog dlg = null;

        WizardDialogDemo t = new WizardDialogDemo();
        if (demo != null) {
            if (demo.equals(demos.get(0))) {
                dlg = t.getBasicWD();
            } else if (demo.equals(demos.get(1))) {
                dlg = t.getRoundStepsWD();
            } else if (demo.equals(demos.get(2))) {
                dlg = t.getCustBtnsWD();
            } else if (demo.equals(demos.get(3))) {
                dlg = t.getValidAndSaveWD();
            } else if (demo.equals(demos.get(4))) {
                dlg = t.getDynamicChangeStepWD();
            } else if (demo.equals(demos.get(5))) {
                dlg = t.getDynamicStepAndPane();
            } else if (demo.equals(demos.get(6))) {
                dlg = t.getActiveAndUnactiveWD();
            }
        }

        if (dlg != null) {
            // 显示对话框
            dlg.setVisible(true);
        }
    }

    private WizardDialog getActiveAndUnactiveWD() {
        WizardDialog dlg = getBasicWD();

        List<WizardStep> steps = dlg.getModel().getSteps();

        for (final WizardStep step : steps) {
            // Every step shows a hint dialog with its title when it becomes active and again when
            // it becomes inactive.
            step.addListener(new IWizardStepListener() {
                @Override
                public void stepActived(WizardStepEvent event) {
                    MessageDialog.showHintDlg(null, "xx", event.getStep().getTitle()
                            + ",激活");
                }

                @Override
                public void stepDisactived(WizardStepEvent event) {
                    MessageDialog.showHintDlg(null, "xx", event.getStep().getTitle()
                            + ",失效");
                }
            });

        }
        return dlg;
    }
}
