package nc.monitor.service.db;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;

/**
 * The indexes of the connected Oracle user from its catalogue (user_indexes, user_ind_columns):
 * table_name, index_name and column_names (in key order, joined with commas), by table.
 */
public class OracleIndexGenerate implements IGenerateIndex {

	public HashVO[] generateIndex(DBExecutor executor) throws RemoteException {
		try {
			// listagg orders each index's columns by column_position, so the list follows key
			// order. The inner join drops an index that has no row in user_ind_columns.
			return executor.queryVOBySql("select i.table_name, i.index_name, listagg(c.column_name, ',') within group (order by c.column_position) column_names"
					+ " from user_indexes i join user_ind_columns c on c.index_name = i.index_name"
					+ " group by i.table_name, i.index_name order by i.table_name, i.index_name");
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}
}
