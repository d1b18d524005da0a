/*
 * Swing dialog for editing a scheduled AWR configuration: two peak-hour ranges, a daily execution
 * time, email recipients, a retention count and an enable flag. The constructor builds the layout,
 * then loadPros fetches a Properties object through AwrEventHandler's remote call "getProp" and
 * fills the controls, using defaults where a key is empty. The enable checkbox's listener switches
 * all inputs on or off together, and each input is created disabled. On OK, actionPerformed copies
 * the controls into a HashVO under the same keys and sends it through the remote call
 * "saveAwrConfig"; either button then disposes the dialog.
 */
package nc.awr.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;

@SuppressWarnings("serial")
public class AwrScheduleDialog extends JDialog implements ActionListener {
    private JTextField textField;
    private JCheckBox enableCheckBox = null;
    private JComboBox begintime1 = null;
    private JComboBox endtime1 = null;
    private JComboBox begintime2 = null;
    private JComboBox endtime2 = null;
    private JComboBox excutetime = null;
    private JTextArea emailrecevier = null;
    private JTextField awrcount = null;
    private JButton okBtn = null;
    private JButton cancelBtn = null;
    /**
     * Hourly choices "00:00" to "23:00" for the execution time; the default "23:00" that loadPros
     * selects is one of them.
     */
    private final static String[] times = { "00:00", "01:00", "02:00",
            "03:00", "04:00", "05:00", "06:00", "07:00", "08:00",
            "09:00", "10:00", "11:00", "12:00", "13:00", "14:00",
            "15:00", "16:00", "17:00", "18:00", "19:00", "20:00",
            "21:00", "22:00", "23:00" };
    /**
     * Two-digit hours "00" to "23" for the peak-range boxes; a stored range value must match one
     * exactly, since a non-editable JComboBox ignores setSelectedItem for an item not in its list.
     */
    private final static String[] snaptimes = { "00", "01", "02",
            "03", "04", "05", "06", "07", "08", "09", "10",
            "11", "12", "13", "14", "15", "16", "17", "18",
            "19", "20", "21", "22", "23" };

    public AwrScheduleDialog() {
        setTitle("AWR调度配置");
        setPreferredSize(new Dimension(400, 500));
        setSize(new Dimension(467, 459));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().add(getContentPanel(), BorderLayout.CENTER);
        // loadPros must run after getContentPanel: it calls setSelected on the checkbox, whose
        // listener reads begintime1 through awrcount directly, and those fields exist only once
        // the getters called from getContentPanel have created them.
        loadPros();
    }

