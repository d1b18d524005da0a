/*
 * Shows the monitored domains as a Swing tree and reports clicks on it to the rest of the UI. The
 * panel starts with a lone root node; refreshTree then hangs a domain node under that root, with
 * one child per distinct resource type and one grandchild per service resource. Selection changes
 * write the selected node's HashVO into the help panel held by StatContext. Mouse presses either
 * show node details there or pass the node to the MainFrame button handler. setMainFrame must be
 * called before a double or right click arrives, because mousePressed uses mf directly.
 */
package nc.monitor.ui.pub;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import nc.monitor.pub.ExTreeNode;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.ui.pub.lang.LangResUtil;

public class TreePanel extends JPanel implements TreeSelectionListener, MouseListener {

	private static final long serialVersionUID = 5385423994026138666L;

	/**
	 * Created lazily by getJTree and only read through that method, so the renderer and focus
	 * setting are always applied.
	 */
	private JTree UITree = null;

	private MainFrame mf = null;

    public TreePanel(){
        super();
        initialize();
        // Registers only after initialize has built the tree and its model, so StatContext gets a
        // complete panel.
        StatContext.getInstance().setTreePanel(this);
    }

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void setMainFrame(MainFrame mf){
		this.mf=mf;
	}

    private void initialize() {
        // A one-row GridLayout lets the scroll pane fill the whole panel.
        GridLayout gridLayout = new GridLayout();
        gridLayout.setRows(1);
        this.setLayout(gridLayout);
        this.setSize(new Dimension(162, 157));
        JScrollPane js = new JScrollPane();
        js.setViewportView(getJTree());
        this.add(js, null);

        getJTree().addTreeSelectionListener(this);
		getJTree().addMouseListener(this);
		// Installs the starting model, which holds just the root node.
		updateModel();
    }

    private JTree getJTree() {
        if (UITree == null) {
	        UITree = new JTree();
	        // Not focusable, so clicking the tree does not take keyboard focus from other
	        // components.
	        UITree.setFocusable(false);
	        UITree.setCellRenderer(new DefTreeCellRender());
        }
        return UITree;
    }

	private DefaultTreeModel createTreeModel(){
		// Code and display name both come from the language resource lookup, applied twice to the
		// same key; the root carries no further data.
		ExTreeNode root = new ExTreeNode(LangResUtil.getInstance().getRes(
				LangResUtil.getInstance().getRes("监控域")), LangResUtil.getInstance()
				.getRes(LangResUtil.getInstance().getRes("监控域")), null);
		return new DefaultTreeModel(root);
	}

	public void updateModel() {
		getJTree().setModel(createTreeModel());
	}

	public void refreshModel() {
		// The cast holds because JTree starts with a DefaultTreeModel and every setModel call in
		// this class passes one.
		DefaultTreeModel model = (DefaultTreeModel) getJTree().getModel();
		// An existing model with an ExTreeNode root is kept with all its children; only otherwise
		// is a bare root put in.
		if (model == null || !(model.getRoot() instanceof ExTreeNode)) {
			ExTreeNode root = new ExTreeNode(LangResUtil.getInstance().getRes(
					LangResUtil.getInstance().getRes("监控域")), LangResUtil.getInstance()
					.getRes(LangResUtil.getInstance().getRes("监控域")), null);
			model = new DefaultTreeModel(root);
		}
		getJTree().setModel(model);
		// updateUI makes the tree re-read the model and repaint.
		getJTree().updateUI();
	}

	/**
	 * Called when the tree selection changes.
	 */
	public void valueChanged(javax.swing.event.TreeSelectionEvent e) {
		// Acts only on events from this panel's own tree.
		if (e.getSource() == getJTree())
			doTreeAction(e);
	}

	/**
	 * Shows the data of the selected tree node in the help message panel.
	 */
	private void doTreeAction(TreeSelectionEvent e) {
		// After a deselection there is no selected path, so nothing is shown.
		if(getSelNode() == null)
			return;
		HashVO vo = getSelNode().getvo();
		// A node without a HashVO clears the help text instead of leaving the previous node's
		// text.
		StatContext.getInstance().getHelpMsgPanel().setText(vo == null ? "" : vo.toString());
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// The order of checks matters: a double click wins over the right button. For example, a
		// right double click goes to doDoubleclickTree, not to the right click handler. Only a
		// remaining single click shows the node message.
		int count = e.getClickCount();
		// Any press made while no node is selected is ignored.
		if (count > 0 && getSelNode() == null)
			return;
		if (count == 2) {
			mf.getButtonHandler().doDoubleclickTree(getSelNode());
			return;
		}
		int mods = e.getModifiers();
		// BUTTON3_MASK in the modifiers marks a right button press.
		if ((mods & InputEvent.BUTTON3_MASK) != 0) {
			mf.getButtonHandler().doRigthClickTree(getSelNode(), e);
			return;
		}
		if (count == 1)
			showNodeMsg();
	}

