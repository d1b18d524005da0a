/*
 * Shows a dialog that collects the conditions for a patch record query: a start and end time, an
 * ID, a name, an applied flag and a module. Each text field is created on its first getter call
 * and given its default there. initialize assembles the content panel once through getJPanelCfg.
 * After the dialog is hidden, a caller checks isOk() to tell OK from Cancel and then reads the
 * public getters. Those getters hand back whatever text is in the fields, with no trimming,
 * parsing or validation.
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
 * 补丁档案表查询条件设置对话框
 */
public class PatchQueryDlg extends JDialog {
    private static final long serialVersionUID = 1L;
    private JPanel jPanelCfg = null;
    private JLabel patchApplyLb = null;
    private JTextField beginTimeTxt = null;
    private JLabel patchNameLb = null;
    private JTextField endTimeTxt = null;
    private JLabel idLb = null;
    private JLabel moduleLb = null;
    private JTextField idTxt = null;
    private JLabel endTimeLb = null;
    private JTextField patchNameTxt = null;
    private JButton jButtonOK = null;
    private JButton jButtonCancel = null;
    private JLabel beginTimeLb = null;
    private JTextField applyTxt = null;
    private JTextField moduleTxt = null;
    /**
     * Only the OK button sets this to true. Nothing resets it, so an instance that was confirmed
     * once still reports true if it is shown again and then cancelled or closed.
     */
    private boolean isOk = false;

    public PatchQueryDlg(Frame owner) {
        super(owner);
        initialize();
    }

    /**
     * The dialog has a fixed 353×262 size and cannot be resized. setLocation places it at the
     * fixed point 250,200 rather than centring it on the owner.
     */
    private void initialize() {
        this.setSize(353, 262);
        this.setResizable(false);
        // Closing the window disposes the dialog and leaves isOk unchanged, which is false unless
        // OK was pressed earlier.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setTitle(LangResUtil.getInstance().getRes("补丁档案查询"));
        this.setContentPane(getJPanelCfg());
        this.setLocation(250, 200);
    }

    /**
     * Builds the panel only once, and the labels are created here rather than through lazy
     * getters. Each label is followed directly by its field because GridLayout fills cells row by
     * row, left to right. The right border of 80 px narrows the field column.
     */
    private JPanel getJPanelCfg() {
        if (jPanelCfg == null) {
            beginTimeLb = new JLabel(LangResUtil.getInstance().getRes("起始时间") + ":");
            beginTimeLb.setHorizontalAlignment(SwingConstants.RIGHT);
            endTimeLb = new JLabel(LangResUtil.getInstance().getRes("终止时间") + ":");
            endTimeLb.setHorizontalAlignment(SwingConstants.RIGHT);
            idLb = new JLabel(LangResUtil.getInstance().getRes("补丁ID") + ":");
            idLb.setHorizontalAlignment(SwingConstants.RIGHT);
            patchNameLb = new JLabel(LangResUtil.getInstance().getRes("补丁名称") + ":");
            patchNameLb.setHorizontalAlignment(SwingConstants.RIGHT);
            patchApplyLb = new JLabel(LangResUtil.getInstance().getRes("是否已应用") + ":");
            patchApplyLb.setHorizontalAlignment(SwingConstants.RIGHT);
            moduleLb = new JLabel(LangResUtil.getInstance().getRes("模块名称") + ":");
            moduleLb.setHorizontalAlignment(SwingConstants.RIGHT);
            JPanel centerPnl = new JPanel();
            // The row count of 6 matches the six label/field pairs. A 13th component would make
            // GridLayout compute (13 + 5) / 6 = 3 columns and break the pairing, so adding a
            // condition means raising the row count.
            centerPnl.setLayout(new GridLayout(6, 2, 10, 10));
            centerPnl.setBorder(new EmptyBorder(10, 0, 0, 80));
            centerPnl.add(beginTimeLb);
            centerPnl.add(getBeginTimeTxt());
            centerPnl.add(endTimeLb);
            centerPnl.add(getEndTimeTxt());
            centerPnl.add(idLb);
            centerPnl.add(getIdTxt());
            centerPnl.add(patchNameLb);
            centerPnl.add(getPatchNameTxt());
            centerPnl.add(patchApplyLb);
            centerPnl.add(getApplyTxt());
            centerPnl.add(moduleLb);
            centerPnl.add(getModuleTxt());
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
            // 604800000 ms is 7 × 24 × 3600 × 1000, which fits in an int before it is subtracted
            // from the long clock value. The default start is that span before now, written in
            // yyyy-MM-dd HH:mm:ss.
            beginTimeTxt.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 604800000)));// 一周
            beginTimeTxt.setHorizontalAlignment(SwingConstants.LEFT);
        }
        return beginTimeTxt;
    }

    private JTextField getEndTimeTxt() {
        if (endTimeTxt == null) {
            endTimeTxt = new JTextField();
            // The end time defaults to Toolkit.getCurTime(), so its text format comes from Toolkit
            // and not from the pattern used for the start field.
            endTimeTxt.setText(Toolkit.getCurTime());
            endTimeTxt.setHorizontalAlignment(SwingConstants.LEFT);
        }
        return endTimeTxt;
    }

    private JTextField getIdTxt() {
        if (idTxt == null) {
            idTxt = new JTextField();
            idTxt.setHorizontalAlignment(SwingConstants.LEFT);
        }
        return idTxt;
    }

    private JTextField getPatchNameTxt() {
        if (patchNameTxt == null) {
            patchNameTxt = new JTextField();
            patchNameTxt.setHorizontalAlignment(SwingConstants.LEFT);
        }
        return patchNameTxt;
    }

    /**
     * The applied condition is free text with no fixed set of values, and it is returned exactly
     * as typed.
     */
    private JTextField getApplyTxt() {
        if (applyTxt == null) {
            applyTxt = new JTextField();
            applyTxt.setHorizontalAlignment(SwingConstants.LEFT);
        }
        return applyTxt;
    }

    private JTextField getModuleTxt() {
        if (moduleTxt == null) {
            moduleTxt = new JTextField();
            moduleTxt.setHorizontalAlignment(SwingConstants.LEFT);
        }
        return moduleTxt;
    }

    private JButton getJButtonOK() {
        if (jButtonOK == null) {
            jButtonOK = new JButton();
            jButtonOK.setText(LangResUtil.getInstance().getRes("确定"));
            jButtonOK.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The flag is set before the dialog is hidden, so code that runs once the
                    // dialog is no longer visible already sees true.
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
                    // Cancel only hides the dialog and leaves isOk as it was.
                    setVisible(false);
                }
            });
        }
        return jButtonCancel;
    }

    /**
     * Returns the field's current text, including any edits the user made. It gives an empty
     * string when the field was cleared.
     */
    public String getBeginTime() {
        return getBeginTimeTxt().getText();
    }

    public String getEndTime() {
        return getEndTimeTxt().getText();
    }

    public String getId() {
        return getIdTxt().getText();
    }

    public String getPatchName() {
        return getPatchNameTxt().getText();
    }

    /**
     * Returns the text of the applied-flag field.
     */
    public String getApplay() {
        return getApplyTxt().getText();
    }

    public String getModule() {
        return getModuleTxt().getText();
    }

    public boolean isOk() {
        return isOk;
    }

    /**
     * Opens the dialog with no owner frame so it can be viewed on its own.
     */
    public static void main(String[] args) {
        PatchQueryDlg pqd = new PatchQueryDlg(null);
        pqd.setVisible(true);
    }
}
