/*
 * Holds what the global deployment view shows: database sources, application server infos, an HTTP
 * server socket and a domain name. Replacing the database array or the application server array
 * notifies each registered listener in registration order. Setting the HTTP server or the domain
 * name notifies no one.
 */
package nc.monitor.ui.jgraph.globalview;

import java.util.ArrayList;

import nc.monitor.service.center.Socket;
import nc.monitor.service.db.DbSourceInfo;
import nc.monitor.service.process.MwServerInfo;

public class GlobalViewModel {
  //	数据库信息数组
  private DbSourceInfo[] dbServerinfo=null;
  //	应用服务器信息数组
  private MwServerInfo[] mwServerInfo=null;
  //	Http服务器信息数据
  private Socket webServerInfo=null;
  /**
   * Listeners of this package's own IModelChangeListener, separate from the graph package's
   * interface.
   */
  private ArrayList<IModelChangeListener> alListener=new ArrayList<IModelChangeListener>();
	//NC域名
  private String domainName=null;

  public String getDomainName() {
    return domainName;
  }

  public void setDomainName(String domainName) {
    this.domainName = domainName;
  }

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

  private void firedChanged(){
    for(int i=0;i<alListener.size();i++){
      alListener.get(i).dataChanged();
    }
  }

	/**
	 * True exactly when an HTTP server socket has been set.
	 */
	public boolean isHasHttpServer() {
		if(getWebServerInfo()!=null){
			return true;
		}
		return false;
	}
	
}
