/*
 * Tabbed work area that shows results as tables, text or panels and tells registered listeners
 * about tab changes. Insert methods wrap content in a TablePanel, EditorPanel or scroll pane,
 * optionally inside a split pane whose bottom is another tabbed pane, then add and select the tab.
 * Update and append methods act on the selected tab (or the top of its split) or on a tab found by
 * title. Where they can, they swap data into the existing HashVOTableModel. Adding, switching and
 * closing tabs fire NEW, SWITCH and CLOSED WorkChangeEvents to the StatChangeListener list.
 */
package nc.monitor.ui.pub;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.SortManager;
import nc.monitor.pub.Toolkit;
import nc.ui.pub.beans.ExtTabbedPane;
import nc.ui.pub.beans.event.CloseTabEvent;
import nc.ui.pub.beans.event.CloseTabListener;

public class WorkTabbedPane extends ExtTabbedPane implements CloseTabListener,
ChangeListener{

	private static final long serialVersionUID = -5154435928212725041L;

	/**
	 * Listeners are called in the order they were added; an empty list makes firedChanged return
	 * at once.
	 */
	private ArrayList<StatChangeListener> alListener=new ArrayList<StatChangeListener>();

    /**
     * A row cap that is given to a HashVOTableModel only when insertVosByTp creates one; it stays
     * -1 until setMaxRowCount is called.
     */
    private int maxRowCount = -1;

	public void addStatChangeListener(StatChangeListener l){
		alListener.add(l);
	}

	public WorkTabbedPane() {
		super();
		// Scroll layout keeps many tabs on one row instead of wrapping them.
		this.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		// Close requests from the tab headers come back to closeTab.
		this.addCloseTabListener(this);
	}

	/**
	 * Notifies listeners, adds the tab and selects it.
	 */
	public void addTab(String title, Component component, Icon icon) {
		// The NEW event fires before the tab exists, and its index is the old last index. Example:
		// with 2 tabs the event carries 1, while the new tab lands at 2.
		firedChanged(WorkChangeEvent.NEW,getTabCount()-1,getAddStat(title,component));
		super.addTab(title, icon, component);
		// Selecting the new tab also triggers stateChanged when the pane listens to itself, as
		// WorkPanel sets up.
		this.setSelectedIndex(getTabCount()-1);
	}

	public void addTab(String title, Component component, Icon icon ,Stat stat) {
		firedChanged(WorkChangeEvent.NEW,getTabCount()-1,stat);
		super.addTab(title, icon, component);
		this.setSelectedIndex(getTabCount()-1);
	}

	public Stat getAddStat(String title,Component comp){
		// Only the title is filled in; the component is not stored in the Stat.
		Stat stat =new Stat();
		stat.setTitle(title);
		return stat;
	}

	public void firedChanged(String type,int tabidx,Stat stat){
		if(alListener.size()==0)
			return;
		WorkChangeEvent event=new WorkChangeEvent(type,null,tabidx,stat);
		if(type.equals(WorkChangeEvent.CLOSED)){
			// For CLOSED the source is the component selected at firing time, which is the closing
			// tab only if that tab is selected.
			event.setSource(this.getSelectedComponent());
		}
		for(int i=0;i<alListener.size();i++){
			alListener.get(i).changed(event);
		}
	}

	public void firedChanged(String type,ChangeEvent e,int tabid,Stat stat){
		if(alListener.size()==0)
			return;
		WorkChangeEvent event=new WorkChangeEvent(type,e,tabid,stat);
		for(int i=0;i<alListener.size();i++){
			alListener.get(i).changed(event);
		}
	}

	public void insertVOs(HashVO[] vos, String title,boolean bSplit,
			JPopupMenu popMenu,Icon icon) {
		TablePanel tp = ComponentCreator.createNewTablePanel();
		if (popMenu != null)
			tp.setPopMenu(popMenu);
		if (!Toolkit.isEmpty(vos)) {
			// Column widths are set only when there is data; an empty result keeps the panel's
			// current model.
			tp.getJTable().setModel(new HashVOTableModel(vos));
			setTableColWidth(tp);
		}
		if (bSplit) {
			JSplitPane split = ComponentCreator.createJSplitPane(tp);
			split
					.setBottomComponent(ComponentCreator
							.createJTabbedPaneBottom(null, null));
			addTab(title, split,icon);
		} else
			addTab(title, tp, icon);
        SortManager.getSortManager(tp.getJTable());
	}

	private void setTableColWidth(TablePanel tp) {
		// Auto resize is turned off on every call, even when widths were set before.
		tp.getJTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		if (!tp.isColWidthInit()) {
			JTable table = tp.getJTable();
			int size = table.getColumnCount();
			int width = 75;
			// With fewer than 15 columns, the columns share the pane's current width equally;
			// otherwise each gets 75 pixels. Example: a 900-pixel pane with 6 columns gives 150
			// each, while 20 columns give 75 each and need horizontal scrolling.
			if (size < 15)
				width = this.getWidth() / size;
			for (int i = 0; i < size; i++)
				table.getColumnModel().getColumn(i).setPreferredWidth(width);
			// The flag keeps later updates from resetting widths; methods that clear the data
			// reset it.
			tp.setColWidthInit(true);
		}
	}

	public void insertPanel(JPanel tp, String title,boolean bSplit,Icon icon) {
		if(bSplit){
			JSplitPane split = ComponentCreator
			.createJSplitPane(tp);
			split
			.setBottomComponent(ComponentCreator
					.createJTabbedPaneBottom(null, null));
			addTab(title,split,icon);

		}else {
			// Non-split panels get a scroll pane with a 300 by 500 preferred size and a 200 by 200
			// panel inside, so larger content scrolls.
			JScrollPane pane = new JScrollPane(tp);
			pane.setAutoscrolls(true);
			pane.getViewport().setSize(300, 500);
			pane.setPreferredSize(new Dimension(300, 500));
			tp.setPreferredSize(new Dimension(200, 200));
			pane.revalidate();
			tp.revalidate();
			addTab(title, pane, icon);
		}
	}

	public void insertPanel(JPanel tp, String title,boolean bSplit) {
		insertPanel(tp, title, bSplit, null);
	}

	public void insertText(String text, String title,boolean bSplit,Icon icon) {
		EditorPanel ep = ComponentCreator.createNewEditorPanel();
		// Empty text leaves the editor blank.
		if (!Toolkit.isEmpty(text))
			ep.getJTextArea().setText(text);
		if(bSplit){
		JSplitPane split = ComponentCreator.createJSplitPane(ep);
		split.setBottomComponent(ComponentCreator.createJTabbedPaneBottom(null,
				null));
		addTab(title, split,icon);
		}else
			addTab(title,ep,icon);
	}

	public void updateVosCurIdx(HashVO[] vos,boolean error){
		TablePanel tp=getTable();
		if(tp==null)
			return;
		// Error results are drawn in red, including selected rows. Otherwise black is restored,
		// since the colour stays set on the table.
		if(error){
			tp.getJTable().setForeground(Color.red);
			tp.getJTable().setSelectionForeground(Color.red);
		}else{
			tp.getJTable().setForeground(Color.black);
			tp.getJTable().setSelectionForeground(Color.black);
		}
		updateVosByTp(tp, vos);
	}

	public void insertVosByRow(TablePanel tp,int row,HashVO[] vos) throws Exception{
	   insertVosByRow(tp,vos,false,row);
	}

	public void updateVosCurIdx(HashVO[] vos){
		updateVosCurIdx(vos, false);
	}
	public void insertVosByRow(TablePanel tp,HashVO[] vos,boolean error,int row) throws Exception{
		if(tp==null)
			return;
		if(error){
			tp.getJTable().setForeground(Color.red);
			tp.getJTable().setSelectionForeground(Color.red);
		}else{
			tp.getJTable().setForeground(Color.black);
			tp.getJTable().setSelectionForeground(Color.black);
		}
		insertVosByTp(tp, vos,row);
	}

	public void updateVosByTp(TablePanel tp,HashVO[] vos){
	    if (tp == null)
			return;
		// An empty or null array clears the table and resets the width flag, so the next data
		// recomputes the widths.
		if(Toolkit.isEmpty(vos)){
			tp.getJTable().setModel(new HashVOTableModel(null));
			tp.setColWidthInit(false);
		}else{
			// A new model is built when the table has no HashVOTableModel or its model has no
			// rows. Otherwise the existing model takes the rows through setVos, and updateUI
			// refreshes the table.
			if (!(tp.getJTable().getModel() instanceof HashVOTableModel)||tp.getJTable().getModel().getRowCount()<=0){
				tp.getJTable().setModel(new HashVOTableModel(vos));
			}else{
				((HashVOTableModel)tp.getJTable().getModel()).setVos(vos);
			    tp.getJTable().updateUI();
			}
			setTableColWidth(tp);
			if(!Toolkit.isEmpty(vos))
				SortManager.getSortManager(tp.getJTable());
        }
	}

	public void insertVosByTp(TablePanel tp,HashVO[] vos,int row) throws Exception{
	    if (tp == null)
			return;
		// Unlike updateVosByTp, empty input leaves the table untouched.
		if(Toolkit.isEmpty(vos)){
		    return;
		}else{
			if (!(tp.getJTable().getModel() instanceof HashVOTableModel) || tp.getJTable().getModel().getRowCount()<=0){
                HashVOTableModel hsmodle = new HashVOTableModel(vos);
                // maxRowCount is applied only to this freshly made model; an existing model keeps
                // its own setting.
                hsmodle.setMaxRowCount(maxRowCount);
				tp.getJTable().setModel(hsmodle);
            }else{
				((HashVOTableModel)tp.getJTable().getModel()).insertVos(row,vos);
				tp.getJTable().updateUI();
			}
			setTableColWidth(tp);
        }
	}

	public void updateTextCurIdex(String text){
		if(getEditor()==null)
			return;
		getEditor().getJTextArea().setText(text);
	}

	public void appendTextCurIdex(String text){
	    if(getEditor()==null)
            return;
        // A newline goes before the text only when the area already holds text, so there is no
        // leading blank line.
        if(Toolkit.isEmpty(getEditor().getJTextArea().getText()))
            getEditor().getJTextArea().append(text);
        else
            getEditor().getJTextArea().append("\n"+text);
	}

	public boolean updateVosCurIdx(HashVO[] vos,String title){
		// getTable(title) selects the matching tab while it searches. The method returns false
		// when no tab with this title holds a TablePanel directly, which excludes split tabs.
		TablePanel tp=getTable(title);
		if(tp==null)
			return false;
		if(Toolkit.isEmpty(vos)){
			tp.getJTable().setModel(new HashVOTableModel(null));
			tp.setColWidthInit(false);
			return true;
        }else{
			if (!(tp.getJTable().getModel() instanceof HashVOTableModel)||tp.getJTable().getModel().getRowCount()<=0){
				tp.getJTable().setModel(new HashVOTableModel(vos));
			}else{
				((HashVOTableModel)tp.getJTable().getModel()).setVos(vos);
			    tp.getJTable().updateUI();
			}
			setTableColWidth(tp);
        }
		if(tp==this.getSelectedComponent())
			this.setTitleAt(this.getSelectedIndex(), title);
		if(!Toolkit.isEmpty(vos))
			SortManager.getSortManager(tp.getJTable());
		return true;
	}

	public void updateTextCurIdex(String text,String title){
		this.getEditor(title).getJTextArea().setText(text);
		// Setting the caret to 0 scrolls the text back to the top.
		this.getEditor(title).getJTextArea().setCaretPosition(0);
	}

	public TablePanel getTable(String title){
		int count=this.getTabCount();
		for(int i=0;i<count;i++){
			// Only the first tab whose title matches and whose component is a TablePanel is used;
			// a matching tab with other content is skipped.
			if(Toolkit.isEqual(title, this.getTitleAt(i))){
				Component comp=this.getComponentAt(i);
				if(comp instanceof TablePanel){
					this.setSelectedIndex(i);
					return (TablePanel)comp;
				}
			}
		}
		return null;
	}

	public EditorPanel getEditor(String title){
		int count=this.getTabCount();
		for(int i=0;i<count;i++){
			if(Toolkit.isEqual(title, this.getTitleAt(i))){
				Component comp=this.getComponentAt(i);
				if(comp instanceof EditorPanel){
					return (EditorPanel)comp;
				}
			}
		}
		return null;
	}

	public EditorPanel getEditor(){
		// For a split tab the content sits in the split's top component, and the bottom holds the
		// foot tabbed pane.
		if(isSplit()){
			Component comp=this.getSplit().getTopComponent();
			if(comp instanceof EditorPanel)
				return (EditorPanel)comp;
			else
				return null;
		}
		// With no tabs there is no selected component and null is returned.
		Component comp=this.getSelectedComponent();
		if(comp instanceof EditorPanel)
			return (EditorPanel)comp;
		else
			return null;
	}

	public TablePanel getTable(){
		if(isSplit()){
			Component comp=this.getSplit().getTopComponent();
			if(comp instanceof TablePanel)
				return (TablePanel)comp;
			else
				return null;
		}
		Component comp=this.getSelectedComponent();
		if(comp instanceof TablePanel)
			return (TablePanel)comp;
		else
			return null;
	}

	public boolean isSplit(){
		return this.getSelectedComponent() instanceof JSplitPane;
	}

	public JSplitPane getSplit(){
		if(this.isSplit()){
			// Gives the same component as getSelectedComponent, since isSplit has checked that it
			// is a JSplitPane.
			return (JSplitPane)super.getComponentAt(this.getSelectedIndex());
		}else
			return null;
	}

	public WorkTabbedPane getFootTabbedPane(){
		if(isSplit()){
			Component comp=this.getSplit().getBottomComponent();
			if(comp instanceof WorkTabbedPane)
				return (WorkTabbedPane)comp;
			else
				return null;
		}else
			return null;
	}

	public void stateChanged(ChangeEvent e) {
	    // The cast holds because WorkPanel registers the pane as its own change listener.
	    WorkTabbedPane pane= (WorkTabbedPane)e.getSource();
	    int idx=pane.getSelectedIndex();
		WorkChangeEvent event=new WorkChangeEvent(WorkChangeEvent.SWITCH,e,idx,null);
		// StatContext is told directly and then again through the listener list. When WorkPanel
		// built the pane, StatContext is also in that list and receives both events.
		StatContext.getInstance().changed(event);
		firedChanged(WorkChangeEvent.SWITCH,e,idx,null);
	}

	public void closeTab(CloseTabEvent e) {
		int tabNumber=e.getTabIndex();
		if(tabNumber<0)
			return;
		// CLOSED fires before removeTabAt, so listeners can still reach the tab; a negative index
		// from the close event is ignored above.
		firedChanged(WorkChangeEvent.CLOSED,tabNumber,null);
		removeTabAt(tabNumber);
	}

    public void setMaxRowCount(int maxRowCount) {
        this.maxRowCount = maxRowCount;
    }
}