    /**
     * Sets the content pane to null layout and places every section by absolute bounds straight
     * onto it; the returned panel has zero height, so what shows is the mainPanel and buttonPanel
     * added here. The checkbox getter runs before the combo getters, which works because its
     * listener fires only on a later selection change.
     */
    public JPanel getContentPanel() {
        getContentPane().setLayout(null);
        JPanel panel = new JPanel();
        panel.setBounds(0, 0, 442, 0);
        getContentPane().add(panel);
        panel.setLayout(new GridLayout(1, 0, 0, 0));
        JPanel mainPanel = new JPanel();
        mainPanel.setBounds(10, 10, 511, 360);
        getContentPane().add(mainPanel);
        mainPanel.setLayout(null);
        mainPanel.add(getEnableCheckBox());
        JPanel timeRangePanel = new JPanel();
        timeRangePanel.setBorder(new TitledBorder(new TitledBorder(
                null, "业务高峰时间段设置", TitledBorder.LEADING,
                TitledBorder.TOP, null, null)));
        timeRangePanel.setBounds(16, 35, 430, 89);
        mainPanel.add(timeRangePanel);
        timeRangePanel.setLayout(null);
        timeRangePanel.add(getBeginTime1());
        JLabel timeLabel1 = new JLabel("时间段1：");
        timeLabel1.setBounds(6, 27, 54, 15);
        timeRangePanel.add(timeLabel1);
        JLabel dashLabel1 = new JLabel("---");
        dashLabel1.setBounds(155, 27, 23, 15);
        timeRangePanel.add(dashLabel1);
        timeRangePanel.add(getEndTime1());
        JLabel timeLabel2 = new JLabel("时间段2：");
        timeLabel2.setBounds(10, 64, 54, 15);
        timeRangePanel.add(timeLabel2);
        timeRangePanel.add(getBeginTime2());
        JLabel dashLabel2 = new JLabel("---");
        dashLabel2.setBounds(155, 64, 23, 15);
        timeRangePanel.add(dashLabel2);
        timeRangePanel.add(getEndtime2());
        JPanel executePanel = new JPanel();
        executePanel.setBorder(new TitledBorder(new TitledBorder(null, "任务执行时间设置",
                TitledBorder.LEADING, TitledBorder.TOP, null, null)));
        executePanel.setBounds(16, 134, 430, 55);
        mainPanel.add(executePanel);
        executePanel.setLayout(null);
        JLabel emptyLabel = new JLabel("");
        emptyLabel.setBounds(215, 5, 0, 0);
        executePanel.add(emptyLabel);
        JLabel executeLabel = new JLabel("执行时间：");
        executeLabel.setBounds(10, 30, 65, 15);
        executePanel.add(executeLabel);
        executePanel.add(getExcuteTime());
        JPanel emailPanel = new JPanel();
        emailPanel.setBorder(new TitledBorder(new TitledBorder(null, "邮件接收人设置",
                TitledBorder.LEADING, TitledBorder.TOP, null, null)));
        emailPanel.setBounds(16, 187, 430, 124);
        mainPanel.add(emailPanel);
        emailPanel.setLayout(null);
        JLabel emailHintLabel = new JLabel("如果有多人，可以用;隔开");
        emailHintLabel.setBounds(10, 21, 221, 15);
        emailPanel.add(emailHintLabel);
        emailPanel.add(getEmailRecevier());
        JPanel awrPanel = new JPanel();
        awrPanel.setBorder(new TitledBorder(new TitledBorder(null, "保留AWR数量设置",
                TitledBorder.LEADING, TitledBorder.TOP, null, null)));
        awrPanel.setBounds(16, 310, 430, 50);
        mainPanel.add(awrPanel);
        awrPanel.setLayout(null);
        JLabel awrLabel = new JLabel("awr保留数量：");
        awrLabel.setBounds(10, 25, 101, 15);
        awrPanel.add(awrLabel);
        awrPanel.add(getAwraccount());
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBounds(20, 380, 491, 36);
        getContentPane().add(buttonPanel);
        buttonPanel.setLayout(null);
        // The buttons are assigned directly rather than through getOkBtn or getCancelBtn, so those
        // getters later return these same instances. A button's text is also its default action
        // command, which actionPerformed compares against.
        okBtn = new JButton("确定");
        okBtn.setBounds(135, 10, 59, 25);
        buttonPanel.add(okBtn);
        okBtn.addActionListener(this);
        cancelBtn = new JButton("取消");
        cancelBtn.addActionListener(this);
        cancelBtn.setBounds(243, 10, 59, 25);
        buttonPanel.add(cancelBtn);
        return panel;
    }

    /**
     * Asks the remote side for the stored configuration with no argument types or values; the
     * result is cast to Properties and may be null, which loadPros replaces with an empty set.
     */
    private Properties getProp() {
        Properties properties = (Properties) AwrEventHandler
                .getInstance().callRemoteMethod("getProp", null, null);
        return properties;
    }

