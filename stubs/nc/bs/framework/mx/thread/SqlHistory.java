/*
 * Stand-in for the app server's platform class nc.bs.framework.mx.thread.SqlHistory: the SQL
 * statements of one server thread, with totals.
 */
package nc.bs.framework.mx.thread;

import java.io.Serializable;
import java.util.LinkedList;

/** The SQL statements of one thread, oldest first, with counts and the total time. */
public class SqlHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Oldest first; the last element is the newest statement. Never null. */
	private LinkedList<SqlEntry> sqlEntrys = new LinkedList<SqlEntry>();

	private int countOfSql;

	/** Milliseconds spent in SQL. */
	private long snapShottotalCostTime;

	/** Database connections taken. */
	private int countOfConn;

	public LinkedList<SqlEntry> getSqlEntrys() {
		return sqlEntrys;
	}

	public int getCountOfSql() {
		return countOfSql;
	}

	public long getSnapShottotalCostTime() {
		return snapShottotalCostTime;
	}

	public int getCountOfConn() {
		return countOfConn;
	}

	/** The totals, then every statement, newest first. */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("sql count=").append(countOfSql).append("; sql time=").append(snapShottotalCostTime)
				.append("ms; connections=").append(countOfConn).append('\n');
		for (int i = sqlEntrys.size() - 1; i >= 0; i--) {
			sb.append("sql[").append(sqlEntrys.size() - 1 - i).append("]: ").append(sqlEntrys.get(i)).append('\n');
		}
		return sb.toString();
	}
}
