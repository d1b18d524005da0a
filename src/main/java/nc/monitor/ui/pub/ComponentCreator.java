/*
 * Static factory methods that build shared Swing pieces of the monitor UI: a vertical split pane
 * with an empty tabbed pane below, tabbed panes, editor and table panels, and a panel whose popup
 * offers one save-image item. Every item of a popup built here gets the same DefaultEventHandler
 * as listener, and a JMenuItem's action command defaults to its text.
 */
package nc.monitor.ui.pub;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import nc.monitor.pub.Toolkit;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

public class ComponentCreator {
	static public JSplitPane createJSplitPane(Component topComp) {
		JSplitPane jSplitPane = new JSplitPane();
		jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);		
		jSplitPane.setDividerSize(2);
		// The top component gets the first 150 pixels; the bottom starts as an empty tabbed pane
		// for later tabs.
		jSplitPane.setDividerLocation(150);	
		jSplitPane.setBottomComponent(createJTabbedPaneBottom(null,null));
		jSplitPane.setTopComponent(topComp);
		jSplitPane.setOneTouchExpandable(true);
		return jSplitPane;
	}
	static public WorkTabbedPane createJTabbedPaneBottom(String title,Component comp){
		WorkTabbedPane jTabbedPaneBottom = new WorkTabbedPane();	
		jTabbedPaneBottom.setTabPlacement(JTabbedPane.TOP);
		// A tab is added when either argument is given, so a title with a null component still
		// creates a tab.
		if(title != null || comp != null ){
			jTabbedPaneBottom.addTab(title, comp);		
		}
		return jTabbedPaneBottom;
	}
	static public EditorPanel createNewEditorPanel(){
		EditorPanel editor=new EditorPanel();		
		return editor;
	}
	static public TablePanel createNewTablePanel(){
		TablePanel tblpnl=new TablePanel();		
		return tblpnl;
	}
	static public JPanel createGraphPanel(final DefaultEventHandler eventHandler){
		JPanel panel=new JPanel();
		final DefaultEventHandler ehandler=eventHandler;
		MouseAdapter ma=new MouseAdapter(){
			// A new popup is built on each press; it is shown only when the modifiers carry
			// META_MASK, which AWT also sets for the right mouse button.
			public void mousePressed(MouseEvent evt) {
				JPopupMenu popMenu=ComponentCreator.createPopMenu(new String[]{LangResUtil.getInstance().getRes("保存图片")}, ehandler);
				int mods = evt.getModifiers();
				if ( (mods & InputEvent.META_MASK) != 0 )
				{
					popMenu.show(evt.getComponent(),evt.getX(),evt.getY());
				}
			}
		};
		panel.addMouseListener(ma);
		
		return panel;
	}
	
	public static void addChildButton(ButtonObject b1,ButtonObject [] bs){
		if(bs==null||b1==null)
			return;
		for(int i=0;i<bs.length;i++)
			b1.addChildButton(bs[i]);
	}
	public static JPopupMenu createPopMenu(String []functions,DefaultEventHandler eventHandler){
		// Returns null for an empty list, so callers must check before showing the menu.
		if(Toolkit.isEmpty(functions))
			return null;
		JPopupMenu pop = new JPopupMenu();
		for(int i=0;i<functions.length;i++){
			JMenuItem item=new JMenuItem(functions[i]);			
			item.addActionListener(eventHandler);
			pop.add(item);
		}
		return pop;
	}
}
