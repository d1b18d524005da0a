/*
 * Contract for index generators: run against a DBExecutor and return the results as HashVO rows,
 * or fail with RemoteException.
 */
package nc.monitor.service.db;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;

public interface IGenerateIndex {

	public HashVO[] generateIndex(DBExecutor executor) throws RemoteException;
}
