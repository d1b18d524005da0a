/*
 * Manages administrator accounts and the services each may use, through a tree view and an edit
 * dialog backed by remote calls. setServiceResource stores the domain and resource, adds the panel
 * to the work pane, and then builds the tree. Every remote call goes through callRemoteMethod to
 * the privilegemanager service and needs that domain and resource set first. Toolbar clicks go to
 * add, delete or modify. Add and modify open UserDlg, whose confirm button sends the account with
 * addUser and then rebuilds the tree from getAllUser.
 */
package nc.monitor.ui.privilege;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.privilege.UserVO;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.ImageLoader;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;

public class PrivilegeEventHandler extends DefaultEventHandler {

    /**
     * Set by setServiceResource and read by each remote call, so both are null until that method
     * runs.
     */
    ServiceResource resource = null;

    String domain = null;

    /**
     * Map from the latest getAllUser call, keyed by user name; each getUsers call replaces it, and
     * UserDlg reads it to find the account being edited.
     */
    private Map<String, UserVO> users = null;

    private JPanel contentPnl = new JPanel();

    private JTree utree = null;

    /**
     * Service names shown as permission check boxes; fetched on first use and then kept for this
     * handler's lifetime.
     */
    private String[] allServices = null;

    @Override
    public void setServiceResource(String domain, ServiceResource resource, IClientController controller) {
        this.resource = resource;
        this.domain = domain;
        // One localized title serves as the work pane tab, the status title and the help message.
        String title = StatContext.getInstance().getTitle(LangResUtil.getInstance().getRes("权限管理"));
        StatContext.getInstance().getWorkPane().insertPanel(contentPnl, title, false, controller.getIcon());
        Stat stat = new Stat();
        stat.setTitle(title);
        stat.setResource(resource);
        stat.setController(controller);
        stat.setHelpMsg(title);
        stat.setDomain(domain);
        StatContext.getInstance().refreshStat(stat);
        // Runs last because building the tree makes a remote call, which needs the domain and
        // resource set above.
        initPnl();
    }

