/*
 * Builds a dialog for filtering messages, with fields for a begin time, an end time, a message
 * source and whether a snapshot exists, plus OK and Cancel buttons. The constructor builds every
 * widget once through the private builders. The public getters then read the current widget values
 * as raw strings, without parsing or validating them. The OK button sets the isOk flag before
 * disposing the dialog, while Cancel and the window close button only dispose it, so callers can
 * tell how it was closed.
 */
package nc.monitor.ui.message;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import nc.ui.pub.lang.LangResUtil;

/**
 * 过滤消息对话框。
 * 
 */
public class FiltrateMsgDlg extends JDialog {

    private static final long serialVersionUID = -4066452063300029294L;

    /**
     * The constructor assigns all these widget fields, so the public getters can read them without
     * null checks.
     */
    private JTextField beginTimeTx = null;
    private JTextField endTimeTx = null;
    private JComboBox msgTypeCbx = null;
    private JRadioButton yesRb = null;
    private JRadioButton noRb = null;
    private JRadioButton allRb = null;

    /**
     * Stays false unless the OK button is pressed.
     */
    private boolean isOk = false;
    /**
     * Used as both the preferred and the maximum size of each field, so the vertical BoxLayout
     * cannot stretch the fields past 160 by 20.
     */
    private Dimension fieldSize = new Dimension(160, 20);

    /**
     * Builds the content once: the label and field columns in the center and the buttons at the
     * bottom. Disposing on close means closing the window leaves isOk false.
     */
    public FiltrateMsgDlg(JFrame owner) {
        super(owner);
        JPanel pnl = new JPanel(new BorderLayout());
        pnl.add(getBox(), BorderLayout.CENTER);
        pnl.add(getBtnPnl(), BorderLayout.SOUTH);
        this.setContentPane(pnl);
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setLocation(250, 100);
    }

    /**
     * Label column: four localized labels separated by 15-pixel struts. They pair row by row with
     * the widgets that getRightBox stacks with 11-pixel struts.
     */
    private Box getLbBox() {
        Box lbBox = Box.createVerticalBox();
        int strut = 15;
        lbBox.add(new JLabel(LangResUtil.getInstance().getRes("开始时间") + ":"));
        lbBox.add(Box.createVerticalStrut(strut));
        lbBox.add(new JLabel(LangResUtil.getInstance().getRes("结束时间") + ":"));
        lbBox.add(Box.createVerticalStrut(strut));
        lbBox.add(new JLabel(LangResUtil.getInstance().getRes("消息来源") + ":"));
        lbBox.add(Box.createVerticalStrut(strut));
        lbBox.add(new JLabel(LangResUtil.getInstance().getRes("是否有快照") + ":"));
        return lbBox;
    }

    /**
     * Field column in the same row order as the labels: begin time, end time, source, then
     * snapshot radio buttons.
     */
    private Box getRightBox() {
        Box rBox = Box.createVerticalBox();
        rBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        int strut = 11;
        rBox.add(this.getBeginTimeTx());
        rBox.add(Box.createVerticalStrut(strut));
        rBox.add(this.getEndTimeTx());
        rBox.add(Box.createVerticalStrut(strut));
        rBox.add(this.getMsgTypeCbx());
        rBox.add(Box.createVerticalStrut(strut));
        rBox.add(this.getRadioPnl());
        return rBox;
    }

    private JTextField getBeginTimeTx() {
        if (beginTimeTx == null) {
            beginTimeTx = new JTextField();
            beginTimeTx.setPreferredSize(fieldSize);
            beginTimeTx.setMaximumSize(fieldSize);
            beginTimeTx.setAlignmentX(Component.LEFT_ALIGNMENT);
            // 默认时间往前一天
            long time = new Date().getTime() - 1000L * 60 * 60 * 24;
            // getBeginTime returns the field text as typed, so any edits the user makes bypass
            // this yyyy-MM-dd HH:mm:ss format.
            String ftime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
            beginTimeTx.setText(ftime);
        }
        return beginTimeTx;
    }

