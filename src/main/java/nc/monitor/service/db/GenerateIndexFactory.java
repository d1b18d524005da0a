/*
 * Chooses the IGenerateIndex implementation for a database type code and returns it, keeping it in
 * a static field.
 */
package nc.monitor.service.db;

public class GenerateIndexFactory {

	private static IGenerateIndex indexGenerate = null;

	public static IGenerateIndex createGenerateIndex(int type) {

		// 0: Oracle, 2: SQL Server, 1: DB2
		if (type == 0) {
			indexGenerate = new OracleIndexGenerate();
		} else if (2 == type) {
			indexGenerate = new SqlServerIndexGenerate();
		} else if (1 == type) {
			indexGenerate = new Db2IndexGenerate();
		}

		// Any other code leaves the field as it is, so the previous call's generator is returned,
		// or null if none was made yet.
		return indexGenerate;
	}

}
