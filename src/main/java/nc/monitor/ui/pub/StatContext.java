/*
 * Keeps one shared context, created lazily by getInstance, that tracks each open work Stat in a
 * static list and marks one as current. Tab events arrive through changed, which adds, switches to
 * or removes a Stat by matching tab titles to Stat titles. It then calls refreshStat so the
 * registered help and button panels show the current Stat's help text and buttons. Tabs whose
 * title ends in overview are saved through their MultiFramePanel when closed, or when
 * saveOverviewConfig runs. getTitle and addOne keep titles unique with a #n suffix, since tabs are
 * found by their title.
 */
package nc.monitor.ui.pub;

import java.util.ArrayList;
import java.util.StringTokenizer;

import nc.monitor.pub.SortManager;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.pub.interframe.MultiFramePanel;

/**
 * 内部工作状态上下文，记录内部工作状态中的关键内容
 */
public class StatContext implements StatChangeListener {
	private static StatContext context = null;
	/**
	 * Static, so the list is shared across the class; entries stay in the order Stats were added.
	 */
	private static ArrayList<Stat> alStat = new ArrayList<Stat>();
	
	private Stat curWorkStat = null;
	private WorkChangeEvent event = null;
	
	private WorkPanel workPanel = null; //工作面板
	private ButtonPanel buttonPanel = null; //按钮面板
	private HelpPanel helpPanel = null; //帮助面板
	private TreePanel treePanel = null; //树面板
	
	private MainFrame mf = null;// 此处是提供一个接口,使得内部可通过MainFrame调用相应的外部方法
	
	public synchronized static StatContext getInstance(){
		if (context == null){
			context = new StatContext();
		}
		return context;
	}
	
	/**
	 * 根据事件类型关闭、新建或切换面板,然后刷新状态
	 * @param event
	 */
	public void changed(WorkChangeEvent event) {
		// The event is stored first because the pane handlers read its tab index and Stat from it;
		// types other than CLOSED, NEW and SWITCH go straight to the refresh.
		this.event = event;
		String eventtype = event.getEventType();
		if (eventtype.equals("CLOSED")){
			closedPane();
		}else if (eventtype.equals("NEW")){
			newPane();
		}else if (eventtype.equals("SWITCH")){
			switchPane();
		}
		refreshStat(null);
	}
	
	/**
	 * 切换面板
	 */
	private void switchPane(){
		String title = null;

		String tabTitle = null;
		// If reading the tab title throws, tabTitle stays null, no title matches and the current
		// Stat is left unchanged.
		try {
			tabTitle = getWorkPane().getTitleAt(event.getTbidx());
		} catch (Exception e) {
		}
		for(int i=0; i<alStat.size() ; i++){
			title = alStat.get(i).getTitle();
			if (title.equals(tabTitle)){
				curWorkStat = alStat.get(i);
				return;
			}
		}
	}
	
	/**
	 * 新建面板
	 */
	private void newPane(){
		alStat.add(event.getStat());
		curWorkStat = event.getStat();
	}
	
	/**
	 * 关闭面板
	 */
	private void closedPane(){
		//首先删除刷新线程
		String title = null;
		// The title is read at the event's index, so that tab must still be in the pane when this
		// runs.
		String tabTitle = getWorkPane().getTitleAt(event.getTbidx());
		for(int i=0; i<alStat.size() ; i++){
			title = alStat.get(i).getTitle();
			if (title.equals(tabTitle)){
				//删除刷新线程
				alStat.get(i).close();
				//关闭状态面板
				alStat.remove(i);
                // After removal the next current Stat is chosen by index; from [A,B,C], closing C
                // (i=2) picks B, closing B (i=1) picks C, and closing A (i=0) picks B.
                if (alStat.size() != 0){
                    if (alStat.size() -1 != i && i>0){
                        curWorkStat = alStat.get(i-1);
                    }else{
                        curWorkStat = alStat.get(i);
                    }
                }else{
                    curWorkStat = null;
                    // With no Stat left, the current Stat becomes null and the sort cache is
                    // cleared.
                    SortManager.clearCache();
                }
                break;
            }
        }
        if (tabTitle.endsWith("overview")){
            // Overview tabs are saved after their Stat is removed, using the same tab index.
            save(event.getTbidx());
        }		
	}
	
	/**
	 * 最后保存面板状态
	 */
	public void saveOverviewConfig(){
        int count = getWorkPane().getTabCount();
        String title;
        for (int i=0; i<count; i++){
            title = getWorkPane().getTitleAt(i);
            if (title.endsWith("overview")){
                save(i);
            }
        }
    }
	
