/*
 * Top-10 plugin that groups records by callid and ranks them by sqlnum, showing the business
 * action and method.
 */
package nc.npr.service.plugin;

public class RemoteCallSQLNumsTop10 extends DefaultTop10PluginImpl {

	public RemoteCallSQLNumsTop10() {
		super();
		setGroupColName("callid", false);
		setValueColName("sqlnum", true);
		setBusiActionColName("业务动作", "busiaction", true);
		setCountColName("SQL数量");
		setShowMethod(true);
	}

}