    private void loadPros() {
        Properties pros = getProp();
        if (pros == null) {
            pros = new Properties();
        }
        // Only the exact string "true" enables the schedule; a missing, empty or differently
        // spelled value leaves it off. Selecting true fires the change listener and enables every
        // input, while false on a fresh checkbox changes no state, so the inputs stay disabled as
        // created.
        String enable = pros.getProperty("AWR_CONFIG_ENABLE");
        if (!Toolkit.isEmpty(enable) && enable.equals("true")) {
            this.getEnableCheckBox().setSelected(true);
        } else {
            this.getEnableCheckBox().setSelected(false);
        }
        // Empty keys fall back to defaults: range 1 is "09" to "10" and range 2 is "14" to "15". A
        // stored value such as "9" is not in snaptimes and would leave the first item, "00",
        // selected.
        String begintime1 = pros.getProperty("AWR_GENERATE_STARTTIME1");
        if (Toolkit.isEmpty(begintime1)) {
            this.getBeginTime1().setSelectedItem("09");
        } else {
            this.getBeginTime1().setSelectedItem(begintime1);
        }
        String endtime1 = pros.getProperty("AWR_GENERATE_ENDTIME1");
        if (Toolkit.isEmpty(endtime1)) {
            this.getEndTime1().setSelectedItem("10");
        } else {
            this.getEndTime1().setSelectedItem(endtime1);
        }
        String begintime2 = pros.getProperty("AWR_GENERATE_STARTTIME2");
        if (Toolkit.isEmpty(begintime2)) {
            this.getBeginTime2().setSelectedItem("14");
        } else {
            this.getBeginTime2().setSelectedItem(begintime2);
        }
        String endtime2 = pros.getProperty("AWR_GENERATE_ENDTIME2");
        if (Toolkit.isEmpty(endtime2)) {
            this.getEndtime2().setSelectedItem("15");
        } else {
            this.getEndtime2().setSelectedItem(endtime2);
        }
        String excutetime = pros
                .getProperty("AWR_CONFIG_EXCUTE_TIME");
        if (Toolkit.isEmpty(excutetime)) {
            this.getExcuteTime().setSelectedItem("23:00");
        } else {
            this.getExcuteTime().setSelectedItem(excutetime);
        }
        // The retention count is free text; an empty value becomes "600", which also replaces the
        // placeholder text the field is created with.
        String awrcount = pros.getProperty("AWRCOUNT");
        if (Toolkit.isEmpty(awrcount)) {
            this.getAwraccount().setText("600");
        } else {
            this.getAwraccount().setText(awrcount);
        }
        // Recipients are one string, separated by ";" as the hint label says, and are neither
        // split nor checked here.
        String email = pros.getProperty("AWR_EMAIL_RECEVIER");
        this.getEmailRecevier().setText(email);
    }

