/*
 * Swing tree node that adds a code, a name and a description to the displayed user object, plus an
 * optional HashVO payload, a ServiceResource and a Domain. The constructors fill the name and the
 * description from the same argument. The ServiceResource constructor uses the resource's display
 * name for the label and for all three strings. getNodeBycode searches the subtree below a node
 * for a given code.
 */
package nc.monitor.pub;

import javax.swing.tree.DefaultMutableTreeNode;

import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.pub.Domain;

public class ExTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;
	private String m_nodeCode, m_nodeName, m_nodeDesc;

	private HashVO m_vo = null;
	private ServiceResource resource = null;
	private Domain domain = null;

	public Domain getDomain() {
		return domain;
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	public ExTreeNode() {
		super(null);
	}

	public String getNodeCode() {
		return m_nodeCode;
	}

	public void setNodeCode(String code) {
		m_nodeCode = code;
	}

	public String getNodeDesc() {
		return m_nodeDesc;
	}

	public void setNodeDesc(String desc) {
		m_nodeDesc = desc;
	}

	public String getNodeName() {
		return m_nodeName;
	}

	public void setNodeName(String name) {
		m_nodeName = name;
	}

	public HashVO getvo() {
		return m_vo;
	}

	public void setvo(HashVO m_vo) {
		this.m_vo = m_vo;
	}

	public ExTreeNode(String code, String name, String displayname, ServiceResource resource) {
		super(displayname);
		m_nodeCode = code;
		m_nodeDesc = name;
		m_nodeName = name;
		this.resource = resource;
	}

	public ExTreeNode(String code, String name, ServiceResource resource) {
		super(name);
		m_nodeCode = code;
		m_nodeDesc = name;
		m_nodeName = name;
		this.resource = resource;
	}

	public ExTreeNode(ServiceResource resource) {
		super(resource.getDisplayName());
		m_nodeCode = resource.getDisplayName();
		m_nodeDesc = resource.getDisplayName();
		m_nodeName = resource.getDisplayName();
		this.resource = resource;
	}

	/**
	 * A node counts as a value node exactly when a HashVO has been attached through setvo.
	 */
	public boolean isValueNode() {
		if (m_vo != null) {
			return true;
		}
		return false;
	}

	/**
	 * Depth-first, pre-order search: this node is tested first, then each child's subtree in child
	 * order, so the first match in that order wins. Returns null when nothing matches. Every
	 * descendant must be an ExTreeNode, or the cast throws ClassCastException.
	 */
	public ExTreeNode getNodeBycode(String code) {
		if (Toolkit.isEqual(code, getNodeCode())) {
			return this;
		} else {
			int count = this.getChildCount();
			for (int i = 0; i < count; i++) {
				ExTreeNode node = (ExTreeNode) this.getChildAt(i);
				ExTreeNode node1 = node.getNodeBycode(code);
				if (node1 != null) {
					return node1;
				}
			}
			return null;
		}
	}

	public ServiceResource getResource() {
		return resource;
	}

	public void setResource(ServiceResource resource) {
		this.resource = resource;
	}
}
