package nc.monitor.service.db;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;

/**
 * The indexes of the user tables of the SQL Server database from its catalogue (sys.indexes,
 * sys.index_columns): table_name, index_name and column_names (key columns in order, joined with
 * commas), by table.
 */
public class SqlServerIndexGenerate implements IGenerateIndex {

	public HashVO[] generateIndex(DBExecutor executor) throws RemoteException {
		try {
			// The for xml path('') subquery concatenates ",name" pieces and stuff removes the
			// first comma, so ",a,b" becomes "a,b". Included columns are left out, and "i.name is
			// not null" skips heaps.
			return executor.queryVOBySql("select t.name as table_name, i.name as index_name, stuff((select ',' + c.name"
					+ " from sys.index_columns ic join sys.columns c on c.object_id = ic.object_id and c.column_id = ic.column_id"
					+ " where ic.object_id = i.object_id and ic.index_id = i.index_id and ic.is_included_column = 0"
					+ " order by ic.key_ordinal for xml path('')), 1, 1, '') as column_names"
					+ " from sys.indexes i join sys.tables t on t.object_id = i.object_id where i.name is not null order by t.name, i.name");
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}
}