	/**
	 * 回存到总览数据中
	 * @param idx
	 */
	private void save(int idx){
        try {
            // A component that is not a MultiFramePanel, or a failing save, is only printed and
            // does not stop the caller.
            MultiFramePanel mfp = (MultiFramePanel)getWorkPane().getComponentAt(idx);
            mfp.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * @param stat 更新内部状态信息和按钮
	 */
	public synchronized void refreshStat(Stat stat){
		// A null current Stat is replaced by the argument; a non-null argument is then merged into
		// the current Stat.
		if (curWorkStat == null){
			curWorkStat = stat;
		}
		//补充新的信息
		if (stat != null){
			curWorkStat.refreshStat(stat);
		}
		if (helpPanel != null){
			if (curWorkStat == null){
				helpPanel.setText(null);
			}else{
				helpPanel.setText(curWorkStat==null ? null:curWorkStat.getHelpMsg());
			}
		}
		if (buttonPanel != null){
			if (curWorkStat == null){
				// A fresh Stat has no resource, so its getController builds a DefaultController,
				// which supplies the buttons shown when no tab is current.
				buttonPanel.setButtons(new Stat().getBos());
			}else{
				buttonPanel.setButtons(curWorkStat.getBos());
			}
			
		}
	}
	
	public WorkTabbedPane getWorkPane(){
		return workPanel.getTabbedPane();
	}
	
	public Stat getCurStat(){
		return curWorkStat;
	}
	/**
	 * @param title
	 * @return
	 * 如果相同名字则自动加1
	 */
    public String getTitle(String title){
        // For example, if "Foo" and "Foo#1" are both open, "Foo" becomes "Foo#1" and then, through
        // the recursive call, "Foo#2".
        for(int i=0; i<alStat.size() ; i++){
            if (Toolkit.isEqual(alStat.get(i).getTitle() , title)){
                title = getTitle(addOne(title));
            }
        }
        return title;
    }
    
    /**
     * Splits on '#': "Foo#3" gives "Foo#4" and "Foo" gives "Foo#1"; text after the first '#' must
     * parse as an int or parseInt throws.
     */
    public String addOne(String title){
        StringTokenizer st = new StringTokenizer(title , "#");
        String temp = st.nextElement().toString();
        int num = 0;
        if (st.hasMoreElements()){
            num = Integer.parseInt(st.nextElement().toString()); 
            return temp + "#" + (num+1);
        }
        return title + "#" + 1;
    }
	
	public void setWorkPane(WorkPanel panel){
		workPanel = panel;
	}
	
	public void setHelpMsgPanel(HelpPanel panel){
		this.helpPanel = panel;
	}

	public HelpPanel getHelpMsgPanel(){
		return this.helpPanel;
	}
	
	public void setButtonPanel(ButtonPanel buttonPanel) {
		this.buttonPanel = buttonPanel;
	}

	public ButtonPanel getButtonPanel(){
		return this.buttonPanel;
	}
	
	public TreePanel getTreePanel() {
		return treePanel;
	}

	public void setTreePanel(TreePanel treePanel) {
		this.treePanel = treePanel;
	}
	
	/**
	 * Needs a current Stat; with none, this method and getController throw a NullPointerException.
	 */
	public String getService(){
		return getCurStat().getServiceName();
	}
	
	public IClientController getController(){
		return getCurStat().getController();
	}

	public MainFrame getMf() {
		return mf;
	}

	public void setFrame(MainFrame frame) {
		this.mf = frame;
	}
	
	/**
	 * @param title
	 * @return 返回相应的title对应的index,如果为空则返回-1
	 */
	public int getOverviewIdx(String title){
		if (Toolkit.isEmpty(alStat)){
			return -1;
		}
		for(int i=0 ; i<alStat.size() ; i++){ //如果此资源已经在打开了
			if (alStat.get(i).getTitle().equals(title)){
				return i;
			}
		}
		return -1;
	}
	
	public int getResourceIdx(ServiceResource resource){
		if (Toolkit.isEmpty(alStat)){
			return -1;
		}
		for(int i=0 ; i<alStat.size() ; i++){ //如果此资源已经在打开了
			// Matches by reference, so only the same ServiceResource object counts as already
			// open.
			if (alStat.get(i).getResource() == resource){
				return i;
			}
		}
		return -1;		
	}
}
