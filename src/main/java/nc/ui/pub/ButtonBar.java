/*
 * Builds a horizontal bar of menu buttons from a tree of ButtonObject nodes and passes clicks on
 * to registered IButtonListener instances. setButtons clears the bar and filters the top-level
 * nodes. addButton then creates a MenuButton for each, and generateNewPopupMenu builds nested
 * popup menus for nodes that have children. Two hash tables link each node's internal tag to its
 * component and each component's tag back to its node. Mouse, action and focus events from the
 * created buttons and menu items come back to this panel, which highlights buttons, opens popups
 * and posts a ButtonEvent later on the event thread for leaf nodes. Keyboard navigation uses
 * receivFocus, moveFocusLeft/Right, focusEnter and actionDownkey, which share m_currenFoucsBtn and
 * the focus flag and reuse the highlight code through synthetic mouse events.
 */
package nc.ui.pub;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import nc.ui.pub.beans.UIButton;
import nc.ui.pub.beans.UIPanel;
import nc.ui.pub.beans.UIPopupMenu;
import nc.ui.pub.ccp.ClientCtrlParas;
import nc.vo.pub.lang.UFBoolean;

/**
 * The panel registers itself as mouse, action and focus listener on every button and menu item it
 * creates, so each handler below must first check which kind of component fired the event.
 */
public class ButtonBar extends UIPanel implements java.awt.event.MouseListener, ActionListener ,FocusListener{

	private static final long serialVersionUID = 1L;
	/**
	 * These ids match the cases in ButnBarAction.actionPerformed: 0 toggles focus, 1 activates, 2
	 * and 3 move right and left, 4 opens the focused button's popup.
	 */
	private final int BUTTONBAR_FOCUS = 0;
    private final int BUTTONBAR_FOCUS_ENTER = 1;
    private final int BUTTONBAR_MOVE_RIGHT = 2;
    private final int BUTTONBAR_MOVE_LEFT = 3;
    private final int BUTTONBAR_SHOW_POPMENU = 4;
    /**
     * Wraps one keyboard navigation command as a Swing action, so an input map can bind a key to
     * it; the id chosen at construction selects which bar method runs.
     */
    private class ButnBarAction extends AbstractAction
    {
        private int actionId = -1;
        public ButnBarAction(int actionId)
        {
            super();
            this.actionId = actionId;
        }
        public void actionPerformed(ActionEvent e)
        {
            switch (actionId)
            {
                case 0:
                    receivFocus();
                    break;
                case 1:
                    focusEnter();
                    break;
                case 2:
                    moveFocusRight();
                    break;
                case 3:
                    moveFocusLeft();
                    break;
                case 4:
                    actionDownkey();
                    break;
            }
        }
    }

    /**
     * Action bound to a single ButtonObject. It runs the node only when the node and all of its
     * ancestors pass canExe.
     */
    private class ButnObjAction extends AbstractAction
    {
        private ButtonObject bo = null;
        /**
         * Walks from the node up through getParent. Each level must be found in the current
         * m_aryObjs tree by code and must be enabled, visible and powered. The walk stops at the
         * first failure or at the root, so a hidden parent blocks all of its children.
         */
        private boolean canExe(ButtonObject bo){
			ButtonObject parentBO  = bo ;
			boolean b = true ;
			do{
				b = isExist(parentBO,m_aryObjs);
				if (b) {
					b =parentBO.isEnabled()&&parentBO.isVisible()&&parentBO.isPower();
				}
				parentBO = parentBO.getParent();
			}while(parentBO!=null&&b);
			return b;
		}
		public ButnObjAction(ButtonObject bo)
        {
            super();
            this.bo = bo;
        }
        /**
         * A null or empty m_aryObjs means no buttons are installed yet, so nothing is looked up or
         * fired.
         */
        public void actionPerformed(ActionEvent e)
        {
        	if(m_aryObjs==null||m_aryObjs.length==0)
        		return ;
			if (canExe(bo)) {
				// A leaf posts its event directly. A node with children closes any open popup and
				// opens the popup of the component mapped to its tag.
				if(bo.getChildren().size()==0){
					firePostEvent(new ButtonEvent(bo));
				}else{
					hidePopupMenu();
             showPopupMenu(m_hashButtonToLabelReflect.get(bo.getInternalTag()));
				}
			}
           
        }
		
		/**
		 * Depth-first search by code, not by identity, through the top-level array and each node's
		 * child group. It returns on the first match, and a null array counts as empty.
		 */
		private boolean isExist(ButtonObject bo, ButtonObject[] aryBO) {
			boolean isFind = false;
			int count = aryBO == null ? 0 : aryBO.length;
			for (int i = 0; i < count; i++) {
				isFind = bo.getCode().equals(aryBO[i].getCode());
				if (!isFind && aryBO[i].getChildren().size() > 0) {
					isFind = isExist(bo, aryBO[i].getChildButtonGroup());
				}
				if (isFind) {
					break;
				}
			}
			return isFind;
		}
    }
	ArrayList alUnion = null;

	// 防止按钮事件重复执行
	private boolean isDoing = false;