    private JTextField getEndTimeTx() {
        if (endTimeTx == null) {
            endTimeTx = new JTextField();
            endTimeTx.setPreferredSize(fieldSize);
            endTimeTx.setMaximumSize(fieldSize);
            endTimeTx.setAlignmentX(Component.LEFT_ALIGNMENT);
            String ftime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            endTimeTx.setText(ftime);
        }
        return endTimeTx;
    }

    /**
     * Assigns the three radio button fields each time it is called; the ButtonGroup allows only
     * one choice, and "no limit" starts selected.
     */
    private JPanel getRadioPnl() {
        JPanel pnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        pnl.setAlignmentX(Component.LEFT_ALIGNMENT);
        allRb = new JRadioButton(LangResUtil.getInstance().getRes("不限"));
        yesRb = new JRadioButton(LangResUtil.getInstance().getRes("是"));
        noRb = new JRadioButton(LangResUtil.getInstance().getRes("否"));
        ButtonGroup group = new ButtonGroup();
        group.add(allRb);
        group.add(yesRb);
        group.add(noRb);
        pnl.add(allRb);
        pnl.add(yesRb);
        pnl.add(noRb);
        allRb.setSelected(true);
        return pnl;
    }

    /**
     * The first item added, "all", becomes the initial selection.
     */
    private JComboBox getMsgTypeCbx() {
        if (msgTypeCbx == null) {
            msgTypeCbx = new JComboBox();
            msgTypeCbx.setPreferredSize(fieldSize);
            msgTypeCbx.setMaximumSize(fieldSize);
            msgTypeCbx.addItem("all");
            msgTypeCbx.addItem("processmonitor");
            msgTypeCbx.addItem("dbmonitor");
            msgTypeCbx.addItem("mwmonitor");
            msgTypeCbx.addItem("patchmanager");
            msgTypeCbx.addItem("privilegemanager");
            msgTypeCbx.addItem("processmonitor");
            msgTypeCbx.addItem("cpumonitor");
            msgTypeCbx.addItem("memorymonitor");
            msgTypeCbx.addItem("messageprocessor");
            msgTypeCbx.setAlignmentX(Component.LEFT_ALIGNMENT);
        }
        return msgTypeCbx;
    }

    private Box getBox() {
        Box centerBox = Box.createHorizontalBox();
        centerBox.setBorder(BorderFactory.createEmptyBorder(30, 70, 10, 70));
        centerBox.add(this.getLbBox());
        centerBox.add(this.getRightBox());
        return centerBox;
    }

    private JPanel getBtnPnl() {
        JPanel btnPnl = new JPanel(new FlowLayout(FlowLayout.CENTER, 30, 10));
        JButton okBtn = new JButton(LangResUtil.getInstance().getRes("确定"));
        JButton cancelBtn = new JButton(LangResUtil.getInstance().getRes("取消"));
        // The flag is set before dispose so that it is already true when the dialog closes.
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FiltrateMsgDlg.this.setOk(true);
                FiltrateMsgDlg.this.dispose();
            }
        });
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FiltrateMsgDlg.this.dispose();
            }
        });
        btnPnl.add(okBtn);
        btnPnl.add(cancelBtn);
        return btnPnl;
    }

    public String getBeginTime() {
        return beginTimeTx.getText();
    }

    public String getEndTime() {
        return endTimeTx.getText();
    }

    /**
     * Returns the selected item's string, such as "all" by default.
     */
    public String getMsgType() {
        return msgTypeCbx.getSelectedItem().toString();
    }

    public boolean isOk() {
        return isOk;
    }

    /**
     * Maps the snapshot choice to a comparison suffix: "no limit" gives null, "yes" gives
     * not-equal to 'N/A', and otherwise the result is equal to 'N/A'.
     */
    public String getSnapshot() {
        if (allRb.isSelected()) return null;
        if (yesRb.isSelected()) return "<> 'N/A' ";

        return "='N/A' ";
    }

    public void setOk(boolean isOk) {
        this.isOk = isOk;
    }
}
