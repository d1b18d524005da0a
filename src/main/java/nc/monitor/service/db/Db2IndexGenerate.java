package nc.monitor.service.db;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;

/**
 * The indexes of the current DB2 schema from its catalogue (syscat.indexes): table_name,
 * index_name and column_names (DB2's own list, each column with its + or - order), by table.
 */
public class Db2IndexGenerate implements IGenerateIndex {

	public HashVO[] generateIndex(DBExecutor executor) throws RemoteException {
		try {
			return executor.queryVOBySql("select tabname as table_name, indname as index_name, colnames as column_names"
					+ " from syscat.indexes where tabschema = current schema order by tabname, indname");
		} catch (Exception e) {
			// Any failure, from SQL or from the connection, becomes a RemoteException that carries
			// only the message. The cause and its stack are not kept.
			throw new RemoteException(e.getMessage());
		}
	}
}