	/**
	 * 按钮或菜单项被点击时触发对应的ButtonObject事件
	 */
	public void actionPerformed(ActionEvent e) {
		// The event timestamp is captured now so that the deferred ButtonEvent below carries the
		// time of the click, not the time the runnable runs.
		final long t1 = e.getWhen();
		Object o = e.getSource();
		// Only components created by this bar implement IMenuButtonTag. A component that owns a
		// popup opens it; any other component has its hover border and background reset.
		if (o instanceof IMenuButtonTag) {
			IMenuButtonTag tag = (IMenuButtonTag) o;
			if (tag.getPopupMenu() != null) {
				showPopupMenu(o);
			} else {
				AbstractButton ab = (AbstractButton) o;
				ab.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
				ab.setBackground(this.getBackground());
			}
			// The component's own tag is the key into m_hashLabelToButtonReflect. An unknown tag,
			// or a node that is disabled or hidden, ends handling after the visual change above.
			final ButtonObject bo = (ButtonObject) m_hashLabelToButtonReflect.get(tag.getInternalTag());
			if (bo != null) {
				if (!bo.isEnabled() || !bo.isVisible())
					return;
				// The node's selected state is copied from the checkbox item. In an exclusive
				// group, the loop compares by reference and clears every other child of the same
				// parent.
				if (o instanceof MenuCheckboxItem) {
					bo.setSelected(((MenuCheckboxItem) o).isSelected());
					// In exclusive mode, selecting one checkbox item clears every other
					// sibling.
					if (bo.getParent() != null && bo.getParent().isExclusiveMode()) {
						for (int i = 0; i < bo.getParent().getChildCount(); i++) {
							if (bo.getParent().getChildButtonGroup()[i] != bo) {
								bo.getParent().getChildButtonGroup()[i].setSelected(false);
							}
						}
					}
				}
				// Only leaf nodes fire. Nodes with children act only through the popup that was
				// opened above.
				if (bo.getChildCount() <= 0) {
					// isDoing drops a second click that arrives before the first runnable has run.
					// It is set here and cleared in the runnable's finally block, both on the
					// event thread.
					if (isDoing)
						return;
					isDoing = true;
					Runnable run = new Runnable() {
						public void run() {
							try {
								// A union node does not post its own event; it posts one event per
								// node in getUnionFuncBtns, in list order, without the click
								// timestamp.
								if (bo.isUnionFunc()) {
									ArrayList alUnionfunc = bo.getUnionFuncBtns();
									Iterator it = alUnionfunc.iterator();
									while (it.hasNext()) {
										firePostEvent(new ButtonEvent((ButtonObject) it.next()));
									}
									return;
								}
								firePostEvent(new ButtonEvent(bo, t1));
							} catch (Exception ee) {
								ee.printStackTrace();
							} finally {
								// Clearing the flag in finally, which also runs after the early
								// return for union nodes, keeps an exception in a listener from
								// blocking all later clicks.
								isDoing = false;
							}
						}
					};
					// Deferring to invokeLater lets the current event finish repainting the button
					// before listeners run their possibly long work.
					SwingUtilities.invokeLater(run);
				}
			}
		}
	}

	/**
	 * ButtonBar 构造子注解。
	 */
	public ButtonBar(JPanel frame) {
		super();
		// m_frame must be set before any call to receivFocus, which reads the currently focused
		// component inside this panel.
		m_frame = frame;
		init();
	}

  private JPanel m_frame=null;
	private void regiKeyMap(ButtonObject bo,JComponent com) {
	}
	
	private void regDefaultKeyMap(ButtonObject bo,JComponent com){
	}
	/**
	 * Walks the top-level nodes and one level of their children, passing each to the registration
	 * helpers with the target component; deeper descendants are not visited.
	 */
	public void regAllKeyMap(JComponent com) {
		int count = m_aryObjs == null ? 0 : m_aryObjs.length;
		for(int i=0;i<count;i++) {
			ButtonObject bo = m_aryObjs[i];
			regiKeyMap(bo,com);
			regDefaultKeyMap(bo,com);
			if ( bo.getChildCount()>0){
				ButtonObject[] bos = bo.getChildButtonGroup();
				for(int j=0; j < bos.length; j++){
					regiKeyMap(bos[j],com);
				}
			}
		}
	}

	/**
	 * A node without children gets a plain MenuButton. A node with children gets a MenuButton
	 * built with the second argument true and a popup generated from its child tree.
	 */
	private void addButton(ButtonObject bo) {
		MenuButton button = null;
		if( bo.getChildren().size() == 0){
 		 button = new MenuButton(bo.getName());
		}
		else{
			button = new MenuButton(bo.getName(),true);
			// generateNewPopupMenu also fills both tag maps for every descendant item, so child
			// nodes can be looked up just like top-level ones.
			button.setPopupMenu(generateNewPopupMenu(bo));
		}
		button.setOpaque(false);
		button.setBackground(new java.awt.Color(13096183));
		button.setBorder(new EmptyBorder( 1,1,1,1));
		button.setCursor(new Cursor(Cursor.HAND_CURSOR));

		// Both directions are stored: the node tag finds the component for updates and popups, and
		// the component tag finds the node in event handlers.
		m_hashButtonToLabelReflect.put(bo.getInternalTag(), button);
		m_hashLabelToButtonReflect.put(button.getInternalTag(), bo);
		add(button, button.getName());
		updateButton(bo);
		button.addMouseListener(this);
		button.addActionListener(this);
        button.addFocusListener(this);
        
        // A preferred width of 0 falls back to the current size. The result is added to
        // m_BtnBarWidth, which setButtons and updateButton use as the bar's width.
        int btnwidth=button.getPreferredSize().width;
        if (btnwidth==0){
            btnwidth=button.getSize().width;
        }
        m_BtnBarWidth+=btnwidth;
	}

