/*
 * Lazily created singleton that turns a portal class name into a new portal instance.
 */
package nc.monitor.ui.chartdirector.portal;

/**
 * 工厂类
 */

public class PortalFactory {

	private static PortalFactory instance = null;

	
	public static PortalFactory getInstance() {
		if (instance == null) {
			instance = new PortalFactory();
		}
		return instance;
	}
	
	public IMonitorPortal getPortal(String portalName){
		// Names are matched by exact class name; any other name yields a ThroughputPortal, and
		// each call returns a new instance.
		if(portalName.equals(OnlineUserPortal.class.getName())){
			return new OnlineUserPortal();
		}else if(portalName.equals(MwPortal.class.getName())){
			return new MwPortal();
		}else if(portalName.equals(DbPortal.class.getName())){
			return new DbPortal();
		}else if(portalName.equals(MsgPortal.class.getName())){
			return new MsgPortal();
		}else{
			return new ThroughputPortal();
		}
		
	}
	

	
	private PortalFactory() {

	}

}
