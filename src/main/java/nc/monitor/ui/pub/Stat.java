/*
 * Holds the context of one work tab: its title, parent, command, help message, service resource,
 * domain, refresher and the controller that supplies its buttons and event handler. refreshStat
 * merges another Stat's non-null values into this one. getController builds the controller lazily
 * from the resource's service name, so a resource change made through refreshStat yields a new
 * controller on the next call. close stops the refresher and drops it.
 */
package nc.monitor.ui.pub;

import nc.monitor.service.center.ServiceResource;
import nc.ui.pub.ButtonObject;

public class Stat {
	private String title; //标签名
    private Stat fatherStat; //父节点
    private IClientController controller; //客户端控制器
    private String command; // 命令
    private String helpMsg; //帮助信息
    private ServiceResource resource = null; // 资源
    private String domain = null; //域
    private Refresher refresher = null; //保存刷新器
    
	public Refresher getRefresher() {
		return refresher;
	}
	
	public void setRefresher(Refresher refresher) {
		this.refresher = refresher;
	}
	
	public void setCommand(String cmd){
		this.command = cmd;
	}
	
	public String getCommand(){
		return this.command;
	}
	
	/**
	 * Needs getController to return a controller; with none, this call and getBos fail with a
	 * NullPointerException.
	 */
	public DefaultEventHandler getEventHandler(){
		return this.getController().getEventHandler();
	}
	
    public Stat getFatherStat() {
		return fatherStat;
	}
	public void setFatherStat(Stat fatherStat) {
		this.fatherStat = fatherStat;
	}
	
	public ButtonObject[] getBos(){
		return getController().getButtons();
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
    /** 将新的上下文信息并入原有信息中 */
	public void refreshStat(Stat newstat){
        if (newstat.getFatherStat() != null){
            this.fatherStat = newstat.getFatherStat();
        }
        if (newstat.getTitle() != null){
            this.title = newstat.getTitle();
        }
        // A different resource, compared by reference, drops the controller so getController
        // rebuilds it for the new service.
        if (newstat.getResource() != null && resource != newstat.getResource()){
            this.resource = newstat.getResource();
            this.controller = null;//强行刷新controller
        }
        if (newstat.getCommand() != null){
            this.command = newstat.getCommand();
        }
        if (newstat.getHelpMsg() != null){
            this.setHelpMsg(newstat.getHelpMsg());
        }
        if (newstat.getDomain() != null){
            this.domain = newstat.getDomain();
        }
        // This runs after the resource check, so a controller carried by newstat replaces one that
        // the resource change just dropped.
        if (newstat.isSetController()){
            this.controller = newstat.getController();
        }
        if (newstat.getRefresher() != null){
        	this.refresher = newstat.getRefresher();
        }
	}
    
    public String getServiceName(){
    	return resource == null ? null:resource.getServiceName();
    }
    
	public String getHelpMsg() {
		return helpMsg;
	}
	public void setHelpMsg(String msg) {
		this.helpMsg = msg;
	}
	
	/**
	 * Without a service name the controller is a DefaultController; otherwise the class named in
	 * the service's resource config is loaded through the context class loader and instantiated.
	 */
	public IClientController getController(){
        if (controller == null){
            if (getServiceName() == null){
                controller = new DefaultController();
            }else{
                // 通过配置文件读取类名称
                String implementClass = ResourceManager.getInstance().getResourceCfg(getServiceName()).getController();
                // A service with no configured controller returns null without caching anything,
                // so each later call repeats the lookup.
                if (implementClass == null){
                    return null;
                }
                try {
                    Class classImplement = Thread.currentThread().getContextClassLoader().loadClass(implementClass);
                    controller = (IClientController)classImplement.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return controller;
	}
	
	public ServiceResource getResource() {
		return resource;
	}
	public void setResource(ServiceResource resource) {
		this.resource = resource;
	}
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public void setController(IClientController controller){
		this.controller = controller;
	}
	/**
	 * Reports only whether a controller is already held; unlike getController, it never builds
	 * one.
	 */
	public boolean isSetController(){
		if (controller != null){
			return true;
		}
		return false;
	}
    /**
     * Stops the refresher with setRun(false) and drops the reference, so a second close does
     * nothing.
     */
    public void close(){
        if (refresher != null){
            refresher.setRun(false);
        }
        refresher = null;
    }
}