	public void addButtonListener(IButtonListener btnListener) {
		this.listenerList.add(IButtonListener.class, btnListener);
	}

	/**
	 * Swing listener lists hold pairs of class and listener, so the loop steps by two from the end
	 * and calls listeners in reverse order of registration. A null event is replaced by a
	 * ButtonEvent with a null node so that listeners always receive an object.
	 */
	protected void firePostEvent(ButtonEvent e) {
		Object[] listeners = this.listenerList.getListenerList();
		if(e==null){
			e = new ButtonEvent(null);
		}
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == IButtonListener.class) {
				((IButtonListener) listeners[i + 1]).buttonClicked(e);
			}
		}
	}

	private String FILTER_BUTTON_PARA_CODE = "sys001";
	// 是否全显示
	private boolean fullDisplayed = true;

	/**
	 * Top-level nodes left after filterButtons. Navigation, canExe and updateButtons all work on
	 * this array, not on allBOs.
	 */
	private ButtonObject[] m_aryObjs = null;
	
	/**
	 * The unfiltered array exactly as passed to setButtons.
	 */
	private ButtonObject[] allBOs = null;

	// focus用标识
	private boolean m_bFocus = false;
	// 总当前所占宽度
	private int m_BtnBarWidth = 0;

	// 当前正在显示的弹出菜单
	private UIPopupMenu m_currDisplayedMenu = null;

	// 当前焦点所在button
	private IMenuButtonTag m_currenFoucsBtn = null;

	// 存储Button 和 ButtonObject变换用对应Hash
	private Hashtable m_hashButtonToLabelReflect = new Hashtable(101);

	// 存储ButtonObject 和 Button变换用对应Hash
	private Hashtable m_hashLabelToButtonReflect = new Hashtable(101);

	private UFBoolean m_isToFilterButton = null;

	private Component m_oriFocusCom = null;
	

	// 有效的按钮列表
	private ArrayList m_validButtonList = null;

	/**
	 * The screen size is read once, when the bar is created. showPopupMenu uses it to decide
	 * whether a popup must be shifted left.
	 */
	Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
	
	/**
	 * Scrolls the whole bar horizontally so that the given button lies inside the visible span
	 * from 0 to getButtonBarWidth().
	 */
	private void modifyButtonLocation(AbstractButton button) {
		if (button == null) {
			return;
		}
		int frameX = 0;
		// Despite its name, frameY is the right edge of the visible span, and btnY computed below
		// is the button's right edge.
		int frameY = getButtonBarWidth();
		// btnX和btnY是相对于场景的
		int btnX = button.getLocation().x + this.getLocation().x;
		int btnY = btnX + button.getBounds().width;
		
		// Example: the bar is at x=0, a button is at x=280 and 40 wide, so btnX=280 and btnY=320.
		// Because 320 exceeds 300, the bar moves to 0+300-320 = -20. A button left of 0 instead
		// moves the bar right by -btnX.
		if (btnX <= frameX || btnY >= frameY) {
			if (btnX < frameX) {
				this.setLocation(this.getLocation().x - btnX, this
						.getLocation().y);
			} else if (btnY > frameY) {
				this.setLocation(this.getLocation().x + frameY - btnY, this
						.getLocation().y);
			}
		}
	}
	
	/**
	 * The layout is configured with a left of 1, a right of -1 and no gap between buttons. The
	 * panel is transparent so the container's background shows through.
	 */
	private void init() {

        UIButtonBarLayout layout = new UIButtonBarLayout();
        layout.setLeft(1);
        layout.setRight(-1);
        layout.setGap(0);
        setOpaque(false);
        setLayout(layout);

		
	}

	/**
	 * 显示过滤后（if need）的buttons
	 * 
	 * @return ButtonObject[]
	 */
	private ButtonObject[] filterButtons(ButtonObject[] buttons) {
		// Each top-level node is first set to powered. A node that passes isButtonValid is kept,
		// and its invalid children are removed from its child vector in place and marked
		// unpowered. A rejected top-level node stays unpowered and is left out of the returned
		// array.
		if (buttons == null) {
			return null;
		}
		ArrayList buttonList = new ArrayList();
		for (int i = 0; i < buttons.length; i++) {
			//默认赋真
			buttons[i].setPower(true);
			if (isButtonValid(buttons[i])) {
				buttonList.add(buttons[i]);
				
				java.util.Vector v_childs = buttons[i].getChildren();
				// The index advances only when a child is kept, because remove(j) shifts the next
				// child into slot j.
				for(int j=0;v_childs!=null&&j<v_childs.size();){
					ButtonObject childBo = (ButtonObject) v_childs.get(j);
					if (!isButtonValid(childBo)) {
						childBo.setPower(false);
						v_childs.remove(j);
					}else{
						childBo.setPower(true);
						j++;
					}
				}
			}else{
				buttons[i].setPower(false);
			}
		}
		return (ButtonObject[]) buttonList.toArray(new ButtonObject[0]);
	}


	/**
	 * Enter on the focused button acts only on a top-level button that has no popup. A popup
	 * button or a child item does nothing here.
	 */
	protected void focusEnter() {
		if(m_aryObjs==null||m_aryObjs.length<=0){
			return;
		}
		if( isFocus() && m_currenFoucsBtn != null && m_currenFoucsBtn.getPopupMenu() == null)
		{
			ButtonObject bo = (ButtonObject)m_hashLabelToButtonReflect.get(m_currenFoucsBtn.getInternalTag());
			if( bo != null ){
				if( bo.getParent() == null )
				{
					// A synthetic ActionEvent reuses the click path in actionPerformed. The exit
					// event that follows removes the highlight and also clears the focus flag and
					// m_currenFoucsBtn.
					ActionEvent e = new ActionEvent(m_currenFoucsBtn,0,null,System.currentTimeMillis(),0);
					this.actionPerformed(e);
					MouseEvent me = generateMyMouseEvent((AbstractButton)m_currenFoucsBtn);
					this.mouseExited(me);
				}
			}
		}
	}

	/**
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent e) {

	}

	/**
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {
		// Temporary focus loss, such as focus moving to a popup, keeps the highlight. A permanent
		// loss on the focused button resets its look and leaves keyboard mode.
		Object obj = e.getSource();
		if( obj instanceof AbstractButton && !e.isTemporary()){
	    	if( obj.equals(m_currenFoucsBtn)){
                ((AbstractButton)obj).setBackground(this.getBackground());
    		    ((AbstractButton)obj).setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
	    		m_currenFoucsBtn = null;
	    		this.setFocus(false);
	    	}
	    }
	}

	public int getBtnBarWidth() {
		return this.m_BtnBarWidth;
	}

    private ClientEnvironment getCE()
    {
        return ClientEnvironment.getInstance();
    }

	/**
	 * 返回 ModuleCode
	 * 
	 * @return java.lang.String
	 */
	private String getModuleCode() {
		return null;
	}

	/**
	 * 返回 the m_validButtonList  property.
	 * 
	 * @return java.util.ArrayList
	 */
	private java.util.ArrayList getValidButtonList() {
		return m_validButtonList;
	}

	/**
	 * Also returns focus to the component saved by receivFocus and forgets it, so that component
	 * gets focus back once.
	 */
	public void hidePopupMenu() {
		if (m_currDisplayedMenu != null) {
			if (m_currDisplayedMenu.isVisible()) {
				m_currDisplayedMenu.setVisible(false);
			}
		}
        if( m_focusComp != null ){
            m_focusComp.requestFocus();
            m_focusComp = null;
        }
		m_currDisplayedMenu = null;
	}

	/**
	 * @return boolean
	 * @param bo nc.ui.pub.ButtonObject
	 */
	private boolean isButtonValid(ButtonObject bo) {

		return true;
	}

	/**
	 * Focus 标识。
	 */
	public boolean isFocus() {
		return m_bFocus;
	}

	/**
	 * 返回 the fullDisplayed property.
	 * 
	 * @return boolean
	 */
	public boolean isFullDisplayed() {
		return fullDisplayed;
	}

	private Boolean isFilter = null;

	/**
	 * 判断是否过滤按钮，结果放入类变量
	 * 
	 * @return boolean
	 */
	private boolean isToFilterButton() {
		// When isFilter is null the method returns true, so updateButton checks validity whenever
		// no value has been set.
		try {
			if (isFilter == null) {
				return true;
			}
			return isFilter.booleanValue();
		} catch (Exception e) {
			// 如果没有相关的参数，则为true
			return true;
		}
	}

	/**
	 * Needs m_aryObjs to be non-null. The loop runs over twice the length so the search wraps past
	 * the first button to the last one.
	 */
	public void moveFocusLeft() {
		if (isFocus() && m_currenFoucsBtn != null && m_aryObjs.length > 0) {
			IMenuButtonTag nextBtn = null;
			boolean isfind = false;
			int len=m_aryObjs.length;
			// Example: with 3 buttons and focus on index 0, i=2 and i=1 map to indices 2 and 1
			// before index 0 is found at i=0; the match is then looked for at i=5..3, i.e. indices
			// 2 down to 0. If no other button is enabled, the focused button itself is found again
			// at its second pass and keeps focus.
			for (int i = len*2-1; i >= 0; i--) {
				int n= i<len?i:i-len;
				AbstractButton ab = (AbstractButton) m_hashButtonToLabelReflect.get(m_aryObjs[n].getInternalTag());
				if (!isfind && ab.equals(m_currenFoucsBtn))
					isfind = true;
				else if (isfind && ab.isEnabled()) {
					nextBtn = (IMenuButtonTag) ab;
					break;
				}
			}
			// A focused component that is not a top-level button, such as a popup item, is not
			// found, and focus stays where it is.
			if(!isfind)
				return;
            // Synthetic events swap the highlight to the new button. mouseExited clears
            // m_currenFoucsBtn and the focus flag, and mouseEntered sets them again for an enabled
            // button.
            MouseEvent me = generateMyMouseEvent((AbstractButton)m_currenFoucsBtn);
            this.mouseExited(me);
			m_currenFoucsBtn = nextBtn;
            MouseEvent me1 = generateMyMouseEvent((AbstractButton)m_currenFoucsBtn);
            this.mouseEntered(me1);
			if (m_currenFoucsBtn != null) {
				((AbstractButton) m_currenFoucsBtn).requestFocusInWindow();
			}
			modifyButtonLocation((AbstractButton) m_currenFoucsBtn);
		}
	}

	/**
	 * Mirror of moveFocusLeft, scanning forward over indices 0..len-1 twice. Example: with 3
	 * buttons and focus on index 2, i=3 maps to index 0, so focus wraps to the first enabled
	 * button.
	 */
	public void moveFocusRight() {
	    if (isFocus() && m_currenFoucsBtn != null&&m_aryObjs.length>0) {
            int len=m_aryObjs.length;
            IMenuButtonTag nextBtn = null;
			boolean isfind = false;
			int n=m_aryObjs.length*2;
			for (int i = 0; i <n; i++) {
                int index= i<len?i:i-len;
				AbstractButton ab = (AbstractButton) m_hashButtonToLabelReflect
						.get(m_aryObjs[index].getInternalTag());
				if (!isfind && ab.equals(m_currenFoucsBtn))
					isfind = true;
				else if (isfind && ab.isEnabled()) {
					nextBtn = (IMenuButtonTag) ab;
					break;
				}
			}
			if(!isfind)
				return;
			MouseEvent me = generateMyMouseEvent((AbstractButton)m_currenFoucsBtn);
			this.mouseExited(me);
			m_currenFoucsBtn = nextBtn;
			MouseEvent me1 = generateMyMouseEvent((AbstractButton)m_currenFoucsBtn);
			this.mouseEntered(me1);
			if (m_currenFoucsBtn != null) {
				((AbstractButton) m_currenFoucsBtn).requestFocusInWindow();
			}
			modifyButtonLocation((AbstractButton) m_currenFoucsBtn);
		}
	}

	/**
	 * 获得／放弃 焦点
	 */
	public void receivFocus() {
		// Each call toggles keyboard mode. Entering it highlights a button and remembers the
		// previously focused component; leaving it removes the highlight and restores that
		// component.
		if(m_aryObjs==null||m_aryObjs.length<=0){
			return;
		}
		setFocus(!isFocus());
		// 如果有焦点
		if (isFocus()) {
			// If a popup is open, the flag is set but no button is highlighted, and the method
			// returns before revalidate.
			if(m_currDisplayedMenu != null && m_currDisplayedMenu.isVisible()){
				return;
			}
			// 如果还没有焦点，则将第一个有效button作为焦点
			if (m_currenFoucsBtn == null) {
				// With no current button, the first enabled top-level button, in array order, is
				// chosen. If every button is disabled, the flag is turned back off.
				int n = m_aryObjs.length;
					for (int i = 0; i < n; i++) {
						AbstractButton ab = (AbstractButton) m_hashButtonToLabelReflect
								.get(m_aryObjs[i].getInternalTag());
						if (ab.isEnabled()) {
							m_currenFoucsBtn = (IMenuButtonTag) ab;
							break;
						}
					}
			}
			// 激活焦点按钮，并记住原焦点组件
			if (m_currenFoucsBtn != null) {
	            MouseEvent me = generateMyMouseEvent((AbstractButton)m_currenFoucsBtn);
                // The component inside m_frame that holds focus now is saved before focus moves to
                // the bar, so hidePopupMenu or a second receivFocus can give focus back to it.
                MyFocusManager mfm = new MyFocusManager();
                m_focusComp = mfm.getFocusComponent(m_frame);
	            this.mouseEntered(me);
				((AbstractButton) m_currenFoucsBtn).requestFocus();
			} else {
				setFocus(false);
			}
			// The bar is scrolled so the chosen button is inside the visible span.
			// modifyButtonLocation ignores a null button.
			modifyButtonLocation((AbstractButton) m_currenFoucsBtn);
		} else {
			// Leaving keyboard mode closes an open popup first; hidePopupMenu then restores the
			// saved focus.
			if( m_currDisplayedMenu != null && m_currDisplayedMenu.isVisible()){
				this.hidePopupMenu();
			}
			if (m_currenFoucsBtn != null) {
	            MouseEvent me = generateMyMouseEvent((AbstractButton)m_currenFoucsBtn);
	            this.mouseExited(me);
                if( m_focusComp != null){
                    m_focusComp.requestFocus();
                    m_focusComp = null;
                }
				m_currenFoucsBtn = null;
			}
		}
		this.revalidate();
	}

	/**
	 * 
	 * @param newFocus the m_bFocus property.
	 */
	protected void setFocus(boolean newFocus) {
		this.m_bFocus = newFocus;
	}

	/**
	 * 设置 the fullDisplayed property.
	 * 
	 * @param newFullDisplayed The new fullDisplayed property.
	 */
	public void setFullDisplayed(boolean newFullDisplayed) {
		fullDisplayed = newFullDisplayed;
	}

	/**
	 * Opens a node's popup from code. It acts only when the node maps to an enabled MenuButton
	 * that owns a popup, and it closes any other open popup first.
	 */
	public void showPopupChildMenu(ButtonObject bo) {
		Object obj = m_hashButtonToLabelReflect.get(bo.getInternalTag());
		if (obj == null)
			return;
		if ((obj instanceof MenuButton) && ((MenuButton) obj).getPopupMenu() != null && ((MenuButton) obj).isEnabled()) {
			this.hidePopupMenu();
			showPopupMenu(obj);
            SwingUtilities.updateComponentTreeUI(this);
		}
	}
	
    /**
     *           显示当前Button的相应弹出菜单
     * @param o
     */
    private void showPopupMenu( Object o )
    {
        // The bar is scrolled before the bounds are read, because the popup position is computed
        // from the button's position inside the bar.
        modifyButtonLocation((AbstractButton) o);
        Rectangle rec = ((AbstractButton)o).getBounds();
        m_currDisplayedMenu = ((IMenuButtonTag)o).getPopupMenu();
        Rectangle menuRec = m_currDisplayedMenu.getBounds();
        // The menu becomes the current menu before this check, so hidePopupMenu can still find it
        // even if the bar is not on screen and nothing is shown.
        if (!isShowing()) {
            return;
        }
        Point originPoint = this.getLocationOnScreen();
        if (m_currDisplayedMenu != null)
        {
            if( o instanceof MenuButton){
                // Example: the bar is at screen x 1000, the button at x 200, the menu is 150 wide
                // and the screen 1280 wide. Because 1000+200+150 = 1350 is not less than 1280, the
                // menu's right edge is aligned with the button's right edge. Items that are not
                // MenuButtons open at their bottom-right corner.
                if( originPoint.x + rec.x + menuRec.width < this.screenSize.width){
                    m_currDisplayedMenu.show(this, rec.x,rec.y + rec.height + 1);
                }else{
                    m_currDisplayedMenu.show(this, rec.x+rec.width-menuRec.width,rec.y + rec.height + 1);
                }
            }else{
            m_currDisplayedMenu.show(this, rec.x + rec.width, rec.y + rec.height + 1);
            }
        }
    }

	/**
	 * 更新按钮。
	 */
	private void updateButton(AbstractButton button, ButtonObject bo) {

		int oriWidth = button.getPreferredSize().width;
		// Child items show their hotkey as part of the text and have an empty tooltip. Top-level
		// buttons show only the name, and the hint plus the trimmed hotkey goes into the tooltip.
		if (bo.getParent() != null)
		{
			button.setToolTipText("");
			String sName = bo.getName();
			if (bo.getDisplayHotkey() != null && bo.getDisplayHotkey().length() > 0)
				sName = sName + bo.getDisplayHotkey();
			
			button.setText(sName);
		} else {
			String toolTip = bo.getHint();
			
			
			if (bo.getDisplayHotkey() != null)
				toolTip = toolTip + bo.getDisplayHotkey().trim();
			button.setToolTipText(toolTip);

			button.setText(bo.getName());
		}
		button.setEnabled(bo.isEnabled());
		button.setSelected(bo.isSelected());
		button.setVisible(bo.isVisible());

		
        // For a UIButton the untranslated text is measured, so the width follows that text rather
        // than the text set above.
        String textValue=null;
        if(button instanceof UIButton){
            textValue = ((UIButton)button).getUntranslatedText();
        }else{
            textValue = button.getText();
        }
        
        // Only top-level buttons are resized, to 13 pixels plus the text width, while keeping the
        // preferred height.
        if( bo.getParent() == null )
        { 
            int width=13;
            width=width+SwingUtilities.computeStringWidth(button.getFontMetrics(button.getFont()),textValue);
            int h = button.getPreferredSize().height;
            button.setPreferredSize(new Dimension(width,h));
        }

        // The bar is sized from m_BtnBarWidth, which is the sum of the widths recorded when each
        // button was added; it does not follow the width just computed.
        this.setSize(this.m_BtnBarWidth, 23);
	}
	
	protected void updateButton( ButtonObject bo )
	{
		if(bo == null)
			return;
		
		// When filtering applies, an invalid node is skipped together with all of its children.
		if( this.isToFilterButton() ){
			if( !isButtonValid( bo ) )
				return;
		}
			
		Object obj = m_hashButtonToLabelReflect.get( bo.getInternalTag() );
		if (obj != null) {
			AbstractButton btn = (AbstractButton) obj;
			updateButton(btn, bo);
			SwingUtilities.updateComponentTreeUI(btn);
			// Child nodes are refreshed recursively through their own mapped menu items, so nested
			// menus reflect changes to enabled, visible and selected state.
			if (bo.getChildCount()>0 ){
				//如果有子菜单，则要更新子菜单
                ButtonObject[] children = bo.getChildButtonGroup();
				int count = children == null ? 0 : children.length;
				for (int i = 0; i < count; i++) {
					updateButton(children[i]);
				}

			}
            
		}
	}
	
	
	
	protected void updateButtons()
	{
		if( m_aryObjs != null ){
			// Any open popup is closed before items change, so it does not stay on screen with
			// stale entries.
			hidePopupMenu();
			int count = m_aryObjs == null ? 0 : m_aryObjs.length;
			for (int i = 0; i < count; i++) {
				updateButton(m_aryObjs[i]);
			}
		}
		
	}
	
	/*
	 * 检查哪些button的code尚未注册，把这样的button的code找出来
	 */
	private void findNoRegisterButn(ButtonObject bo ,ArrayList al ,HashMap hm){
		// Only nodes with a non-negative power and a non-null name are checked. Their trimmed
		// codes are added to al when missing from hm, and their children are checked the same way.
		if (bo.getPower()>=0&&bo.getName()!=null) {
			String name = bo.getCode().trim();
			if(!hm.containsKey(name)){
				al.add(name);
			}
			ButtonObject[] childs = bo.getChildButtonGroup();
			if(childs!=null){
				for(int i=0;i<childs.length;i++){
					findNoRegisterButn(childs[i],al,hm);
				}
			}
		}
	}
	/**
	 * 新菜单子菜单支持
	 */
	private UIPopupMenu generateNewPopupMenu(ButtonObject bo) {
        // Builds one menu level. Children marked as separators become separators, and every other
        // child becomes an item registered in both tag maps, with a submenu built recursively for
        // children that have children of their own.
        UIPopupMenu menu = new UIPopupMenu();
		menu.setBackground(this.getBackground());
		menu.setForeground(this.getForeground());
		menu.setBorder(BorderFactory.createBevelBorder(0, new java.awt.Color(13423579), menu.getBackground(), new java.awt.Color(6316128), menu.getBackground()));
		ButtonGroup btnGroup = null;
		if (bo.isExclusiveMode()) {
			btnGroup = new ButtonGroup();
		}
		ButtonObject[] bos = bo.getChildButtonGroup();
		for (int i = 0; i < bos.length; i++) {
			if (bos[i].isSeperator()) {// 做为分隔符
				menu.addSeparator();
				continue;
			}
			JMenuItem mi = null;
			String button_name = null;
            button_name = bos[i].getName();
            if( bos[i].getDisplayHotkey() != null )
                button_name = button_name + bos[i].getDisplayHotkey();
			// For a checkbox group every child becomes a MenuCheckboxItem. Only exclusive mode
			// adds it to a ButtonGroup, links the child's parent and copies its selected state.
			if (bo.isCheckboxGroup()) {
				mi = new MenuCheckboxItem( button_name );
				if( bo.isExclusiveMode() ){
					btnGroup.add(mi);
					// The parent link set here is what lets actionPerformed find the sibling
					// checkboxes to clear in exclusive mode.
					bos[i].setParent(bo);
					mi.setSelected( bos[i].isSelected());	
				}
			} else if (bos[i].getChildren().size() == 0) {
				mi = new MenuItemButton( button_name );
			} else {
				mi = new MenuItemButton( button_name );
				
			}
            mi.setEnabled( bos[i].isEnabled() );
            mi.setVisible( bos[i].isVisible() );
			menu.add(mi, mi.getName());
			mi.setBackground(this.getBackground());
			mi.setForeground(this.getForeground());
			mi.setBorder(new EmptyBorder(0,0,0,0));
			mi.setCursor(new Cursor(Cursor.HAND_CURSOR));
			m_hashButtonToLabelReflect.put(bos[i].getInternalTag(), mi);
			m_hashLabelToButtonReflect.put(((IMenuButtonTag) mi).getInternalTag(), bos[i]);
			mi.addMouseListener(this);
			mi.addActionListener(this);
			// Recursion here gives each level its own popup attached to its item.
			if (bos[i].getChildren().size() > 0) {
				mi.add(generateNewPopupMenu(bos[i]));
			}

		}
		return menu;
	}

	public void mouseClicked(java.awt.event.MouseEvent e) {
	}

	/**
	 * 鼠标进入MenuButton时高亮并显示弹出菜单
	 */
	public void mouseEntered(java.awt.event.MouseEvent e) {
		// Events with modifier flags, such as entering while a mouse button is held, are ignored.
		// The synthetic events from generateMyMouseEvent have no modifiers and pass.
		if (e.getModifiers() != 0)
			return;

		Object obj = e.getSource();
		if ((obj instanceof MenuButton) && ((MenuButton)obj).isEnabled() ){
			((AbstractButton) obj).setBackground( new Color(0xc9daed));
			((AbstractButton) obj).setBorder(BorderFactory.createBevelBorder(0, new java.awt.Color(0xffffff),new java.awt.Color(0xc9daed),new java.awt.Color(0x354453),new java.awt.Color(0xc9daed)));
		}
        if ( obj instanceof AbstractButton ){
        	if( ((AbstractButton) obj).isEnabled()){
			    m_currenFoucsBtn = (IMenuButtonTag) obj;
                this.setFocus(true);
        	}
            // Only a real mouse entry opens a popup, replacing the open one. A button without a
            // popup closes any open popup. Synthetic keyboard events only move the highlight.
            if (obj instanceof MenuButton && !this.isMyMouseEvent(e) && ((AbstractButton) obj).isEnabled() ) {
                
                if (((MenuButton)obj).getPopupMenu() != null){
                    this.hidePopupMenu();
                    showPopupMenu(obj);
                }else if( m_currDisplayedMenu != null && m_currDisplayedMenu.isVisible()){
                    m_currDisplayedMenu.setVisible(false);
                    m_currDisplayedMenu = null;
                }
            }
            SwingUtilities.updateComponentTreeUI(this);
        }
	}

	/**
	 * 鼠标离开时恢复按钮的背景色和边框
	 */
	public void mouseExited(java.awt.event.MouseEvent e) {
		Object obj = e.getSource();
		// Only enabled MenuButtons are reset; leaving one ends keyboard mode by clearing the focus
		// flag and m_currenFoucsBtn.
		if ((obj instanceof MenuButton) && ((MenuButton)obj).isEnabled() ){
			ButtonObject bo = (ButtonObject)this.m_hashLabelToButtonReflect.get(((MenuButton)obj).getInternalTag());
			((MenuButton) obj).setBackground(this.getBackground());
			((MenuButton) obj).setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
			m_currenFoucsBtn = null;
			this.setFocus(false);
		}

	}

	/**
	 * 鼠标按下时MenuButton显示凹陷边框
	 */
	public void mousePressed(java.awt.event.MouseEvent e) {
		Object obj = e.getSource();
		// The button turns opaque while pressed so its background paints behind the pressed
		// border; mouseReleased makes it transparent again.
		if (obj instanceof MenuButton && ((AbstractButton)obj).isEnabled()) {
            ((MenuButton)obj).setOpaque(true);
			((MenuButton) obj).setBorder(BorderFactory.createBevelBorder(1,new java.awt.Color(0xffffff),new java.awt.Color(0xc9daed),new java.awt.Color(0x354453),new java.awt.Color(0xc9daed)));
		}
	}

	public void mouseReleased(MouseEvent e) {
		Object obj = e.getSource();
		if (obj instanceof MenuButton && ((AbstractButton)obj).isEnabled()) {
            ((MenuButton)obj).setOpaque(false);


		}
	}

	/**
	 * 移去所有按钮注解。
	 */
	protected void removeAllButtons() {
		// Clearing both maps also drops the popup items that were registered, and the width
		// restarts at 0 before setButtons adds new buttons.
		this.removeAll();
		m_hashButtonToLabelReflect.clear();
		m_hashLabelToButtonReflect.clear();
		m_BtnBarWidth = 0;
	}

	/**
	 * 移去按钮注解。 @param bo nc.ui.pub.ButtonObject
	 */
	protected void removeButton(ButtonObject bo) {
	}

	public void removeButtonListener(IButtonListener l) {
		this.listenerList.remove(IButtonListener.class, l);
	}
	/**
	 * 置按钮注解。
	 */
	public void setButtons(nc.ui.pub.ButtonObject[] aryBtnObj) {

		// Old components and mappings are removed before anything else, so the registration scan
		// and the rebuild start from an empty bar.
		removeAllButtons();
		if (ClientCtrlParas.getInstance().isAutoRegisterMenubutton()){
			if(aryBtnObj!=null&&getModuleCode()!=null){
				HashMap hm = new HashMap();//map存已注册过的功能
				ArrayList al = new ArrayList();
				String parentId = null ;
				String  subsystemId  = null ;
				try {
					for(int i=0;i<aryBtnObj.length;i++){
						findNoRegisterButn(aryBtnObj[i],al,hm);
					}
				} catch (Exception e) {
					e.printStackTrace(System.out);
				}
			}
		}
		
        synchronized( this )
        {
        	allBOs = aryBtnObj;
			// filterButtons can change power flags and remove children from the given nodes, so
			// the caller's tree is changed by this call.
			m_aryObjs = filterButtons(aryBtnObj);
			if(m_aryObjs!=null)
				for(int i=0;i<m_aryObjs.length;i++){
					addButton(m_aryObjs[i]);
				}
			// After all buttons are added, the bar is sized to the summed width and moved back to
			// x 0, which undoes any scrolling from modifyButtonLocation.
			this.setSize(m_BtnBarWidth, 23);
			this.setLocation(0, 0);
        }
		SwingUtilities.updateComponentTreeUI(this);

	}
	
	private JComponent getKeyMapComponent() {
		// The search starts at the grandparent and climbs until it reaches an IFuncWindow or the
		// top. A match that is a JComponent is returned; otherwise the root pane is used.
		Component com = getParent();
		while(true) {
			com = com.getParent();
			if(com==null||com instanceof IFuncWindow) {
				break;
			}
		}
		if(com!=null&&com instanceof JComponent&& com instanceof IFuncWindow) {
			return (JComponent)com;
		} else {
			return getRootPane();
		}
		
	}

	private Component m_focusComp = null;
	
	public void actionDownkey() {
		
		if(m_aryObjs==null||m_aryObjs.length<=0){
			return;
		}
		// Down on a focused top-level button opens its popup; it does nothing when the button has
		// no popup.
		if (isFocus() && m_currenFoucsBtn != null && m_currenFoucsBtn.getPopupMenu() != null) {
			showPopupMenu((AbstractButton)m_currenFoucsBtn);
		}

	}
    
    private MouseEvent generateMyMouseEvent( Component source){
        // A click count of 50 marks events built here. isMyMouseEvent checks for it so
        // mouseEntered can tell keyboard-driven highlights from real mouse entries.
        MouseEvent me = new MouseEvent( source,0,0,0,0,0,50,false );
        return me;
    }
    private int getButtonBarWidth(){
    	int width = 300;
        return width;
    }
    
    /**
     * True only for the click count that generateMyMouseEvent sets.
     */
    private boolean isMyMouseEvent( MouseEvent me ){
        if( me.getClickCount() == 50 )
            return true;
        else
            return false;
    }

    protected ButtonObject[] getValidateBtnArray() {
        return m_aryObjs;
    }

}
