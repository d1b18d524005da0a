/*
 * Tree cell renderer that keeps the default look but swaps the icon for nodes tied to a monitored
 * service. For such a node it looks up the service's controller class name, instantiates that
 * IClientController through the context class loader on every render, and uses its icon.
 */
package nc.monitor.ui.pub;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import nc.monitor.pub.ExTreeNode;

public class DefTreeCellRender extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;
	
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel,expanded, leaf, row, hasFocus);
			
			if(!(value instanceof ExTreeNode)) return this;
			ExTreeNode node = (ExTreeNode)value;
			if(node.getResource()== null) return this;
			String servicename = node.getResource().getServiceName();
			Icon icon = null;
			
			String implementclass = ResourceManager.getInstance().getResourceCfg(servicename).getController();
			if(implementclass == null)return this;
			try {
				IClientController controller = (IClientController)Thread.currentThread().getContextClassLoader().loadClass(implementclass).newInstance();
			    icon  = controller.getIcon();
			}catch(Exception e) {
				e.printStackTrace();
				icon = getLeafIcon();
			}
		    // The leaf icon is used when loading fails or the controller returns no icon.
		    if(icon == null)icon = getLeafIcon();
		    setIcon(icon);
			return this;
		}
}