    @Override
    public void buttonClicked(ButtonEvent be) {
        // Compares the button name with the same localized labels the controller used to create
        // the buttons; a click on any other button does nothing.
        if (be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("增加"))) {
            doAddUser();
        }
        else if (be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("删除"))) {
            doDelUser();
        }
        else if (be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("修改"))) {
            doModifyUser();
        }
    }

    private void initPnl() {
        contentPnl.setLayout(new FlowLayout(FlowLayout.LEFT));
        contentPnl.add(getJTree());
        // Icons depend on leaf state. Service leaves get the privilege icon, and user nodes other
        // than the root get the user icon. A user with no resources is a leaf, so it also shows
        // the privilege icon.
        getJTree().setCellRenderer(new DefaultTreeCellRenderer() {
            private static final long serialVersionUID = 122084908206092292L;

            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                if (leaf) {
                    setIcon(ImageLoader.loadImage("privilege/privilege.png"));
                }
                else if (!value.equals(tree.getModel().getRoot())) {
                    setIcon(ImageLoader.loadImage("privilege/user.png"));
                }
                setBackgroundSelectionColor(null);
                return this;
            }
        });
        updateData();
    }

    /**
     * Returns null when nothing is selected; otherwise the node may be the root, a user or a
     * service leaf.
     */
    public DefaultMutableTreeNode getSelNode() {
        TreePath selPath = getJTree().getSelectionPath();
        if (selPath == null) {
            return null;
        }
        else {
        return (DefaultMutableTreeNode) selPath.getLastPathComponent();
        }
    }

    /**
     * Created lazily once, so the panel, the renderer and every model update work on the same
     * tree.
     */
    private JTree getJTree() {
        if (utree == null) {
            utree = new JTree();
        }
        return utree;
    }

    @SuppressWarnings("unchecked")
    private Map<String, UserVO> getUsers() {
        String method = "getAllUser";
        Class[] paramTypes = new Class[] {};
        Object[] params = new Object[] {};
        users = (Map<String, UserVO>) callRemoteMethod(method, paramTypes, params);
        return users;
    }

    /**
     * Rebuilds the whole tree: a root, one child per user name, and one leaf per resource under
     * each user. For example, user a with {x, y} and user b with none give root → a → x, y and
     * root → b. The old model is replaced.
     */
    public void updateData() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(LangResUtil.getInstance().getRes("管理员"));
        for (String user : getUsers().keySet()) {
            DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode();
            treeNode.setUserObject(user);
            root.add(treeNode);
            // Calls getUsers again, so this lookup uses a freshly fetched map rather than the one
            // being iterated.
            Set<String> res = getUsers().get(user).getResources();
            for (String ser : res) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode();
                node.setUserObject(ser);
                treeNode.add(node);
            }
        }
        getJTree().setModel(new DefaultTreeModel(root));
    }

    private void doAddUser() {
        // A null user leaves the dialog empty, and confirm then creates a new UserVO.
        UserDlg dlg = new UserDlg(null);
        dlg.setVisible(true);
        dlg.pack();
    }

    private String[] getAllServices() {
        if (allServices == null) {
            Class[] paramTypes = new Class[] {};
            Object[] params = new Object[] {};
            allServices = (String[]) callRemoteMethod("getAllService", paramTypes, params);
        }
        return allServices;
    }

    /**
     * The selected node's text is sent as the user name to removeUser, and the tree is then
     * reloaded.
     */
    private void doDelUser() {
        if (getSelNode() == null) {
            return;
        }
        String user = getSelNode().toString();
        String method = "removeUser";
        Class[] paramTypes = new Class[] { String.class };
        Object[] params = new Object[] { user };
        callRemoteMethod(method, paramTypes, params);
        updateData();
    }

    private void doModifyUser() {
        if (getSelNode() == null) {
            return;
        }
        // Pre-fills the dialog from the cached users map, keyed by the selected node's text.
        UserDlg dlg = new UserDlg(getSelNode().toString());
        dlg.setVisible(true);
        dlg.pack();
    }

    /**
     * Wraps the method name, parameter types and arguments in a RequestInfo for the
     * privilegemanager service and posts it to the request URL of this handler's domain. The
     * returned Object is the remote result; callers cast it to the type they expect.
     */
    private Object callRemoteMethod(String method, Class<?>[] paramTypes, Object[] params) {
        RequestInfo request = new RequestInfo();
        request.setDomain(ResourceManager.getInstance().getDomain(domain));
        request.setServiceName("privilegemanager");
        request.setMethodName(method);
        request.setParameter(params);
        request.setParametertypes(paramTypes);
        request.setResource(resource);
        return URLCommuniatcor.remoteCall(request, getDomain(domain).getRequestURL());
    }

    /**
     * Dialog to create or edit one account; vo being null marks creation.
     */
    class UserDlg extends JDialog {
        private static final long serialVersionUID = -5360882395777432681L;

        private JTextField userTx = null;

        private JPasswordField pwdTx = null;

        /**
         * Account being edited; stays null for a new account until confirm creates it.
         */
        private UserVO vo = null;

        /**
         * One check box per service, in getAllServices order; each box's text is the service name,
         * matched against the account's resource names.
         */
        private List<JCheckBox> cbs = new ArrayList<JCheckBox>();

        public UserDlg(String user) {
            super();
            // Looks up the map from the latest getUsers call; a name that is not a key leaves vo
            // null, so the dialog acts as an add.
            if (user != null) {
                vo = getUsers().get(user);
            }
            setPreferredSize(new Dimension(530, 360));
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setLocation(200, 200);
            setLayout(new BorderLayout());
            // getCenBox must run before initData because it creates userTx, pwdTx and the check
            // boxes that initData fills.
            add(getCenBox(), BorderLayout.CENTER);
            add(getBtnPnl(), BorderLayout.SOUTH);
            initData();
        }

        private void initData() {
            if (vo != null) {
                userTx.setText(vo.getUser());
                pwdTx.setText(vo.getPassword());
                Set<String> res = vo.getResources();
                for (JCheckBox cb : cbs) {
                    // Ticks each box whose service name is in the account's resources; resources
                    // without a matching box get no check box.
                    if (res.contains(cb.getText())) {
                        cb.setSelected(true);
                    }
                }
            }
            else {
                return;
            }
        }

        private Box getCenBox() {
            Box box = Box.createVerticalBox();
            box.setBorder(BorderFactory.createTitledBorder(box.getBorder(), LangResUtil.getInstance().getRes("管理员信息")));
            box.add(getUserPnl());
            box.add(getPwdPnl());
            box.add(getPriPnl());
            return box;
        }

        private JPanel getUserPnl() {
            JPanel pnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
            pnl.setAlignmentX(0);
            pnl.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
            pnl.add(new JLabel(LangResUtil.getInstance().getRes("用户：")));
            userTx = new JTextField(10);
            pnl.add(userTx);
            return pnl;
        }

        private JPanel getPwdPnl() {
            JPanel pnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
            pnl.setAlignmentX(0);
            pnl.add(new JLabel(LangResUtil.getInstance().getRes("密码：")));
            pwdTx = new JPasswordField(18);
            pnl.add(pwdTx);
            return pnl;
        }

        private JPanel getPriPnl() {
            // Zero rows with three columns means rows grow as needed; for example, 7 services give
            // 3 rows.
            JPanel pnl = new JPanel(new GridLayout(0, 3));
            pnl.setAlignmentX(0);
            pnl.setBorder(BorderFactory.createTitledBorder(LangResUtil.getInstance().getRes("权限")));
            for (String service : getAllServices()) {
                JCheckBox cb = new JCheckBox(service);
                cbs.add(cb);
                pnl.add(cb);
            }
            return pnl;
        }

        private JPanel getBtnPnl() {
            JPanel pnl = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 10));
            JButton confirmBtn = new JButton(LangResUtil.getInstance().getRes("确定"));
            pnl.setAlignmentX(0);
            confirmBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String user = userTx.getText();
                    String pwd = new String(pwdTx.getPassword());
                    // A blank user name or password shows a message and returns, leaving the
                    // dialog open.
                    if (user == null || user.equals("")) {
                        JOptionPane.showConfirmDialog(mf, LangResUtil.getInstance().getRes("用户名为空！"));
                        return;
                    }
                    else if (pwd == null || pwd.equals("")) {
                        JOptionPane.showConfirmDialog(mf, LangResUtil.getInstance().getRes("密码为空！"));
                        return;
                    }
                    else {
                        // Editing reuses the loaded vo: its resources are cleared and refilled
                        // from the ticked boxes, so unticked services are removed. Both new and
                        // edited accounts are sent through addUser.
                        if (vo == null) {
                            vo = new UserVO(user, pwd);
                        }
                        else {
                            vo.getResources().clear();
                            vo.setUser(user);
                            vo.setPassword(pwd);
                        }
                        for (JCheckBox cb : cbs) {
                            if (cb.isSelected()) {
                                vo.addResource(cb.getText());
                            }
                        }
                        String method = "addUser";
                        Class[] paramterTypes = new Class[] { UserVO.class };
                        Object[] params = new Object[] { vo };
                        callRemoteMethod(method, paramterTypes, params);
                        // Reloads the tree before closing so the panel shows the saved account.
                        updateData();
                        UserDlg.this.dispose();
                    }
                }
            });
            JButton cancelBtn = new JButton(LangResUtil.getInstance().getRes("取消"));
            cancelBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    UserDlg.this.dispose();
                }
            });
            JButton selectAllBtn = new JButton(LangResUtil.getInstance().getRes("全选"));
            selectAllBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Acts only on the dialog's boxes; nothing is sent until confirm.
                    for (JCheckBox cb : cbs) {
                        cb.setSelected(true);
                    }
                }
            });
            JButton clearAllBtn = new JButton(LangResUtil.getInstance().getRes("全消"));
            clearAllBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    for (JCheckBox cb : cbs) {
                        cb.setSelected(false);
                    }
                }
            });
            pnl.add(confirmBtn);
            pnl.add(cancelBtn);
            pnl.add(selectAllBtn);
            pnl.add(clearAllBtn);
            return pnl;
        }
    }

}
