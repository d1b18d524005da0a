/*
 * Shows a dialog that collects the start and end times of an operation-log query. It follows the
 * same pattern as the patch query dialog: lazily created fields with default values, a panel built
 * once, and an isOk flag that only the OK button sets. The start time defaults to 24 hours before
 * it is first created and the end time to Toolkit's current time. A caller reads isOk() and the
 * two time strings after the dialog is hidden, and the strings come back unvalidated.
 */
package nc.patchmanager.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import nc.monitor.pub.Toolkit;
import nc.ui.pub.lang.LangResUtil;

/**
 * 操作日志表查询条件设置对话框
 */
public class QueryOperLogDlg extends JDialog {
    private static final long serialVersionUID = 1L;
    private JPanel jPanelCfg = null;
    private JTextField beginTimeTxt = null;
    private JTextField endTimeTxt = null;
    private JLabel endTimeLb = null;
    private JButton jButtonOK = null;
    private JButton jButtonCancel = null;
    private JLabel beginTimeLb = null;
    /**
     * Set only by the OK button and never reset, so a reused instance keeps true after any earlier
     * OK.
     */
    private boolean isOk = false;

    public QueryOperLogDlg(Frame owner) {
        super(owner);
        initialize();
    }

    private void initialize() {
        // The height is 190 rather than 262 because this dialog has only two input rows.
        this.setSize(353, 190);
        this.setResizable(false);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setTitle(LangResUtil.getInstance().getRes("操作日志查询"));
        this.setContentPane(getJPanelCfg());
        this.setLocation(250, 200);
    }

    private JPanel getJPanelCfg() {
        if (jPanelCfg == null) {
            // The colon is part of the resource key itself rather than appended to the looked-up
            // text, so any translation entry must use the key with the colon included.
            beginTimeLb = new JLabel(LangResUtil.getInstance().getRes("起始时间："));
            beginTimeLb.setHorizontalAlignment(SwingConstants.RIGHT);
            endTimeLb = new JLabel(LangResUtil.getInstance().getRes("终止时间："));
            endTimeLb.setHorizontalAlignment(SwingConstants.RIGHT);
            JPanel centerPnl = new JPanel();
            // With 4 components and 3 rows, GridLayout computes (4 + 2) / 3 = 2 columns. The two
            // pairs fill the first two rows and the third row stays empty, adding vertical space.
            centerPnl.setLayout(new GridLayout(3, 2, 10, 10));
            centerPnl.setBorder(new EmptyBorder(20, 0, 0, 80));
            centerPnl.add(beginTimeLb);
            centerPnl.add(getBeginTimeTxt());
            centerPnl.add(endTimeLb);
            centerPnl.add(getEndTimeTxt());
            JPanel southPnl = new JPanel();
            southPnl.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 15));
            southPnl.add(getJButtonOK());
            southPnl.add(getJButtonCancel());
            jPanelCfg = new JPanel();
            jPanelCfg.setLayout(new BorderLayout());
            jPanelCfg.add(centerPnl, BorderLayout.CENTER);
            jPanelCfg.add(southPnl, BorderLayout.SOUTH);
        }
        return jPanelCfg;
    }

    private JTextField getBeginTimeTxt() {
        if (beginTimeTxt == null) {
            beginTimeTxt = new JTextField();
            // 24 × 3600 × 1000 = 86,400,000 ms (one day), computed in int arithmetic without
            // overflow. The text is formatted as yyyy-MM-dd HH:mm:ss.
            beginTimeTxt.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000)));
            beginTimeTxt.setHorizontalAlignment(SwingConstants.LEFT);
        }
        return beginTimeTxt;
    }

    private JTextField getEndTimeTxt() {
        if (endTimeTxt == null) {
            endTimeTxt = new JTextField();
            // The end time defaults to Toolkit.getCurTime(), so its text format comes from Toolkit
            // and not from the start field's pattern.
            endTimeTxt.setText(Toolkit.getCurTime());
            endTimeTxt.setHorizontalAlignment(SwingConstants.LEFT);
        }
        return endTimeTxt;
    }

    private JButton getJButtonOK() {
        if (jButtonOK == null) {
            jButtonOK = new JButton();
            jButtonOK.setText(LangResUtil.getInstance().getRes("确定"));
            jButtonOK.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Setting the flag before hiding means it is already true once the dialog is
                    // no longer visible.
                    isOk = true;
                    setVisible(false);
                }
            });
        }
        return jButtonOK;
    }

    private JButton getJButtonCancel() {
        if (jButtonCancel == null) {
            jButtonCancel = new JButton();
            jButtonCancel.setText(LangResUtil.getInstance().getRes("取消"));
            jButtonCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Cancel only hides the dialog, so isOk keeps its previous value.
                    setVisible(false);
                }
            });
        }
        return jButtonCancel;
    }

    /**
     * Returns the raw field text, which may have been edited into any form or cleared to an empty
     * string.
     */
    public String getBeginTime() {
        return getBeginTimeTxt().getText();
    }

    public String getEndTime() {
        return getEndTimeTxt().getText();
    }

    public boolean isOk() {
        return isOk;
    }

    /**
     * Opens the dialog with no owner frame so it can be viewed on its own.
     */
    public static void main(String[] args) {
        QueryOperLogDlg qold = new QueryOperLogDlg(null);
        qold.setVisible(true);
    }
}