    private JCheckBox getEnableCheckBox() {
        if (enableCheckBox == null) {
            enableCheckBox = new JCheckBox("是否启用");
            enableCheckBox.setBounds(16, 6, 103, 23);
            // The listener writes to the fields directly rather than through the getters, so it
            // needs them already created; it sets all seven inputs to the checkbox's new state,
            // matching the disabled state each getter creates its control in.
            enableCheckBox.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    if (enableCheckBox.isSelected()) {
                        begintime1.setEnabled(true);
                        endtime1.setEnabled(true);
                        begintime2.setEnabled(true);
                        endtime2.setEnabled(true);
                        excutetime.setEnabled(true);
                        emailrecevier.setEnabled(true);
                        awrcount.setEnabled(true);
                    } else {
                        begintime1.setEnabled(false);
                        endtime1.setEnabled(false);
                        begintime2.setEnabled(false);
                        endtime2.setEnabled(false);
                        excutetime.setEnabled(false);
                        emailrecevier.setEnabled(false);
                        awrcount.setEnabled(false);
                    }
                }
            });
        }
        return enableCheckBox;
    }

    /**
     * Each peak-range box offers the 24 snaptimes values; begin and end boxes are independent and
     * nothing here compares them.
     */
    private JComboBox getBeginTime1() {
        if (begintime1 == null) {
            begintime1 = new JComboBox<>(
                    snaptimes);
            begintime1.setBounds(70, 23, 75, 23);
            begintime1.setEnabled(false);
        }
        return begintime1;
    }

    private JComboBox getEndTime1() {
        if (endtime1 == null) {
            endtime1 = new JComboBox<>(
                    snaptimes);
            endtime1.setBounds(176, 23, 75, 23);
            endtime1.setEnabled(false);
        }
        return endtime1;
    }

    private JComboBox getBeginTime2() {
        if (begintime2 == null) {
            begintime2 = new JComboBox<>(snaptimes);
            begintime2.setBounds(70, 60, 75, 23);
            begintime2.setEnabled(false);
        }
        return begintime2;
    }

    private JComboBox getEndtime2() {
        if (endtime2 == null) {
            endtime2 = new JComboBox<>(snaptimes);
            endtime2.setBounds(175, 60, 76, 23);
            endtime2.setEnabled(false);
        }
        return endtime2;
    }

    private JComboBox getExcuteTime() {
        if (excutetime == null) {
            excutetime = new JComboBox<>(times);
            excutetime.setBounds(73, 26, 77, 23);
            excutetime.setEnabled(false);
        }
        return excutetime;
    }

    private JTextArea getEmailRecevier() {
        if (emailrecevier == null) {
            emailrecevier = new JTextArea();
            emailrecevier.setBounds(10, 34, 364, 68);
            emailrecevier.setEnabled(false);
        }
        return emailrecevier;
    }

    /**
     * The initial text is only a placeholder, since loadPros always overwrites it with the stored
     * count or "600".
     */
    private JTextField getAwraccount() {
        if (awrcount == null) {
            awrcount = new JTextField("awr保留数量");
            awrcount.setBounds(93, 22, 66, 21);
            awrcount.setEnabled(false);
        }
        return awrcount;
    }

    /**
     * Creates a button only if getContentPanel has not already assigned okBtn; a button made here
     * has no bounds set.
     */
    private JButton getOkBtn() {
        if (okBtn == null) {
            okBtn = new JButton("确定");
            okBtn.addActionListener(this);
        }
        return okBtn;
    }

    private JButton getCancelBtn() {
        if (cancelBtn == null) {
            cancelBtn = new JButton("取消");
            cancelBtn.addActionListener(this);
        }
        return cancelBtn;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Matches the OK button's text; any other command, including the cancel button's, closes
        // the dialog without saving.
        if (e.getActionCommand().equals("确定")) {
            HashVO vo = new HashVO();
            // Values are saved in the same form loadPros reads back: "true" or "false", two-digit
            // hours such as "09", and an execution time such as "23:00".
            boolean isselect = getEnableCheckBox().isSelected();
            if (isselect) {
                vo.setAttributeValue("AWR_CONFIG_ENABLE", "true");
            } else {
                vo.setAttributeValue("AWR_CONFIG_ENABLE", "false");
            }
            String begintime1 = (String) getBeginTime1()
                    .getSelectedItem();
            vo.setAttributeValue("AWR_GENERATE_STARTTIME1", begintime1);
            String endtime1 = (String) getEndTime1().getSelectedItem();
            vo.setAttributeValue("AWR_GENERATE_ENDTIME1", endtime1);
            String begintime2 = (String) getBeginTime2()
                    .getSelectedItem();
            vo.setAttributeValue("AWR_GENERATE_STARTTIME2", begintime2);
            String endtime2 = (String) getEndtime2().getSelectedItem();
            vo.setAttributeValue("AWR_GENERATE_ENDTIME2", endtime2);
            String excutetime = (String) getExcuteTime()
                    .getSelectedItem();
            vo.setAttributeValue("AWR_CONFIG_EXCUTE_TIME", excutetime);
            // An empty retention count or recipient text is left out of the HashVO entirely rather
            // than stored as an empty string.
            String awraccount = getAwraccount().getText();
            if (!Toolkit.isEmpty(awraccount)) {
                vo.setAttributeValue("AWRCOUNT", awraccount);
            }
            String email = getEmailRecevier().getText();
            if (!Toolkit.isEmpty(email)) {
                vo.setAttributeValue("AWR_EMAIL_RECEVIER", email);
            }
            // The save is a single remote call taking the HashVO as its only argument; its return
            // value is ignored and the dialog closes right after.
            AwrEventHandler.getInstance().callRemoteMethod(
                    "saveAwrConfig", new Class[] { HashVO.class },
                    new Object[] { vo });
            dispose();
        } else {
            dispose();
        }
    }
}
