/*
 * Hands out advice builders by database type through one lazily created factory. "db2" and
 * "sqlserver" match ignoring case, and any other type gets an OraclDbPerfAdvice.
 */
package nc.monitor.ncperf.ui;

public class DbPerfFactory {
	private static DbPerfFactory factory = null;
	public static DbPerfFactory getInstance()
	{
		if(factory == null)
			factory = new DbPerfFactory();
		return factory;
	}
	public IDbPerfAdvice createDbPerfAdvice(String type)
	{
		// A null type throws NullPointerException here.
		if(type.equalsIgnoreCase("db2"))
		{
			return new DB2PerfAdvice();
		}
		else if(type.equalsIgnoreCase("sqlserver"))
		{
			return new SqlserverDbPerfAdvice();
		}
		return new OraclDbPerfAdvice();
	}
}
