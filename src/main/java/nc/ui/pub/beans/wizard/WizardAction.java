/*
 * Wraps a wizard button's work in a Swing Action that runs its interceptors, the subclass's
 * doAction and its listeners in a fixed order. Each interceptor's beforeAction runs in list order
 * and can cancel the click by returning false; then doAction runs, IWizardActionListeners are
 * told, and afterAction runs on each interceptor. Failures go to handleException, which prints the
 * messages and passes them to an optional IWizardExceptionHandler. Once attached to a WizardModel,
 * the action listens to it and updates its enabled state from isActionEnable on each model change.
 */
package nc.ui.pub.beans.wizard;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;

public abstract class WizardAction extends AbstractAction implements IWizardModelListener {

	private static final long serialVersionUID = 6130148265265798038L;

	/**
	 * Action的名字 
	 */
	public static final String BUTTON_NAME = "ButtonName" ;

	/**
	 * Action全局中文名 
	 */
	public static final String BUTTON_CHINA_NAME = "BtnChinaName";

	/**
	 * Action默认快捷键 
	 */
	public static final String DISPLAY_HOT_KEY = "DisplayHotkey";

	public WizardAction() {
		super();
	}

	/**
	 * setModel also registers this action as a model listener.
	 */
	public WizardAction(WizardModel model) {
		super();
		this.setModel(model);
	}

	/**
	 * model:向导模型 
	 */
	protected WizardModel model = null;

    /**
     * Action拦截器集合
     */
    protected List<IWizardActionInterceptor> interceptors = new ArrayList<IWizardActionInterceptor>();
    /**
     * 添加拦截器
     */
    public void addInterceptor(IWizardActionInterceptor interceptor) {
       interceptors.add(interceptor);
    }
    
    /**
     * 取回所有的引用拦截器
     */
    public List<IWizardActionInterceptor> getInterceptors(){
        return this.interceptors;
    }
    /**
     * 如果有业务的拦截器，则全部清空后，重新设置。
     * @param interceptors
     */
    public void setInterceptors(List<IWizardActionInterceptor> interceptors) {
        // Replaces the whole list rather than adding to it.
        this.interceptors = interceptors;
    }
    
    protected List<IWizardActionListener> listeners = new ArrayList<IWizardActionListener>();
    
    public void addListener(IWizardActionListener listener) {
       listeners.add(listener); 
    }
    
    public List<IWizardActionListener> getListeners() {
        return listeners;
    }

    public void setListeners(List<IWizardActionListener> listeners) {
        this.listeners = listeners;
    }

    /**
     * 处理异常句柄
     */
    protected IWizardExceptionHandler exceptionHandler = null;

    /**
     * 包装Action逻辑
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {

        try {
            
            Iterator<IWizardActionInterceptor> it = interceptors.iterator();
            
            IWizardActionInterceptor interceptor;
            // The first interceptor returning false ends the click before doAction, listeners or
            // any afterAction run.
            while (it.hasNext()) {
                
                interceptor = it.next();
              
                // false ，本次事件取消。
                if (!interceptor.beforeAction(model, e)) { return; }
                
            }
            
            this.doAction(e);

            // Listeners are told only after doAction returns without throwing.
            fireActionEvent(new WizardActionEvent(e, model));

            // afterAction runs in the same order as beforeAction, and only when doAction and every
            // listener succeeded.
            for (IWizardActionInterceptor afterInterceptor : interceptors) {
            
                afterInterceptor.afterAction(model, e);
            }
            
        } catch (WizardStepValidateException stepE) {
            // The three caught wizard exceptions are passed on as WizardException, so they must be
            // caught before the general Exception case.
            handleException(stepE);
        } catch (WizardActionIntercepterException stepE) {
            handleException(stepE);
        } catch (WizardActionException stepE) {
            handleException(stepE);
        } catch (Exception error) {

            // Any other exception is wrapped, with its message added under the key "异常".
            WizardException wzdex = new WizardException(error);
            wzdex.addMsg("异常",error.getMessage());
            handleException(wzdex);
        }
    }

    /**
     * 异常处理方法
     */
    protected void handleException(WizardException e) {
        // Messages are always printed; the handler is called only when one is set.
        System.out.println(e.getMsgs());
        if (exceptionHandler != null) {
            exceptionHandler.handleException(e);
        }
    }

    protected void fireActionEvent(WizardActionEvent e) throws WizardActionException {
        // A listener that throws stops the remaining listeners and the afterAction calls.
        for (IWizardActionListener listener : listeners) {
            listener.wizardActionPerformed(e); 
        }
    }

    /**
     * Action响应实现 
     * 
     * @inheritance 子类实现
     */
    protected abstract void doAction(ActionEvent e) throws WizardActionException, WizardStepValidateException;

    /**
     * 按钮名称 
     */
    public java.lang.String getBtnName() {
        return (String) getValue(BUTTON_NAME);
    }
    /**
     * 按钮名称 
     */

    public void setBtnName(java.lang.String btnName) {
        putValue(BUTTON_NAME, btnName);
        // Also sets Action.NAME, which Swing buttons show as their text.
        putValue(NAME,btnName);
    }
    
    /**
     * 获取合适的显示快捷键
     */
    public String getDisplayHotKey() {
    	return (String)getValue(DISPLAY_HOT_KEY);
    }
    
    /**
     * 设置Button显示出来的快捷键
     * @param displayHotKey
     */
    public void setDisplayHotKey(String displayHotKey){
    		putValue(DISPLAY_HOT_KEY, displayHotKey);
    }

    /**
     * 按钮名称 
     */
    public java.lang.String getBtnChinaName() {
        return (String) getValue(BUTTON_CHINA_NAME);
    }
    /**
     * 按钮中文名称 
     */

    public void setBtnChinaName(java.lang.String btnChinaName) {
        putValue(BUTTON_CHINA_NAME, btnChinaName);
        // The Chinese name is also stored under the "Code" key.
        this.setCode(btnChinaName);
    }
    /**
     * 按钮code 
     */

    public void setCode(java.lang.String code) {
        putValue("Code", code);
    }

    /**
     * 模型
     */
    public WizardModel getModel() {
        return model;
    }

    /**
     * 模型
     */
    public void setModel(WizardModel model) {
        this.model = model;
        if (this.model == null) {
            System.out.println("向导按钮设置的WizardModel为null，此Action不能操纵WizardModel, 且模型状态变化时，此Action的状态（如可用性）不会获得通知");
        }else {
            // A null model is only reported on the console and no listener is added.
            this.model.addEventListener(this);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see nc.ui.pub.beans.wizard.IWizardModelListener#wizardModelChanged(WizardEvent)
     */
    public void wizardModelChanged(WizardEvent e) {
        // 更新Action状态
        this.setEnabled(isActionEnable());
    }

    /**
     * Action可用性
     */
    protected boolean isActionEnable() {
        // 子类实现
        return true;
    }

    /**
     * @return Returns the exceptionHandler.
     */
    public IWizardExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }
    /**
     * @param exceptionHandler The exceptionHandler to set.
     */
    public void setExceptionHandler(IWizardExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }
    
    // 序号，快捷键的顺序
    protected float order = 1.0f;

    /**
     * @return the 排序。
     */
    public float getOrder() {
        return order;
    }

    /**
     * @param order
     *            the 排序 to set
     */
    public void setOrder(float order) {
        // Orders the actions by their shortcut keys; it has no effect inside this class.
        this.order = order;
    }
}
