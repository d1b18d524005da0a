/*
 * Top-10 plugin that groups records by callid, shows the method and ranks them by readrownum.
 */
package nc.npr.service.plugin;

public class RemoteCallResultTop10 extends DefaultTop10PluginImpl {

	public RemoteCallResultTop10() {
		super();
		setGroupColName("callid", false);
		setShowMethod(true);
		setCountColName("结果集数");
		setValueColName("readrownum", true);
	}

}
