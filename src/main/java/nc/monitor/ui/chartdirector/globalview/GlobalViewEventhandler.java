/*
 * Opens the overview tab for a domain and keeps its model fed from remote "processmonitor" calls.
 * setServiceResource builds the model, inserts a GlobalViewPanel on it, registers a Stat with the
 * controller, then starts a Refresher that calls doRefresh. Each refresh repeats the server and
 * database queries into the same model, whose setters notify the panel. The web server lookup and
 * the domain name are fetched only when the model is first built.
 */
package nc.monitor.ui.chartdirector.globalview;

import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.center.Socket;
import nc.monitor.service.db.DbSourceInfo;
import nc.monitor.service.process.MwServerInfo;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.Refresher;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;

public class GlobalViewEventhandler extends DefaultEventHandler{

	private GlobalViewModel gvmodel=null;
	private String domain=null;
	public void setDomain(String domain){
		this.domain=domain;
	}
	@Override
	public void setServiceResource(String domain,ServiceResource resource,IClientController controller) {
	
		this.domain=domain;
		// The raw "domain-overview" title is passed through StatContext, and the returned title is
		// used for both the tab and the Stat.
		String title=domain+"-"+"overview";
		title=StatContext.getInstance().getTitle(title);
		// getGvModel runs here first, so every remote query completes synchronously before the
		// panel exists.
		StatContext.getInstance().getWorkPane().insertPanel(
				new GlobalViewPanel(getGvModel()), title, false,Toolkit.getIcon("image/overview.png"));
		Stat stat=new Stat();
		stat.setTitle(title);
		stat.setHelpMsg(title);
		stat.setDomain(domain);

		// A null controller is replaced by a new GlobalViewController. The cast on the next line
		// requires any supplied controller to be a GlobalViewController, or it throws
		// ClassCastException.
		stat.setController((controller == null) ? new GlobalViewController() : controller);
		((GlobalViewController)stat.getController()).setEventhandler(this);
		StatContext.getInstance().refreshStat(stat);

		// The refresher is handed to the current stat through a separate Stat that carries only
		// the refresher.
		Refresher refresher=new Refresher(this);
		Stat newstat=new Stat();
		newstat.setRefresher(refresher);
		StatContext.getInstance().getCurStat().refreshStat(newstat);
	
		// The interval and run flag are set before start so the first cycle already uses them.
		refresher.setInterval(5);
		refresher.setRun(true);
		refresher.start();
	}
	
	@Override
	public void doRefresh(){
		// The returned model is ignored; the refresh works through the setters inside getGvModel
		// firing the model's listeners.
		getGvModel();
	}
	private GlobalViewModel getGvModel() {
		RequestInfo entry=null;
		// This block runs only once per handler, so a web server that appears later is never
		// picked up.
		if(gvmodel == null) {
			gvmodel=new GlobalViewModel();
			// get webserver
			entry = new RequestInfo();
			entry.setServiceName("processmonitor");
			entry.setMethodName("getWebServer");
			// When neither setDomain nor setServiceResource supplied a domain, the current stat's
			// domain is used.
			if(domain==null){
				domain=StatContext.getInstance().getCurStat().getDomain();
			}
			entry.setDomain(ResourceManager.getInstance()
									.getDomain(domain));

			Object res = URLCommuniatcor.remoteCall(entry,entry.getDomain().getRequestURL());
			Socket webserverinfo=null;
			// A result that is not a Socket, including null, leaves the web server null, and the
			// panel then omits the web server slot.
			if(res instanceof Socket){
				webserverinfo=(Socket)res;
			}
			gvmodel.setWebServerInfo(webserverinfo);
			gvmodel.setDomainName(domain);
		
		}
		entry = new RequestInfo();
		entry.setServiceName("processmonitor");
		entry.setMethodName("queryServerInfo");
		entry.setDomain(ResourceManager.getInstance()
								.getDomain(domain));
		// The result is cast directly, so a non-array reply throws ClassCastException, while a
		// null reply is stored as null.
		MwServerInfo[] vosMw = (MwServerInfo[]) URLCommuniatcor
				.remoteCall(entry,entry.getDomain().getRequestURL());
		if(!Toolkit.isEmpty(vosMw)){
			for(int i=0;i<vosMw.length;i++){
				// Master servers are marked by appending "(P)" to their display name.
				if(vosMw[i].isMaster()){
					vosMw[i].setServerName(vosMw[i].getServerName()+"(P)");
				}
			}
		}
		// This setter and setDbServerinfo each notify listeners, so the panel is updated twice per
		// refresh.
		gvmodel.setMwServerInfo(vosMw);
		// query db;
		entry = new RequestInfo();
		entry.setServiceName("processmonitor");
		entry.setMethodName("queryDBInfo");
		entry.setDomain(ResourceManager.getInstance()
									.getDomain(domain));
		DbSourceInfo[] vosDb = (DbSourceInfo[]) URLCommuniatcor
				        			.remoteCall(entry,entry.getDomain().getRequestURL());
		gvmodel.setDbServerinfo(vosDb);
		entry = new RequestInfo();
		entry.setServiceName("clientmonitor");
		return gvmodel;
	}
	
	@Override
	public void buttonClicked(ButtonEvent be){
		// The button is recognised by comparing its name with the localized auto-refresh label
		// used by GlobalViewController.
		if(be.getButtonObject().getName().equals( LangResUtil.getInstance().getRes("自动刷新设置"))){
			doRefreshAutoSet();
			return;
		}
		super.buttonClicked(be);
	}

}