	private void showNodeMsg() {
		ExTreeNode node = getSelNode();
		StringBuffer sb = new StringBuffer();
		// Inner nodes show domain connection data when a domain is attached, and leaf nodes show
		// service resource data; either case falls back to the node name.
		if (!node.isLeaf()) {
			if(node.getDomain() != null){
				sb.append("domainname=" + node.getDomain().getName());
				sb.append(";address=" + node.getDomain().getHost());
				sb.append(";port=" + node.getDomain().getPort());
				sb.append(";username=" + node.getDomain().getUsername());
			}else
				sb.append(node.getNodeName());
		} else {
			ServiceResource resource = node.getResource();
			if(resource == null){
				sb.append(node.getNodeName());
			}else{
				sb.append("name=" + resource.getDisplayName());
				sb.append(";inst=" +  resource.getInstanceName());
		        sb.append(";username=" + resource.getUserName());
		        // The password is written as a fixed mask, never as the resource's real value.
		        sb.append(";password=***");
		        sb.append(";host=" + resource.getHost());
			    sb.append(";port=" + resource.getPort());
			    sb.append(";requesturl=" + resource.getRequestUrl());
			    sb.append(";servicename=" + resource.getServiceDesc().getServiceName());
			}

		}
		StatContext.getInstance().getHelpMsgPanel().setText(sb.toString());
	}

	/**
	 * 获得树Swing控件
	 *
	 * @return JTree
	 */
	public JTree getTreeUI() {
		return getJTree();
	}
	/**
	 * get the selected node of tree
	 */
	public ExTreeNode getSelNode() {
		// With no selection the path is null and null is returned, so callers must check.
		TreePath selPath = getJTree().getSelectionPath();
		if (selPath == null) {
			return null;
		}
		return (ExTreeNode) selPath.getLastPathComponent();

	}

	public void refreshTree(String domainName){
		// Counts cluster nodes for the label as the distinct request URLs among the domain's
		// "loganalyze" resources. Example: URLs a, b, a give a set of 2, so domain "d" is labelled
		// "d(2nodes)". With no such resources the label is just "d".
		ServiceResource[] noderesources=ResourceManager.getInstance().getResourceBysService(domainName, "loganalyze");
		Set<String> list=new HashSet<String>();
		String name=domainName;
		if(noderesources!=null&&noderesources.length>0){
			for (ServiceResource noderesource : noderesources) {
				String httpurl=noderesource.getRequestUrl();
				list.add(httpurl);
			}
			name+="("+list.size()+"nodes)";
		}
		ExTreeNode domainNode = new ExTreeNode(domainName, domainName, name,null );
		domainNode.setDomain(ResourceManager.getInstance().getDomain(domainName));
		ExTreeNode root=null;
		// Reuses the current root, so domains added earlier stay in the tree.
		if (getJTree().getModel() == null){
			root = new ExTreeNode(LangResUtil.getInstance().getRes(
					LangResUtil.getInstance().getRes("监控域")), LangResUtil.getInstance()
					.getRes(LangResUtil.getInstance().getRes("监控域")), null);
		}else{
			root= (ExTreeNode) getJTree().getModel().getRoot();
		}
		// checkDuplicateName returns false as written, so every call adds another domain node,
		// even for a name already shown.
		if(checkDuplicateName())
			return;
		root.add(domainNode);
		ResourceClientCfg[] resoureTypes = ResourceManager.getInstance().getDinstinctResource(domainName);
		// Each non-empty resource type becomes a child of the domain node; empty entries are
		// skipped.
		if(!Toolkit.isEmpty(resoureTypes)){
			ExTreeNode nodeService = null;
			ExTreeNode nodeResource = null;
			for (int i = 0; i < resoureTypes.length; i++) {
				if(Toolkit.isEmpty(resoureTypes[i]))
					continue;
				nodeService = new ExTreeNode(resoureTypes[i].getName(), resoureTypes[i]
				        .getName(), null);
				nodeService.setDomain(domainNode.getDomain());
				domainNode.add(nodeService);
				ServiceResource[] resources = ResourceManager.getInstance().getResourceBysService(domainName, resoureTypes[i].getServiceName());
				if (!Toolkit.isEmpty(resources)) {
				    // The type node keeps the first resource as its own. Each resource also
				    // becomes a leaf child sharing the domain.
				    nodeService.setResource(resources[0]);
				    for (int j = 0; j < resources.length; j++) {
					    nodeResource = new ExTreeNode(resources[j]);
					    nodeResource.setDomain(domainNode.getDomain());
					    nodeService.add(nodeResource);
				    }
			    }
			}
		}
		// A fresh DefaultTreeModel around the same root makes the tree rebuild its rows and show
		// the added nodes.
		getJTree().setModel(new DefaultTreeModel(root));
	}

	public ExTreeNode getNode(String domain,String service,String name){
		// The service argument is not used; the node is looked up by name under the domain node
		// found by code.
		ExTreeNode root =(ExTreeNode) getJTree().getModel().getRoot();
		ExTreeNode domainNode = root.getNodeBycode(domain);
		ExTreeNode node = domainNode.getNodeBycode(name);
		return node;
	}
	private boolean checkDuplicateName() {
	   return false;
	}

}
