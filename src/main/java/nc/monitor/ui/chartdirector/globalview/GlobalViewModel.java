/*
 * Holds the overview data: the web server socket, the middleware servers, the database sources and
 * the domain name. Only setMwServerInfo and setDbServerinfo notify listeners; changes to the web
 * server or the domain name are silent.
 */
package nc.monitor.ui.chartdirector.globalview;

import java.util.ArrayList;

import nc.monitor.service.center.Socket;
import nc.monitor.service.db.DbSourceInfo;
import nc.monitor.service.process.MwServerInfo;

public class GlobalViewModel {

	private MwServerInfo[] mwServerInfo=null;
	private DbSourceInfo[] dbServerinfo=null;
	public DbSourceInfo[] getDbServerinfo() {
		return dbServerinfo;
	}
	public Socket getWebServerInfo() {
		return webServerInfo;
	}
	public void setWebServerInfo(Socket webServerInfo) {
		this.webServerInfo = webServerInfo;
	}
	public void setDbServerinfo(DbSourceInfo[] dbServerinfo) {
		this.dbServerinfo = dbServerinfo;
		firedChanged();
	}
	private Socket webServerInfo=null;
	
	/**
	 * Listeners are kept in registration order, duplicates included.
	 */
	private ArrayList<IModelChangeListener> alListener=new ArrayList<IModelChangeListener>();
	private String domainName=null;
	public String getDomainName() {
		return domainName;
	}
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	public MwServerInfo[] getMwServerInfo() {
		return mwServerInfo;
	}
	public void setMwServerInfo(MwServerInfo[] mwServerInfo) {
		this.mwServerInfo = mwServerInfo;
		firedChanged();
	}
	public void addModelChangedListener(IModelChangeListener l){
		alListener.add(l);
	}
	/**
	 * Listeners are called synchronously, in registration order, on the setter's thread.
	 */
	private void firedChanged(){
		for(int i=0;i<alListener.size();i++){
			alListener.get(i).dataChanged();
		}
	}
	
	/**
	 * True exactly when a web server socket has been set.
	 */
	public boolean isHasHttpServer(){
		if(getWebServerInfo()!=null){
			return true;
		}
		return false;
	}
}
